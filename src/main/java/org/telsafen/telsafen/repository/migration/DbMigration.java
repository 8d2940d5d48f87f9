/*
 * Runs a subclass's SQL statements in order on a greenDAO database and returns true only if all of
 * them succeed, stopping at the first SQLException.
 */
package org.telsafen.telsafen.repository.migration;

import android.database.SQLException;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public abstract class DbMigration {
    protected abstract ArrayList<String> getStatements();

    public boolean migrate(org.greenrobot.greendao.database.Database db) {
        try {
            for (String sql: getStatements()) {
                db.execSQL(sql);
            }
            Log.d("DEBUG", "DB Migration Executed");
        } catch (SQLException ex) {
            String message = ex.getMessage();
            if (message == null || TextUtils.isEmpty(message))
                return false;
            Log.d("DEBUG", message);
            return false;
        }
        return true;
    }
}

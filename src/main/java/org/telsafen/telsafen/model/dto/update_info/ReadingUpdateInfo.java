/*
 * Data holder for one reading update entry, described by date, version number and feast group.
 * Unlike the prayer entry it carries no type or hour, and every field is a plain get/set pair with
 * no checks.
 */
package org.telsafen.telsafen.model.dto.update_info;

import java.util.Date;

public class ReadingUpdateInfo {
    private Date readingDate;
    private int version;
    private int feastGroup;

    public int getFeastGroup() {
        return feastGroup;
    }

    public Date getReadingDate() {
        return readingDate;
    }

    public int getVersion() {
        return version;
    }

    public void setFeastGroup(int feastGroup) {
        this.feastGroup = feastGroup;
    }

    public void setReadingDate(Date readingDate) {
        this.readingDate = readingDate;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}

/*
 * Data holder for one prayer update entry: its date, version number, feast group and prayer type.
 * The prayer type setter also derives a separate daytime hour, which has no setter of its own.
 */
package org.telsafen.telsafen.model.dto.update_info;

import android.text.TextUtils;

import java.util.Date;

public class PrayerUpdateInfo {
    private Date prayerDate;
    private int version;
    private int feastGroup;
    private String prayerType;
    private String daytimeHour;

    public String getDaytimeHour() {
        return daytimeHour;
    }

    public int getFeastGroup() {
        return feastGroup;
    }

    public Date getPrayerDate() {
        return prayerDate;
    }

    public String getPrayerType() {
        return prayerType;
    }

    public int getVersion() {
        return version;
    }

    public void setFeastGroup(int feastGroup) {
        this.feastGroup = feastGroup;
    }

    public void setPrayerDate(Date prayerDate) {
        this.prayerDate = prayerDate;
    }

    /**
     * When the value contains "_h", daytimeHour gets everything after the underscore (for a value
     * ending in "_h3" that is "h3") and prayerType keeps a prefix taken from before the marker.
     * Otherwise prayerType is stored unchanged and daytimeHour is reset to null, so no hour from
     * an earlier call is left behind.
     */
    public void setPrayerType(String prayerType) {
        if (!TextUtils.isEmpty(prayerType) && prayerType.contains("_h")) {
            int index = prayerType.indexOf("_h");
            this.prayerType = prayerType.substring(0, index - 1);
            this.daytimeHour = prayerType.substring(index + 1);
        } else {
            this.prayerType = prayerType;
            this.daytimeHour = null;
        }
    }

    public void setVersion(int version) {
        this.version = version;
    }
}

/*
 * Entity holding one prayer: its date, the active prayer, an optional hour of the day, the text, a
 * group number and a version. The four-argument constructor is for new records and turns an empty
 * hour into null. The seven-argument constructor rebuilds a stored record including id, group and
 * version. The empty constructor leaves every field unset, with version at 0.
 */
package org.telsafen.telsafen.model.dao;

import android.text.TextUtils;

import java.util.Date;

public class Prayer {

    private Long id;

    private Date prayerDate;

    private String activePrayer;

    private String daytimeHour;

    private String content;

    private Integer group;

    private int version;

    public Prayer(Date prayerDate,
                  String activePrayer,
                  String daytimeHour,
                  String content) {
        this.prayerDate = prayerDate;
        this.activePrayer = activePrayer;
        // Empty string and null both become null, so later checks on the hour need to test only
        // for null; setDaytimeHour does no such normalising.
        if (!TextUtils.isEmpty(daytimeHour)) this.daytimeHour = daytimeHour;
        else this.daytimeHour = null;
        this.content = content;
    }

    public String getActivePrayer() {
        return this.activePrayer;
    }

    public String getContent() {
        return this.content;
    }

    /**
     * getDate/setDate and getPrayerDate/setPrayerDate read and write the same prayerDate field.
     */
    public Date getDate() {
        return this.prayerDate;
    }

    public String getDaytimeHour() {
        return this.daytimeHour;
    }

    /**
     * Null means no group has been set; the field is boxed, unlike version, which defaults to 0.
     */
    public Integer getGroup() {
        return this.group;
    }

    public Long getId() {
        return this.id;
    }

    public Date getPrayerDate() {
        return this.prayerDate;
    }

    public int getVersion() {
        return this.version;
    }

    public void setActivePrayer(String activePrayer) {
        this.activePrayer = activePrayer;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(Date date) {
        this.prayerDate = date;
    }

    public void setDaytimeHour(String daytimeHour) {
        this.daytimeHour = daytimeHour;
    }

    public void setGroup(Integer group) {
        this.group = group;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPrayerDate(Date prayerDate) {
        this.prayerDate = prayerDate;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Takes every stored column, including id, group and version, and assigns daytimeHour as
     * given, with no empty-to-null step.
     */
    public Prayer(Long id, Date prayerDate, String activePrayer,
            String daytimeHour, String content, Integer group, int version) {
        this.id = id;
        this.prayerDate = prayerDate;
        this.activePrayer = activePrayer;
        this.daytimeHour = daytimeHour;
        this.content = content;
        this.group = group;
        this.version = version;
    }

    public Prayer() {
    }

}

/*
 * Request data describing a prayer to fetch: date, active prayer, daytime hour, timezone and feast
 * group. Gson serializes the date as separate day, month and year numbers. setDate keeps those
 * three fields in step with the unexposed CalendarDate.
 */
package org.telsafen.telsafen.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.telsafen.telsafen.util.CalendarDate;

/**
 * Prayer info
 */
public class PrayerInfo {

    public String getActivePrayer() {
        return activePrayer;
    }

    public void setActivePrayer(String activePrayer) {
        this.activePrayer = activePrayer;
    }

    public CalendarDate getDate() {
        return date;
    }

    public void setDate(CalendarDate date) {
        // A null date is ignored, so the previous date and its day, month and year are kept rather
        // than cleared.
        if (date != null) {
            this.date = date;
            // The date is split into the exposed day, month and year fields. Their numbering
            // follows CalendarDate's getters.
            this.day = date.getDayOfMonth();
            this.month = date.getMonth();
            this.year = date.getYear();
        }
    }

    public String getDaytimeHour() {
        return daytimeHour;
    }

    public void setDaytimeHour(final String daytimeHour) {
        this.daytimeHour = daytimeHour;
    }

    public int getFeastGroup() {
        return feastGroup;
    }

    public void setFeastGroup(int group) {
        this.feastGroup = group;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Package-private and boxed: they stay null, and are left out by Gson by default, until
     * setDate gets a non-null date.
     */
    @Expose
    @SerializedName("day")
    Integer day;

    @Expose
    @SerializedName("month")
    Integer month;

    @Expose
    @SerializedName("year")
    Integer year;

    @Expose
    @SerializedName("feast_group")
    private int feastGroup;

    @Expose
    @SerializedName("timezone")
    private String timezone;

    @Expose
    @SerializedName("active_prayer")
    private String activePrayer;

    @Expose
    @SerializedName("daytime_hour")
    private String daytimeHour;

    private CalendarDate date;

    public PrayerInfo(CalendarDate date, String activePrayer, String daytimeHour, String timezone, int feastGroup) {
        // Passing a null date leaves day, month, year and date all null.
        setDate(date);
        setActivePrayer(activePrayer);
        setDaytimeHour(daytimeHour);
        setTimezone(timezone);
        setFeastGroup(feastGroup);
    }

    /**
     * Builds an info with only timezone and feast group. The date, prayer and hour stay null until
     * set.
     */
    public PrayerInfo(String timezone, int feastGroup) {
        setTimezone(timezone);
        setFeastGroup(feastGroup);
    }
}

/*
 * Holds the date, timezone and feast group for a reading request. It also keeps the date as
 * separate day, month and year fields, which carry Gson names. setDate is the only place those
 * three are filled. Both constructors go through the setters, and the constructor without a date
 * leaves all three null.
 */
package org.telsafen.telsafen.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.telsafen.telsafen.util.CalendarDate;

/**
 * ReadingInfo class
 * <p>
 * Class chứa thông tin cho Reading request
 */
public class ReadingInfo {

    private CalendarDate date;
    @Expose
    @SerializedName("day")
    private Integer day;
    @Expose
    @SerializedName("feast_group")
    private int feastGroup;
    @Expose
    @SerializedName("month")
    private Integer month;
    @Expose
    @SerializedName("timezone")
    private String timezone;
    @Expose
    @SerializedName("year")
    Integer year;

    public ReadingInfo(CalendarDate date, String timezone, int feastGroup) {
        setDate(date);
        setTimezone(timezone);
        setFeastGroup(feastGroup);
    }

    public ReadingInfo(String timezone, int feastGroup) {
        setTimezone(timezone);
        setFeastGroup(feastGroup);
    }

    public CalendarDate getDate() {
        return date;
    }

    public Integer getDay() {
        return day;
    }

    public int getFeastGroup() {
        return feastGroup;
    }

    public Integer getMonth() {
        return month;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * Thiết lập date
     * @param date Ngày cần get
     */
    public void setDate(CalendarDate date) {
        // A null date is ignored, and the previous date and its parts stay as they were.
        if(date != null) {
            this.date = date;
            day = date.getDayOfMonth();
            month = date.getMonth();
            year = date.getYear();
        }
    }

    public void setFeastGroup(int feastGroup) {
        this.feastGroup = feastGroup;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}

/*
 * Groups the feasts and texts loaded for one request with the selected date, today's date, the
 * active prayer and the daytime hour. Every field starts null and is filled only through its
 * setter, so each getter can return null.
 */
package org.telsafen.telsafen.model.dto.prayer_response;

import java.util.ArrayList;

import org.telsafen.telsafen.util.CalendarDate;

/**
 * PrayerResponse
 * <p>
 * Lưu trữ các feast, chứa các prayer
 */

public class PrayerResponse {

    private String activePrayer;
    private String daytimeHour;
    private ArrayList<PrayerFeast> feastList;
    private ArrayList<String> feastTextList;
    private CalendarDate selectedDate;
    private CalendarDate today;

    public String getActivePrayer() {
        return activePrayer;
    }

    public String getDaytimeHour() {
        return daytimeHour;
    }

    public ArrayList<PrayerFeast> getFeastList() {
        return feastList;
    }

    public ArrayList<String> getFeastTextList() {
        return feastTextList;
    }

    public CalendarDate getSelectedDate() {
        return selectedDate;
    }

    public CalendarDate getToday() {
        return today;
    }

    public void setActivePrayer(String activePrayer) {
        this.activePrayer = activePrayer;
    }

    public void setDaytimeHour(String daytimeHour) {
        this.daytimeHour = daytimeHour;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getFeastList.
     */
    public void setFeastList(ArrayList<PrayerFeast> feastList) {
        this.feastList = feastList;
    }

    /**
     * Kept apart from feastList, and nothing here ties its order or size to the feasts.
     */
    public void setFeastTextList(ArrayList<String> feastTextList) {
        this.feastTextList = feastTextList;
    }

    public void setSelectedDate(CalendarDate selectedDate) {
        this.selectedDate = selectedDate;
    }

    public void setToday(CalendarDate today) {
        this.today = today;
    }
}

/*
 * Plain data holder for a reading lookup result: the requested date and the current date as
 * CalendarDate values, a list of feast names, and a list of ReadingFeast entries that each pair a
 * reading body with its audio tracks. The setters keep the passed list references as they are.
 */
package org.telsafen.telsafen.model.dto.reading_response;

import java.util.ArrayList;

import org.telsafen.telsafen.util.CalendarDate;

public class ReadingResponse {
    private CalendarDate selectedDate;
    private CalendarDate today;
    private ArrayList<String> feastList;
    private ArrayList<ReadingFeast> massReading;

    public ArrayList<String> getFeastList() {
        return feastList;
    }

    public ArrayList<ReadingFeast> getMassReading() {
        return massReading;
    }

    public CalendarDate getSelectedDate() {
        return selectedDate;
    }

    public CalendarDate getToday() {
        return today;
    }

    public void setFeastList(ArrayList<String> feastList) {
        this.feastList = feastList;
    }

    public void setMassReading(ArrayList<ReadingFeast> massReading) {
        this.massReading = massReading;
    }

    public void setSelectedDate(CalendarDate selectedDate) {
        this.selectedDate = selectedDate;
    }

    public void setToday(CalendarDate today) {
        this.today = today;
    }
}

/*
 * Mutable holder for the user's chosen prayer date and feast and feast-type indexes. These are the
 * same three values that the User entity persists as prayerDate, feastIndex and feastTypeIndex.
 */
package org.telsafen.telsafen.model.dto;

import java.util.Date;

/**
 * Prayer and feast selection
 */
public class PrayerFeastSelection {

    public int getFeastIndex() {
        return feastIndex;
    }

    public void setFeastIndex(int feastIndex) {
        this.feastIndex = feastIndex;
    }

    public int getFeastTypeIndex() {
        return feastTypeIndex;
    }

    public void setFeastTypeIndex(int feastTypeIndex) {
        this.feastTypeIndex = feastTypeIndex;
    }

    public Date getPrayerDate() {
        return prayerDate;
    }

    /**
     * Keeps the caller's Date object itself, so mutating it afterwards changes this selection.
     */
    public void setPrayerDate(Date date) {
        this.prayerDate = date;
    }

    private Date prayerDate;
    private int feastIndex;
    private int feastTypeIndex;

}

/*
 * Plain record of one downloaded entry: its CalendarDate, a type string and whether it finished.
 * The constructor routes through the setters, and all three fields stay mutable afterwards.
 */
package org.telsafen.telsafen.model.dto;

import org.telsafen.telsafen.util.CalendarDate;

/**
 * Item for downloaded file queries
 */

public class DownloadedListItem {
    /**
     * Stores the given date reference as is; a null date is accepted.
     */
    public DownloadedListItem(CalendarDate date, String type, boolean complete) {
        setDate(date);
        setType(type);
        setComplete(complete);
    }

    public CalendarDate getDate() {
        return date;
    }

    public void setDate(CalendarDate date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    /**
     * Local date
     */
    private CalendarDate date;

    /**
     * Type
     */
    private String type;

    /**
     * Is complete
     */
    private boolean complete;
}

/*
 * The currently chosen prayer: a CalendarDate, a Liturgy.PrayerType and an optional
 * Liturgy.DaytimeHour. String inputs are turned into enum values in two ways: exact enum names via
 * the String setters, or external codes via the map methods. copyData transfers one selection into
 * another without sharing the date object.
 */
package org.telsafen.telsafen.model.dto;

import android.text.TextUtils;

import org.telsafen.telsafen.constant.Liturgy;
import org.telsafen.telsafen.util.CalendarDate;

/**
 * Prayer selection
 */
public class PrayerSelection {

    /**
     * Does nothing if either side is null. Otherwise it overwrites all three fields of dst,
     * including with nulls.
     */
    public static void copyData(PrayerSelection src, PrayerSelection dst) {
        if (src == null || dst == null) return;
        if (src.getDate() == null)
            dst.setDate(null);
        else
            dst.setDate(new CalendarDate(src.getDate().getDate()));
        dst.setPrayerCode(src.getPrayerCode());
        dst.setDaytimeHourCode(src.getDaytimeHourCode());
    }

    public CalendarDate getDate() {
        return date;
    }

    public void setDate(CalendarDate date) {
        this.date = date;
    }

    public Liturgy.PrayerType getPrayerCode() {
        return prayerCode;
    }

    public void setPrayerCode(Liturgy.PrayerType prayerCode) {
        this.prayerCode = prayerCode;
    }

    /**
     * Expects the exact enum constant name. valueOf throws IllegalArgumentException for an unknown
     * name and NullPointerException for null.
     */
    public void setPrayerCode(String prayerCode) {
        this.prayerCode = Liturgy.PrayerType.valueOf(prayerCode);
    }

    public Liturgy.DaytimeHour getDaytimeHourCode() {
        return daytimeHourCode;
    }

    public void setDaytimeHourCode(Liturgy.DaytimeHour daytimeHourCode) {
        this.daytimeHourCode = daytimeHourCode;
    }

    /**
     * Null or "" clears the hour. Any other string must be an exact DaytimeHour constant name, or
     * valueOf throws.
     */
    public void setDaytimeHourCode(String daytimeHourCode) {
        if (TextUtils.isEmpty(daytimeHourCode))
            this.daytimeHourCode = null;
        else
            this.daytimeHourCode = Liturgy.DaytimeHour.valueOf(daytimeHourCode);
    }

    /**
     * Resets all three fields to null. The map methods afterwards may set only some of them.
     */
    public void clear() {
        date = null;
        prayerCode = null;
        daytimeHourCode = null;
    }

    /**
     * Checks MORNING, DAYTIME, EVENING, then NIGHT with matchesValue. Any other code, including
     * null or unknown text, falls back to OFFICE_READING, so prayerCode is always set.
     */
    public void mapPrayerCode(String code) {
        if (Liturgy.PrayerType.MORNING.matchesValue(code))
            prayerCode = Liturgy.PrayerType.MORNING;
        else if (Liturgy.PrayerType.DAYTIME.matchesValue(code))
            prayerCode = Liturgy.PrayerType.DAYTIME;
        else if (Liturgy.PrayerType.EVENING.matchesValue(code))
            prayerCode = Liturgy.PrayerType.EVENING;
        else if (Liturgy.PrayerType.NIGHT.matchesValue(code))
            prayerCode = Liturgy.PrayerType.NIGHT;
        else
            prayerCode = Liturgy.PrayerType.OFFICE_READING;
    }

    /**
     * Compares code with each hour's getValue() exactly. If none matches, daytimeHourCode keeps
     * its previous value rather than becoming null, unlike mapPrayerCode, which always assigns.
     */
    public void mapDaytimeHourCode(String code) {
        if (TextUtils.equals(code, Liturgy.DaytimeHour.DAYTIME_3.getValue()))
            daytimeHourCode = Liturgy.DaytimeHour.DAYTIME_3;
        else if (TextUtils.equals(code, Liturgy.DaytimeHour.DAYTIME_6.getValue()))
            daytimeHourCode = Liturgy.DaytimeHour.DAYTIME_6;
        else if (TextUtils.equals(code, Liturgy.DaytimeHour.DAYTIME_9.getValue()))
            daytimeHourCode = Liturgy.DaytimeHour.DAYTIME_9;
    }

    private CalendarDate date;
    private Liturgy.PrayerType prayerCode;
    private Liturgy.DaytimeHour daytimeHourCode;

}

/*
 * Holds the user's row: the stored auth token, the offline day counts, the feast selection, the
 * display settings, the ad flag and the alert date. getUserSetting and setUserSetting convert the
 * timezone, group, font size, bold flag and first prayer to and from a UserSetting. Along the way,
 * the first prayer is translated between a Liturgy.PrayerType and its int index through
 * Liturgy.prayerIndexes. getFeastSelection and setFeastSelection do the same for the prayer date,
 * feast index and feast type index.
 */
package org.telsafen.telsafen.model.dao;

import java.util.Date;
import java.util.Map;

import org.telsafen.telsafen.constant.Liturgy;
import org.telsafen.telsafen.model.dto.PrayerFeastSelection;
import org.telsafen.telsafen.model.dto.UserSetting;

/**
 * User entity, the single row of the user table; the settings and the feast selection are views
 * over its own columns.
 */
public class User {

    private Long id;

    private String authToken;

    private int prayerOfflineDay;

    private int readingOfflineDay;

    private Date prayerDate;

    /**
     * Together with feastTypeIndex and prayerDate, this forms the feast selection.
     */
    private int feastIndex;

    private int feastTypeIndex;

    private String timezone;

    /**
     * The feast group, read and written as UserSetting's feast group.
     */
    private int group;

    private int fontSize;

    /**
     * Stored as an index value from Liturgy.prayerIndexes rather than as the prayer type itself.
     */
    private int firstPrayer;

    private boolean isBold;

    private boolean showAd;

    private Date alertDate;

    /**
     * Field-for-field constructor used when loading.
     */
    public User(Long id, String authToken, int prayerOfflineDay, int readingOfflineDay,
            Date prayerDate, int feastIndex, int feastTypeIndex, String timezone, int group,
            int fontSize, int firstPrayer, boolean isBold, boolean showAd, Date alertDate) {
        // Takes every column in order; the first prayer arrives as its stored index.
        this.id = id;
        this.authToken = authToken;
        this.prayerOfflineDay = prayerOfflineDay;
        this.readingOfflineDay = readingOfflineDay;
        this.prayerDate = prayerDate;
        this.feastIndex = feastIndex;
        this.feastTypeIndex = feastTypeIndex;
        this.timezone = timezone;
        this.group = group;
        this.fontSize = fontSize;
        this.firstPrayer = firstPrayer;
        this.isBold = isBold;
        this.showAd = showAd;
        this.alertDate = alertDate;
    }

    /**
     * Leaves id null and the numbers at zero until they are set.
     */
    public User() {
    }

    /**
     * Built from the timezone, feast_group, font_size, first_prayer and is_bold columns.
     */
    public UserSetting getUserSetting() {
        // A new UserSetting is built on each call; showAd, alertDate and the token are not part of
        // it.
        UserSetting setting = new UserSetting();
        setting.setTimezone(timezone);
        setting.setFeastGroup(group);
        setting.setFontSize(fontSize);
        setting.setBold(isBold);
        // An index with no prayer type leaves null, which UserSetting maps to the default prayer.
        Liturgy.PrayerType prayer = null;
        // Reverse lookup that scans every entry for an index equal to firstPrayer. The Integer
        // unboxes, so == compares numbers. When several types share the index, the last one
        // iterated wins.
        for (Map.Entry<Liturgy.PrayerType, Integer> entry : Liturgy.prayerIndexes.entrySet()) {
            if (entry.getValue() == firstPrayer) prayer = entry.getKey();
        }
        setting.setFirstPrayer(prayer);
        return setting;
    }

    /**
     * Writes the setting into its columns; null leaves them as they are.
     */
    public void setUserSetting(UserSetting setting) {
        if (setting == null) return;
        this.timezone = setting.getTimezone();
        this.group = setting.getFeastGroup();
        this.fontSize = setting.getFontSize();
        this.isBold = setting.isBold();
        // The setting's first prayer must be a key of prayerIndexes. A missing key returns null,
        // and unboxing it into the int field throws NullPointerException after the other four
        // fields are already written.
        this.firstPrayer = Liturgy.prayerIndexes.get(setting.getFirstPrayer());
    }

    /**
     * Builds a new selection from prayerDate, feastIndex and feastTypeIndex.
     */
    public PrayerFeastSelection getFeastSelection() {
        PrayerFeastSelection selection = new PrayerFeastSelection();
        selection.setPrayerDate(prayerDate);
        selection.setFeastIndex(feastIndex);
        selection.setFeastTypeIndex(feastTypeIndex);
        return selection;
    }

    /**
     * Unlike setUserSetting, this has no null guard, so selection must not be null.
     */
    public void setFeastSelection(PrayerFeastSelection selection) {
        this.prayerDate = selection.getPrayerDate();
        this.feastIndex = selection.getFeastIndex();
        this.feastTypeIndex = selection.getFeastTypeIndex();
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public int getPrayerOfflineDay() {
        return this.prayerOfflineDay;
    }

    public void setPrayerOfflineDay(int prayerOfflineDay) {
        this.prayerOfflineDay = prayerOfflineDay;
    }

    public int getReadingOfflineDay() {
        return this.readingOfflineDay;
    }

    public void setReadingOfflineDay(int readingOfflineDay) {
        this.readingOfflineDay = readingOfflineDay;
    }

    public Date getPrayerDate() {
        return this.prayerDate;
    }

    public void setPrayerDate(Date prayerDate) {
        this.prayerDate = prayerDate;
    }

    public int getFeastIndex() {
        return this.feastIndex;
    }

    public void setFeastIndex(int feastIndex) {
        this.feastIndex = feastIndex;
    }

    public int getFeastTypeIndex() {
        return this.feastTypeIndex;
    }

    public void setFeastTypeIndex(int feastTypeIndex) {
        this.feastTypeIndex = feastTypeIndex;
    }

    public String getTimezone() {
        return this.timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public int getGroup() {
        return this.group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFirstPrayer() {
        return this.firstPrayer;
    }

    public void setFirstPrayer(int firstPrayer) {
        this.firstPrayer = firstPrayer;
    }

    public boolean getIsBold() {
        return this.isBold;
    }

    public void setIsBold(boolean isBold) {
        this.isBold = isBold;
    }

    public boolean getShowAd() {
        return this.showAd;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    public Date getAlertDate() {
        return this.alertDate;
    }

    public void setAlertDate(Date alertDate) {
        this.alertDate = alertDate;
    }

}

/*
 * Carries a user's account data as read from JSON: tokens, account type, username, settings, date
 * ranges, ad and pay flags, and the server's today. alertDate has no @Expose or JSON name and is
 * only set locally through its setter. Gson fills fields directly, so most exposed fields have
 * getters but no setters. Only today, userSettings, username and alertDate can be changed
 * afterwards.
 */
package org.telsafen.telsafen.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import org.telsafen.telsafen.model.component.retrofit_adapter.StringDateAdapter;
import org.telsafen.telsafen.util.CalendarDate;

/**
 * UserDto class
 * <p>
 * Class chứa thông tin cho user
 */
public class UserDto {

    @Expose
    @SerializedName("auth_token")
    private String authToken;
    /**
     * Starts null and stays null until setAlertDate is called.
     */
    private CalendarDate alertDate = null;
    @Expose
    @SerializedName("format_premium_exp_dt")
    String formatPremiumExpDt = null;
    /**
     * Read and written through StringDateAdapter rather than as a plain object.
     */
    @Expose
    @JsonAdapter(StringDateAdapter.class)
    @SerializedName("today")
    private CalendarDate today = null;
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("user_settings")
    private UserSetting userSettings;
    @Expose
    @SerializedName("acc_type")
    private String userType;
    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("offline_date_range")
    private Integer offlineDateRange;
    @Expose
    @SerializedName("online_date_range")
    private Integer onlineDateRange;
    /**
     * Field initializers still apply when the JSON omits the key, because the class keeps its
     * implicit no-argument constructor, so displayAd and payUser start false.
     */
    @Expose
    @SerializedName("display_ad")
    boolean displayAd = false;
    @Expose
    @SerializedName("pay_user")
    Boolean payUser = false;

    public CalendarDate getAlertDate() {
        return alertDate;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getFormatPremiumExpDt() {
        return formatPremiumExpDt;
    }

    public Integer getOfflineDateRange() {
        return offlineDateRange;
    }

    public Integer getOnlineDateRange() {
        return onlineDateRange;
    }

    public CalendarDate getToday() {
        return today;
    }

    public String getToken() {
        return token;
    }

    public UserSetting getUserSettings() {
        return userSettings;
    }

    /**
     * @return Loại user trong account
     */
    public String getUserType() {
        return userType;
    }

    public String getUsername() {
        return username;
    }

    public boolean isDisplayAd() {
        return displayAd;
    }

    /**
     * Returns the Boolean object, unlike isDisplayAd, so a caller that unboxes it relies on the
     * field not having been set to null.
     */
    public Boolean isPayUser() {
        return payUser;
    }

    public void setAlertDate(CalendarDate alertDate) {
        this.alertDate = alertDate;
    }

    public void setToday(CalendarDate today) {
        this.today = today;
    }

    public void setUserSettings(UserSetting userSettings) {
        this.userSettings = userSettings;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}

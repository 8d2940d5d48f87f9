/*
 * Holds a user's display and prayer settings as JSON fields. The first prayer is kept as an
 * integer index and translated to and from Liturgy.PrayerType through Liturgy.prayerIndexes.
 * Liturgy.defaultPrayer is the fallback in both directions.
 */
package org.telsafen.telsafen.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.telsafen.telsafen.constant.Liturgy;
import org.telsafen.telsafen.model.component.retrofit_adapter.IntBoolAdapter;

/**
 * UserSetting class
 * <p>
 * Class chứa thông tin setting cho user
 */
public class UserSetting {

    /**
     * The alternate names let Gson read both snake_case and camelCase keys, while writing uses the
     * first name. The value defaults to 1 when the key is absent.
     */
    @Expose
    @SerializedName(value = "feast_group", alternate = "feastGroup")
    private int feastGroup = 1;
    @Expose
    @SerializedName(value = "first_prayer", alternate = "firstPrayer")
    private int firstPrayer;
    @Expose
    @SerializedName(value = "font_size", alternate = "fontSize")
    private int fontSize;
    /**
     * Converted through IntBoolAdapter instead of Gson's own boolean handling.
     */
    @Expose
    @JsonAdapter(IntBoolAdapter.class)
    @SerializedName(value = "is_bold", alternate = "isBold")
    private boolean isBold;
    @Expose
    @SerializedName("timezone")
    private String timezone;

    public int getFeastGroup() {
        return feastGroup;
    }

    /**
     * @return bài nguyện đầu tiên, hoặc bài nguyện mặc định nếu không tìm thấy
     */
    public Liturgy.PrayerType getFirstPrayer() {
        // Linear scan that returns the first type, in the map's iteration order, whose index
        // equals the stored value. If two types shared an index, the one met first wins. An index
        // that matches no entry yields defaultPrayer, while the field keeps the raw number.
        for(Map.Entry<Liturgy.PrayerType, Integer> entry : Liturgy.prayerIndexes.entrySet()) {
            if(entry.getValue() == firstPrayer) {
                return entry.getKey();
            }
        }
        return Liturgy.defaultPrayer;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getTimezone() {
        return timezone;
    }

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean bold) {
        isBold = bold;
    }

    public void setFeastGroup(int feastGroup) {
        this.feastGroup = feastGroup;
    }

    /**
     * Thiết lập giá trị bài nguyện đầu tiên
     * @param prayer bài nguyện
     */
    public void setFirstPrayer(Liturgy.PrayerType prayer) {
        // Falls back to the default prayer's index, then to the first index in iteration order. An
        // empty map would make next() throw NoSuchElementException.
        Integer index = Liturgy.prayerIndexes.containsKey(prayer) ? Liturgy.prayerIndexes.get(prayer) : null;
        if(index == null) {
            index = Liturgy.prayerIndexes.get(Liturgy.defaultPrayer);
        }

        if(index != null) {
            this.firstPrayer = index;
        } else {
            this.firstPrayer = Liturgy.prayerIndexes.values().iterator().next();
        }
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}

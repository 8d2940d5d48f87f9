/*
 * Holds the app's fixed lookup tables as public static fields: display titles for prayer types,
 * continent and time-zone labels, edition and license labels, an e-mail pattern, and theme color
 * definitions. Each table is filled once, when the class initializes, by double-brace
 * initializers, and is then only read by key or iterated; nothing here is computed at call time.
 * The nested PrayerType and DaytimeHour enums supply the string ids that several tables use as
 * keys, so changing an enum's id changes which keys those tables hold. The fields are final
 * references to mutable collections, so every caller shares the same instances, and a put or
 * remove from anywhere is seen everywhere.
 */
package org.telsafen.telsafen.constant;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Has only static members and two nested enums, so it is used through the class name. Every table
 * is built with double-brace initialization: an anonymous subclass whose instance initializer
 * calls put or append. Because the subclasses are created in a static context, they hold no outer
 * instance. The enums are separate nested classes that initialize on first use, so the order of
 * field declarations here does not affect the enum values the maps read.
 */
public class Liturgy {

    /**
     * Keys are PrayerType ids, except the three daytime entries, whose key is the DAYTIME id
     * joined by an underscore to a DaytimeHour id. There is no entry for the bare DAYTIME id, so
     * get(DAYTIME.getValue()) returns null and a daytime title always needs the hour as well.
     * LinkedHashMap keeps insertion order, so iteration yields seven titles in the order written:
     * office reading, morning, the three daytime hours, evening, night.
     */
    public static final LinkedHashMap<String, String> prayerTitles = new LinkedHashMap<String, String>() {
        {
            // Plain key, just the enum's id, here "officeReading"; morning, evening and night work
            // the same way.
            put(Liturgy.PrayerType.OFFICE_READING.getValue(), "Kinh Sách");
            put(Liturgy.PrayerType.MORNING.getValue(), "Kinh Sáng");
            // Worked key: "%s_%s" applied to "daytimePrayer" and "h3" gives "daytimePrayer_h3". A
            // caller building a lookup key must use the same underscore join and the same ids, or
            // get misses and returns null. Locale.US fixes the formatting locale, so the key does
            // not depend on the device's locale settings.
            put(String.format(Locale.US, "%s_%s", Liturgy.PrayerType.DAYTIME.getValue(), Liturgy.DaytimeHour.DAYTIME_3.getValue()), "Kinh Trưa - Giờ Ba");
            // Same join with the h6 id, giving the key "daytimePrayer_h6".
            put(String.format(Locale.US, "%s_%s", Liturgy.PrayerType.DAYTIME.getValue(), Liturgy.DaytimeHour.DAYTIME_6.getValue()), "Kinh Trưa - Giờ Sáu");
            // Same join with the h9 id, giving the key "daytimePrayer_h9".
            put(String.format(Locale.US, "%s_%s", Liturgy.PrayerType.DAYTIME.getValue(), Liturgy.DaytimeHour.DAYTIME_9.getValue()), "Kinh Trưa - Giờ Chín");
            put(Liturgy.PrayerType.EVENING.getValue(), "Kinh Chiều");
            put(Liturgy.PrayerType.NIGHT.getValue(), "Kinh Tối");
        }
    };

    /**
     * Keyed by the enum constant itself rather than its string id, but it holds only office
     * reading and morning, so get for DAYTIME, EVENING or NIGHT returns null. The two titles
     * repeat the text stored under the matching ids in prayerTitles, so editing a title in one map
     * needs the same edit here to keep the two in step.
     */
    public static final LinkedHashMap<Liturgy.PrayerType, String> prayerTitlesByType = new LinkedHashMap<Liturgy.PrayerType, String>() {
        {
            put(Liturgy.PrayerType.OFFICE_READING, "Kinh Sách");
            put(Liturgy.PrayerType.MORNING, "Kinh Sáng");
        }
    };

    /**
     * Position numbers for the same two prayer types: office reading 0, morning 1. It is a plain
     * HashMap, so iteration order is not defined and only get by key is meaningful. The other
     * three types are absent and get returns null; assigning that result straight to an int
     * unboxes it and throws a NullPointerException, so callers need a containsKey or null check
     * for anything other than these two types.
     */
    public static final HashMap<Liturgy.PrayerType, Integer> prayerIndexes = new HashMap<Liturgy.PrayerType, Integer>() {
        {
            put(Liturgy.PrayerType.OFFICE_READING, 0);
            put(Liturgy.PrayerType.MORNING, 1);
        }
    };

    /**
     * Maps the first segment of a zone id to a display label. The key set is the same eleven
     * strings used as the top-level keys of timezonesByContinent, but the insertion order differs
     * (Asia first here, Africa first there), so the order a user sees depends on which of the two
     * maps a caller iterates. "Arctic" and "UTC" use the key itself as their label.
     */
    public static final LinkedHashMap<String, String> continentNames = new LinkedHashMap<String, String>() {
        {
            put("Asia", "Châu Á");
            put("America", "Châu Mỹ");
            put("Europe", "Châu Âu");
            put("Australia", "Châu Úc");
            put("Atlantic", "Đại Tây Dương");
            put("Pacific", "Thái Bình Dương");
            put("Africa", "Châu Phi");
            put("Antarctica", "Nam Cực");
            put("Arctic", "Arctic");
            put("Indian", "Ấn Độ");
            put("UTC", "UTC");
        }
    };

    /**
     * Two-level table: the outer key is a zone-id prefix, and each inner map goes from a full zone
     * id to a label built from the part after the prefix, underscores turned into spaces, plus a
     * "(GMT±hh:mm)" offset. The offsets are literal text, not computed from zone rules, so they do
     * not follow daylight-saving changes; code that needs the actual current offset has to ask the
     * zone for it. Both levels are LinkedHashMaps, so groups and entries keep the order written
     * below.
     */
    public static final LinkedHashMap<String, LinkedHashMap<String, String>> timezonesByContinent = new LinkedHashMap<String, LinkedHashMap<String, String>>() {
        {
            // Inner keys keep the whole id, prefix included, while the label drops it:
            // "Africa/Dar_es_Salaam" becomes "Dar es Salaam (GMT+03:00)". The Africa entries are
            // in alphabetical order.
            put("Africa", new LinkedHashMap<String, String>() {
                {
                    put("Africa/Abidjan", "Abidjan (GMT+00:00)");
                    put("Africa/Accra", "Accra (GMT+00:00)");
                    put("Africa/Addis_Ababa", "Addis Ababa (GMT+03:00)");
                    put("Africa/Algiers", "Algiers (GMT+01:00)");
                    put("Africa/Asmara", "Asmara (GMT+03:00)");
                    put("Africa/Bamako", "Bamako (GMT+00:00)");
                    put("Africa/Bangui", "Bangui (GMT+01:00)");
                    put("Africa/Banjul", "Banjul (GMT+00:00)");
                    put("Africa/Bissau", "Bissau (GMT+00:00)");
                    put("Africa/Blantyre", "Blantyre (GMT+02:00)");
                    put("Africa/Brazzaville", "Brazzaville (GMT+01:00)");
                    put("Africa/Bujumbura", "Bujumbura (GMT+02:00)");
                    put("Africa/Cairo", "Cairo (GMT+02:00)");
                    put("Africa/Casablanca", "Casablanca (GMT+01:00)");
                    put("Africa/Ceuta", "Ceuta (GMT+02:00)");
                    put("Africa/Conakry", "Conakry (GMT+00:00)");
                    put("Africa/Dakar", "Dakar (GMT+00:00)");
                    put("Africa/Dar_es_Salaam", "Dar es Salaam (GMT+03:00)");
                    put("Africa/Djibouti", "Djibouti (GMT+03:00)");
                    put("Africa/Douala", "Douala (GMT+01:00)");
                    put("Africa/El_Aaiun", "El Aaiun (GMT+01:00)");
                    put("Africa/Freetown", "Freetown (GMT+00:00)");
                    put("Africa/Gaborone", "Gaborone (GMT+02:00)");
                    put("Africa/Harare", "Harare (GMT+02:00)");
                    put("Africa/Johannesburg", "Johannesburg (GMT+02:00)");
                    put("Africa/Juba", "Juba (GMT+03:00)");
                    put("Africa/Kampala", "Kampala (GMT+03:00)");
                    put("Africa/Khartoum", "Khartoum (GMT+03:00)");
                    put("Africa/Kigali", "Kigali (GMT+02:00)");
                    put("Africa/Kinshasa", "Kinshasa (GMT+01:00)");
                    put("Africa/Lagos", "Lagos (GMT+01:00)");
                    put("Africa/Libreville", "Libreville (GMT+01:00)");
                    put("Africa/Lome", "Lome (GMT+00:00)");
                    put("Africa/Luanda", "Luanda (GMT+01:00)");
                    put("Africa/Lubumbashi", "Lubumbashi (GMT+02:00)");
                    put("Africa/Lusaka", "Lusaka (GMT+02:00)");
                    put("Africa/Malabo", "Malabo (GMT+01:00)");
                    put("Africa/Maputo", "Maputo (GMT+02:00)");
                    put("Africa/Maseru", "Maseru (GMT+02:00)");
                    put("Africa/Mbabane", "Mbabane (GMT+02:00)");
                    put("Africa/Mogadishu", "Mogadishu (GMT+03:00)");
                    put("Africa/Monrovia", "Monrovia (GMT+00:00)");
                    put("Africa/Nairobi", "Nairobi (GMT+03:00)");
                    put("Africa/Ndjamena", "Ndjamena (GMT+01:00)");
                    put("Africa/Niamey", "Niamey (GMT+01:00)");
                    put("Africa/Nouakchott", "Nouakchott (GMT+00:00)");
                    put("Africa/Ouagadougou", "Ouagadougou (GMT+00:00)");
                    put("Africa/Porto-Novo", "Porto-Novo (GMT+01:00)");
                    put("Africa/Sao_Tome", "Sao Tome (GMT+00:00)");
                    put("Africa/Tripoli", "Tripoli (GMT+02:00)");
                    put("Africa/Tunis", "Tunis (GMT+01:00)");
                    put("Africa/Windhoek", "Windhoek (GMT+02:00)");
                }
            });
            // The first seven America entries are out of alphabetical order, and the rest follow
            // alphabetically. Because insertion order is kept, those seven come first whenever
            // this group is iterated, so moving one of them changes what is shown first. Ids with
            // three segments keep the middle segment in the label:
            // "America/Argentina/Buenos_Aires" becomes "Argentina/Buenos Aires (GMT-03:00)".
            put("America", new LinkedHashMap<String, String>() {
                {
                    put("America/Los_Angeles", "Los Angeles (GMT-07:00)");
                    put("America/Chicago", "Chicago (GMT-05:00)");
                    put("America/Kentucky/Louisville", "Kentucky/Louisville (GMT-04:00)");
                    put("America/Kentucky/Monticello", "Kentucky/Monticello (GMT-04:00)");
                    put("America/Santiago", "Santiago (GMT-03:00)");
                    put("America/Toronto", "Toronto (GMT-04:00)");
                    put("America/Vancouver", "Vancouver (GMT-07:00)");
                    put("America/Adak", "Adak (GMT-09:00)");
                    put("America/Anchorage", "Anchorage (GMT-08:00)");
                    put("America/Anguilla", "Anguilla (GMT-04:00)");
                    put("America/Antigua", "Antigua (GMT-04:00)");
                    put("America/Araguaina", "Araguaina (GMT-03:00)");
                    put("America/Argentina/Buenos_Aires", "Argentina/Buenos Aires (GMT-03:00)");
                    put("America/Argentina/Catamarca", "Argentina/Catamarca (GMT-03:00)");
                    put("America/Argentina/Cordoba", "Argentina/Cordoba (GMT-03:00)");
                    put("America/Argentina/Jujuy", "Argentina/Jujuy (GMT-03:00)");
                    put("America/Argentina/La_Rioja", "Argentina/La Rioja (GMT-03:00)");
                    put("America/Argentina/Mendoza", "Argentina/Mendoza (GMT-03:00)");
                    put("America/Argentina/Rio_Gallegos", "Argentina/Rio Gallegos (GMT-03:00)");
                    put("America/Argentina/Salta", "Argentina/Salta (GMT-03:00)");
                    put("America/Argentina/San_Juan", "Argentina/San Juan (GMT-03:00)");
                    put("America/Argentina/San_Luis", "Argentina/San Luis (GMT-03:00)");
                    put("America/Argentina/Tucuman", "Argentina/Tucuman (GMT-03:00)");
                    put("America/Argentina/Ushuaia", "Argentina/Ushuaia (GMT-03:00)");
                    put("America/Aruba", "Aruba (GMT-04:00)");
                    put("America/Asuncion", "Asuncion (GMT-03:00)");
                    put("America/Atikokan", "Atikokan (GMT-05:00)");
                    put("America/Bahia", "Bahia (GMT-03:00)");
                    put("America/Bahia_Banderas", "Bahia Banderas (GMT-06:00)");
                    put("America/Barbados", "Barbados (GMT-04:00)");
                    put("America/Belem", "Belem (GMT-03:00)");
                    put("America/Belize", "Belize (GMT-06:00)");
                    put("America/Blanc-Sablon", "Blanc-Sablon (GMT-04:00)");
                    put("America/Boa_Vista", "Boa Vista (GMT-04:00)");
                    put("America/Bogota", "Bogota (GMT-05:00)");
                    put("America/Boise", "Boise (GMT-06:00)");
                    put("America/Cambridge_Bay", "Cambridge Bay (GMT-06:00)");
                    put("America/Campo_Grande", "Campo Grande (GMT-04:00)");
                    put("America/Cancun", "Cancun (GMT-05:00)");
                    put("America/Caracas", "Caracas (GMT-04:00)");
                    put("America/Cayenne", "Cayenne (GMT-03:00)");
                    put("America/Cayman", "Cayman (GMT-05:00)");
                    put("America/Chihuahua", "Chihuahua (GMT-07:00)");
                    put("America/Costa_Rica", "Costa Rica (GMT-06:00)");
                    put("America/Creston", "Creston (GMT-07:00)");
                    put("America/Cuiaba", "Cuiaba (GMT-04:00)");
                    put("America/Curacao", "Curacao (GMT-04:00)");
                    put("America/Danmarkshavn", "Danmarkshavn (GMT+00:00)");
                    put("America/Dawson", "Dawson (GMT-07:00)");
                    put("America/Dawson_Creek", "Dawson Creek (GMT-07:00)");
                    put("America/Denver", "Denver (GMT-06:00)");
                    put("America/Detroit", "Detroit (GMT-04:00)");
                    put("America/Dominica", "Dominica (GMT-04:00)");
                    put("America/Edmonton", "Edmonton (GMT-06:00)");
                    put("America/Eirunepe", "Eirunepe (GMT-05:00)");
                    put("America/El_Salvador", "El Salvador (GMT-06:00)");
                    put("America/Fort_Nelson", "Fort Nelson (GMT-07:00)");
                    put("America/Fortaleza", "Fortaleza (GMT-03:00)");
                    put("America/Glace_Bay", "Glace Bay (GMT-03:00)");
                    put("America/Godthab", "Godthab (GMT-02:00)");
                    put("America/Goose_Bay", "Goose Bay (GMT-03:00)");
                    put("America/Grand_Turk", "Grand Turk (GMT-04:00)");
                    put("America/Grenada", "Grenada (GMT-04:00)");
                    put("America/Guadeloupe", "Guadeloupe (GMT-04:00)");
                    put("America/Guatemala", "Guatemala (GMT-06:00)");
                    put("America/Guayaquil", "Guayaquil (GMT-05:00)");
                    put("America/Guyana", "Guyana (GMT-04:00)");
                    put("America/Halifax", "Halifax (GMT-03:00)");
                    put("America/Havana", "Havana (GMT-04:00)");
                    put("America/Hermosillo", "Hermosillo (GMT-07:00)");
                    put("America/Indiana/Indianapolis", "Indiana/Indianapolis (GMT-04:00)");
                    put("America/Indiana/Knox", "Indiana/Knox (GMT-05:00)");
                    put("America/Indiana/Marengo", "Indiana/Marengo (GMT-04:00)");
                    put("America/Indiana/Petersburg", "Indiana/Petersburg (GMT-04:00)");
                    put("America/Indiana/Tell_City", "Indiana/Tell City (GMT-05:00)");
                    put("America/Indiana/Vevay", "Indiana/Vevay (GMT-04:00)");
                    put("America/Indiana/Vincennes", "Indiana/Vincennes (GMT-04:00)");
                    put("America/Indiana/Winamac", "Indiana/Winamac (GMT-04:00)");
                    put("America/Inuvik", "Inuvik (GMT-06:00)");
                    put("America/Iqaluit", "Iqaluit (GMT-04:00)");
                    put("America/Jamaica", "Jamaica (GMT-05:00)");
                    put("America/Juneau", "Juneau (GMT-08:00)");
                    put("America/Kralendijk", "Kralendijk (GMT-04:00)");
                    put("America/La_Paz", "La Paz (GMT-04:00)");
                    put("America/Lima", "Lima (GMT-05:00)");
                    put("America/Lower_Princes", "Lower Princes (GMT-04:00)");
                    put("America/Maceio", "Maceio (GMT-03:00)");
                    put("America/Managua", "Managua (GMT-06:00)");
                    put("America/Manaus", "Manaus (GMT-04:00)");
                    put("America/Marigot", "Marigot (GMT-04:00)");
                    put("America/Martinique", "Martinique (GMT-04:00)");
                    put("America/Matamoros", "Matamoros (GMT-05:00)");
                    put("America/Mazatlan", "Mazatlan (GMT-07:00)");
                    put("America/Menominee", "Menominee (GMT-05:00)");
                    put("America/Merida", "Merida (GMT-06:00)");
                    put("America/Metlakatla", "Metlakatla (GMT-08:00)");
                    put("America/Mexico_City", "Mexico City (GMT-06:00)");
                    put("America/Miquelon", "Miquelon (GMT-02:00)");
                    put("America/Moncton", "Moncton (GMT-03:00)");
                    put("America/Monterrey", "Monterrey (GMT-06:00)");
                    put("America/Montevideo", "Montevideo (GMT-03:00)");
                    put("America/Montserrat", "Montserrat (GMT-04:00)");
                    put("America/Nassau", "Nassau (GMT-04:00)");
                    put("America/New_York", "New York (GMT-04:00)");
                    put("America/Nipigon", "Nipigon (GMT-04:00)");
                    put("America/Nome", "Nome (GMT-08:00)");
                    put("America/Noronha", "Noronha (GMT-02:00)");
                    put("America/North_Dakota/Beulah", "North Dakota/Beulah (GMT-05:00)");
                    put("America/North_Dakota/Center", "North Dakota/Center (GMT-05:00)");
                    put("America/North_Dakota/New_Salem", "North Dakota/New Salem (GMT-05:00)");
                    put("America/Ojinaga", "Ojinaga (GMT-06:00)");
                    put("America/Panama", "Panama (GMT-05:00)");
                    put("America/Pangnirtung", "Pangnirtung (GMT-04:00)");
                    put("America/Paramaribo", "Paramaribo (GMT-03:00)");
                    put("America/Phoenix", "Phoenix (GMT-07:00)");
                    put("America/Port-au-Prince", "Port-au-Prince (GMT-05:00)");
                    put("America/Port_of_Spain", "Port of Spain (GMT-04:00)");
                    put("America/Porto_Velho", "Porto Velho (GMT-04:00)");
                    put("America/Puerto_Rico", "Puerto Rico (GMT-04:00)");
                    put("America/Rainy_River", "Rainy River (GMT-05:00)");
                    put("America/Rankin_Inlet", "Rankin Inlet (GMT-05:00)");
                    put("America/Recife", "Recife (GMT-03:00)");
                    put("America/Regina", "Regina (GMT-06:00)");
                    put("America/Resolute", "Resolute (GMT-05:00)");
                    put("America/Rio_Branco", "Rio Branco (GMT-05:00)");
                    put("America/Santarem", "Santarem (GMT-03:00)");
                    put("America/Santo_Domingo", "Santo Domingo (GMT-04:00)");
                    put("America/Sao_Paulo", "Sao Paulo (GMT-03:00)");
                    put("America/Scoresbysund", "Scoresbysund (GMT+00:00)");
                    put("America/Sitka", "Sitka (GMT-08:00)");
                    put("America/St_Barthelemy", "St Barthelemy (GMT-04:00)");
                    // Offsets are not always whole hours, so the text carries minutes too, here
                    // -02:30. Anything that parses these labels must read the minutes and not just
                    // the hour.
                    put("America/St_Johns", "St Johns (GMT-02:30)");
                    put("America/St_Kitts", "St Kitts (GMT-04:00)");
                    put("America/St_Lucia", "St Lucia (GMT-04:00)");
                    put("America/St_Thomas", "St Thomas (GMT-04:00)");
                    put("America/St_Vincent", "St Vincent (GMT-04:00)");
                    put("America/Swift_Current", "Swift Current (GMT-06:00)");
                    put("America/Tegucigalpa", "Tegucigalpa (GMT-06:00)");
                    put("America/Thule", "Thule (GMT-03:00)");
                    put("America/Thunder_Bay", "Thunder Bay (GMT-04:00)");
                    put("America/Tijuana", "Tijuana (GMT-07:00)");
                    put("America/Tortola", "Tortola (GMT-04:00)");
                    put("America/Whitehorse", "Whitehorse (GMT-07:00)");
                    put("America/Winnipeg", "Winnipeg (GMT-05:00)");
                    put("America/Yakutat", "Yakutat (GMT-08:00)");
                    put("America/Yellowknife", "Yellowknife (GMT-06:00)");
                }
            });
            // Labels in this group range from GMT-03:00 (Palmer, Rothera) to GMT+13:00 (McMurdo),
            // so a group's name says nothing about the sign of its offsets.
            put("Antarctica", new LinkedHashMap<String, String>() {
                {
                    put("Antarctica/Casey", "Casey (GMT+11:00)");
                    put("Antarctica/Davis", "Davis (GMT+07:00)");
                    put("Antarctica/DumontDUrville", "DumontDUrville (GMT+10:00)");
                    put("Antarctica/Macquarie", "Macquarie (GMT+11:00)");
                    put("Antarctica/Mawson", "Mawson (GMT+05:00)");
                    put("Antarctica/McMurdo", "McMurdo (GMT+13:00)");
                    put("Antarctica/Palmer", "Palmer (GMT-03:00)");
                    put("Antarctica/Rothera", "Rothera (GMT-03:00)");
                    put("Antarctica/Syowa", "Syowa (GMT+03:00)");
                    put("Antarctica/Troll", "Troll (GMT+02:00)");
                    put("Antarctica/Vostok", "Vostok (GMT+06:00)");
                }
            });
            // A group with a single entry. Any code that shows groups must handle one-element maps
            // like this one and the UTC group.
            put("Arctic", new LinkedHashMap<String, String>() {
                {
                    put("Arctic/Longyearbyen", "Longyearbyen (GMT+02:00)");
                }
            });
            // Asia/Saigon is inserted first, ahead of the alphabetical run that follows, so it
            // leads whenever this group is iterated. The group also holds non-hour offsets such as
            // Kathmandu +05:45 and Yangon +06:30.
            put("Asia", new LinkedHashMap<String, String>() {
                {
                    put("Asia/Saigon", "Saigon (GMT+07:00)");
                    put("Asia/Aden", "Aden (GMT+03:00)");
                    put("Asia/Almaty", "Almaty (GMT+06:00)");
                    put("Asia/Amman", "Amman (GMT+02:00)");
                    put("Asia/Anadyr", "Anadyr (GMT+12:00)");
                    put("Asia/Aqtau", "Aqtau (GMT+05:00)");
                    put("Asia/Aqtobe", "Aqtobe (GMT+05:00)");
                    put("Asia/Ashgabat", "Ashgabat (GMT+05:00)");
                    put("Asia/Atyrau", "Atyrau (GMT+05:00)");
                    put("Asia/Baghdad", "Baghdad (GMT+03:00)");
                    put("Asia/Bahrain", "Bahrain (GMT+03:00)");
                    put("Asia/Baku", "Baku (GMT+04:00)");
                    put("Asia/Bangkok", "Bangkok (GMT+07:00)");
                    put("Asia/Barnaul", "Barnaul (GMT+07:00)");
                    put("Asia/Beirut", "Beirut (GMT+03:00)");
                    put("Asia/Bishkek", "Bishkek (GMT+06:00)");
                    put("Asia/Brunei", "Brunei (GMT+08:00)");
                    put("Asia/Chita", "Chita (GMT+09:00)");
                    put("Asia/Choibalsan", "Choibalsan (GMT+09:00)");
                    put("Asia/Colombo", "Colombo (GMT+05:30)");
                    put("Asia/Damascus", "Damascus (GMT+02:00)");
                    put("Asia/Dhaka", "Dhaka (GMT+06:00)");
                    put("Asia/Dili", "Dili (GMT+09:00)");
                    put("Asia/Dubai", "Dubai (GMT+04:00)");
                    put("Asia/Dushanbe", "Dushanbe (GMT+05:00)");
                    put("Asia/Famagusta", "Famagusta (GMT+03:00)");
                    put("Asia/Gaza", "Gaza (GMT+03:00)");
                    put("Asia/Hebron", "Hebron (GMT+03:00)");
                    put("Asia/Hong_Kong", "Hong Kong (GMT+08:00)");
                    put("Asia/Hovd", "Hovd (GMT+08:00)");
                    put("Asia/Irkutsk", "Irkutsk (GMT+08:00)");
                    put("Asia/Jakarta", "Jakarta (GMT+07:00)");
                    put("Asia/Jayapura", "Jayapura (GMT+09:00)");
                    put("Asia/Jerusalem", "Jerusalem (GMT+03:00)");
                    put("Asia/Kabul", "Kabul (GMT+04:30)");
                    put("Asia/Kamchatka", "Kamchatka (GMT+12:00)");
                    put("Asia/Karachi", "Karachi (GMT+05:00)");
                    put("Asia/Kathmandu", "Kathmandu (GMT+05:45)");
                    put("Asia/Khandyga", "Khandyga (GMT+09:00)");
                    put("Asia/Kolkata", "Kolkata (GMT+05:30)");
                    put("Asia/Krasnoyarsk", "Krasnoyarsk (GMT+07:00)");
                    put("Asia/Kuala_Lumpur", "Kuala Lumpur (GMT+08:00)");
                    put("Asia/Kuching", "Kuching (GMT+08:00)");
                    put("Asia/Kuwait", "Kuwait (GMT+03:00)");
                    put("Asia/Macau", "Macau (GMT+08:00)");
                    put("Asia/Magadan", "Magadan (GMT+11:00)");
                    put("Asia/Makassar", "Makassar (GMT+08:00)");
                    put("Asia/Manila", "Manila (GMT+08:00)");
                    put("Asia/Muscat", "Muscat (GMT+04:00)");
                    put("Asia/Nicosia", "Nicosia (GMT+03:00)");
                    put("Asia/Novokuznetsk", "Novokuznetsk (GMT+07:00)");
                    put("Asia/Novosibirsk", "Novosibirsk (GMT+07:00)");
                    put("Asia/Omsk", "Omsk (GMT+06:00)");
                    put("Asia/Oral", "Oral (GMT+05:00)");
                    put("Asia/Phnom_Penh", "Phnom Penh (GMT+07:00)");
                    put("Asia/Pontianak", "Pontianak (GMT+07:00)");
                    put("Asia/Pyongyang", "Pyongyang (GMT+08:30)");
                    put("Asia/Qatar", "Qatar (GMT+03:00)");
                    put("Asia/Qyzylorda", "Qyzylorda (GMT+06:00)");
                    put("Asia/Riyadh", "Riyadh (GMT+03:00)");
                    put("Asia/Sakhalin", "Sakhalin (GMT+11:00)");
                    put("Asia/Samarkand", "Samarkand (GMT+05:00)");
                    put("Asia/Seoul", "Seoul (GMT+09:00)");
                    put("Asia/Shanghai", "Shanghai (GMT+08:00)");
                    put("Asia/Singapore", "Singapore (GMT+08:00)");
                    put("Asia/Srednekolymsk", "Srednekolymsk (GMT+11:00)");
                    put("Asia/Taipei", "Taipei (GMT+08:00)");
                    put("Asia/Tashkent", "Tashkent (GMT+05:00)");
                    put("Asia/Tbilisi", "Tbilisi (GMT+04:00)");
                    put("Asia/Tehran", "Tehran (GMT+04:30)");
                    put("Asia/Thimphu", "Thimphu (GMT+06:00)");
                    put("Asia/Tokyo", "Tokyo (GMT+09:00)");
                    put("Asia/Tomsk", "Tomsk (GMT+07:00)");
                    put("Asia/Ulaanbaatar", "Ulaanbaatar (GMT+09:00)");
                    put("Asia/Urumqi", "Urumqi (GMT+06:00)");
                    put("Asia/Ust-Nera", "Ust-Nera (GMT+10:00)");
                    put("Asia/Vientiane", "Vientiane (GMT+07:00)");
                    put("Asia/Vladivostok", "Vladivostok (GMT+10:00)");
                    put("Asia/Yakutsk", "Yakutsk (GMT+09:00)");
                    put("Asia/Yangon", "Yangon (GMT+06:30)");
                    put("Asia/Yekaterinburg", "Yekaterinburg (GMT+05:00)");
                    put("Asia/Yerevan", "Yerevan (GMT+04:00)");
                }
            });
            // Atlantic labels include negative offsets as well as positive ones: Cape Verde -01:00
            // and Bermuda -03:00 alongside Canary +01:00.
            put("Atlantic", new LinkedHashMap<String, String>() {
                {
                    put("Atlantic/Azores", "Azores (GMT+00:00)");
                    put("Atlantic/Bermuda", "Bermuda (GMT-03:00)");
                    put("Atlantic/Canary", "Canary (GMT+01:00)");
                    put("Atlantic/Cape_Verde", "Cape Verde (GMT-01:00)");
                    put("Atlantic/Faroe", "Faroe (GMT+01:00)");
                    put("Atlantic/Madeira", "Madeira (GMT+01:00)");
                    put("Atlantic/Reykjavik", "Reykjavik (GMT+00:00)");
                    put("Atlantic/South_Georgia", "South Georgia (GMT-02:00)");
                    put("Atlantic/St_Helena", "St Helena (GMT+00:00)");
                    put("Atlantic/Stanley", "Stanley (GMT-03:00)");
                }
            });
            // Australian labels include the quarter-hour offset Eucla +08:45 and the half-hour
            // offsets Adelaide and Broken Hill +10:30 and Darwin +09:30.
            put("Australia", new LinkedHashMap<String, String>() {
                {
                    put("Australia/Adelaide", "Adelaide (GMT+10:30)");
                    put("Australia/Brisbane", "Brisbane (GMT+10:00)");
                    put("Australia/Broken_Hill", "Broken Hill (GMT+10:30)");
                    put("Australia/Currie", "Currie (GMT+11:00)");
                    put("Australia/Darwin", "Darwin (GMT+09:30)");
                    put("Australia/Eucla", "Eucla (GMT+08:45)");
                    put("Australia/Hobart", "Hobart (GMT+11:00)");
                    put("Australia/Lindeman", "Lindeman (GMT+10:00)");
                    put("Australia/Lord_Howe", "Lord Howe (GMT+11:00)");
                    put("Australia/Melbourne", "Melbourne (GMT+11:00)");
                    put("Australia/Perth", "Perth (GMT+08:00)");
                    put("Australia/Sydney", "Sydney (GMT+11:00)");
                }
            });
            // The Europe entries are in alphabetical order with none moved to the front, unlike
            // the America and Asia groups.
            put("Europe", new LinkedHashMap<String, String>() {
                {
                    put("Europe/Amsterdam", "Amsterdam (GMT+02:00)");
                    put("Europe/Andorra", "Andorra (GMT+02:00)");
                    put("Europe/Astrakhan", "Astrakhan (GMT+04:00)");
                    put("Europe/Athens", "Athens (GMT+03:00)");
                    put("Europe/Belgrade", "Belgrade (GMT+02:00)");
                    put("Europe/Berlin", "Berlin (GMT+02:00)");
                    put("Europe/Bratislava", "Bratislava (GMT+02:00)");
                    put("Europe/Brussels", "Brussels (GMT+02:00)");
                    put("Europe/Bucharest", "Bucharest (GMT+03:00)");
                    put("Europe/Budapest", "Budapest (GMT+02:00)");
                    put("Europe/Busingen", "Busingen (GMT+02:00)");
                    put("Europe/Chisinau", "Chisinau (GMT+03:00)");
                    put("Europe/Copenhagen", "Copenhagen (GMT+02:00)");
                    put("Europe/Dublin", "Dublin (GMT+01:00)");
                    put("Europe/Gibraltar", "Gibraltar (GMT+02:00)");
                    put("Europe/Guernsey", "Guernsey (GMT+01:00)");
                    put("Europe/Helsinki", "Helsinki (GMT+03:00)");
                    put("Europe/Isle_of_Man", "Isle of Man (GMT+01:00)");
                    put("Europe/Istanbul", "Istanbul (GMT+03:00)");
                    put("Europe/Jersey", "Jersey (GMT+01:00)");
                    put("Europe/Kaliningrad", "Kaliningrad (GMT+02:00)");
                    put("Europe/Kiev", "Kiev (GMT+03:00)");
                    put("Europe/Kirov", "Kirov (GMT+03:00)");
                    put("Europe/Lisbon", "Lisbon (GMT+01:00)");
                    put("Europe/Ljubljana", "Ljubljana (GMT+02:00)");
                    put("Europe/London", "London (GMT+01:00)");
                    put("Europe/Luxembourg", "Luxembourg (GMT+02:00)");
                    put("Europe/Madrid", "Madrid (GMT+02:00)");
                    put("Europe/Malta", "Malta (GMT+02:00)");
                    put("Europe/Mariehamn", "Mariehamn (GMT+03:00)");
                    put("Europe/Minsk", "Minsk (GMT+03:00)");
                    put("Europe/Monaco", "Monaco (GMT+02:00)");
                    put("Europe/Moscow", "Moscow (GMT+03:00)");
                    put("Europe/Oslo", "Oslo (GMT+02:00)");
                    put("Europe/Paris", "Paris (GMT+02:00)");
                    put("Europe/Podgorica", "Podgorica (GMT+02:00)");
                    put("Europe/Prague", "Prague (GMT+02:00)");
                    put("Europe/Riga", "Riga (GMT+03:00)");
                    put("Europe/Rome", "Rome (GMT+02:00)");
                    put("Europe/Samara", "Samara (GMT+04:00)");
                    put("Europe/San_Marino", "San Marino (GMT+02:00)");
                    put("Europe/Sarajevo", "Sarajevo (GMT+02:00)");
                    put("Europe/Saratov", "Saratov (GMT+04:00)");
                    put("Europe/Simferopol", "Simferopol (GMT+03:00)");
                    put("Europe/Skopje", "Skopje (GMT+02:00)");
                    put("Europe/Sofia", "Sofia (GMT+03:00)");
                    put("Europe/Stockholm", "Stockholm (GMT+02:00)");
                    put("Europe/Tallinn", "Tallinn (GMT+03:00)");
                    put("Europe/Tirane", "Tirane (GMT+02:00)");
                    put("Europe/Ulyanovsk", "Ulyanovsk (GMT+04:00)");
                    put("Europe/Uzhgorod", "Uzhgorod (GMT+03:00)");
                    put("Europe/Vaduz", "Vaduz (GMT+02:00)");
                    put("Europe/Vatican", "Vatican (GMT+02:00)");
                    put("Europe/Vienna", "Vienna (GMT+02:00)");
                    put("Europe/Vilnius", "Vilnius (GMT+03:00)");
                    put("Europe/Volgograd", "Volgograd (GMT+03:00)");
                    put("Europe/Warsaw", "Warsaw (GMT+02:00)");
                    put("Europe/Zagreb", "Zagreb (GMT+02:00)");
                    put("Europe/Zaporozhye", "Zaporozhye (GMT+03:00)");
                    put("Europe/Zurich", "Zurich (GMT+02:00)");
                }
            });
            // The "Indian" prefix is the zone-id segment. The label it gets in continentNames is
            // the separate display text for this group.
            put("Indian", new LinkedHashMap<String, String>() {
                {
                    put("Indian/Antananarivo", "Antananarivo (GMT+03:00)");
                    put("Indian/Chagos", "Chagos (GMT+06:00)");
                    put("Indian/Christmas", "Christmas (GMT+07:00)");
                    put("Indian/Cocos", "Cocos (GMT+06:30)");
                    put("Indian/Comoro", "Comoro (GMT+03:00)");
                    put("Indian/Kerguelen", "Kerguelen (GMT+05:00)");
                    put("Indian/Mahe", "Mahe (GMT+04:00)");
                    put("Indian/Maldives", "Maldives (GMT+05:00)");
                    put("Indian/Mauritius", "Mauritius (GMT+04:00)");
                    put("Indian/Mayotte", "Mayotte (GMT+03:00)");
                    put("Indian/Reunion", "Reunion (GMT+04:00)");
                }
            });
            // Labels here cover the widest range in the table, from GMT-11:00 (Midway, Niue, Pago
            // Pago) to GMT+14:00 (Apia, Kiritimati), and include Chatham at +13:45 and Marquesas
            // at -09:30.
            put("Pacific", new LinkedHashMap<String, String>() {
                {
                    put("Pacific/Apia", "Apia (GMT+14:00)");
                    put("Pacific/Auckland", "Auckland (GMT+13:00)");
                    put("Pacific/Bougainville", "Bougainville (GMT+11:00)");
                    put("Pacific/Chatham", "Chatham (GMT+13:45)");
                    put("Pacific/Chuuk", "Chuuk (GMT+10:00)");
                    put("Pacific/Easter", "Easter (GMT-05:00)");
                    put("Pacific/Efate", "Efate (GMT+11:00)");
                    put("Pacific/Enderbury", "Enderbury (GMT+13:00)");
                    put("Pacific/Fakaofo", "Fakaofo (GMT+13:00)");
                    put("Pacific/Fiji", "Fiji (GMT+12:00)");
                    put("Pacific/Funafuti", "Funafuti (GMT+12:00)");
                    put("Pacific/Galapagos", "Galapagos (GMT-06:00)");
                    put("Pacific/Gambier", "Gambier (GMT-09:00)");
                    put("Pacific/Guadalcanal", "Guadalcanal (GMT+11:00)");
                    put("Pacific/Guam", "Guam (GMT+10:00)");
                    put("Pacific/Honolulu", "Honolulu (GMT-10:00)");
                    put("Pacific/Johnston", "Johnston (GMT-10:00)");
                    put("Pacific/Kiritimati", "Kiritimati (GMT+14:00)");
                    put("Pacific/Kosrae", "Kosrae (GMT+11:00)");
                    put("Pacific/Kwajalein", "Kwajalein (GMT+12:00)");
                    put("Pacific/Majuro", "Majuro (GMT+12:00)");
                    put("Pacific/Marquesas", "Marquesas (GMT-09:30)");
                    put("Pacific/Midway", "Midway (GMT-11:00)");
                    put("Pacific/Nauru", "Nauru (GMT+12:00)");
                    put("Pacific/Niue", "Niue (GMT-11:00)");
                    put("Pacific/Norfolk", "Norfolk (GMT+11:00)");
                    put("Pacific/Noumea", "Noumea (GMT+11:00)");
                    put("Pacific/Pago_Pago", "Pago Pago (GMT-11:00)");
                    put("Pacific/Palau", "Palau (GMT+09:00)");
                    put("Pacific/Pitcairn", "Pitcairn (GMT-08:00)");
                    put("Pacific/Pohnpei", "Pohnpei (GMT+11:00)");
                    put("Pacific/Port_Moresby", "Port Moresby (GMT+10:00)");
                    put("Pacific/Rarotonga", "Rarotonga (GMT-10:00)");
                    put("Pacific/Saipan", "Saipan (GMT+10:00)");
                    put("Pacific/Tahiti", "Tahiti (GMT-10:00)");
                    put("Pacific/Tarawa", "Tarawa (GMT+12:00)");
                    put("Pacific/Tongatapu", "Tongatapu (GMT+13:00)");
                    put("Pacific/Wake", "Wake (GMT+12:00)");
                    put("Pacific/Wallis", "Wallis (GMT+12:00)");
                }
            });
            // The only inner key without a "/" prefix: splitting "UTC" on "/" gives back the whole
            // string, so code that strips a prefix to build a label must allow for it.
            put("UTC", new LinkedHashMap<String, String>() {
                {
                    put("UTC", "UTC (GMT+00:00)");
                }
            });
        }
    };

    /**
     * Maps an edition number to its full label. The insertion order is 1, 3, 2, so iteration lists
     * edition 3 before edition 2; the keys are not sorted. The numbers match editionCodes, where
     * the tail of each label reappears as the short code: 1 goes to "KT 2011", 3 to "LCCMN", and 2
     * is "KPB" in both maps.
     */
    public static final LinkedHashMap<Integer, String> editionNames = new LinkedHashMap<Integer, String>() {
        {
            put(1, "KPA : ấn bản KT 2011");
            put(3, "KPA : ấn bản LCCMN");
            put(2, "KPB");
        }
    };

    /**
     * The same edition numbers mapped to short codes. SparseArray keeps its keys sorted, and
     * append is meant for keys larger than any already present, which 1, 2, 3 in this order are.
     * get returns null for a number that is not present, such as 4.
     */
    public static final SparseArray<String> editionCodes = new SparseArray<String>() {
        {
            append(1, "KT 2011");
            append(2, "KPB");
            append(3, "LCCMN");
        }
    };

    /**
     * The key is a license length, and the value is display text only: it starts with the same
     * number and ends in a price that rises by $10.00 per step, so 3 gives "3 năm - $30.00USD".
     * The price is stored only inside text, so any arithmetic on it needs parsing, and get for a
     * key outside 1 to 5 returns null.
     */
    public static final SparseArray<String> licensePrices = new SparseArray<String>() {
        {
            append(1, "1 năm - $10.00USD");
            append(2, "2 năm - $20.00USD");
            append(3, "3 năm - $30.00USD");
            append(4, "4 năm - $40.00USD");
            append(5, "5 năm - $50.00USD");
        }
    };

    public static final Pattern emailPattern = Pattern.compile("^[\\w!#$%&'*+/=?`{|}~^-]+(?:\\.[\\w!#$%&'*+/=?`{|}~^-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-z" +
            "A-Z]{2,7}$");

    /**
     * MORNING is one of the two types present in both prayerTitlesByType and prayerIndexes, so
     * both lookups return a value for the default (index 1).
     */
    public static final Liturgy.PrayerType defaultPrayer = Liturgy.PrayerType.MORNING;

    /**
     * Maps a color value to "dark" or "light". The first seven keys, black and six hex codes, give
     * "dark", and the last seven, six hex codes and white, give "light". Keys are exact,
     * case-sensitive strings, so "#FBF1C7" finds nothing and get returns null. The two values
     * match the prefixes of the keys in the three theme color maps below: "dark" plus "_colorful"
     * forms "dark_colorful".
     */
    public static final LinkedHashMap<String, String> themeModes = new LinkedHashMap<String, String>() {
        {
            put("black", "dark");
            put("#1d2021", "dark");
            put("#282828", "dark");
            put("#3c3836", "dark");
            put("#504945", "dark");
            put("#665c54", "dark");
            put("#7c6f64", "dark");
            put("#a89984", "light");
            put("#bdae93", "light");
            put("#d5c4a1", "light");
            put("#ebdbb2", "light");
            put("#fbf1c7", "light");
            put("#f9f5d7", "light");
            put("white", "light");
        }
    };

    /**
     * Each value is the inside of an object literal, with no outer braces and with single quotes,
     * which strict JSON does not accept, so a consumer has to add the braces and tolerate single
     * quotes. All six keys follow mode_style, with the modes light and dark and the styles
     * colorful, monochrome and black-white. This variant sets functionPanel plus five text roles,
     * title included.
     */
    public static final LinkedHashMap<String, String> themeColorsBasic = new LinkedHashMap<String, String>() {
        {
            // Colorful entries give different roles different colors, but title and
            // dateDescription share #b57614, while dailyTitle is #076678.
            put("light_colorful",       "'functionPanel': '#9d0006',"
                                        + " 'text': { 'title': '#b57614',"
                                                + " 'dailyTitle': '#076678',"
                                                + " 'dateDescription': '#b57614',"
                                                + " 'primary': '#3c3836',"
                                                + " 'accent': '#cc241d' }");
            // Monochrome uses #3c3836 for every role. themeModes classes that same value as
            // "dark", so this light theme draws everything in a color listed on the dark side.
            put("light_monochrome",     "'functionPanel': '#3c3836',"
                                        + " 'text': { 'title': '#3c3836',"
                                                + " 'dailyTitle': '#3c3836',"
                                                + " 'dateDescription': '#3c3836',"
                                                + " 'primary': '#3c3836',"
                                                + " 'accent': '#3c3836' }");
            // Black-white uses color names rather than hex codes, so whatever reads these values
            // must accept names as well as codes.
            put("light_black-white",    "'functionPanel': 'black',"
                                        + " 'text': { 'title': 'black',"
                                                + " 'dailyTitle': 'black',"
                                                + " 'dateDescription': 'black',"
                                                + " 'primary': 'black',"
                                                + " 'accent': 'black' }");
            // Dark counterpart of light_colorful with the same roles; title and dateDescription
            // again share one color, here #fb4934.
            put("dark_colorful",        "'functionPanel': '#fabd2f',"
                                        + " 'text': { 'title': '#fb4934',"
                                                + " 'dailyTitle': '#83a598',"
                                                + " 'dateDescription': '#fb4934',"
                                                + " 'primary': '#ebdbb2',"
                                                + " 'accent': '#fabd2f' }");
            // Every role is #ebdbb2, a value that themeModes classes as "light", mirroring
            // light_monochrome.
            put("dark_monochrome",      "'functionPanel': '#ebdbb2',"
                                        + " 'text': { 'title': '#ebdbb2',"
                                                + " 'dailyTitle': '#ebdbb2',"
                                                + " 'dateDescription': '#ebdbb2',"
                                                + " 'primary': '#ebdbb2',"
                                                + " 'accent': '#ebdbb2' }");
            put("dark_black-white",     "'functionPanel': 'white',"
                                        + " 'text': { 'title': 'white',"
                                                + " 'dailyTitle': 'white',"
                                                + " 'dateDescription': 'white',"
                                                + " 'primary': 'white',"
                                                + " 'accent': 'white' }");
        }
    };

    /**
     * Same six keys and the same colors as themeColorsBasic, with only the 'title' role left out
     * of 'text'. Every other role keeps its value from the Basic map, so a color changed there has
     * to be changed here too.
     */
    public static final LinkedHashMap<String, String> themeColorsNoTitle = new LinkedHashMap<String, String>() {
        {
            put("light_colorful",       "'functionPanel': '#9d0006',"
                                        + " 'text': { 'dailyTitle': '#076678',"
                                                + " 'dateDescription': '#b57614',"
                                                + " 'primary': '#3c3836',"
                                                + " 'accent': '#cc241d' }");
            put("light_monochrome",     "'functionPanel': '#3c3836',"
                                        + " 'text': { 'dailyTitle': '#3c3836',"
                                                + " 'dateDescription': '#3c3836',"
                                                + " 'primary': '#3c3836',"
                                                + " 'accent': '#3c3836' }");
            put("light_black-white",    "'functionPanel': 'black',"
                                        + " 'text': { 'dailyTitle': 'black',"
                                                + " 'dateDescription': 'black',"
                                                + " 'primary': 'black',"
                                                + " 'accent': 'black' }");
            put("dark_colorful",        "'functionPanel': '#fabd2f',"
                                        + " 'text': { 'dailyTitle': '#83a598',"
                                                + " 'dateDescription': '#fb4934',"
                                                + " 'primary': '#ebdbb2',"
                                                + " 'accent': '#fabd2f' }");
            put("dark_monochrome",      "'functionPanel': '#ebdbb2',"
                                        + " 'text': { 'dailyTitle': '#ebdbb2',"
                                                + " 'dateDescription': '#ebdbb2',"
                                                + " 'primary': '#ebdbb2',"
                                                + " 'accent': '#ebdbb2' }");
            put("dark_black-white",     "'functionPanel': 'white',"
                                        + " 'text': { 'dailyTitle': 'white',"
                                                + " 'dateDescription': 'white',"
                                                + " 'primary': 'white',"
                                                + " 'accent': 'white' }");
        }
    };

    /**
     * Third variant with a different set of text roles (primary, accent, noteSymbol,
     * referenceSymbol) and an extra 'highlight' object holding text and background colors. In all
     * six entries the highlight background equals that entry's accent color. The highlight text is
     * #f9f5d7 or white for the light modes and #cc241d or black for the dark ones.
     */
    public static final LinkedHashMap<String, String> themeColorsWithHighlight = new LinkedHashMap<String, String>() {
        {
            // primary and accent match light_colorful in the other two maps. referenceSymbol
            // reuses #076678, the dailyTitle color there, and noteSymbol adds #427b58.
            put("light_colorful",       "'functionPanel': '#9d0006',"
                                        + " 'text': { 'primary': '#3c3836',"
                                                + " 'accent': '#cc241d',"
                                                + " 'noteSymbol': '#427b58',"
                                                + " 'referenceSymbol': '#076678' },"
                                        + " 'highlight': { 'text': '#f9f5d7',"
                                                + " 'background': '#cc241d' }");
            put("light_monochrome",     "'functionPanel': '#3c3836',"
                                        + " 'text': { 'primary': '#3c3836',"
                                                + " 'accent': '#3c3836',"
                                                + " 'noteSymbol': '#3c3836',"
                                                + " 'referenceSymbol': '#3c3836' },"
                                        + " 'highlight': { 'text': '#f9f5d7',"
                                                + " 'background': '#3c3836' }");
            // Named colors again; the highlight pairs white text with a black background, the
            // reverse of the plain text.
            put("light_black-white",    "'functionPanel': 'black',"
                                        + " 'text': { 'primary': 'black',"
                                                + " 'accent': 'black',"
                                                + " 'noteSymbol': 'black',"
                                                + " 'referenceSymbol': 'black' },"
                                        + " 'highlight': { 'text': 'white',"
                                                + " 'background': 'black' }");
            // noteSymbol is #8ec07c and referenceSymbol is #83a598, the dailyTitle color of
            // dark_colorful in the other maps. The highlight puts #cc241d on the #fabd2f accent.
            put("dark_colorful",        "'functionPanel': '#fabd2f',"
                                        + " 'text': { 'primary': '#ebdbb2',"
                                                + " 'accent': '#fabd2f',"
                                                + " 'noteSymbol': '#8ec07c',"
                                                + " 'referenceSymbol': '#83a598' },"
                                        + " 'highlight': { 'text': '#cc241d',"
                                                + " 'background': '#fabd2f' }");
            put("dark_monochrome",      "'functionPanel': '#ebdbb2',"
                                        + " 'text': { 'primary': '#ebdbb2',"
                                                + " 'accent': '#ebdbb2',"
                                                + " 'noteSymbol': '#ebdbb2',"
                                                + " 'referenceSymbol': '#ebdbb2' },"
                                        + " 'highlight': { 'text': '#cc241d',"
                                                + " 'background': '#ebdbb2' }");
            put("dark_black-white",     "'functionPanel': 'white',"
                                        + " 'text': { 'primary': 'white',"
                                                + " 'accent': 'white',"
                                                + " 'noteSymbol': 'white',"
                                                + " 'referenceSymbol': 'white' },"
                                        + " 'highlight': { 'text': 'black',"
                                                + " 'background': 'white' }");
        }
    };

    /**
     * Each constant carries a string id separate from its constant name: getValue returns the id,
     * while toString still returns the name, so MORNING gives "morningPrayer" versus "MORNING".
     * The ids make up the keys of prayerTitles, so renaming one changes those keys and makes
     * lookups with the old id return null.
     */
    public enum PrayerType {
        OFFICE_READING("officeReading"),
        MORNING("morningPrayer"),
        DAYTIME("daytimePrayer"),
        EVENING("eveningPrayer"),
        NIGHT("nightPrayer");

        /**
         * Set once by the constructor. Each constant passes a literal, so the id is never null.
         */
        private final String value;

        PrayerType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * TextUtils.equals is true when both arguments are the same reference or are equal, and it
         * tolerates null. Since the stored id is never null, a null argument returns false. The
         * match is exact and case-sensitive: MORNING.matchesValue("morningPrayer") is true, but
         * "MorningPrayer" is false.
         */
        public boolean matchesValue(String value) {
            return TextUtils.equals(this.value, value);
        }

        /**
         * toString is not overridden, so this compares against the constant name:
         * MORNING.matchesName("MORNING") is true, while matchesName("morningPrayer") and
         * matchesName(null) are false.
         */
        public boolean matchesName(String name) {
            return TextUtils.equals(this.toString(), name);
        }
    }

    /**
     * Hour ids that, in the tables above, appear only as the second half of daytime keys in
     * prayerTitles, after the DAYTIME id and an underscore. getValue returns the id, such as "h6",
     * not the constant name.
     */
    public enum DaytimeHour {
        DAYTIME_3("h3"),
        DAYTIME_6("h6"),
        DAYTIME_9("h9");

        private final String value;

        DaytimeHour(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}

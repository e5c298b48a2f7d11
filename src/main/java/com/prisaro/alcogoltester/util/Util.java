/*
 * Static helpers shared across the app. They build spinner item lists (drinks, volumes, countries,
 * states) from code arrays and read and write default shared preferences. They also compose
 * summary labels and resolve per-country BAC limits and penalty texts through resource names built
 * from codes. Each list is cached in a static field on its first call, so later calls return the
 * same list whatever context or placeholder id they pass. Resource lookups use getIdentifier, and
 * codes without a matching resource are skipped or yield null.
 */
package com.prisaro.alcogoltester.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.prisaro.alcogoltester.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

public class Util {
    // TAG
    public static final String TAG = "Util";
    // Constants
    public static final String SEX = "sex";
    public static final String WEIGHT = "weight";
    public static final String HOURS = "hours";
    public static final String MINUTES = "minutes";
    public static final String DAY = "day";
    public static final String NOSOUND = "nosound";
    /**
     * Preference keys for four drink slots; each DRn holds an abv value and pairs with MLn for the
     * volume, and getDrinksLabel reads the pairs together.
     */
    public static final String DR1 = "dr1v2";
    public static final String DR2 = "dr2v2";
    public static final String DR3 = "dr3v2";
    public static final String DR4 = "dr4v2";
    public static final String ML1 = "ml1v2";
    public static final String ML2 = "ml2v2";
    public static final String ML3 = "ml3v2";
    public static final String ML4 = "ml4v2";
    public static final int MAN = 1;
    public static final int WOMAN = 2;
    public static final int TODAY = 1;
    public static final int YESTERDAY = 2;
    public static final int DEF_DR1 = 4;
    public static final int DEF_ML1 = 500;
    public static final int NONE = 0;
    public static final int DEF_HOUR = 18;
    public static final int DEF_MIN = 0;
    public static final int DEF_MASS = 70;
    /**
     * Array order is the drink spinner order; NONE comes first, and every value maps to a name
     * through getDrinkNameRes.
     */
    public static final int abvList[] = {NONE, 40, 4, 6, 12, 10, 15, 11, 20, 70, 30, 1};
    /**
     * Volumes in ml; NONE becomes the "count" placeholder in getMls.
     */
    public static final int mlList[] = {NONE, 50, 100, 200, 300, 500, 700, 900, 1000, 1200, 1500, 2500};
    /**
     * The _PARAM keys take priority over the plain keys in getCurrentCountryCode and
     * getCurrentStateCode.
     */
    public static final String COUNTRY_CODE = "country_code";
    public static final String COUNTRY_CODE_PARAM = "country_code_param";
    public static final String US_STATE = "us_state";
    public static final String US_STATE_PARAM = "us_state_param";
    // Vars
    private static ArrayList<StringWithTag> drinks;
    private static ArrayList<StringWithTag> mls;
    private static ArrayList<StringWithTag> countries;
    private static ArrayList<StringWithTag> states;
    /**
     * The leading "" becomes the placeholder entry; any other code is listed only if a string
     * resource with that exact name exists, and the same code prefixes the bac_ and pen_ resource
     * lookups.
     */
    public static final String[] countryCodesList = {"", "AU", "AT", "AZ", "AL", "DZ", "AD", "AR", "AM", "AW", "AF", "BS", "BB", "BY", "BZ", "BE", "BM", "BG", "BO", "BA", "BW", "BR", "VG", "GB", "HU", "VE", "VN", "GY", "GM", "GH", "GP", "GT", "GN", "GW", "DE", "GG", "GI", "HN", "HK", "GD", "GL", "GR", "GE", "GU", "DK", "JE", "ZM", "ZW", "IL", "IN", "ID", "IQ", "IR", "IE", "IS", "ES", "IT", "YE", "CV", "KZ", "KH", "CA", "QA", "KE", "CY", "KG", "CN", "CC", "XK", "CR", "CI", "CU", "KW", "LV", "LR", "LB", "LY", "LT", "LI", "LU", "MU", "YT", "MO", "MK", "MW", "MY", "ML", "MV", "MT", "MA", "MQ", "MX", "FM", "MZ", "MD", "MC", "MN", "MS", "NA", "NP", "NE", "NG", "AN", "NL", "NI", "NZ", "NC", "NO", "AE", "OM", "BV", "IM", "NF", "CX", "MF", "CK", "PK", "PW", "PA", "PG", "PY", "PE", "PN", "PL", "PT", "PR", "RE", "RU", "RO", "SM", "ST", "SA", "SZ", "SH", "KP", "SC", "BL", "PM", "VC", "KN", "LC", "RS", "SG", "SK", "SI", "SB", "SR", "US", "SL", "TJ", "TH", "TW", "TZ", "TO", "TT", "TV", "TN", "TM", "TR", "UG", "UZ", "UA", "UY", "FO", "PH", "FI", "FK", "FR", "GF", "PF", "HR", "ME", "CZ", "CL", "CH", "SE", "EC", "GQ", "ER", "EE", "ZA", "KR", "JM", "JP"};
    /**
     * State codes double as string resource names and as pen_ suffixes for state penalty texts.
     */
    public static final String[] stateCodesList = {"", "alabama", "alaska", "arizona", "arkansas", "california", "colorado", "connecticut", "delaware", "florida", "georgia", "hawaii", "idaho", "illinois", "indiana", "iowa", "kansas", "kentucky", "louisiana", "maine", "maryland", "massachusetts", "michigan", "minnesota", "mississippi", "missouri", "montana", "nebraska", "nevada", "new_hampshire", "new_jersey", "new_mexico", "new_york", "north_carolina", "north_dakota", "ohio", "oklahoma", "oregon", "pennsylvania", "rhode_island", "south_carolina", "south_dakota", "tennessee", "texas", "utah", "vermont", "virginia", "washington", "district_of_columbia", "west_virginia", "wisconsin", "wyoming"};

    // Methods
    public static int getDrinkNameRes(int abv) {
        // Maps an abv value to its name resource; any value not listed, including NONE (0), falls
        // through to abv_0.
        int abvName;
        switch (abv) {
            case 40:
                abvName = R.string.abv_40;
                break;
            case 4:
                abvName = R.string.abv_4;
                break;
            case 6:
                abvName = R.string.abv_6;
                break;
            case 10:
                abvName = R.string.abv_10;
                break;
            case 11:
                abvName = R.string.abv_11;
                break;
            case 15:
                abvName = R.string.abv_15;
                break;
            case 20:
                abvName = R.string.abv_20;
                break;
            case 70:
                abvName = R.string.abv_70;
                break;
            case 30:
                abvName = R.string.abv_30;
                break;
            case 1:
                abvName = R.string.abv_1;
                break;
            case 12:
                abvName = R.string.abv_12;
                break;
            default:
                abvName = R.string.abv_0;
        }
        return abvName;
    }

    public static ArrayList<StringWithTag> getDrinks(Context context) {
        if (drinks == null) {
            drinks = new ArrayList<StringWithTag>();
            for (int abv: abvList) {
                // Tags are Integer abv values, so setSpinnerToValue on this list needs an Integer,
                // not a String.
                drinks.add(new StringWithTag(context.getString(getDrinkNameRes(abv)), abv));
            }
        }
        return drinks;
    }
    
    public static ArrayList<StringWithTag> getMls(Context context) {
        if (mls == null) {
            mls = new ArrayList<StringWithTag>();
            for (int ml: mlList) {
                if (ml == NONE) {
                    mls.add(new StringWithTag(context.getString(R.string.count), NONE));
                } else {
                    mls.add(new StringWithTag(ml+" "+context.getString(R.string.ml), ml));
                }
            }
        }
        return mls;
    }
    
    public static ArrayList<StringWithTag> getCountries(Context context, int emptyId) {
        if (countries == null) {
            countries = new ArrayList<StringWithTag>();
            for (String countryCode: countryCodesList) {
                if (countryCode.equals("")) {
                    countries.add(new StringWithTag(context.getString(emptyId), ""));
                } else {
                    String uri = "string/" + countryCode;
                    // getIdentifier with a null type parses "string/AU" itself and returns 0 when
                    // absent, so missing codes are dropped and spinner positions need not match
                    // array indices.
                    int resId = context.getResources().getIdentifier(uri, null, context.getPackageName());
                    if (resId > 0) {
                        countries.add(new StringWithTag(context.getString(resId), countryCode));
                    }
                }
            }
        }
        return countries;
    }
    
    public static ArrayList<StringWithTag> getStates(Context context, Integer emptyId) {
        if (states == null) {
            states = new ArrayList<StringWithTag>();
            for (String stateCode: stateCodesList) {
                if (stateCode.equals("")) {
                    // A null emptyId omits the placeholder, but only if this is the call that
                    // builds the cache.
                    if (emptyId != null) {
                        states.add(new StringWithTag(context.getString(emptyId), ""));
                    }
                } else {
                    String uri = "string/" + stateCode;
                    int resId = context.getResources().getIdentifier(uri, null, context.getPackageName());
                    if (resId > 0) {
                        states.add(new StringWithTag(context.getString(resId), stateCode));
                    }
                }
            }
        }
        return states;
    }
    
    public static void setIntPref(SharedPreferences prefs, String name, Integer value) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously; a
        // null value would fail on unboxing in putInt.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(name, value);
        edit.apply();
    }
    
    public static void setStringPref(SharedPreferences prefs, String name, String value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(name, value);
        edit.apply();
    }
    
    public static void setBooleanPref(SharedPreferences prefs, String name, Boolean value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(name, value);
        edit.apply();
    }
    
    public static String getSexMassLabel(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int resSexId = R.string.man;
        // Any stored value other than WOMAN, including a missing one, is labelled as man.
        if (prefs.getInt(SEX, MAN) == WOMAN) {
            resSexId = R.string.woman;
        }
        return context.getString(R.string.sex_mass_label, context.getString(resSexId), prefs.getInt(WEIGHT, DEF_MASS));
    }
    
    public static String getTimeLabel(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int resDayId = R.string.today_l;
        // Example: hours 18 and minutes 5 give "18:05".
        String time = String.format("%02d:%02d", prefs.getInt(HOURS, DEF_HOUR), prefs.getInt(MINUTES, DEF_MIN));
        if (prefs.getInt(DAY, TODAY) == YESTERDAY) {
            resDayId = R.string.yesterday_l;
        }
        return context.getString(R.string.time_label, context.getString(resDayId), time);
    }
    
    public static String getDrinksLabel(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String drinksLabel, s1, s2, s3, s4;
        // Each slot adds text only when both its abv and its volume are above zero, so empty slots
        // contribute "".
        s1 = getDrinksString(prefs.getInt(DR1, NONE), prefs.getInt(ML1, NONE), prefs, context);
        s2 = getDrinksString(prefs.getInt(DR2, NONE), prefs.getInt(ML2, NONE), prefs, context);
        s3 = getDrinksString(prefs.getInt(DR3, NONE), prefs.getInt(ML3, NONE), prefs, context);
        s4 = getDrinksString(prefs.getInt(DR4, NONE), prefs.getInt(ML4, NONE), prefs, context);   
        drinksLabel = s1 + s2 + s3 + s4;
        // Every entry ends with ",\n"; trimming removes the last one, so slots 500 ml abv 4 and
        // 1000 ml abv 40 end as "<abv_4> - 0.5 <lit>,\n<abv_40> - 1 <lit>".
        return trimStringByString(drinksLabel, ",\n");
    }
    
    private static String getDrinksString(int dr, int ml, SharedPreferences prefs, Context context) {
        String s = "";
        if ((dr > 0) && (ml > 0)) {
            // Example: 1500 ml gives 1.5 liters, shown as "1.5"; 500 gives "0.5".
            Double liters = (ml / 1000.0);
            DecimalFormat format = new DecimalFormat("##0.##");
            s = context.getString(getDrinkNameRes(dr))+" - "+format.format(liters)+" "+context.getString(R.string.lit)+",\n";
        }
        return s;
    }
    
    /**
     * Strips repeated copies of trimBy from both ends: ",\n,\nA,\n" becomes "A". If text is only
     * copies, the result is "". trimBy must be non-empty, since startsWith("") is always true and
     * the index would never move.
     */
    public static String trimStringByString(String text, String trimBy) {
        int beginIndex = 0;
        int endIndex = text.length();
        while (text.substring(beginIndex, endIndex).startsWith(trimBy)) {
            beginIndex += trimBy.length();
        }
        while (text.substring(beginIndex, endIndex).endsWith(trimBy)) {
            endIndex -= trimBy.length();
        }
        return text.substring(beginIndex, endIndex);
    }
    
    /**
     * Reads a dimen resource named bac_ plus the code, resolving references, and returns its
     * float, or null when no such resource exists.
     */
    public static Float getBACbyCountryCode(String countryCode, Context context) {
        Float floatBAC = null;
        String uri = "dimen/bac_" + countryCode;
        int resId = context.getResources().getIdentifier(uri, null, context.getPackageName());
        if (resId > 0) {
            TypedValue outValue = new TypedValue();
            context.getResources().getValue(resId, outValue, true);
            floatBAC = outValue.getFloat();
        }
        return floatBAC;
    }
    
    /**
     * State penalties share the pen_ namespace, so a state code is resolved exactly like a country
     * code.
     */
    public static Integer getPenaltyResIdbyStateCode(String stateCode, Context context) {
        // state penalties use the same "pen_" string prefix as countries
        return getPenaltyResIdbyCountryCode(stateCode, context);
    }
    
    public static Integer getPenaltyResIdbyCountryCode(String countryCode, Context context) {
        Integer returnResId = null;
        String uri = "string/pen_" + countryCode;
        // Returns null rather than 0 when no pen_ resource exists; callers test for null.
        int resId = context.getResources().getIdentifier(uri, null, context.getPackageName());
        if (resId > 0) {
            returnResId = resId;
        }
        return returnResId;
    }
    
    /**
     * Same lookup without a prefix; null means no string resource of that name.
     */
    public static Integer getStringResIdbyStringName(String stringName, Context context) {
        Integer returnResId = null;
        String uri = "string/" + stringName;
        int resId = context.getResources().getIdentifier(uri, null, context.getPackageName());
        if (resId > 0) {
            returnResId = resId;
        }
        return returnResId;
    }
    
    public static String getCurrentCountryCode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to COUNTRY_CODE when the _PARAM value is empty, and returns "" when neither
        // key is set.
        String paramString = prefs.getString(COUNTRY_CODE_PARAM, "");
        if (paramString.equals("")) {
            paramString = prefs.getString(COUNTRY_CODE, "");
        }
        return paramString;
    }
    
    public static String getCurrentStateCode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Same fallback for states; callers treat "" as no state chosen.
        String paramString = prefs.getString(US_STATE_PARAM, "");
        if (paramString.equals("")) {
            paramString = prefs.getString(US_STATE, "");
        }
        return paramString;
    }
    
    public static Integer getPenaltyResId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlike getCurrentCountryCode, this ignores COUNTRY_CODE_PARAM and assumes "US" when
        // nothing is stored.
        String countryCode = prefs.getString(COUNTRY_CODE, "US");
        return getPenaltyResIdbyCountryCode(countryCode, context);
    }
    /**
     * Selects the first item whose tag equals value. The match uses equals, so the type matters:
     * Integer 5 never equals String "5". With no match the selection stays as it is, and a null
     * value throws on the equals call.
     */
    public static void setSpinnerToValue(Spinner spinner, ArrayAdapter adapter, Object value) {
        StringWithTag item = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            item = (StringWithTag)adapter.getItem(i);
            if (value.equals(item.tag)) {
                Log.d(TAG, "setSpinnerToValue string "+item.string);
                Log.d(TAG, "setSpinnerToValue tag "+item.tag);
                spinner.setSelection(i);
                break;
            }
        }
    }
 
    public static int randInt(int min, int max) {
        Random rand = new Random();
        // Both bounds are inclusive: min 1 and max 6 gives nextInt(6), which is 0 to 5, plus 1, so
        // 1 to 6. A new Random is created on each call.
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }
}

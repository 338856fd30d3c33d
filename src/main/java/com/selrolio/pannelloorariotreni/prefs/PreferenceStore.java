/*
 * Provides a thin typed wrapper over the app's default SharedPreferences. get picks the getter by
 * comparing the requested Class with ==, and put picks the editor method by the value's runtime
 * class. Both support only String, Integer, Boolean and Long.
 */
package com.selrolio.pannelloorariotreni.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {

    public static String KEY_JSON_FAVORITES = "jsonfav";
    public static String KEY_JSON_NEWS = "jsonnews";
    public static String KEY_TUTORIAL = "tutorial";
    public static String KEY_LAST_TIME_SHOW = "lasttimeshow";
    public static String KEY_LAST_TIME_NEWS = "lasttimenews";
    public static String KEY_NOT_FIRST_START = "notfistavvio";

    private Context context;
    private SharedPreferences preferences;

    public PreferenceStore(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Missing keys yield "", 0, false or 0L. Only the boxed classes match, so get(key, int.class)
     * falls through and returns null. Asking for Integer on a key stored as a String makes
     * SharedPreferences throw ClassCastException.
     */
    public <T> T get(String key, Class<T> type){

        if(type == String.class){
            return type.cast(preferences.getString(key, ""));
        } else if(type == Integer.class){
            return type.cast(preferences.getInt(key, 0));
        } else if(type == Boolean.class){
            return type.cast(preferences.getBoolean(key, false));
        } else if(type == Long.class){
            return type.cast(preferences.getLong(key, 0));
        } else {
            return null;
        }
    }

    /**
     * value must not be null, because getClass is called on it. A value of another class, such as
     * a Double, stores nothing, but the empty edit is still committed synchronously, and the
     * boolean that commit returns is ignored.
     */
    public void put(String key, Object value){

        SharedPreferences.Editor editor = preferences.edit();
        if(value.getClass() == String.class){
            editor.putString(key, (String) value);
        } else if(value.getClass() == Integer.class){
            editor.putInt(key, (Integer) value);
        } else if(value.getClass() == Boolean.class){
            editor.putBoolean(key, (Boolean) value);
        } else if(value.getClass() == Long.class){
            editor.putLong(key, (Long) value);
        }
        editor.commit();
    }
}

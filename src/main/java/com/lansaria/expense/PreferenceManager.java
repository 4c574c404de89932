/*
 * Saves and loads string and long values in the app's private shared-preferences file
 * "EXPENSE_KEY_PREF". Loading an absent key returns "0" or 0, so a missing value cannot be told
 * apart from a stored zero.
 */
package com.lansaria.expense;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager
{
    private static final String DEFAULT_STRING_VALUE = "0";
    private static final Long DEFAULT_LONG_VALUE = 0L;

    /**
     * commit writes synchronously, which blocks the caller until the value is stored; its success
     * flag is ignored here.
     */
    public static void SaveStringPreferences(Context context, String key, String value)
    {
        SharedPreferences preferences = context.getSharedPreferences("EXPENSE_KEY_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    public static String LoadStringPreferences(Context context, String key)
    {
        SharedPreferences preference = context.getSharedPreferences("EXPENSE_KEY_PREF", Context.MODE_PRIVATE);
        String text = preference.getString(key, DEFAULT_STRING_VALUE);
        return text;
    }

    public static void SaveLongPreferences(Context context, String key, Long value)
    {
        SharedPreferences preferences = context.getSharedPreferences("EXPENSE_KEY_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    /**
     * A key that was saved as a string makes getLong throw ClassCastException.
     */
    public static Long LoadLongPreferences(Context context, String key)
    {
        SharedPreferences preference = context.getSharedPreferences("EXPENSE_KEY_PREF", Context.MODE_PRIVATE);
        Long value = preference.getLong(key, DEFAULT_LONG_VALUE);
        return value;
    }
}

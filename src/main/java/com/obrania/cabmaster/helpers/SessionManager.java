/*
 * Keeps the login session in private SharedPreferences through static save and get pairs for user
 * ID, name, login mobile, logged-in flag and profile image. The constructor fills the static
 * fields that every method uses, so one instance must be built before any static call; otherwise
 * preferences or editor is null and the call throws NullPointerException.
 */
package com.obrania.cabmaster.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    public SessionManager(Context context) {
        preferences = context.getSharedPreferences("hvfuyf", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * apply writes to disk in the background, but a following get through the same preferences
     * object already sees the new value.
     */
    public static void saveUserID(String value) {
        editor.putString("USER_ID", value);
        editor.apply(); // Save All Changes.
    }

    public static String getUserID() {
        return preferences.getString("USER_ID", "");
    }

    public static void saveUserName(String value) {
        editor.putString("USER_NAME", value);
        editor.apply(); // Save All Changes.
    }

    public static String getUserName() {
        return preferences.getString("USER_NAME", "");
    }

    public static void saveLoginMobile(String value) {
        editor.putString("LoginMobile", value);
        editor.apply(); // Save All Changes.
    }

    public static String getLoginMobile() {
        return preferences.getString("LoginMobile", "");
    }

    public static void setLogged(boolean value) {
        editor.putBoolean("USER_LOGGED", value);
        editor.apply(); // Save All Changes.
    }

    public static boolean isLogged() {
        return preferences.getBoolean("USER_LOGGED", false);
    }

    public static void saveProfileImg(String value) {
        editor.putString("USER_PROFILE", value);
        editor.apply(); // Save All Changes.
    }

    public static String getUserProfileImg() {
        return preferences.getString("USER_PROFILE", "");
    }

}

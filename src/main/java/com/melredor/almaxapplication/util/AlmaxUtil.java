/*
 * Device and user helpers: reads the ANDROID_ID, hides the soft keyboard, rebuilds the stored User
 * from its JSON preference, derives an email-based key from it, and formats the current time for
 * file names.
 */
package com.melredor.almaxapplication.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.melredor.almaxapplication.model.User;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlmaxUtil {

    public static String DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";
    public static String FILE_NAME_DATE_FORMAT = "dd-MM-yyyy HH-mm";
    public static final String FILE_PROVIDER_AUTHORITY = "com.melredor.almaxapplication.provider";

    public static String getUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();
        // When nothing has focus, a new View is used so that getWindowToken is called on a
        // non-null view.
        if (view == null) {
            view = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public static User getUserData(Context context){
        String userJson = NSharedPreference.getPreferenceString(context, PreferenceKey.USER_DATA,"");
        // A missing or empty USER_DATA string gives null, so callers must check for null.
        if (!TextUtils.isEmpty(userJson)){
            return new Gson().fromJson(userJson, User.class);
        }
        return null;
    }

    public static String getUserUniqueEmail(Context context){
        User user = getUserData(context);
        if (user == null || TextUtils.isEmpty(user.getEmail())){
            return "";
        }
        // Keeps the text before the first "@", then removes dots and plus signs, e.g. "a.b+c@d"
        // becomes "abc".
        String email = user.getEmail().split("@")[0];

        return removeAllSpecialCharacter(email);
    }

    private static String removeAllSpecialCharacter(String data){
        // Only "." and "+" are removed; every other character is kept as it is.
        if (data.contains(".")){
            data = data.replace(".","");
        }
        if (data.contains("+")){
            data = data.replace("+","");
        }
        return data;
    }

    /**
     * Uses FILE_NAME_DATE_FORMAT in the device default time zone and locale, e.g. "05-03-2024 14-07".
     */
    public static String getCurrentTime() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat(FILE_NAME_DATE_FORMAT);
        return sdf.format(date);
    }

}

package com.QuavaNo.spcardiac.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class SharedPreferenceUtils {
    /**
     * CoreraySharedPreference reads and writes this same file.
     */
    private static final String FILE_NAME = "share_data";//保存的檔名

    //依型別保存參數
    public static void setParam(Context context, String key, Object object) {
        // Only String, Integer and Boolean are stored; any other type, or null, leaves the key as
        // it was.
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        }
        editor.apply();
    }

    //取得參數，沒有保存過時回傳該參數的預設值
    public static Object getParam(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        Object defaultObject = getDefault(key);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        return sp.getString(key, (String) defaultObject);
    }

    //各參數的預設值
    private static Object getDefault(String key) {
        // A new key that isn't a String needs a case here, or reading it as a String throws.
        switch (key) {
            case "PushStatus":
            case "Statement":
            case "Statement_Click":
            case "BuglyStatus":
            case "MainPermissoin":
            case "User_save_ChkStge":
            case "ScanPermissoin":
                return false;
            case "BadgeCount":
                return 0;
            case "LanguageAllPack":
            case "LanguageVersion":
            case "BP_Address":
                return "noData";
            case "UserLan":
                return getSystemLan();
            case "ServerURL":
                return "https://api.heartapp.example/v1.1.8/cus/";
            default:
                return "";
        }
    }

    //系統語系對應的語言包(tw、cn、eng、de)
    private static String getSystemLan() {
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().equals("zh")) {
            String country = locale.getCountry();
            return country.equals("TW") || country.equals("HK") || country.equals("MO") ? "tw" : "cn";
        }
        return locale.getLanguage().equals("de") ? "de" : "eng";
    }
}

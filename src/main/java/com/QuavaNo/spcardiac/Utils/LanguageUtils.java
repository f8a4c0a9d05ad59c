package com.QuavaNo.spcardiac.Utils;

import android.content.Context;

import androidx.annotation.StringRes;

import com.QuavaNo.spcardiac.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageUtils {

    //透過key值取得語言包文字，沒有語言包或沒有此key時回傳預設文字
    public static String getLan(Context context, String key, String defaultStr) {
        try {
            JSONObject pack = AppController.getInstance().getLanPack();
            if (pack == null) {
                JSONObject allPack = new JSONObject((String) SharedPreferenceUtils.getParam(context, "LanguageAllPack"));
                pack = allPack.getJSONObject((String) SharedPreferenceUtils.getParam(context, "UserLan"));
            }
            return pack.getString(key);
        } catch (JSONException e) {
            return defaultStr;
        }
    }

    /**
     * The string resource is resolved up front, even when the pack has the key.
     */
    public static String getLan(Context context, String key, @StringRes int resId) {
        return getLan(context, key, context.getString(resId));
    }

    /**
     * Uses the application context, for callers without one.
     */
    public static String getLan(String key, String defaultStr) {
        return getLan(AppController.getInstance(), key, defaultStr);
    }
}

package com.QuavaNo.spcardiac.Tools;

import android.content.Context;

import com.QuavaNo.spcardiac.Utils.SharedPreferenceUtils;

//與SharedPreferenceUtils使用同一份保存資料
public class CoreraySharedPreference {

    public static void setParam(Context context, String key, Object object) {
        SharedPreferenceUtils.setParam(context, key, object);
    }

    /**
     * The per-key default from SharedPreferenceUtils comes first; defaultObject applies only when
     * that lookup yields null.
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        Object value = SharedPreferenceUtils.getParam(context, key);
        return value != null ? value : defaultObject;
    }
}

package com.QuavaNo.spcardiac.Tools;

import android.content.Context;

public class PhoneScreenUtils {

    //螢幕寬度(px)
    public static int getScreenWidth_px(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

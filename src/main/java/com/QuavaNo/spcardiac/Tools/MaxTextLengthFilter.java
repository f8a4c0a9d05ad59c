package com.QuavaNo.spcardiac.Tools;

import android.content.Context;
import android.text.InputFilter;

//限制輸入的最大字數
public class MaxTextLengthFilter extends InputFilter.LengthFilter {

    /**
     * The base LengthFilter drops characters typed past max and cuts pasted text to fit.
     */
    public MaxTextLengthFilter(int max, Context context) {
        super(max);
    }
}

package com.QuavaNo.spcardiac.Common;

import com.QuavaNo.spcardiac.BaseActivity;

public class Measur extends BaseActivity {
}

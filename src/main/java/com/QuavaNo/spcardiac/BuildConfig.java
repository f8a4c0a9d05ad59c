package com.QuavaNo.spcardiac;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.QuavaNo.spcardiac";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final int VERSION_CODE = 71;
    public static final String VERSION_NAME = "2.64";
}

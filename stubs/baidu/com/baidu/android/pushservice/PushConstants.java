/*
 * Stand-in for com.baidu.android.pushservice.PushConstants of the Baidu Push SDK (not served by any registry):
 * the login type that AppController passes to PushManager.startWork.
 */
package com.baidu.android.pushservice;

public final class PushConstants {
    public static final int LOGIN_TYPE_API_KEY = 0;

    private PushConstants() {
    }
}

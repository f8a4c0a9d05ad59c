package com.QuavaNo.spcardiac.receiver;

import android.content.Context;
import android.content.Intent;

import com.QuavaNo.spcardiac.PushRelayActivity;
import com.QuavaNo.spcardiac.Utils.SharedPreferenceUtils;
import com.baidu.android.pushservice.PushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

//百度推送的回呼：綁定結果、點擊通知
public class BaiduPushReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        //綁定成功存channel id(登入、註冊時送出)，失敗存BindError(登入頁會重新綁定)
        SharedPreferenceUtils.setParam(context, "BaiDuPushId", errorCode == 0 ? channelId : "BindError");
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        //自訂內容帶報告id及付款狀態，交給PushRelayActivity
        Intent intent = new Intent(context, PushRelayActivity.class);
        try {
            // Null content is read as an empty object, so both extras become "0". Fields missing
            // from the object also fall back to "0".
            JSONObject custom = new JSONObject(customContentString == null ? "{}" : customContentString);
            intent.putExtra("reportId", custom.optString("reportId", "0"));
            intent.putExtra("accessStatus", custom.optString("accessStatus", "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The receiver's context is not an activity, so a new task is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

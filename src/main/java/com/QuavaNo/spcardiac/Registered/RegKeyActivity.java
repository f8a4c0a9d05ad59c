/*
 * First registration step: the user enters a key, the server checks it, and on success the key is
 * passed on to RegAccountActivity. onCreate wires the next and back buttons and loads a help image
 * whose address comes from the localized key_image text. comfirmAction stores the non-empty input
 * in key_G and calls checkKeyJson, which posts command 0x0006 to android_user.php.
 * httpStatusSuccess then reads key_G, so it forwards the key that was last submitted. On success
 * this screen finishes, so going back from the account step does not return here.
 */
package com.QuavaNo.spcardiac.Registered;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 監測點開通
 */

public class RegKeyActivity extends BaseActivity  {


    // 輸入資料
    private String key_G;

    // 圖片
    private ImageView imgNet_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        setToolBar_noButton(getLan("btn_getAccount"));



        // Looked up before displayImage runs, because Glide draws the loaded image into this view.
        imgNet_key = (ImageView) findViewById(R.id.imgNet_key);

        // 輸入資料
        final EditText mKeyView = (EditText) findViewById(R.id.key);

        // Tips
        TextView mKey_Tips = (TextView) findViewById(R.id.key_Tips);
        mKey_Tips.setText(getLan("key_Tips"));


        // 下一步
        Button mUserSignInButton = (Button) findViewById(R.id.user_sign_in_button);
        mUserSignInButton.setText(getLan("Next"));
        mUserSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comfirmAction(mKeyView);
            }
        });

        // 讀取圖片
        displayImage(getLan("key_image"));

        // 返回
        Button mUserBackButton = (Button) findViewById(R.id.user_back_button);
        mUserBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    /** displayImage:顯示圖片Glide */
    private void displayImage(String imageUri){
        try{
            // DiskCacheStrategy.NONE skips Glide's disk cache, so the image is not kept on disk
            // between visits. An exception thrown while building the request is only printed.
            Glide.with(this).load(imageUri)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imgNet_key);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void comfirmAction(EditText edtText){

        key_G = edtText.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // Only an empty field is rejected locally; any non-empty text is posted and left to the
        // server to judge.
        if (TextUtils.isEmpty(key_G)) {
            edtText.setError(getLan("error_field_required"));
            focusView = edtText;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else { // 判斷條件
            // key_G now holds the submitted text, and httpStatusSuccess later forwards that value.
            checkKeyJson(key_G);
        }

    }

    private void checkKeyJson(String key){
        JSONObject CommandObj = new JSONObject();
        JSONObject ParameterObj = new JSONObject();

        try {
            // Two fixed strings travel with the key, giving
            // {"Command":"0x0006","Condition":key,"Parameter":{"Condition1":"2.64","Condition2":"android"}}.
            ParameterObj.put("Condition1", "2.64");
            ParameterObj.put("Condition2", "android");

            CommandObj.put("Command", "0x0006");
            CommandObj.put("Condition", key);
            CommandObj.put("Parameter", ParameterObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        volleyPost_v2("android_user.php", CommandObj, true);

    }


    @Override// httpStatusSuccess:for http請求成功
    protected void httpStatusSuccess(JSONObject jsonParser){

        try {

            // Status 0xFF15 accepts the key: it is handed on as the "key" extra and this activity
            // is finished. 0xFF49 shows the #0001 alert. Other codes show alert_msg52 followed by
            // the code.
            if (jsonParser.getString("Status").equals("0xFF15")) {
                Intent intent = new Intent();
                intent.putExtra("key", key_G);
                intent.setClass(RegKeyActivity.this, RegAccountActivity.class);
                startActivity(intent);
                finish();

            }else if (jsonParser.getString("Status").equals("0xFF49")) {
                showAlert_1btn(getLan("#0001"),null);
            }else{
                showAlert_1btn(getLan("alert_msg52") + ":" + jsonParser.getString("Status"), null);
            }


        } catch (JSONException ex) {
            // Unlike the account step, a reply without "Status" still shows the generic
            // alert_msg52 message.
            ex.printStackTrace();
            showAlert_1btn(getLan("alert_msg52"), null);
        }

    }

    @Override// 繼承activity按下後退
    protected void returnClick(){
        super.returnClick();
    }

}

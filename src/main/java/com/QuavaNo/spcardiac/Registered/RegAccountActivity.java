/*
 * Collects an account name for a registration key received from the previous screen, checks it
 * locally, then asks the server about it before moving to the password step. onCreate stores the
 * incoming key in key_G and in the shared ComVar demo key. The button calls comfirmAction, which
 * on valid input saves the account to ComVar and calls checkAccountJson to post command 0x0016.
 * The reply arrives in httpStatusSuccess, which reads account_G and key_G, so both must be set
 * before the post. This screen stays open when RegPwdActivity starts, so going back returns here.
 */
package com.QuavaNo.spcardiac.Registered;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegAccountActivity extends BaseActivity {

    /** 輸入值(接收) */
    private String key_G;
    /**
     * Account text last submitted by comfirmAction; httpStatusSuccess forwards this value, not
     * whatever the field holds when the reply arrives.
     */
    private String account_G;

    /** 畫面物件 */
    private Button mUserSignInButton;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up arrow only closes this screen; nothing entered here is kept apart from
                // what was already stored in ComVar.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_account);
        setToolBar_noButton(getLan("btn_getAccount"));
        /**獲得序號 **/
        key_G = getIntent().getStringExtra("key");
        // The received key goes into ComVar as well as key_G, so it is shared before any account
        // is entered.
        AppController.getInstance().getComVar().Set_demokey(key_G);
        System.out.println("Akey:"+ key_G);

        // Set up the login form.
        final EditText mAccountView = (EditText) findViewById(R.id.account);
        // Selects an email-style text keyboard only; the content checks happen in comfirmAction.
        mAccountView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        mUserSignInButton = (Button) findViewById(R.id.user_sign_in_button);
        mUserSignInButton.setText(getLan("Next"));
        mUserSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comfirmAction(mAccountView);
            }
        });

    }




    private void comfirmAction(EditText edtText){

        account_G = edtText.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // Checks run in order: empty, then any space, then checkAccount, and only input that
        // passes all three is stored and sent. For "a b" the space alert appears and no request is
        // made.
        if (TextUtils.isEmpty(account_G)) {
            edtText.setError(getLan("error_field_required"));
            focusView = edtText;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else { // 判斷條件
            if(account_G.contains(" ") == true ){
                showAlert_1btn(getLan("alert_msg90"),null);
            }else {
                if (checkAccount(account_G) == true) {
                    // The account reaches ComVar before the server has answered, so it stays set
                    // even if the reply rejects it.
                    AppController.getInstance().getComVar().Set_Account(account_G);
                    checkAccountJson();
                } else {
                    showAlert_1btn(getLan("error_type"), null);
                }
            }
        }


    }

    private void checkAccountJson(){
        JSONObject CommandObj = new JSONObject();
        JSONArray WhereArray = new JSONArray();

        WhereArray.put(account_G);

        try {
            CommandObj.put("Command", "0x0016");
            CommandObj.put("Condition", WhereArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //2: 產生VolleyPost值
        volleyPost_v2("android_user.php", CommandObj, true);

    }

    @Override// httpStatusSuccess:for http請求成功
    protected void httpStatusSuccess(JSONObject jsonParser){
        try {

            // Only status 0xFF19 moves on. 0xFF57, 0xFF30 and 0xFFFE each map to one fixed
            // localized alert. Any other code is appended to the generic alert_msg52 text, e.g.
            // "...:0xFF01".
            if (jsonParser.getString("Status").equals("0xFF19")) {
                Intent i = new Intent() ;
                i.putExtra("account", account_G);
                i.putExtra("key",key_G);
                i.setClass(RegAccountActivity.this, RegPwdActivity.class);
                startActivity(i);

            }else if (jsonParser.getString("Status").equals("0xFF57")) {
                showAlert_1btn(getLan("#0022"),null);
            }else if (jsonParser.getString("Status").equals("0xFF30")) {

                showAlert_1btn(getLan("#0011"),null);

            }else if (jsonParser.getString("Status").equals("0xFFFE")) {
                showAlert_1btn(getLan("#9998"), null);

            }else{
                showAlert_1btn(getLan("alert_msg52") + ":" + jsonParser.getString("Status"), null);
            }



        } catch (JSONException e) {
            // A reply without a "Status" string ends here and the user sees no message.
            e.printStackTrace();
        }
    }
}

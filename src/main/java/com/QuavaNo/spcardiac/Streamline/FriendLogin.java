/*
 * Login form for friend mode. A name and a share code, prefilled from saved parameters, are
 * checked for being non-empty and posted to control.php as command "0x0039". On status "0xFF67"
 * the inputs are saved and the shared app variables are filled from the response, then
 * FriendHomePage opens and this screen finishes. Status "0xFF68" shows an alert. The submitted
 * values are kept in fields because the response handler saves them after the request returns.
 */
package com.QuavaNo.spcardiac.Streamline;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendLogin extends BaseActivity {

    private EditText nameEdit;
    private EditText shareEdit;
    private Button loginBtn;
    private String share,name;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_login);
        setToolBar_back(getLan("labFriendLogin"),1);
        findView();
        uiSetData();
        uiBtnClick();
    }

    private void findView(){
        nameEdit = (EditText) findViewById(R.id.nameEdit);
        shareEdit = (EditText) findViewById(R.id.shareEdit);

        loginBtn = (Button) findViewById(R.id.loginBtn);

        TextView pwdTitle = (TextView) findViewById(R.id.pwdTitle);
        pwdTitle.setText(getLan("labFLogin_Name"));

        TextView agPwdTitle = (TextView) findViewById(R.id.agPwdTitle);
        agPwdTitle.setText(getLan("labFLogin_share"));
    }
    public void uiSetData(){
        nameEdit.setHint(getLan("txfName"));
        // The last successful login values are shown so the user can submit again without
        // retyping.
        nameEdit.setText((String)getParam("FriendInfo_account"));

        shareEdit.setHint(getLan("txfShareCode"));
        shareEdit.setText((String) getParam("FriendInfo_share"));

    }
    public void uiBtnClick(){
        loginBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                attempt();
            }
        });
    }

    private void attempt(){

        // These fields are read again in httpStatusSuccess, so they must hold exactly what was
        // sent.
        share = shareEdit.getText().toString();
        name = nameEdit.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Both checks always run so both fields can show an error at once. When both are empty,
        // focus goes to the share field because it is checked last.
        if (TextUtils.isEmpty(name)){
            nameEdit.setError(getLan("error_field_required"));
            focusView = nameEdit;
            cancel = true;
        }
        if (TextUtils.isEmpty(share)) {
            shareEdit.setError(getLan("error_field_required"));
            focusView = shareEdit;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            //進行網路執行運算
            JSONObject CommandObj = new JSONObject();
            try {
                CommandObj.put("Command", "0x0039");
                CommandObj.put("code", share);
                CommandObj.put("name", name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            volleyPost_v2("control.php", CommandObj,true);
        }
    }

    @Override
    protected void httpStatusSuccess(JSONObject jsonParser) {
        try {

            if (jsonParser.getString("Status").equals("0xFF67")) {
                // The inputs are saved before the profile fields are read. If a later getString
                // throws, the saved values stay but no navigation happens.
                setParam("FriendInfo_account",name);
                setParam("FriendInfo_share",share);

                AppController.getInstance().getComVar().setLoginModel("friend");
                AppController.getInstance().getComVar().Set_report(jsonParser.getString("rrv"));
                AppController.getInstance().getComVar().setMembershipLevelName(jsonParser.getString("levelName"));
                AppController.getInstance().getComVar().setMembershipLevel(jsonParser.getString("level"));
                AppController.getInstance().getComVar().Set_Account(jsonParser.getString("account"));
                AppController.getInstance().getComVar().setUserName(jsonParser.getString("username"));
                AppController.getInstance().getComVar().setUrl(jsonParser.getString("user_img_url"));
                // "st" is a JSON array held as a string and needs at least two elements. Element 0
                // becomes StData1 and element 1 becomes StData2, which FriendHomePage shows as
                // percentages compared against 50.
                String stResponse = jsonParser.getString("st").toString();
                JSONArray stParameter = new JSONArray(stResponse);

                AppController.getInstance().getComVar().setStData1(stParameter.getString(0));
                AppController.getInstance().getComVar().setStData2(stParameter.getString(1));
                Intent i = new Intent();
                i.setClass(this, FriendHomePage.class);
                startActivity(i);
                // Finishing this screen keeps it out of the back stack behind the home page.
                finish();

            } else if (jsonParser.getString("Status").equals("0xFF68")) {
                showAlert_1btn(getLan("alert_msg51"), null);
            }
        } catch (JSONException e) {
        }
    }
}

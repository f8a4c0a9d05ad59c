/*
 * Collects a contact's name, email and mail language, checks them, and posts them as command
 * 0x0003 to android_user_authorize.php under the current account. The language picker defaults to
 * the app's UserLan and maps the first four sheet entries to the codes cn, tw, eng and de. The
 * activity closes only when the server answers with status 0xFFF5; other answers show an alert.
 */
package com.QuavaNo.spcardiac.Streamline.VIP;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.R;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class AddContact_v3 extends BaseActivity {
    private String[] selectLanArray;
    private String mailLan;
    private EditText addNameEdit;
    private EditText addMailEdit;
    private Button contactBtn;
    private Button addLanBtn;

    @Override//勾選反饋事件。
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();       //結束 activity，回上一頁。
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact_v3);

        // The sheet options come from one localized, comma-separated string, so their order must
        // match the index-to-code mapping in uiBtnClick.
        selectLanArray = getLan("languageAdapter").split(",");
        uiSetup();
        uiBtnClick();
    }

    public void uiSetup(){
        setToolBar_back(getLan("label_Newcontact"),1);
        addMailEdit=findViewById(R.id.addMailEdit);
        addNameEdit=findViewById(R.id.addNameEdit);
        addNameEdit.setHint(getLan("Contact_empty"));
        addMailEdit.setHint(getLan("Contact_empty2"));

        contactBtn=findViewById(R.id.contactBtn);
        contactBtn.setText(getLan("send"));
        addLanBtn=findViewById(R.id.addLanBtn);
        addLanBtn.setText(getLanStr(UserLan));
        // Sent unchanged if the user never opens the language sheet.
        mailLan=UserLan;

        TextView addNameTitle=findViewById(R.id.addNameTitle);
        addNameTitle.setText(getLan("contac_Name"));
        TextView addMailTitle=findViewById(R.id.addMailTitle);
        addMailTitle.setText(getLan("contac_Mail"));
        TextView addLanTitle=findViewById(R.id.addLanTitle);
        addLanTitle.setText(getLan("mail_lan"));

    }

    public void uiBtnClick(){
        addLanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert_sheet(getLan("mail_lan"), "", Arrays.asList(selectLanArray), new BaseActivity.itemSelectClick() {
                    @Override
                    public void onItemSelect(int index) {
                        addLanBtn.setText(selectLanArray[index]);
                        // Only indexes 0 to 3 have a code; any further entry updates the button
                        // text but leaves mailLan at its previous value.
                        if (index == 0) {
                            mailLan = "cn";
                        } else if (index == 1) {
                            mailLan = "tw";
                        } else if (index == 2) {
                            mailLan = "eng";
                        } else if (index == 3) {
                            mailLan = "de";
                        }
                    }
                });

            }

        });

        contactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attempt();
            }

        });

    }

    private void attempt(){
        String mail = addMailEdit.getText().toString();
        String name = addNameEdit.getText().toString();

        // Checks run in order and stop at the first failure: empty name, then empty mail, then
        // mail format. matches("") is true only for an empty string, so text made only of spaces
        // passes.
        if (name.matches("")) {
            addNameEdit.setError(getLan("error_field_required"));
            getEditFocus(addNameEdit);
        } else if (mail.matches("")) {
            addMailEdit.setError(getLan("error_field_required"));
            getEditFocus(addMailEdit);
        } else if (!isMailValid(mail)) {
            addMailEdit.setError(getLan("error_type"));
            getEditFocus(addMailEdit);
        } else {
            addContact(mail,name);
        }
    }

    /**
     * Focuses the field with the error and toggles the soft keyboard through InputMethodManager.
     */
    private void getEditFocus(EditText Edit) {
        Edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) Edit.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void addContact(String mail, String name){

        JSONObject CommandObj = new JSONObject();
        JSONObject ParameterObj = new JSONObject();

        // A JSONException is only printed; the request is still posted with whatever fields were
        // set.
        try {
            ParameterObj.put("Condition1", AppController.getInstance().getComVar().Get_Account());
            ParameterObj.put("Condition2", mail);
            ParameterObj.put("Condition3", name);
            ParameterObj.put("Condition4", mailLan);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            CommandObj.put("Command", "0x0003");
            CommandObj.put("Parameter", ParameterObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println(CommandObj.toString());
        // The reply arrives through httpStatusSuccess.
        volleyPost_v2("android_user_authorize.php", CommandObj, true);
    }

    @Override//訊息回傳執行內容。
    protected void httpStatusSuccess(JSONObject jsonParser) {
        try {
            // 0xFFF5 closes the form and 0xFF24 shows the #0005 message. Any other status, or a
            // reply with no Status field (JSONException), shows alert_msg52.
            if (jsonParser.getString("Status").equals("0xFFF5")) {
                finish();

            } else if (jsonParser.getString("Status").equals("0xFF24")) {
                showAlert_1btn(getLan("#0005"), null);
            } else {
                showAlert_1btn(getLan("alert_msg52"), null);
            }
        } catch (JSONException e) {
            showAlert_1btn(getLan("alert_msg52"), null);
        }
    }

}

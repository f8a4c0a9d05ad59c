/*
 * Shows the signed-in account's personal profile as a seven-row list and lets the user edit four
 * of the rows. onCreate sends a 0x0013 query for the account to android_user_info.php; the reply
 * reaches httpStatusSuccess, which parses the Parameter object into a Personal and rebuilds the
 * rows through add_array. Tapping height, weight, phone or email opens a one-field input dialog,
 * validates the entry, and sends a 0x0021 update naming the column and the new value. Both
 * requests use the same endpoint, so replies to either go through the same httpStatusSuccess code,
 * and the list is redrawn from whatever record the reply carries.
 */
package com.QuavaNo.spcardiac.Common;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Utils.AlertUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StSetting_personal extends BaseActivity {
    /**
     * Backs the list rows; created in onCreate and refilled by add_array whenever a profile reply
     * is parsed.
     */
    private ArrayAdapter adapter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //退出鍵
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_st_setting_personal);
        setToolBar_back(getLan("personal_center"), 1);

        // Only sends the request; the rows stay empty until a reply reaches httpStatusSuccess and
        // add_array fills the adapter created below.
        getUserList();
        ListView list = (ListView) findViewById(R.id.St_personal_list);

        adapter = new ArrayAdapter(this, R.layout.list_textview);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                System.out.println("點級" + position);

                // Rows 0 to 2 (name, sex, age) are read-only here, so taps on them open no dialog.
                if (position < 3) {
                    return;
                }

                // The dialog title reuses the row's label; for example, position 4 gives the
                // person_weight text.
                String title = indexToString(position);
                ArrayList<String> tt = new ArrayList<>();
                // One empty entry asks the dialog for a single input field, whose value comes back
                // as data[0].
                tt.add("");
                AlertUtils.getInstance().showEDTnormal(StSetting_personal.this, title, tt, false, new AlertUtils.OnLoginClick() {
                    @Override
                    public void onItemClickOK(String[] data) {
                        String dd = data[0];
                        // position is captured from the tap, so the switch picks the column of the
                        // row that opened this dialog.
                        switch (position) {

                            case 3:
                                System.out.println("是否為數字"+  isNumeric(dd));
                                // Height must be numeric and within 1 to 300: "175" is sent as
                                // user_body_height, while "0" or "301" only shows the error_type
                                // alert and sends nothing.
                                if (isNumeric(dd)) {
                                    int aa = Integer.parseInt(dd);
                                    if (aa > 300 || aa <= 0) {
                                        showAlert_1btn(getLan("error_type"), null);
                                    }else {
                                        upDateUserList("user_body_height", dd);
                                    }

                                } else {
                                    showAlert_1btn(getLan("error_type"), null);
                                }
                                break;
                            case 4:
                                // Weight uses the same check with an upper bound of 200, so "200"
                                // is accepted and "201" is rejected.
                                if (isNumeric(dd)) {
                                    int aa = Integer.parseInt(dd);
                                    if (aa > 200 || aa <= 0) {
                                        showAlert_1btn(getLan("error_type"), null);
                                    }else {
                                        upDateUserList("user_body_weight", dd);
                                    }
                                } else {
                                    showAlert_1btn(getLan("error_type"), null);
                                }
                                break;
                            case 5:
                                // Phone is checked only with isNumeric, with no range, and is sent
                                // as the raw string.
                                if (isNumeric(dd)) {
                                    upDateUserList("user_phone", dd);
                                } else {
                                    showAlert_1btn(getLan("error_type"), null);
                                }
                                break;
                            case 6:
                                // Email must pass isMailValid before it is sent as user_email.
                                if (isMailValid(dd)) {
                                    upDateUserList("user_email", dd);
                                } else {
                                    showAlert_1btn(getLan("error_type"), null);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onItemClickCancel() {

                    }
                });
            }
        });
        list.setAdapter(adapter);
    }

    //得到用戶資料
    private void getUserList() {
        // Builds {"Command":"0x0013","Condition":[account]}, taking the account from the shared
        // ComVar, and posts it to android_user_info.php.
        JSONObject CommandObj = new JSONObject();
        JSONArray WhereArray = new JSONArray();
        WhereArray.put(AppController.getInstance().getComVar().Get_Account());
        try {
            CommandObj.put("Command", "0x0013");
            CommandObj.put("Condition", WhereArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(CommandObj);
        volleyPost_v2("android_user_info.php", CommandObj, true);

    }

    //更新用戶資料
    private void upDateUserList(String key, String data) {
        // Builds
        // {"Command":"0x0021","Condition":[account],"Parameter":{"Condition1":key,"Condition2":data}},
        // e.g. key user_phone with the typed number; key is one of the column names the tap
        // handler passes.
        JSONObject CommandObj = new JSONObject();
        JSONArray WhereArray = new JSONArray();
        JSONObject ParameterObj = new JSONObject();

        try {
            ParameterObj.put("Condition1", key);
            ParameterObj.put("Condition2", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WhereArray.put(AppController.getInstance().getComVar().Get_Account());
        try {
            CommandObj.put("Command", "0x0021");
            CommandObj.put("Condition", WhereArray);
            CommandObj.put("Parameter", ParameterObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        volleyPost_v2("android_user_info.php", CommandObj, true);

    }

    /**
     * Holds one parsed profile; every field stays a string exactly as read from the reply, and
     * add_array reads it through the getters.
     */
    private class Personal {
        private String user_name;
        private String user_birth;
        private String user_sex;
        private String user_body_height;
        private String user_body_weight;
        private String user_email;
        private String user_phone;

        public Personal(String user_name, String user_birth, String user_sex, String user_body_height, String user_body_weight, String user_email, String user_phone) {
            this.user_name = user_name;
            this.user_birth = user_birth;
            this.user_sex = user_sex;
            this.user_body_height = user_body_height;
            this.user_body_weight = user_body_weight;
            this.user_email = user_email;
            this.user_phone = user_phone;
        }

        public String getUser_birth() {
            return user_birth;
        }

        public String getUser_body_height() {
            return user_body_height;
        }

        public String getUser_body_weight() {
            return user_body_weight;
        }

        public String getUser_email() {
            return user_email;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getUser_phone() {
            return user_phone;
        }

        public String getUser_sex() {
            return user_sex;
        }

        public void setUser_birth(String user_birth) {
            this.user_birth = user_birth;
        }

        public void setUser_body_height(String user_body_height) {
            this.user_body_height = user_body_height;
        }

        public void setUser_body_weight(String user_body_weight) {
            this.user_body_weight = user_body_weight;
        }

        public void setUser_email(String user_email) {
            this.user_email = user_email;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public void setUser_phone(String user_phone) {
            this.user_phone = user_phone;
        }

        public void setUser_sex(String user_sex) {
            this.user_sex = user_sex;
        }
    }

    /**
     * Most recent profile built by httpStatusSuccess.
     */
    private Personal item;

    /**
     * Maps a row position to its label in the same order add_array adds rows, so positions and
     * columns stay aligned; any position outside 0 to 6 yields an empty title.
     */
    private String indexToString(int index) {
        String aa;
        switch (index) {
            case 0:
                aa = getLan("person_name");
                break;
            case 1:
                aa = getLan("person_sex");
                break;
            case 2:
                aa = getLan("person_age");
                break;
            case 3:
                aa = getLan("person_height");
                break;
            case 4:
                aa = getLan("person_weight");
                break;
            case 5:
                aa = getLan("person_phone");
                break;
            case 6:
                aa = getLan("person_email");
                break;
            default:
                aa = "";
                break;
        }
        return aa;
    }

    /**
     * Last values read from a reply, kept as fields and copied into item.
     */
    private String user_name, user_birth, user_sex, user_body_height, user_body_weight, user_email, user_phone;

    @Override
    protected void httpStatusSuccess(JSONObject jsonParser) {
        try {
            // 0xFFF8 and 0xFFF9 are handled alike: both carry the profile as a JSON string in
            // Parameter, which is parsed again before the seven keys are read.
            if (jsonParser.getString("Status").equals("0xFFF8")) {
                JSONObject dataObject = new JSONObject(jsonParser.getString("Parameter"));
                System.out.println("dataArray:" + dataObject);
                // getString throws if any key is missing, which lands in the catch below and shows
                // alert_msg52 instead of updating the list.
                user_name = dataObject.getString("user_name");
                user_sex = dataObject.getString("user_sex");
                user_birth = dataObject.getString("user_birth");
                user_body_height = dataObject.getString("user_body_height");
                user_body_weight = dataObject.getString("user_body_weight");
                user_phone = dataObject.getString("user_phone");
                user_email = dataObject.getString("user_email");
                item = new Personal(user_name, user_birth, user_sex, user_body_height, user_body_weight, user_email, user_phone);

                add_array(item);

            } else if (jsonParser.getString("Status").equals("0xFFF9")) {
                JSONObject dataObject = new JSONObject(jsonParser.getString("Parameter"));
                user_name = dataObject.getString("user_name");
                user_sex = dataObject.getString("user_sex");
                user_birth = dataObject.getString("user_birth");
                user_body_height = dataObject.getString("user_body_height");
                user_body_weight = dataObject.getString("user_body_weight");
                user_phone = dataObject.getString("user_phone");
                user_email = dataObject.getString("user_email");

                item = new Personal(user_name, user_birth, user_sex, user_body_height, user_body_weight, user_email, user_phone);
                add_array(item);

            } else {
                // Any other status leaves the list unchanged and shows the #0012 text.
                showAlert_1btn(getLan("#0012"), null);

            }
        } catch (JSONException e) {
            showAlert_1btn(getLan("alert_msg52"), null);
        }
    }

    private void add_array(Personal item) {
        // Clearing first keeps exactly seven rows after each reply; each row is the label text
        // followed by getDataString of the value, in the order indexToString expects.
        adapter.clear();
        adapter.add(getLan("person_name") + getDataString(item.getUser_name()));
        adapter.add(getLan("person_sex") + getDataString(item.getUser_sex()));
        adapter.add(getLan("person_age") + getDataString(item.getUser_birth()));
        adapter.add(getLan("person_height") + getDataString(item.getUser_body_height()));
        adapter.add(getLan("person_weight") + getDataString(item.getUser_body_weight()));
        adapter.add(getLan("person_phone") + getDataString(item.getUser_phone()));
        adapter.add(getLan("person_email") + getDataString(item.getUser_email()));
        adapter.notifyDataSetChanged();
    }


}

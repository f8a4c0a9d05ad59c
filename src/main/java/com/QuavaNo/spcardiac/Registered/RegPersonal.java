/*
 * Final registration step: collects personal details, validates them, and posts the full
 * registration together with the account, password and key from the launching intent. On success
 * it stores the returned session data and opens a home screen. onCreate loads nine hint strings,
 * builds the form in initView, then reads the intent extras, and two TextWatchers clear month and
 * day entries that cannot be valid as they are typed. The toolbar's deon item calls attemptDeon,
 * which copies each field into the user_ strings, marks errors, and calls registerJson only when
 * none remain. httpStatusSuccess writes many reply values into the shared ComVar and then picks a
 * home screen by membership level.
 */
package com.QuavaNo.spcardiac.Registered;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Streamline.IRBuser.MemberHomePage_v2;
import com.QuavaNo.spcardiac.Streamline.VIP.VipHomePageV4;
import com.QuavaNo.spcardiac.Tools.MaxTextLengthFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegPersonal extends BaseActivity{

    /**
     * Hint texts in field order: name, sex, year, month, day, height, weight, phone, mail.
     * initView reads indexes 0 to 8, so the localized list needs at least nine comma-separated
     * entries.
     */
    private String[] txtHint;

    // 輸入值(接收)
    private String account, pwd, key;

    // 輸入值(選取)
    private String user_name, user_sex, user_day, user_month, user_year, user_body_height, user_body_weight,
            user_mail, user_phone;
    /**
     * Index chosen in the sex sheet: 0 for the first entry and 1 for the second. It starts at 0,
     * so user_sex is "0" even before any choice is made.
     */
    private int sex;

    // 輸入值(介面)
    private EditText nameEdit;
    private TextView txtSex;
    private EditText birthYear;
    private EditText birthMonth;
    private EditText birthDay;
    private EditText user_body_heightEdit;
    private EditText user_body_weightEdit;
    private EditText phone;
    private EditText mailEdit;




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }

        switch (item.getItemId()) {
            // The deon menu item is the form's submit action, and all validation starts from
            // attemptDeon.
            case R.id.deon:
                attemptDeon();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_personal);
        setToolBar_back(getLan("personal_center"), 5);    //顯示左上方返回箭頭
        // Hint 更取得的字展開
        String[] ss = getLan("txtHint_array_RegPersonal").split(",");
        // The list is split on commas only, so a hint that contains a comma would shift every
        // later hint by one slot.
        txtHint = ss;
        for(String i : ss){
            System.out.println("打印:" + i);
        }

        // initView indexes txtHint, so it must run after txtHint is assigned.
        initView();

        // 從上個Activity接獲值
        account = getIntent().getStringExtra("account");
        // These extras are only read here. registerJson sends them, and on success
        // httpStatusSuccess stores account and pwd.
        pwd = getIntent().getStringExtra("pwd");
        key = getIntent().getStringExtra("key");

    }


    /** * 定義元件 */
    private void initView(){
        //姓名
        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setText(getLan("title_person_name"));

        nameEdit = (EditText) findViewById(R.id.name_RegPersonal);
        nameEdit.setFilters(new InputFilter[]{new MaxTextLengthFilter(5,  this)});  //輸入最大為5個字元
        nameEdit.setHint(txtHint[0]);

        //性別
        txtSex = (TextView) findViewById(R.id.sex);
        txtSex.setHint(txtHint[1]);

        TextView sexTitle = (TextView) findViewById(R.id.sexTitle);
        sexTitle.setText(getLan("title_person_sex"));
        // Order matters: the sheet index becomes sex, so female is sent as "0" and male as "1".
        final ArrayList<String> sexAry = new ArrayList<String>(Arrays.asList(getLan("person_female"), getLan("person_man")));    //女 男

        txtSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking an entry shows its text, records its index, and clears any
                // required-field error that attemptDeon set.
                showAlert_sheet(getLan("alert_title04"), "", sexAry, new itemSelectClick() {
                    @Override
                    public void onItemSelect(int index) {
                        txtSex.setText(sexAry.get(index));
                        sex = index;
                        txtSex.setError(null);
                    }
                });
            }
        });

        //年
        TextView birthYearTitle = (TextView) findViewById(R.id.birthYearTitle);
        birthYearTitle.setText(getLan("title_person_age"));

        birthYear = (EditText) findViewById(R.id.birthYear);
        birthYear.setHint(txtHint[2]);

        //月
        TextView birthMonthTitle = (TextView) findViewById(R.id.birthMonthTitle);
        birthMonthTitle.setText(getLan("title_person_age_M"));

        birthMonth = (EditText) findViewById(R.id.birthMonth);
        birthMonth.setHint(txtHint[3]);
        // The watchers reject impossible digits as they are typed; attemptDeon still rechecks
        // length and range on submit.
        birthMonth.addTextChangedListener(monthWatcher);

        //日
        TextView birthDayTitle = (TextView) findViewById(R.id.birthDayTitle);
        birthDayTitle.setText(getLan("title_person_age_D"));

        birthDay = (EditText) findViewById(R.id.birthDay);
        birthDay.setHint(txtHint[4]);
        birthDay.addTextChangedListener(dayWatcher);


        // 身高
        TextView user_body_heightTitle = (TextView) findViewById(R.id.user_body_heightTitle);
        user_body_heightTitle.setText(getLan("title_person_height"));

        user_body_heightEdit = (EditText) findViewById(R.id.user_body_height);
        user_body_heightEdit.setHint(txtHint[5]);


        // 體重
        TextView user_body_weightTitle = (TextView) findViewById(R.id.user_body_weightTitle);
        user_body_weightTitle.setText(getLan("title_person_weight"));

        user_body_weightEdit = (EditText) findViewById(R.id.user_body_weight);
        user_body_weightEdit.setHint(txtHint[6]);


        // 電話
        TextView   txtPhone = (TextView) findViewById(R.id.txtPhone);
        txtPhone.setText(getLan("title_person_phone"));

        phone = (EditText) findViewById(R.id.phone);
        phone.setHint(txtHint[7]);

        // mail
        TextView  mailTitle = (TextView) findViewById(R.id.mailTitle);
        mailTitle.setText(getLan("person_email"));

        mailEdit = (EditText) findViewById(R.id.mail);
        mailEdit.setHint(txtHint[8]);


        // Tips
        TextView tip_RegPersonal = (TextView) findViewById(R.id.tip_RegPersonal);
        tip_RegPersonal.setText(getLan("user_data_footer"));

    }

    /**
     * 輸入檢查
     */
    private void attemptDeon(){

        // All inputs are read first, so every check below sees the same snapshot, and registerJson
        // later sends these same strings.
        user_name = nameEdit.getText().toString();
        user_sex = Integer.toString(sex);
        user_year = birthYear.getText().toString();
        user_month = birthMonth.getText().toString();
        user_day = birthDay.getText().toString();
        user_body_height = user_body_heightEdit.getText().toString();
        user_body_weight = user_body_weightEdit.getText().toString();
        user_phone = phone.getText().toString();
        user_mail  = mailEdit.getText().toString();

        // Each failing check sets its own error, so several fields can show errors at once.
        // focusView ends on the last failing field in check order, not the first.
        boolean cancel = false;
        View focusView = null;

        //姓名
        if (TextUtils.isEmpty(user_name)) {
            nameEdit.setError(getLan("error_field_required"));
            focusView = nameEdit;
            cancel = true;
        }
        //性別
        if (TextUtils.isEmpty(user_sex)) {
            cancel = true;
        } else {
            // user_sex comes from an int and is never empty, so the required test is whether
            // txtSex shows a chosen text. This branch sets no focusView, which is why focus is
            // null-checked below.
            if(txtSex.getText().toString().equals("")){
                txtSex.setError(getLan("error_field_required"));
                cancel = true;
            }else{
                txtSex.setError(null);
            }

        }

      //年
        if (TextUtils.isEmpty(user_year)) {
            birthYear.setError(getLan("error_field_required"));
            focusView = birthYear;
            cancel = true;
        }
        //日
        if (TextUtils.isEmpty(user_day)) {
            birthDay.setError(getLan("error_field_required"));
            focusView = birthDay;
            cancel = true;
        } else{

            // The two-digit pattern is checked first, so parseInt in isDayValid2 only sees digits.
            // "07" passes, "7" fails with error_type, and "00" passes the pattern but fails the 1
            // to 31 range.
            if(isDayValid(user_day) != true) {
                birthDay.setError(getLan("error_type"));
                focusView = birthDay;
                cancel = true;
            }else if(isDayValid2(user_day) == true){
                birthDay.setError(getLan("error_type"));
                focusView = birthDay;
                cancel = true;
            }

        }
        //月
        if (TextUtils.isEmpty(user_month)) {
            birthMonth.setError(getLan("error_field_required"));
            focusView = birthMonth;
            cancel = true;
        } else{
            // Month uses the same scheme: "05" is accepted, while "5" and "13" are rejected.
            if(isMonthValid(user_month) != true) {
                birthMonth.setError(getLan("error_type"));
                focusView = birthMonth;
                cancel = true;
            }else if (isMonthValid2(user_month) == true){
                birthMonth.setError(getLan("error_type"));
                focusView = birthMonth;
                cancel = true;
            }
        }

        // Needs exactly four digits, such as "1990", with no range. It has no else tied to the
        // empty check, so an empty year is tested here too and ends with error_type replacing the
        // required message.
        if (isYearValid(user_year) != true) {
            birthYear.setError(getLan("error_type"));
            focusView = birthYear;
            cancel = true;
        }

        //身高
        if (TextUtils.isEmpty(user_body_height)) {
            user_body_heightEdit.setError(getLan("error_field_required"));
            focusView = user_body_heightEdit;
            cancel = true;
        }
        //體重
        if (TextUtils.isEmpty(user_body_weight)) {
            user_body_weightEdit.setError(getLan("error_field_required"));
            focusView = user_body_weightEdit;
            cancel = true;
        }
        //電話
        if (TextUtils.isEmpty(user_phone)) {
            phone.setError(getLan("error_field_required"));
            focusView = phone;
            cancel = true;
        }
        //信箱
        if (user_mail.equals("")) {
            System.out.println("11資料");
        } else {
            System.out.println("22資料");
            // Mail is optional: the empty branch above only prints, and only non-empty text
            // reaches isMailValid.
            if (isMailValid(user_mail) != true) {
                mailEdit.setError(getLan("error_type"));
                focusView = mailEdit;
                cancel = true;
            }
        }

        // With no errors, the account is stored in ComVar before the request; otherwise nothing is
        // sent.
        if (cancel) {
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else { // 判斷條件
            // 聯網，將註冊資料傳給後台
            AppController.getInstance().getComVar().Set_Account(account);
            registerJson();
        }

    }
    /**
     * 註冊
     */
    private void registerJson(){
        JSONObject apnsObj = new JSONObject();
        JSONObject CommandObj = new JSONObject();
        // Built from the raw fields: year 1990, month 05 and day 07 give "1990-05-07". The submit
        // checks keep month and day at two digits.
        String user_birth = user_year+"-"+user_month+"-"+user_day;
        try {
            CommandObj.put("Command", "0x0019");
            CommandObj.put("Condition1", account);
            // The password is sent as the result of MD5(pwd), not as typed.
            CommandObj.put("Condition2", MD5(pwd));
            CommandObj.put("Condition3", key);
            // JSONObject.put returns the same object, so Condition4 becomes {"baiduApk": the
            // stored BaiDuPushId value}.
            CommandObj.put("Condition4", apnsObj.put("baiduApk",getParam("BaiDuPushId")));
            CommandObj.put("user_name", user_name);
            CommandObj.put("user_birth", user_birth);
            CommandObj.put("user_sex", user_sex);
            CommandObj.put("user_body_height", user_body_height);
            CommandObj.put("user_body_weight", user_body_weight);
            CommandObj.put("user_email", user_mail);
            CommandObj.put("user_phone", user_phone);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        volleyPost_v2("android_user.php", CommandObj, true);

    }


    //填寫年維規驗證。
    private boolean isYearValid(String idCard){
        // "[0-9]{4}"數值匹配
        String pattern = "[0-9]{4}";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(idCard);
        // matches() requires the whole string to fit, so "19901" and "199a" both fail.
        return m.matches();
    }


    //填寫月維規驗證。
    private boolean isMonthValid(String idCard){
        String pattern = "[0-9]{2}";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(idCard);
        return m.matches();
    }

    //填寫月範圍驗證。
    private boolean isMonthValid2(String idCard){
        System.out.println();
        // Returns true when the value is outside 1 to 12, so callers treat true as an error; "00"
        // gives true.
        if(Integer.parseInt(idCard) >= 1 && Integer.parseInt(idCard) <= 12){
            return false;
        }else{
            System.out.println("dddddddddddddd:"+ idCard);
            return true;
        }
    }


    //填寫日維規驗證。
    private boolean isDayValid(String idCard) {
        String pattern = "[0-9]{2}";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(idCard);
        return m.matches();
    }

    //填寫日範圍驗證。
    private boolean isDayValid2(String idCard){
        System.out.println();
        // True means outside 1 to 31. There is no per-month limit, so "31" passes for any month.
        if(Integer.parseInt(idCard) >= 1 && Integer.parseInt(idCard) <= 31){
            return false;
        }else{
            return true;
        }
    }



    // httpStatusSuccess:for http請求成功
    @Override
    protected void httpStatusSuccess(JSONObject jsonParser) {
        try {

            // Only 0xFF42 completes registration. Any status not matched below gets no message at
            // all.
            if (jsonParser.getString("Status").equals("0xFF42")) {
                //保存用户信息
                // 更新選項
                setParam("User_save_ChkStge", true);
                // The saved settings keep the new login. The password is stored through
                // encryptPwd, not as the MD5 value sent to the server.
                setParam("User_save_Account", account);
                setParam("User_save_Password", encryptPwd(pwd));
                // 存取資訊

                AppController.getInstance().getComVar().Set_demokey(jsonParser.getString("key"));

                // Each getString or getBoolean throws if its field is missing, which jumps to the
                // empty catch. Setters that already ran stay applied, and no screen opens.
                AppController.getInstance().getComVar().setShareKey(jsonParser.getString("shareCode"));
                AppController.getInstance().getComVar().Set_loginType(jsonParser.getBoolean("docCheck"));
                AppController.getInstance().getComVar().Set_report(jsonParser.getString("rrv"));
                AppController.getInstance().getComVar().setMembershipLevel(jsonParser.getString("level"));
                AppController.getInstance().getComVar().setMembershipLevelName(jsonParser.getString("levelName"));
                String temp1 = "";
                // "st" arrives as a JSON array in string form, and only its first two items are
                // kept.
                temp1 = jsonParser.getString("st");
                JSONArray temp2 = new JSONArray(temp1);

                AppController.getInstance().getComVar().setStData1(temp2.getString(0));
                AppController.getInstance().getComVar().setStData2(temp2.getString(1));

                //取出UserInfo
                String userInfo = "";
                userInfo = jsonParser.getString("userInfo");
                // "userInfo" is likewise a JSON object in string form; only the name and image URL
                // are used.
                JSONObject uInfo = new JSONObject(userInfo);

                AppController.getInstance().getComVar().setUserName(uInfo.getString("user_name"));
                AppController.getInstance().getComVar().setUrl(uInfo.getString("user_img_url"));
                //取出產品資訊

                String productInfo = "";
                productInfo = jsonParser.getString("product");
                JSONObject pInfo = new JSONObject(productInfo);

                // Slots 0 to 11 hold the product values in this fixed order. The three prices are
                // read as ints and stored as text.
                String[] temp3 = new String[productInfo.length()];
                temp3[0] = Integer.toString(pInfo.getInt("vipPrice"));
                temp3[1] = pInfo.getString("p_vipInfo");
                temp3[2] = pInfo.getString("p_vipInfoAll");
                temp3[3] = Integer.toString(pInfo.getInt("generalPrice"));
                temp3[4] = pInfo.getString("p_generalInfo");
                temp3[5] = pInfo.getString("p_generalInfoAll");
                temp3[6] = Integer.toString(pInfo.getInt("reportPrice"));
                temp3[7] = pInfo.getString("coin");
                AppController.getInstance().getComVar().setCoin(pInfo.getString("coin"));
                temp3[8] = pInfo.getString("symbol");
                temp3[9] = pInfo.getString("reportOrderId");
                temp3[10] = pInfo.getString("vipOrderId");
                temp3[11] = pInfo.getString("generalOrderId");
                AppController.getInstance().getComVar().setProductInfo(temp3);
                //取出憑証
                int[] temp4 = new int[2];

                // "deadline" is a JSON object in string form. temp4[0] takes its doc value and
                // temp4[1] its account value, each parsed from a string to an int.
                String StrResponse3 = jsonParser.getString("deadline").toString();
                JSONObject deadline = new JSONObject(StrResponse3);   //轉成JSON
                temp4[0] = Integer.parseInt(deadline.getString("doc"));
                temp4[1] = Integer.parseInt(deadline.getString("account"));
                AppController.getInstance().getComVar().Set_deadline(temp4);
                System.out.println("Set_deadline(temp3)========================");
                System.out.println(temp4);
                // --------跳轉---------------------------//


                Intent i = new Intent();
                // Level "1" selects the IRB home page and login model. Every other level goes to
                // the VIP home page with model "self".
                if (AppController.getInstance().getComVar().getMembershipLevel().equals("1")) {

                    AppController.getInstance().getComVar().setLoginModel("IRB");
                    i.setClass(RegPersonal.this, MemberHomePage_v2.class);
                } else {
                    AppController.getInstance().getComVar().setLoginModel("self");
                    i.setClass(RegPersonal.this, VipHomePageV4.class);
                }
                startActivity(i);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back does not return to the registration form.
                finishAffinity();


            }else if (jsonParser.getString("Status").equals("0xFF41")) {
                // 0xFF41, 0xFF43, 0xFF30 and 0xFFFE each map to one fixed localized alert.
                showAlert_1btn(getLan("#0001"),null);

            }else if (jsonParser.getString("Status").equals("0xFF43")) {
                showAlert_1btn(getLan("#0022"),null);

            }else if (jsonParser.getString("Status").equals("0xFF30")) {
                showAlert_1btn(getLan("#0011"),null);

            }else if (jsonParser.getString("Status").equals("0xFFFE")) {
                showAlert_1btn(getLan("#9998"), null);

            }

        } catch (JSONException ex) {
        }
    }



    /** 日输入验证 */
    private TextWatcher dayWatcher = new TextWatcher() {
        int l = 0;
        int location = 0;

        @Override
        public void beforeTextChanged(CharSequence s , int start , int count , int after ){
            l = s.length();
            location = birthDay.getSelectionStart();
        }

        @Override
        public void onTextChanged(CharSequence s , int start , int before , int count ){
            // ^(31|30|[0-2]\d|\d)$
            Pattern p = Pattern.compile( "^(31|30|[0-2]\\d|\\d)$" );
            // Accepts 0 to 9, 00 to 29, 30 and 31 while typing; "32" or "4x" clears the field and
            // shows a toast. Clearing runs this watcher again with empty text, which passes, so it
            // does not loop.
            Matcher m = p.matcher( s.toString() );
            if ( m.find() || "".equals( s.toString() ) ){
                System.out.print( "OK!" );
            }else{
                System.out.print( "False!" );
                birthDay.setText( "" );
                Toast.makeText( RegPersonal.this , getLan("error_type"), Toast.LENGTH_SHORT ).show();
            }

        }

        @Override
        public void afterTextChanged(Editable s ){
        }
    };

    /** * 月输入验证 */
    private TextWatcher monthWatcher = new TextWatcher() {
        int l = 0;
        int location = 0;

        @Override
        public void beforeTextChanged(CharSequence s , int start , int count , int after ){
            l = s.length();
            location = birthMonth.getSelectionStart();
        }

        @Override
        public void onTextChanged(CharSequence s , int start , int before , int count ){
            // Allows 0 to 9, 00 to 09 and 10 to 12. Typing "1" then "3" gives "13", which is
            // cleared. "00" passes here and is caught later by isMonthValid2.
            Pattern p = Pattern.compile( "^([1][0-2]|[0][0-9]|[0-9])$" );
            Matcher m = p.matcher( s.toString() );
            if ( m.find() || "".equals( s.toString() ) ){
                System.out.print( "OK!" );
            }else{
                System.out.print( "False!" );
                birthMonth.setText( "" );
                Toast.makeText( RegPersonal.this , getLan("error_type"), Toast.LENGTH_SHORT ).show();
            }

        }

        @Override
        public void afterTextChanged(Editable s ){
        }
    };

}

package com.QuavaNo.spcardiac.Registered;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registration step that takes the password twice, then forwards it to RegPersonal with the
 * account and key received from the previous screen.
 */
public class RegPwdActivity extends BaseActivity {

    private Button btnNext;

    private String pwd;
    private String agpwd;

    private EditText edtPwd;
    private EditText edtAgpwd;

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
        setContentView(R.layout.activity_reg_pwd);

        setToolBar_back(getLan("btn_getAccount"),1);

        edtPwd = (EditText) findViewById(R.id.pwd);
        edtAgpwd = (EditText) findViewById(R.id.agPwd);
        btnNext = findViewById(R.id.user_sign_in_button);
        btnNext.setText(getLan("Next"));
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attemptReg();
            }
        });

    }



    /**
     * The match check runs before the format check. When the entries differ, only the confirm
     * field shows an error, and the format is judged only once both entries agree.
     */
    private void attemptReg() {
        pwd = edtPwd.getText().toString();
        agpwd = edtAgpwd.getText().toString();
        View focusView = null;

        boolean cancel = false;

        if (!pwd.equals(agpwd)) {
            edtAgpwd.setError(getLan("Pwd_Different"));
            focusView = edtAgpwd;
            cancel = true;
        } else if (!isPwsValid(pwd)) {
            edtPwd.setError(getLan("acc_Tips01"));
            focusView = edtPwd;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            Intent intent = new Intent();
            intent.setClass(RegPwdActivity.this,RegPersonal.class);
            // Extras are copied as received. If the incoming intent lacks one, getStringExtra
            // gives null and null is passed on.
            if (getIntent()!=null){
                intent.putExtra("account",getIntent().getStringExtra("account"));
                intent.putExtra("key",getIntent().getStringExtra("key"));
            }
            intent.putExtra("pwd",pwd);
            startActivity(intent);
        }

    }


    /**
     * Accepts only 6 to 20 ASCII letters or digits, and matches() requires the whole string to
     * fit. "abc123" passes, while "abc12" (5 chars), "abc-123" and an empty entry fail.
     */
    private boolean isPwsValid(String password) {
        String regex = "[a-zA-Z0-9]{6,20}";
        // 编译正则表达式
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(password);
        // 字符串是否与正则表达式相匹配
        boolean result = m.matches();
        return result;
    }
}

/*
 * Shows the user agreement and privacy text and records the user's choice before moving on.
 * Accepting stores Statement and Statement_Click as true, calls startBugly when BuglyStatus is
 * false, and routes by the LogStatus extra to registration, a home page chosen by membership
 * level, or the initial screen. Declining stores Statement as false and closes this activity
 * together with those below it in the task.
 */
package com.QuavaNo.spcardiac.Common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.InitActivity;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Registered.RegKeyActivity;
import com.QuavaNo.spcardiac.Streamline.IRBuser.MemberHomePage_v2;
import com.QuavaNo.spcardiac.Streamline.VIP.VipHomePageV4;

public class Statement extends BaseActivity {

    private Button submit, unSubmit;

    private Boolean isReg = false;
    /**
     * Route key read once from the LogStatus extra in onCreate; it must be non-null by the time
     * submit is tapped, since equals is called on it.
     */
    private String logStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement);
        setToolBar_noButton(getString(R.string.user_statement));
        submit = (Button) findViewById(R.id.submit);
        unSubmit = (Button) findViewById(R.id.unSubmit);
        TextView txtStatement = (TextView) findViewById(R.id.txtAgreement);
        TextView txtPrivacy = (TextView) findViewById(R.id.txtPrivacy);

        TextView txtAgreement_title = (TextView) findViewById(R.id.txtAgreement_title);
        TextView txtPrivacy_title = (TextView) findViewById(R.id.txtPrivacy_title);

        submit.setText(getString(R.string.alert_click_yes));
        unSubmit.setText(getString(R.string.alert_click_no));

        txtStatement.setText(getString(R.string.user_agreement));
        txtPrivacy.setText(getString(R.string.user_privacy));

        txtAgreement_title.setText(getString(R.string.til_agreement));
        txtPrivacy_title.setText(getString(R.string.til_privacy));

        logStatus = getIntent().getStringExtra("LogStatus");

        ScrollView view = (ScrollView) findViewById(R.id.scroll_view);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statement_Click records that a choice was made at all, while Statement records
                // which one; the decline handler sets the same pair with false.
                setParam("Statement", true);
                setParam("Statement_Click", true);
                // getParam's result is cast and unboxed to a boolean, so BuglyStatus must already
                // be stored; startBugly runs only when it is false.
                if (!(Boolean) getParam("BuglyStatus")) {
                    AppController.getInstance().startBugly();
                }
                if (logStatus.equals("reg")) {
                    Intent i = new Intent();
                    i.setClass(Statement.this, RegKeyActivity.class);
                    startActivity(i);
                } else if (logStatus.equals("login")) {
                    // Membership level "1" selects the IRB login model and MemberHomePage_v2; any
                    // other level selects "self" and VipHomePageV4.
                    if (AppController.getInstance().getComVar().getMembershipLevel().equals("1")) {
                        AppController.getInstance().getComVar().setLoginModel("IRB");
                        Intent i = new Intent();
                        i.setClass(Statement.this, MemberHomePage_v2.class);
                        startActivity(i);
                    } else {
                        AppController.getInstance().getComVar().setLoginModel("self");
                        Intent i = new Intent();
                        i.setClass(Statement.this, VipHomePageV4.class);
                        startActivity(i);
                    }
                } else if (logStatus.equals("first")) {
                    Intent i = new Intent();
                    i.setClass(Statement.this, InitActivity.class);
                    startActivity(i);
                }
                // Runs on every path, so a LogStatus other than reg, login or first just closes
                // this screen without opening another.
                finish();
            }
        });
        unSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setParam("Statement", false);
                setParam("Statement_Click", true);
                Toast.makeText(Statement.this, R.string.user_noway, Toast.LENGTH_SHORT).show();
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so declining leaves instead of returning to the previous screen.
                finishAffinity();
            }
        });
    }

    /**
     * Enables submit with the ripple background when type is true, and disables it with the gray
     * background otherwise.
     */
    private void setCheckText(boolean type) {
        submit.setEnabled(type);
        if (type) {
            submit.setBackground(getDrawable(R.drawable.btn_shadow_ripple_click));
        } else {
            submit.setBackground(getDrawable(R.drawable.btn_gray_v2));
        }
    }
}

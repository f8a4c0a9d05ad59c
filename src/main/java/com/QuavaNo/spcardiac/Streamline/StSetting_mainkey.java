/*
 * Shows the account and advisor deadline values taken from the shared variables in AppController,
 * with demokey appended to the title. Both display strings are worked out in onCreate before the
 * views are filled. The back arrow returns to SettingIRB.
 */
package com.QuavaNo.spcardiac.Streamline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Streamline.IRBuser.SettingIRB;
import com.QuavaNo.spcardiac.Variable;

public class StSetting_mainkey extends AppCompatActivity {
    public static Variable mVariable;
    public static ProgressDialog dialog;
    private TextView mTitle;
    private TextView mtxtAccountdeadline;
    private TextView mtxtAdvisordeadline;
    private TextView mtxtAccountdeadlineT;
    private TextView mtxtAdvisordeadlineT;
    private SharedPreferences settings;
    private String lan;
    private String Accountdeadline;
    private String Advisordeadline;

    private String demokey;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_st_setting_mainkey);
        this.settings = getSharedPreferences("Lan", MODE_PRIVATE);
        lan = settings.getString("selectlan", "简中");
        // demokey is appended to the Mainkey title text in TitleView.
        demokey = AppController.getInstance().getComVar().Get_demokey();

        // A value of 0 shows the mainKey_account text and -1 shows the mainKey_doc text. Any other
        // value is shown as its number, so 30 is displayed as "30".
        if (AppController.getInstance().getComVar().Get_deadlineAccount() == 0)//no
            Accountdeadline = getString(R.string.mainKey_account);
        else if (AppController.getInstance().getComVar().Get_deadlineAccount() == -1)//doc
            Accountdeadline = getString(R.string.mainKey_doc);
        else
            Accountdeadline = String.valueOf(AppController.getInstance().getComVar().Get_deadlineAccount());
        // The advisor value follows the same mapping as the account value, taken from
        // Get_deadlineDOC.
        if (AppController.getInstance().getComVar().Get_deadlineDOC() == 0)
            Advisordeadline = getString(R.string.mainKey_account);
        else if (AppController.getInstance().getComVar().Get_deadlineDOC() == -1)
            Advisordeadline = getString(R.string.mainKey_doc);
        else
            Advisordeadline = String.valueOf(AppController.getInstance().getComVar().Get_deadlineDOC());

        // Both strings must be computed before initView, which copies them into the text views.
        TitleView();
        initView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // As in the other settings screens, the back arrow starts SettingIRB and finishes
                // this activity instead of popping the stack.
                Intent i = new Intent();
                i.setClass(StSetting_mainkey.this, SettingIRB.class);
                startActivity(i);
                kill_activity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView(){
        mtxtAccountdeadlineT =  this.findViewById(R.id.txtAccountdeadlineT);
        mtxtAccountdeadline =  this.findViewById(R.id.txtAccountdeadline);
        mtxtAdvisordeadlineT =  this.findViewById(R.id.txtAdvisordeadlineT);
        mtxtAdvisordeadline =  this.findViewById(R.id.txtAdvisordeadline);

        mtxtAccountdeadline.setText(Accountdeadline);
        mtxtAdvisordeadline.setText(Advisordeadline);

    }

    private void TitleView(){
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(R.layout.actionbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        mTitle =  this.findViewById(R.id.myTitle);
        mTitle.setText(getResources().getString(R.string.Mainkey)+demokey);
        // This screen uses a title size of 20 by default, raised to 22 for English or German.
        mTitle.setTextSize(20);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        if(lan.equals("English") || lan.equals("Deutsch")){
            mTitle.setTextSize(22);
        }

    }
    private void kill_activity(){
        finish();
    }
}

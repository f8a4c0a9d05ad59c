package com.QuavaNo.spcardiac.Common;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.R;

//設定頁的使用者條款與隱私權政策(不需同意按鈕)
public class StSetting_agreement extends BaseActivity {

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
        // Reuses the statement layout in read-only form, so the agree and disagree buttons are
        // hidden.
        setContentView(R.layout.activity_statement);
        setToolBar_back(getString(R.string.user_statement), 1);
        findViewById(R.id.submit).setVisibility(View.GONE);
        findViewById(R.id.unSubmit).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txtAgreement)).setText(getString(R.string.user_agreement));
        ((TextView) findViewById(R.id.txtPrivacy)).setText(getString(R.string.user_privacy));
        ((TextView) findViewById(R.id.txtAgreement_title)).setText(getString(R.string.til_agreement));
        ((TextView) findViewById(R.id.txtPrivacy_title)).setText(getString(R.string.til_privacy));
    }
}

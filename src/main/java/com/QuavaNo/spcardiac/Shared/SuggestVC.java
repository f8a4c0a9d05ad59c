package com.QuavaNo.spcardiac.Shared;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.R;

//顧問建議：醫師評語與建議(BpResult取得後存在Variable)
public class SuggestVC extends BaseActivity {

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
        setContentView(R.layout.activity_suggest_vc);
        setToolBar_back(getLan("pro_sug"), 1);
        ((TextView) findViewById(R.id.txtDocTitle_SuggestVC)).setText(getLan("docCommand_title"));
        ((TextView) findViewById(R.id.txtSuggestTitle_SuggestVC)).setText(getLan("suggest_title"));
        String command = AppController.getInstance().getComVar().getDocCommand();
        ((TextView) findViewById(R.id.txtDoc_SuggestVC)).setText(getDataString(command));
        // Suggestions are numbered from 1 and trimmed, so {" a", "b "} shows "1. a\n2. b". The
        // final trim drops the last newline. A null or empty array shows no_data.
        String[] suggest = AppController.getInstance().getComVar().getSuggest();
        StringBuilder text = new StringBuilder();
        if (suggest != null) {
            for (int i = 0; i < suggest.length; i++) {
                text.append(i + 1).append(". ").append(suggest[i].trim()).append("\n");
            }
        }
        ((TextView) findViewById(R.id.txtSuggest_SuggestVC)).setText(text.length() > 0 ? text.toString().trim() : getLan("no_data"));
    }
}

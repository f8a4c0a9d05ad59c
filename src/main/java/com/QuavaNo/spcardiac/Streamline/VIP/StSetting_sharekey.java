/*
 * Shows the user's main key and share key with localized labels, plus a button that copies the
 * share key to the clipboard.
 */
package com.QuavaNo.spcardiac.Streamline.VIP;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.R;

public class StSetting_sharekey extends BaseActivity {

    //===============UI==========================
    private TextView shareKey;
    private Button copy;

//**************SystemCallBack*****************//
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
        setContentView(R.layout.activity_st_setting_sharekey);
        setToolBar_back(getLan("titleBar_shareKey"),1);
        //***********************************//
        uiSetup();
        // uiSetup must run first because it assigns the copy button that this call wires up.
        uiBtnClick();
    }
    //**********************************//
    //****************設定****************//
    //***********************************//
    public void uiSetup(){
        TextView keyTitle = findViewById(R.id.keyTitle);
        keyTitle.setText(getLan("shareKey_key"));
        TextView tips = findViewById(R.id.tips);
        tips.setText(getLan("shareKey_tip"));
        TextView mainKey = findViewById(R.id.KeyValue);
        // The main key from ComVar is only displayed and is never copied.
        mainKey.setText(AppController.getInstance().getComVar().Get_demokey());
        shareKey = findViewById(R.id.ShareValue);
        copy = findViewById(R.id.btnCopy);
        copy.setText(getLan("shareKey_copy"));
        TextView ShareTitle = findViewById(R.id.ShareTitle);
        ShareTitle.setText(getLan("labFLogin_share"));
        // The share key comes from the shared ComVar, and this view is also the source for the
        // copy button.
        shareKey.setText(AppController.getInstance().getComVar().getShareKey());
    }
    //***********************************//
    //****************Btn_Click****************//
    //***********************************//
    public void uiBtnClick() {
        //==復制按鈕==
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard =
                        (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies whatever text the view currently shows as plain text labelled "text".
                ClipData clip = ClipData.newPlainText("text", shareKey.getText());
                clipboard.setPrimaryClip(clip);
                // The short toast confirms the copy with the localized shareKey_copyOK message.
                Toast.makeText(StSetting_sharekey.this, getLan("shareKey_copyOK"), Toast.LENGTH_SHORT).show();
            }
        });
    }
}

/*
 * Shows the contact page. onCreate sets the toolbar title, fills three title/subtitle pairs from
 * localized text, and makes the image view run initWX() when tapped. Titles come from one
 * comma-separated text entry, while each subtitle has its own key.
 */
package com.QuavaNo.spcardiac.Common;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.R;

public class StSetting_contact_us extends BaseActivity {
    /**
     * Image that triggers initWX() when tapped.
     */
    private ImageView imgWx;
    private String[] txtTitle;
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
        setContentView(R.layout.activity_st_setting_contact_us);

          setToolBar_back(getLan("contact_us"), 1);
        setText();
        imgWx = (ImageView) findViewById(R.id.PageimageView);
        imgWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initWX();
            }
        });

    }

    private void setText(){
        // The localized string must hold at least three comma-separated parts: for "A,B,C" the
        // titles become A, B and C, and with fewer parts the read of index 2 throws.
        txtTitle = getLan("txtTitle_StSetting_contact_us").split(",");
        TextView txtTitle1 = findViewById(R.id.txtTitle1_StSetting_contact_us);
        TextView txtTitle2 = findViewById(R.id.txtTitle2_StSetting_contact_us);
        TextView txtTitle3 = findViewById(R.id.txtTitle3_StSetting_contact_us);
        txtTitle1.setText(txtTitle[0]);
        txtTitle2.setText(txtTitle[1]);
        txtTitle3.setText(txtTitle[2]);

        TextView txtSubtitle1 = findViewById(R.id.txtSubtitle1_StSetting_contact_us);
        TextView txtSubtitle2 = findViewById(R.id.txtSubtitle2_StSetting_contact_us);
        TextView txtSubtitle3 = findViewById(R.id.txtSubtitle3_StSetting_contact_us);
        // Subtitles are looked up one key each rather than split, so a comma inside them stays
        // part of the text.
        txtSubtitle1.setText(getLan("txtSubtitle1_StSetting_contact_us"));
        txtSubtitle2.setText(getLan("txtSubtitle2_StSetting_contact_us"));
        txtSubtitle3.setText(getLan("txtSubtitle3_StSetting_contact_us"));
    }
}

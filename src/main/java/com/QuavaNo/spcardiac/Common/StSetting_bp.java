/*
 * Shows a one-row settings list whose only entry, labelled from the "Unbind" text key, clears the
 * saved BP_Address. Tapping the row opens a two-button confirmation, and only confirming
 * overwrites the parameter with "noData". The toolbar home arrow closes the screen.
 */
package com.QuavaNo.spcardiac.Common;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.R;

public class StSetting_bp extends BaseActivity {

    /**
     * The toolbar back arrow arrives as android.R.id.home; it is consumed here with finish(), and
     * other items go to the base class.
     */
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
        setContentView(R.layout.activity_st_setting_bp);
        setToolBar_back(getLan("BP_setting"),1);
        ListView Setlist = (ListView) findViewById(R.id.StBp_list);

        final ArrayAdapter adapter = new ArrayAdapter(this, R.layout.list_textview);

        adapter.clear();
        adapter.add(getLan("Unbind"));
        Setlist.setAdapter(adapter);

        Setlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent();
                // The adapter id is used as the row index; for an ArrayAdapter it equals the
                // position, so 0 is the single Unbind row.
                int index = (int) arg3;
                if(index == 0){
                    showAlert_2btn(getLan("BP_setting_2"), new alertOkClick() {
                        @Override
                        public void okClick() {
                            // Only the OK button clears the address; passing null as the cancel
                            // handler leaves cancel with no action.
                            setParam("BP_Address","noData");
                        }
                    }, null);
                }
            }
        });

    }
}

/*
 * Lets the user switch between two app layouts, stored as "Gen" or "St" under "selectlayout" in
 * the "Layout" preferences. The list checks the saved layout on open. Tapping a row opens a
 * confirmation dialog. Confirming saves the choice, sets "Sw" to true and restarts at
 * MainActivity. Cancelling moves the check back to the saved row.
 */
package com.QuavaNo.spcardiac.Streamline;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.QuavaNo.spcardiac.MainActivity;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Streamline.IRBuser.SettingIRB;

public class StSetting_layout extends AppCompatActivity {
    private TextView mTitle;
    private ListView Setlist;
    private AlertDialog.Builder dialogBtn;
    private SharedPreferences layoutSw;
    private ArrayAdapter<String> adapter;
    private SharedPreferences settings;
    private String lan;
    private String layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_st_setting_layout);
        this.layoutSw = getSharedPreferences("Layout", MODE_PRIVATE);
        // The value is read once here. Both the initial check and the cancel button rely on it,
        // and it is not refreshed while the screen is open.
        layout = layoutSw.getString("selectlayout","Gen");
        this.settings = getSharedPreferences("Lan", MODE_PRIVATE);
        lan = settings.getString("selectlan", "简中");
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                Intent i = new Intent();
                i.setClass(StSetting_layout.this, SettingIRB.class);
                startActivity(i);
                kill_activity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView(){
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(R.layout.actionbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        mTitle =  this.findViewById(R.id.myTitle);
        mTitle.setText(R.string.layout_settings);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        if(lan.equals("English") || lan.equals("Deutsch")){
            mTitle.setTextSize(22);
        }
        Setlist = findViewById(R.id.Stlayout_list);
        // A single builder is reused, so every call to alert overwrites its title, message and
        // both buttons before creating a new dialog.
        dialogBtn = new AlertDialog.Builder(this); //dialog宣告
        adapter = new ArrayAdapter<>(this, R.layout.list_chktext);
        listinit();
        add_array();
    }

    /**
     * type picks the layout to save: 0 saves "Gen" and any other value saves "St". detail is a
     * string resource appended to the switch_layout message.
     */
    private void alert(final int type, final int detail){
        dialogBtn.setTitle(R.string.layout_settings);
        // The dialog is not cancelable, so it closes only through OK or cancel, and the cancel
        // path always restores the check.
        dialogBtn.setCancelable(false);
        dialogBtn.setMessage(getResources().getString(R.string.switch_layout)+getResources().getString(detail));
        dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {//ok按鈕
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = layoutSw.edit();
                Intent i = new Intent();
                // Both branches differ only in the stored layout name. Each commits before
                // launching, so MainActivity reads the new value.
                if(type ==0){
                    editor.putString("selectlayout","Gen");
                    editor.putBoolean("Sw",true);
                    editor.commit();
                    i.setClass(StSetting_layout.this, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task, and
                    // finishAffinity then closes this activity and the ones below it with the same
                    // affinity.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                    finishAffinity();
                }else{
                    editor.putString("selectlayout","St");
                    editor.putBoolean("Sw",true);
                    editor.commit();
                    i.setClass(StSetting_layout.this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                    finishAffinity();
                }
            }
        });

        dialogBtn.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {//取消按鈕
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tap has already moved the single-choice check to the tapped row, so
                // cancelling puts it back. For example, with "Gen" saved, tapping row 1 and then
                // cancelling re-checks row 0.
                if(layout.equals("Gen")){
                    Setlist.setItemChecked(0, true);
                }else{
                    Setlist.setItemChecked(1, true);
                }
            }
        });
        // 顯示AlertDialog
        AlertDialog dialog = dialogBtn.create();
        // getButton returns null until the dialog is shown, so the font sizes are set only after
        // show().
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(32);// 變更按鈕字體大小
        Button btn2 = (dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
        btn2.setTextSize(32);// 變更按鈕字體大小
        ((TextView)dialog.findViewById(android.R.id.message)).setTextSize(28);// 變更內容字體大小
    }

    private void listinit(){ //listview設定
        Setlist.setAdapter(adapter);
        Setlist.setItemsCanFocus(false);
        Setlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Any saved value other than "Gen" checks the second row.
        if(layout.equals("Gen")){
            Setlist.setItemChecked(0, true);
        }else{
            Setlist.setItemChecked(1, true);
        }

        Setlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected still opens the confirmation dialog.
                switch ((int)id){
                    case 0://general
                        alert((int) id, R.string.general_edition);
                        break;
                    case 1://sp
                        alert((int) id, R.string.special_edition);
                        break;
                }
            }

        });

    }

    /**
     * Row 0 must stay general and row 1 special, matching the ids handled in the click listener.
     */
    private void add_array(){
        adapter.clear();
        adapter.add(getString(R.string.general_edition));//0
        adapter.add(getString(R.string.special_edition));//1
    }
    private void kill_activity(){
        finish();
    }

}

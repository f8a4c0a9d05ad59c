/*
 * Lets the user pick the app language from a four-row single-choice list. The saved choice is kept
 * under "selectlan" in the "Lan" preferences. On create, the saved choice sets the title size and
 * checks the matching row. Tapping a row stores the new choice and applies the matching Locale to
 * the resources. The activity then recreates itself so it reloads in that language.
 */
package com.QuavaNo.spcardiac.Streamline;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Streamline.IRBuser.SettingIRB;

import java.util.Locale;

public class StSetting_lan extends AppCompatActivity {
    private TextView mTitle;
    private ListView Setlist;
    private SharedPreferences settings;
    private ArrayAdapter<String> adapter;
    private String lan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_st_setting_lan);
        this.settings = getSharedPreferences("Lan", MODE_PRIVATE);
        // With nothing saved yet, the default "简中" is used, which checks row 0 and keeps the
        // layout's title size.
        lan = settings.getString("selectlan", "简中");
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The back arrow opens SettingIRB and then finishes this activity, so this screen
                // is not left on the back stack.
                Intent i = new Intent();
                i.setClass(StSetting_lan.this, SettingIRB.class);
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
        mTitle.setText(R.string.Languages);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        // Only the English and German choices enlarge the title to 22; the Chinese choices keep
        // the size from the layout.
        if(lan.equals("English") || lan.equals("Deutsch")){
            mTitle.setTextSize(22);
        }
        Setlist = findViewById(R.id.StLan_list);
        adapter = new ArrayAdapter<>(this, R.layout.list_chktext);
        // The adapter is attached before add_array fills it. The row order in add_array must match
        // the indexes used in listinit and the click handler.
        listinit();
        add_array();
    }

    private void listinit(){ //listview設定
        Setlist.setAdapter(adapter);
        Setlist.setItemsCanFocus(false);
        Setlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // A saved value outside the four cases leaves no row checked.
        switch (lan){
            case "简中":
                Setlist.setItemChecked(0, true);
                break;
            case "繁中":
                Setlist.setItemChecked(1, true);
                break;
            case "English":
                Setlist.setItemChecked(2, true);
                break;
            case "Deutsch":
                Setlist.setItemChecked(3, true);
                break;
        }
        Setlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = settings.edit();
                // The current configuration is copied so that only the locale is changed when it
                // is applied below.
                Configuration conifg = new Configuration(getResources().getConfiguration()); //語言設定
                // For an ArrayAdapter the item id equals the position. For example, tapping
                // "English" gives id 2, which selects Locale.ENGLISH and stores "English".
                switch ((int)id){
                    case 0://簡中
                        conifg.locale = Locale.SIMPLIFIED_CHINESE; //語言 region
                        editor.putString("selectlan","简中");
                        break;
                    case 1://繁中
                        conifg.locale = Locale.TRADITIONAL_CHINESE; //語言 region
                        editor.putString("selectlan","繁中");
                        break;
                    case 2://English
                        conifg.locale = Locale.ENGLISH;//語言 region
                        editor.putString("selectlan","English");
                        break;
                    case 3://Deutsch
                        conifg.locale = new Locale("de");//語言 region
                        editor.putString("selectlan","Deutsch");
                        break;
                }
                // commit writes synchronously, so the saved value is stored before recreate runs
                // onCreate again.
                editor.commit();//儲存選項
                getResources().updateConfiguration(conifg,getResources().getDisplayMetrics());
                // Recreating reloads the layout and strings under the new locale and re-reads
                // "selectlan" to check the new row.
                recreate();
            }

        });

    }

    private void add_array(){
        adapter.clear();
        adapter.add("简体中文");//0
        adapter.add("繁體中文");//1
        adapter.add("English");//2
        adapter.add("Deutsch");//3
    }
    private void kill_activity(){
        finish();
    }

}

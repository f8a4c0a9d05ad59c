/*
 * Shows the settings menu as a list whose titles come from one comma-separated language string.
 * Row 4 is extended with the demo key and row 5 is replaced by the current push status. add_array
 * rebuilds the rows from these fields, and changeStatus flips the stored push flag and then calls
 * add_array again. A click dispatches on the row: rows 0 to 3 open other screens, 4 shows the
 * deadlines, 5 toggles push after a confirm, 6 switches language and recreates, and 7 calls
 * finishAffinity after a confirm. Back, from either the toolbar or the home item, goes to
 * MemberHomePage_v2.
 */
package com.QuavaNo.spcardiac.Streamline.IRBuser;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.Common.StSetting_agreement;
import com.QuavaNo.spcardiac.Common.StSetting_bp;
import com.QuavaNo.spcardiac.Common.StSetting_contact_us;
import com.QuavaNo.spcardiac.Common.StSetting_personal;
import com.QuavaNo.spcardiac.R;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingIRB extends BaseActivity{
    private ListView Setlist;
    private ArrayAdapter adapter;
    /**
     * add_array writes the push text into entry 5 of this array, so after the first call that slot
     * no longer holds its language title.
     */
    String[] txtTitle_Setting_temp;

    private boolean pushCheck = true;   //push狀態預設開啟
    private String pushStatus = "",selectLanCode;
    private String keyInfo = "";
    private String demokey; //金鑰KEY

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item takes the same path as returnClick, so both back actions open
            // MemberHomePage_v2.
            case android.R.id.home:
                toBack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_temp);
        setToolBar_back(getLan("Setting"),1);

        // Starts as the inherited UserLan and changes only when a language is picked in row 6.
        selectLanCode=UserLan;

        Setlist = (ListView) findViewById(R.id.Stsetlist_v2);
        txtTitle_Setting_temp = getLan("txtTitle_Setting_temp_v2").split(",");
        // The stored flag sets both the starting text of row 5 and the confirm message that row 5
        // shows.
        pushCheck = (Boolean) getParam("PushStatus");     //call現在push狀態

        if (pushCheck) {
            pushStatus = getLan("push_on");
        } else {
            pushStatus = getLan("push_off");
        }

        demokey = AppController.getInstance().getComVar().Get_demokey();

        // The adapter starts empty and add_array fills it before it is attached to the list.
        adapter = new ArrayAdapter<String>(this, R.layout.list_textview);
        add_array();
        Setlist.setAdapter(adapter);
        Setlist.setOnItemClickListener(new ListView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id){
                Intent i=new Intent();
                // ArrayAdapter reports each row's position as its id, so the cases match indexes
                // in txtTitle_Setting_temp.
                switch((int) id){
                    case 0:i.setClass(SettingIRB.this, StSetting_personal.class);
                        startActivity(i); break;

                    case 1:i.setClass(SettingIRB.this, StSetting_bp.class);
                        startActivity(i); break;

                    case 2:i.setClass(SettingIRB.this, StSetting_contact_us.class);
                        startActivity(i); break;

                    case 3:i.setClass(SettingIRB.this, StSetting_agreement.class);
                        startActivity(i); break;

                    case 4:
                        String accDeadlineLabel = getLan("msg_accDeadline");
                        String docDeadlineLabel = getLan("msg_docDeadline");
                        String daysLabel = getLan("days");
                        int[] deadline = AppController.getInstance().getComVar().Get_deadline();
                        // deadline[1] is shown as the account deadline and deadline[0] as the
                        // document deadline; with {30, 7} and days label d, the text is
                        // accLabel:7d, then docLabel:30d on the next line.
                        String msg = accDeadlineLabel + ":" + deadline[1] + daysLabel + "\n" + docDeadlineLabel + ":" + deadline[0] + daysLabel;
                        showAlert_1btn(msg ,null);break;

                    case 5:
                        // The two branches differ only in their message: both OK actions call
                        // changeStatus, and cancel gets null.
                        if (pushCheck) {
                            showAlert_2btn(getLan("alert_msg_pushOFF"), new alertOkClick() {
                                @Override
                                public void okClick() {
                                    changeStatus();
                                }
                            }, null);
                        } else {
                            showAlert_2btn(getLan("alert_msg_pushON"),new alertOkClick() {
                                @Override
                                public void okClick() {
                                    changeStatus();
                                }
                            }, null);
                        }
                        break;

                    case 6:
                        final String[] lanArray=getLan("languageAdapter").split(",");
                        showAlert_sheet(getLan("alert_title03"), "",  Arrays.asList(lanArray) , new itemSelectClick() {
                            @Override
                            public void onItemSelect(int id) {
                                String lanStr=(String)getParam("LanguageAllPack");            //抓取存放語系包
                                // Sheet positions 0 to 3 map to cn, tw, eng and de, and any other
                                // position falls back to tw.
                                if(id==0){
                                    selectLanCode="cn";
                                }else if(id==1){
                                    selectLanCode="tw";
                                }else if(id==2){
                                    selectLanCode="eng";
                                }else if(id==3){                     //新增語系
                                    selectLanCode="de";
                                }else{                               //其他全部給中文
                                    selectLanCode="tw";
                                }
                                // The value noData means no language packs are stored, and in that
                                // case only the locale and the saved choice change.
                                if (lanStr.equals("noData")){                //無存放語系包
                                    System.out.println("111");
                                }else{                                       //有存放語系包
                                    System.out.println("222");
                                    try {
                                        // The stored value is a JSON object keyed by language code
                                        // whose entries are themselves JSON text, so it is parsed
                                        // twice. A JSONException is only printed, and the locale
                                        // is still switched below.
                                        JSONObject jobj = new JSONObject(lanStr);
                                        String str1 = jobj.getString(selectLanCode);
                                        JSONObject jobj1 = new JSONObject(str1);
                                        AppController.getInstance().setLanPack(jobj1);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                setLocalLan(selectLanCode);                  //設定語系
                                setParam("UserLan",selectLanCode);           //紀錄目前選的語系
                                // recreate rebuilds the screen, so the rows and the toolbar are
                                // read again in the new language.
                                recreate();
                            }
                        });
                        break;

                    case 7:
                        showAlert_2btn(getLan("sign_outMsg"),new alertOkClick() {
                            @Override
                            public void okClick() {
                                finishAffinity();                       //全部退出
                            }
                        },null);
                        break;

                    default:break;
                }
            }
        });



    }


    private void changeStatus(){
        // This branch reads the old flag, so it has to run before the flip below; turning push off
        // sets push_off and calls setBaiDuNotify(false).
        if(pushCheck){
            pushStatus = getLan("push_off");
            setBaiDuNotify(false);          //離線push
        }else{
            pushStatus = getLan("push_on");
            setBaiDuNotify(true);           //上線push
        }
        pushCheck=!pushCheck;
        // The new value is saved before add_array redraws row 5 with the updated text.
        setParam("PushStatus", pushCheck);    //紀錄push狀態
        add_array();
    }

    private void add_array(){
        // Clearing first keeps repeated calls from adding the rows a second time.
        adapter.clear();
        for(int i=0; i<txtTitle_Setting_temp.length; i++)
        {
            if(i==4) {
                // With title Key and key abc, row 4 reads Key : abc.
                keyInfo =  txtTitle_Setting_temp[i] + " : " + demokey;
                adapter.add(keyInfo);
            }
            else  if(i==5) {
                txtTitle_Setting_temp[i] = pushStatus;
                adapter.add(txtTitle_Setting_temp[i]);
            }
            else {
                adapter.add(txtTitle_Setting_temp[i]);
            }

        }
    }

    @Override
    protected void returnClick() {
        toBack();
    }

    private void toBack(){
        Intent intent = new Intent(this, MemberHomePage_v2.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MemberHomePage_v2 in
        // the task, this one included; if there is none, a new home page starts on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

}

/*
 * Presents a settings screen as a two-column grid of nine icon tiles. Each drawable in image is
 * paired by index with a label from the comma-separated localized string VIPsetting_v2, and the
 * tapped position picks the action. The label of tile 5 is replaced with push-on or push-off text
 * from the stored PushStatus. onCreate, the click handler and changeStatus share pushCheck and
 * items, so the tile title, the notification setting and the stored value stay in step. Choosing a
 * language loads that language's pack, stores the code and recreates the screen.
 */
package com.QuavaNo.spcardiac.Streamline.VIP;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.Common.StSetting_agreement;
import com.QuavaNo.spcardiac.Common.StSetting_bp;
import com.QuavaNo.spcardiac.Common.StSetting_contact_us;
import com.QuavaNo.spcardiac.Common.StSetting_personal;
import com.QuavaNo.spcardiac.InitActivity;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Streamline.ButtonItem;
import com.QuavaNo.spcardiac.Streamline.IconItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingVIP extends BaseActivity implements IconItemAdapter.OnIconItemListener{
    //----------   Val  ----------------//
    private String[] imgText;
    /**
     * Owned by this activity and handed to the adapter. changeStatus edits the entry at index 5 in
     * place and then asks the adapter to redraw.
     */
    private final ArrayList<ButtonItem> items = new ArrayList<>();
    /**
     * The order of these drawables fixes the positions that onIconItemClick switches on. imgText
     * must have at least this many entries, or uiGridViewSetUp throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] image = {R.drawable.vip_personal, R.drawable.vip_bp, R.drawable.vip_contact_us,
            R.drawable.vip_agreement, R.drawable.vip_key,
            R.drawable.vip_bell,R.drawable.icon_star1,R.drawable.vip_language, R.drawable.vip_out};
    //----------   UI   -----------//
    private IconItemAdapter adapter;
    private RecyclerView recyView;
    /**
     * Mirrors the stored PushStatus. It is read by click case 5 and flipped by changeStatus.
     */
    private Boolean pushCheck;
    /**
     * Starts as the current user language and is overwritten when a language is picked from the
     * sheet.
     */
    private String selectLanCode;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //**************SystemCallBack*****************//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_vip2);
        //***********************************//
        selectLanCode = UserLan;
        // The label order in this string must match the drawable order in image.
        imgText =  getLan("VIPsetting_v2").split(",");
        // getParam must yield a Boolean here. The assignment stores it in pushCheck, and the if
        // branches on that same value.
        if(pushCheck = (Boolean) getParam("PushStatus")){
            // Slot 5 is the push tile, so its label shows the current state rather than the fixed
            // text.
            imgText[5] = getLan("push_on");
        }else {
            imgText[5] = getLan("push_off");
        }
        setToolBar_back(getLan("Setting"),1);
        recyView = findViewById(R.id.recyView_SettingVIP);
        //***********************************//
        uiGridViewSetUp();
    }

    private void uiGridViewSetUp(){
        //*****************  Data Set  ********************//
        for(int i=0; i < image.length; i++){
            // Each tile joins the drawable and the label that share index i.
            ButtonItem item = new ButtonItem(image[i], imgText[i],"0");
            items.add(item);
        }
        // Passing this as the listener routes every tile tap back to onIconItemClick with the
        // tile's position.
        adapter = new IconItemAdapter(items,5,this);
        //*****************  UI Set  ********************//
        recyView.setLayoutManager(new GridLayoutManager(this,2));
        recyView.setItemAnimator(new DefaultItemAnimator());
        recyView.setAdapter(adapter);
    }
    //--------------
    //  Ui_Button
    //--------------
    @Override
    public void onIconItemClick(int position) {
        // One Intent is reused by the navigation cases. Cases 5, 7 and 8 do not use it.
        Intent i = new Intent();
        switch (position) {
            case 0://個人資料
                i.setClass(SettingVIP.this,StSetting_personal.class);
                startActivity(i);
                break;
            case 1://血壓設定
                i.setClass(SettingVIP.this,StSetting_bp.class);
                startActivity(i);
                break;
            case 2://聯絡我們
                i.setClass(SettingVIP.this,StSetting_contact_us.class);
                startActivity(i);
                break;
            case 3://會員條款
                i.setClass(SettingVIP.this,StSetting_agreement.class);
                startActivity(i);
                break;
            case 4://分享使用金鑰
                i.setClass(SettingVIP.this,StSetting_sharekey.class);
                startActivity(i);
                break;
            case 5://推播狀態
                String strMsg;
                // The prompt asks to confirm the opposite of the current state: when pushCheck is
                // true, the push-off message is shown.
                if(pushCheck){
                    strMsg = getLan("alert_msg_pushOFF");
                }else{
                    strMsg = getLan("alert_msg_pushON");
                }
                // changeStatus runs only on OK. Cancel has no handler, so nothing changes.
                showAlert_2btn(strMsg, new alertOkClick() {
                    @Override
                    public void okClick() {
                        changeStatus();
                    }
                },null);
                break;
            case 6://產品服務
                i.setClass(SettingVIP.this,StSetting_product.class);
                startActivity(i);
                break;
            case 7://语言选择
                // The order of the names in the sheet must match the index mapping below.
                String[] lanArray = getLan("languageAdapter").split(",");
                List<String> strList = Arrays.asList(lanArray);
                showAlert_sheet(getLan("alert_title03"), "", strList, new itemSelectClick() {
                    @Override
                    public void onItemSelect(int index) {
                        //找尋語言包
                        String lanStr = (String) getParam("LanguageAllPack");
                        // Index 0 maps to cn, 1 to tw, 2 to eng and 3 to de. Any other index falls
                        // back to tw.
                        if(index == 0){
                            selectLanCode = "cn";
                        }else if(index == 1){
                            selectLanCode = "tw";
                        }else if(index == 2){
                            selectLanCode = "eng";
                        }else if(index == 3) {
                            selectLanCode = "de";
                        }else{
                            selectLanCode = "tw";
                        }
                        //====抓語言包=====
                        if (lanStr.equals("noData")){
                            System.out.println("111");
                        }else {
                            System.out.println("222");
                            try {
                                // The outer object is keyed by language code, and its value is
                                // itself a JSON string that is parsed again. For example, picking
                                // index 2 reads key eng and installs the inner object as the app's
                                // language pack. If parsing fails, the stack trace is printed and
                                // the old pack stays, but the locale and the stored code below
                                // still change.
                                JSONObject jobj = new JSONObject(lanStr);
                                String str1 = jobj.getString(selectLanCode);
                                JSONObject jobj1 = new JSONObject(str1);
                                AppController.getInstance().setLanPack(jobj1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        setLocalLan(selectLanCode);
                        setParam("UserLan",selectLanCode);
                        // Recreating reruns onCreate, so every label is read again in the new
                        // language.
                        recreate();
                    }
                });
                break;
            // Placing default before case 8 does not affect matching, so position 8 still reaches
            // case 8.
            default:
                break;

            case 8://登入畫面
                    showAlert_2btn(getLan("sign_outMsg"), new alertOkClick() {
                        @Override
                        public void okClick() {
                            Intent intent = new Intent();
                            intent.setClass(SettingVIP.this, InitActivity.class);
                            // Clearing the task removes this screen from the back stack, so Back
                            // cannot return to it after signing out.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            SettingVIP.this.startActivity(intent);
                        }
                    }, null);
                break;
        }
    }

    //當点选推播功能
    private void changeStatus(){
        // The branch tests the old value, so the tile title and notification setting change before
        // the flag is flipped and persisted. Flipping first would invert both.
        if(pushCheck){
            items.get(5).setTitle(getLan("push_off"));
            setBaiDuNotify(false);
        }else{
            items.get(5).setTitle(getLan("push_on"));
            setBaiDuNotify(true);
        }
        pushCheck = !pushCheck;
        setParam("PushStatus", pushCheck);
        // Redraws the grid so the changed title of tile 5 appears.
        adapter.notifyDataSetChanged();
    }
}

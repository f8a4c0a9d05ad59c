/*
 * Runs a member home screen: it shows the member's name, level, photo, two percentage readings and
 * product prices, then refreshes them from the server whenever the screen starts. onStart posts
 * command 0x0035, and httpStatusSuccess branches on the reply's Status. The 0xFF60 branch stores
 * the new values in the shared AppController variables, redraws through uiSetData and then posts
 * command 0x0017, whose 0xFF58 reply builds the history list. Buttons open settings, a measuring
 * or device scan screen, upgrade or report purchase screens, and a camera or gallery picker whose
 * image is uploaded with command 0x0038. The takePhoto flag blocks the start-up refresh while that
 * picker is open.
 */
package com.QuavaNo.spcardiac.Streamline.IRBuser;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.Common.HistoryItem;
import com.QuavaNo.spcardiac.Common.Measur;
import com.QuavaNo.spcardiac.Common.Scan_v2;
import com.QuavaNo.spcardiac.Common.SelectMonthV4;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Tools.CommonDialog;
import com.QuavaNo.spcardiac.Tools.CoreraySharedPreference;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberHomePage_v2 extends BaseActivity{
    private Context mContext = this;

    private TextView membershipLevel,memberName,reportTXT,reportTXT2;
    private TextView vipTitle,genTitle,reportTitle,vipTxt1,genTxt1,reportContext,vipTxt2,genTxt2,getReportTxt;
    private ImageView photoImg;
    private ImageButton settingBtn, cameraBtn;
    private Button btnMea;
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares against them to
     * tell a camera result from a gallery result.
     */
    public static final int TAKE_PHOTO_CAMERA_CODE = 1234 ;
    public static final int TAKE_PHOTO_GALLERY_CODE = 4321 ;
    private LinearLayout vipView,genView,reportView;
    /**
     * takePhoto is true from the moment the camera or gallery is launched until the upload reply
     * or a cancelled pick clears it, and onStart skips the server refresh while it is set.
     */
    private Boolean takePhoto, hisRecode;
    private String photoUrl,IRB;
    /**
     * Unread-command count copied once in onCreate from the shared variables; onStart uses it to
     * show or hide the txtCommandCount badge.
     */
    private int commandCount = 0;
    private TextView txtCommandCount;

    /**
     * Promotion link from the 0xFF60 reply; it stays null until that reply has arrived, and it is
     * then passed to the upgrade screen by both purchase buttons.
     */
    private String wxUrl;
    private int vipPrice, genPrice, reportPrice;
    private String vipInfo, genInfo,vipInfoAll, genInfoAll,vipTitleTxt, genTitleTxt ; //購買方案
    private String vipOrderId,generalOrderId, reportOrderId;//商品訂單
    private String currency,symbol;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("測試savedInstanceState:"+savedInstanceState);
        if(savedInstanceState !=null){
            System.out.println("測試a");
        }
        setContentView(R.layout.activity_member_home_page_v2);
        // Reset before the first onStart so that the initial refresh in getIrbData does run.
        takePhoto = false;
        hisRecode = false;
        photoUrl = "";
        commandCount = AppController.getInstance().getComVar().get_docCommandNotWatchCount();
        photoUrl = AppController.getInstance().getComVar().getUrl();
        // Order matters: views must be bound in uiSetup before uiSetData fills them and before
        // uiBtnClick attaches listeners to them.
        uiSetup();
        uiSetData();
        uiBtnClick();

    }

    private void uiSetup(){
        membershipLevel = (TextView) findViewById(R.id.memberLevel); //會員等級
        memberName = (TextView) findViewById(R.id.memberName);
        reportTXT = (TextView) findViewById(R.id.reportTXT);
        reportTXT2 = (TextView) findViewById(R.id.reportTXT2);
        photoImg = (ImageView)findViewById(R.id.photoImg);
        settingBtn = (ImageButton) findViewById(R.id.settingBtn);
        cameraBtn = (ImageButton)findViewById(R.id.cameraBtn);
        vipView = (LinearLayout)findViewById(R.id.vipView);
        genView = (LinearLayout)findViewById(R.id.genView);
        reportView = (LinearLayout)findViewById(R.id.reportView);
        vipTitle = (TextView)findViewById(R.id.vipTitle);
        genTitle = (TextView)findViewById(R.id.genTitle);
        reportTitle = (TextView)findViewById(R.id.reportTitle);
        vipTxt1 = (TextView)findViewById(R.id.vipTxt1);
        genTxt1 = (TextView)findViewById(R.id.genTxt1);
        reportContext = (TextView)findViewById(R.id.reportContext);
        vipTxt2 = (TextView)findViewById(R.id.vipTxt2);
        genTxt2 = (TextView)findViewById(R.id.genTxt2);
        // btnMea
        btnMea = (Button) findViewById(R.id.btnMea);
        // Button and title texts come from getLan lookups by key, so they follow the user's
        // language rather than fixed layout strings.
        btnMea.setText(getLan("measur_irb"));
        txtCommandCount = (TextView)findViewById(R.id.txtCommandCount);
        TextView upgradeTitle = (TextView)findViewById(R.id.upgradeTitle);
        upgradeTitle.setText(getLan("upgradeTitle"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skipped while a photo is being taken or picked, so coming back from the camera or
        // gallery does not reload the whole page before the upload finishes.
        if(!takePhoto){
            getIrbData();
        }
        System.out.println("一般首頁_onStart()");
        // Shows the badge only for a positive count; zero or a negative value hides it and frees
        // its space with GONE.
        if(commandCount>0){
            txtCommandCount.setVisibility(View.VISIBLE);
            txtCommandCount.setText(String.valueOf(commandCount));
        }else{
            txtCommandCount.setVisibility(View.GONE);
        }
    }

    /**
     * Fills every view from the values cached in AppController, so it is called once from onCreate
     * with the last known data and again after each 0xFF60 reply with fresh data.
     */
    public void uiSetData() {

        membershipLevel.setText(getLevelName(AppController.getInstance().getComVar().getMembershipLevel()));
        memberName.setText(AppController.getInstance().getComVar().getUserName());
        String url = AppController.getInstance().getComVar().getUrl();
        // A null URL draws the default round image; any non-null value, even an empty one, is
        // loaded from the network.
        if (url != null) {
            SysPrint("圖片網址" + url);
            getNetWorkImage(this, url, photoImg);
        } else {
            circleImage(this, photoImg);
        }

        // An empty stData2 means there is no reading to show: a single title is displayed and the
        // second line is hidden. Otherwise both values are shown as percentages.
        if(AppController.getInstance().getComVar().getStData2().equals("")){
            reportTXT.setText(getLan("labRRVTitle_1"));
            reportTXT2.setVisibility(View.GONE);
        }else{
            reportTXT2.setVisibility(View.VISIBLE);
            String lab1 = getLan("labRRVTitle_2");
            String lab2 = getLan("labRRVTitle_3");
            String str1,str2;


            // Values of 50 or more are drawn in #f77877, lower ones in #666666. For example, a
            // stored "62" becomes the labRRVTitle_2 text followed by a coloured 62 and a percent
            // sign. Both values must parse as floats.
            if(Float.valueOf(AppController.getInstance().getComVar().getStData2())>=50)
                str2 = lab1 +"<font color=\"#f77877\">"+AppController.getInstance().getComVar().getStData2()+"</font>%";
            else
                str2 = lab1 +"<font color=\"#666666\">"+AppController.getInstance().getComVar().getStData2()+"</font>%";

            if(Float.valueOf(AppController.getInstance().getComVar().getStData1())>=50)
                str1 = lab2 +"<font color=\"#f77877\">"+AppController.getInstance().getComVar().getStData1()+"</font>%";
            else
                str1 = lab2 +"<font color=\"#666666\">"+AppController.getInstance().getComVar().getStData1()+"</font>%";

            // stData2 goes into the first line and stData1 into the second, with labels
            // labRRVTitle_2 and labRRVTitle_3 respectively.
            reportTXT.setText(Html.fromHtml(str2));
            reportTXT2.setText(Html.fromHtml(str1));

        }
        //購買資訊
        String[] proProduct = AppController.getInstance().getComVar().getProductInfo();
        // The product array is read by position: 0–2 VIP price and texts, 3–5 general price and
        // texts, 6 report price, 7 currency, 8 symbol, 9–11 report, VIP and general order ids.
        // This order must match the array written in the 0xFF60 branch. Entries 0, 3 and 6 must be
        // integer strings.
        vipPrice = Integer.parseInt(proProduct[0]);
        vipInfo = proProduct[1];
        vipInfoAll = proProduct[2];
        genPrice = Integer.parseInt(proProduct[3]);
        genInfo = proProduct[4];
        genInfoAll = proProduct[5];
        //report
        reportPrice= Integer.parseInt(proProduct[6]);
        Float repPrice = new Float(reportPrice);
        // The report price is stored in hundredths. For example, 1990 becomes 19.9 and 2000
        // becomes 20.0, because a float is printed with at least one decimal place.
        float data1 = repPrice/100;
        currency= proProduct[7];
        symbol= proProduct[8];
        reportOrderId= proProduct[9];
        vipOrderId= proProduct[10];
        generalOrderId= proProduct[11];


        vipTitle.setText(getLan("vipName"));
        genTitle.setText(getLan("generalName"));

        vipTxt2.setText(getLan("vipTxt2"));
        genTxt2.setText(getLan("vipTxt2"));
        //report
        reportTitle.setText(getLan("reportTitle"));
        String str1 =getLan("reportContext");
        // The label, the currency symbol, the divided price and the 元 suffix are joined directly,
        // giving text like "<label>¥19.9元" when the symbol is ¥.
        String context = str1 +symbol+data1+"元";
        reportContext.setText(context);
    }

    public void uiBtnClick() {
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(MemberHomePage_v2.this, SettingIRB.class);
                startActivity(i);

            }
        });

        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only after the permission check succeeds, through the
                // permissionsResult callbacks.
                getPermissions();
            }
        });

        btnMea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The address saved from an earlier pairing; an empty string or "noData" means no
                // device has been paired yet.
                String str1 = (String)getParam("BP_Address");
                // The Get_deadlineBTuse flag is checked first: when it is false, only an alert is
                // shown and neither the scan screen nor the measuring screen opens.
                if(!AppController.getInstance().getComVar().Get_deadlineBTuse()){

                        showAlert_1btn(getLan("msg_accBonus"),null);

                }else if(str1.equals("")||str1.equals("noData")){ //沒有配對過，先配對，之後可以抓出上次透過配對的生理計地址，直接做連線，省下配對動作
                    Intent i = new Intent();
                    i.setClass(MemberHomePage_v2.this, Scan_v2.class);
                    startActivity(i);
                }else{
                    Intent i = new Intent();
                    i.setClass(MemberHomePage_v2.this, Measur.class);
                    startActivity(i);
                }

            }
        });



        vipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The order id and buy type are written to the shared variables as well as to the
                // extras, so both carry the chosen plan. The type extra is 3 for VIP and 2 for
                // general.
                AppController.getInstance().getComVar().setOrderId(vipOrderId);
                AppController.getInstance().getComVar().setBuyType("vip");
                Intent i = new Intent();
                i.setClass(MemberHomePage_v2.this, Membership_upgrade.class);
                i.putExtra("price",vipPrice);
                i.putExtra("orderId", vipOrderId);
                i.putExtra("type",3);
                i.putExtra("wxUrl", wxUrl);
                startActivity(i);

            }
        });

        genView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppController.getInstance().getComVar().setOrderId(generalOrderId);
                AppController.getInstance().getComVar().setBuyType("gen");
                Intent i = new Intent();
                i.setClass(MemberHomePage_v2.this, Membership_upgrade.class);
                i.putExtra("price",genPrice);
                i.putExtra("orderId", generalOrderId);
                i.putExtra("type",2);
                i.putExtra("wxUrl", wxUrl);
                startActivity(i);
            }
        });

        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Buying a report is refused with an alert while stData2 is empty, the same
                // condition under which uiSetData shows no readings.
                if(AppController.getInstance().getComVar().getStData2().equals("")){
                    showAlert_1btn(getLan("#0009"),null);
                }else{
                    AppController.getInstance().getComVar().setBuyType("report");
                    AppController.getInstance().getComVar().setOrderId(reportOrderId);
                    // The price is stored as a string in hundredths, as received, not as the
                    // divided value shown on screen.
                    AppController.getInstance().getComVar().setPrice(Integer.toString(reportPrice));

                    Intent i = new Intent();
                    // Only the first element of the current-date array is passed on, as the "year"
                    // extra for the month picker.
                    String[] YYMM = AppController.getInstance().getComVar().getCurrentYMD();
                    i.setClass(MemberHomePage_v2.this, SelectMonthV4.class);

                    i.putExtra("year", YYMM[0]);
                    startActivity(i);
                }

            }
        });
    }

    private void getPermissions(){
        // Camera access plus external storage read and write are requested together; the dialog
        // opens only if the check reports that they were granted.
        String[] permissions = {Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        hasPermissions(this, permissions, permissionsResult);
    }


    /**
     * Callback for hasPermissions: a grant opens the camera or gallery dialog, and a refusal shows
     * the alert_msg38 message instead.
     */
    BaseActivity.IPermissionsResult permissionsResult = new BaseActivity.IPermissionsResult(){
        @Override
        public void passPermissons() {
            cameraBtnAlert();
        }
        @Override
        public void forbitPermissons() {
            showAlert_1btn(getLan("alert_msg38"), null);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system's permission reply to BaseActivity's onMyPermissionsResult, which is
        // expected to call back through permissionsResult.
        onMyPermissionsResult(this, requestCode, permissions, grantResults);
    }


    /**
     * Posts command 0x0035 with the member level, language and account. The reply comes back
     * through httpStatusSuccess, normally with Status 0xFF60.
     */
    private void getIrbData(){
        JSONObject CommandObj = new JSONObject();
        try {
            System.out.println("===========getMembershipLevel===========");
            System.out.println(AppController.getInstance().getComVar().getMembershipLevel());
            CommandObj.put("Command", "0x0035");
            CommandObj.put("level", AppController.getInstance().getComVar().getMembershipLevel());
            CommandObj.put("lan",UserLan);
            CommandObj.put("account",AppController.getInstance().getComVar().Get_Account());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        volleyPost_v2("control.php", CommandObj, true);
    }

    /**
     * Sends the image as base64 text with its format label under command 0x0038; the reply is
     * handled in the 0xFF65 and 0xFF66 branches.
     */
    private void uploadPhoto(String base, String type){
        JSONObject CommandObj = new JSONObject();
        try {
            CommandObj.put("Command", "0x0038");
            CommandObj.put("account", AppController.getInstance().getComVar().Get_Account());
            CommandObj.put("base64", base);
            CommandObj.put("dataType", type);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        volleyPost_v2("control.php", CommandObj, false);

    }

    //取得會員所有報告
    private void getReportJson() {
        JSONObject CommandObj = new JSONObject();
        JSONArray WhereArray = new JSONArray();
        WhereArray.put(AppController.getInstance().getComVar().Get_Account());
        try {
            CommandObj.put("Command", "0x0017");
            CommandObj.put("account", AppController.getInstance().getComVar().Get_Account());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        volleyPost_v2("android_list.php", CommandObj,null);
    }

    private void cameraBtnAlert() {
        final CommonDialog dialog = new CommonDialog(this);
        // Positive opens the camera, neutral opens the gallery, and negative only closes the
        // dialog.
        dialog.setImageResId(R.drawable.icon_camera)
                .setPositive(getLan("alert_title05"))
                .setNeutral(getLan("alert_title06"))
                .setNegtive(getLan("alert_cancel"))
                .setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                // Set before launching, so the onStart that runs on return does not trigger a
                // refresh.
                takePhoto = true;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent , TAKE_PHOTO_CAMERA_CODE);
            }

            @Override
            public void onNeutralClick() {
                dialog.dismiss();
                takePhoto = true;
                Intent galleryIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, TAKE_PHOTO_GALLERY_CODE);

            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful pick keeps takePhoto set until the upload reply clears it; a cancelled pick
        // clears it here, so the next onStart refreshes again.
        takePhoto = resultCode == RESULT_OK;//取消拍照或選圖時恢復刷新
        if (requestCode == TAKE_PHOTO_CAMERA_CODE){
            if(data != null ){
                // Without an output URI, the camera returns a small bitmap in the "data" extra; it
                // is shown at once and uploaded as base64.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                photoImg.setImageBitmap(bitmap);
                String base = encodeImage(bitmap);
                uploadPhoto(base, "JPEG");
            }
        }
        else if (requestCode == TAKE_PHOTO_GALLERY_CODE ){
            if(data != null ){
                try {
                    final Uri imageUri = data.getData();
                    // The chosen image is read through the content resolver and decoded, and the
                    // stream is closed before upload. A failed open or read skips the upload and
                    // clears takePhoto so refreshing resumes.
                    final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                    final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    photoImg.setImageBitmap(selectedImage);
                    String base = encodeImage(selectedImage);
                    uploadPhoto(base,"JPEG");
                } catch (IOException e) {
                    e.printStackTrace();
                    takePhoto = false;
                }
            }
        }
    }

    //https連線成功
    @Override
    protected void httpStatusSuccess(JSONObject jsonParser) {

        try{

            // Each branch matches one Status value. An unknown value shows the #0009 alert, 0xFF61
            // does nothing, and a JSON parse failure in any branch stops handling without any
            // message.
            if(jsonParser.getString("Status").equals("0xFF58")){
                List<HistoryItem> historyItem = new ArrayList<HistoryItem>();
                String data = jsonParser.getString("data").toString();
                JSONArray dataArray = new JSONArray(data);
                // The year title is the part of the first entry's yearMonth before the first
                // hyphen. Each entry becomes a HistoryItem with its yearMonth and two counts.
                if (dataArray.length() > 0) {
                    hisRecode = true;
                    AppController.getInstance().getComVar().Set_yearTitle(dataArray.getJSONObject(0).getString("yearMonth").split("\\-")[0]);
                    for (int i = 0; i < dataArray.length(); i++) {
                        HistoryItem item = new HistoryItem();

                        item.setYearMonth(dataArray.getJSONObject(i).getString("yearMonth"));
                        item.setClientNotWatchCount(dataArray.getJSONObject(i).getString("clientNotWatchCount"));
                        item.setDocCommandCount(dataArray.getJSONObject(i).getString("docCommandCount"));
                        historyItem.add(item);

                    }
                } else {
                    // An empty list is stored as a single placeholder whose yearMonth is "NODATA"
                    // and whose counts are empty, so the history list always has at least one
                    // item.
                    HistoryItem item = new HistoryItem();
                    item.setYearMonth("NODATA");
                    item.setClientNotWatchCount("");
                    item.setDocCommandCount("");
                    historyItem.add(item);
                    hisRecode = false;
                }
                AppController.getInstance().getComVar().setHistoryData(historyItem);
                showLoading_time(false);
                // The same Get_deadlineBTuse alert shown by the measure button is repeated here
                // after the history has loaded.
                if(!AppController.getInstance().getComVar().Get_deadlineBTuse())
                    showAlert_1btn(getLan("msg_accBonus"),null);
            }else if(jsonParser.getString("Status").equals("0xFF60")){
                //會員首頁資訊
                //設功能推廣連結
                wxUrl = jsonParser.getString("wechatUrl");
                AppController.getInstance().getComVar().setWxUrl(wxUrl);
                //設報告
                String stResponse = jsonParser.getString("st").toString();
                // The "st" array holds the two readings by position: index 0 becomes stData1 and
                // index 1 becomes stData2, and uiSetData shows them.
                JSONArray stParameter = new JSONArray(stResponse);
                AppController.getInstance().getComVar().setStData1(stParameter.getString(0));
                AppController.getInstance().getComVar().setStData2(stParameter.getString(1));
                //設badge
                AppController.getInstance().getComVar().set_docCommandNotWatchCount(jsonParser.getInt("docCommandNotWatchCount"));
                // The unread count is saved under "BadgeCount" and applied to the launcher icon
                // through ShortcutBadger, so the icon badge matches the server value.
                CoreraySharedPreference.setParam(mContext, "BadgeCount", AppController.getInstance().getComVar().get_docCommandNotWatchCount());

                ShortcutBadger.applyCount(mContext, AppController.getInstance().getComVar().get_docCommandNotWatchCount());
                //設會員等級名字
                AppController.getInstance().getComVar().setMembershipLevelName(jsonParser.getString("levelName"));
                //設商品資訊
                String productInfo = jsonParser.getString("product").toString();
                JSONObject pInfo = new JSONObject(productInfo);
                vipPrice = pInfo.getInt("vipPrice");
                vipInfo = pInfo.getString("p_vipInfo");
                vipInfoAll = pInfo.getString("p_vipInfoAll");
                genPrice = pInfo.getInt("generalPrice");
                genInfo = pInfo.getString("p_generalInfo");
                genInfoAll = pInfo.getString("p_generalInfoAll");
                reportPrice= pInfo.getInt("reportPrice");
                currency= pInfo.getString("coin");
                symbol= pInfo.getString("symbol");
                reportOrderId= pInfo.getString("reportOrderId");
                vipOrderId= pInfo.getString("vipOrderId");
                generalOrderId= pInfo.getString("generalOrderId");
                // The fields are packed back into the same twelve-slot order that uiSetData reads,
                // with integers turned into strings. This keeps the cached copy and the live
                // fields in step.
                AppController.getInstance().getComVar().setProductInfo(new String[]{String.valueOf(vipPrice), vipInfo, vipInfoAll,
                        String.valueOf(genPrice), genInfo, genInfoAll, String.valueOf(reportPrice), currency, symbol, reportOrderId, vipOrderId, generalOrderId});

                System.out.println(vipInfo);
                vipTxt1.setText(vipInfo);
                genTxt1.setText(genInfo);

                //更新會員顯示
                String userInfo = jsonParser.getString("userInfo").toString();
                JSONObject info = new JSONObject(userInfo);
                AppController.getInstance().getComVar().setUserName(info.getString("user_name"));
                // Redraws everything from the values just stored and only then requests the report
                // list, so each start triggers the 0x0035 request and then the 0x0017 request.
                uiSetData();


                getReportJson();


            }else if(jsonParser.getString("Status").equals("0xFF62")){
                String dataResponse = jsonParser.getString("data").toString();
                JSONObject jsonParameter = new JSONObject(dataResponse);
                System.out.println("0xFF62");
                System.out.println("jsonParameter:"+jsonParameter);
                // The report object supplies the measurement fields, and each is read as a string
                // and passed unchanged as an extra to TemporaryMembershipReport.
                String reportResponse = jsonParameter.getString("report").toString();
                JSONObject jsonParameter2 = new JSONObject(reportResponse);
                System.out.println("jsonParameter2:"+jsonParameter2);
                String upload_time = jsonParameter2.getString("phone_time");
                String low_pressure = jsonParameter2.getString("low_pressure");
                String high_pressure = jsonParameter2.getString("high_pressure");
                String heartbeat = jsonParameter2.getString("heartbeat");
                String symptoms_state_id = jsonParameter2.getString("symptoms_state_id");
                String symptoms_state = jsonParameter2.getString("symptoms_state");
                String id= jsonParameter2.getString("id");
                String score= jsonParameter2.getString("score");
                String pulse_disserence= jsonParameter2.getString("pulse_disserence");

                System.out.println("upload_time:"+upload_time);

                String ecgParameter = jsonParameter.getString("ecg").toString();
                JSONObject ecgObject = new JSONObject(ecgParameter);
                String ecgArray = ecgObject.getString("ecg");
                JSONArray dataArray = new JSONArray(ecgArray);
                String ecg="";
                // Each ECG entry is split on single spaces. Only entries that yield more than one
                // piece are appended, each piece prefixed by a space. For example, entries "1 2"
                // and "3" give " 1 2"; the "3" is dropped.
                for (int i = 0; i < dataArray.length(); i++) {
                    String[] ss = dataArray.get(i).toString().split(" ");
                    System.out.println("ss:"+ss.length);
                    if(ss.length>1){
                        for(int ii =0; ii<ss.length; ii++){
                            ecg = ecg +" "+ ss[ii];

                        }
                    }
                }
                System.out.println("ecg:"+ecg);
                String stArray = ecgObject.getString("ecg_st");
                JSONArray stDataArray = new JSONArray(stArray);
                List<String> st = new ArrayList<String>();
                // Every ecg_st element is kept as its string form, in order, and passed as a
                // string list extra.
                for (int i = 0; i < stDataArray.length(); i++) {
                    st.add(stDataArray.get(i).toString());
                }
                Intent i = new Intent();
                i.putExtra("id",id);
                i.putExtra("upload_time" , upload_time);
                i.putExtra("high_pressure" , high_pressure);
                i.putExtra("low_pressure" , low_pressure);
                i.putExtra("heartbeat" , heartbeat);
                i.putExtra("symptoms_state_id" , symptoms_state_id);
                i.putExtra("symptoms_state" , symptoms_state);
                i.putExtra("score" , score );
                i.putExtra("pulse_disserence" , pulse_disserence);
                i.putExtra("ecg" , ecg);
                i.putStringArrayListExtra("st", (ArrayList<String>) st);
                i.setClass(this, TemporaryMembershipReport.class);
                this.startActivity(i);
            }else if(jsonParser.getString("Status").equals("0xFF65")){
                showLoading_time(false);
                // A successful upload returns the stored image URL, which is reloaded through
                // setHttpAddS into the photo view. Clearing takePhoto lets the next onStart
                // refresh again.
                String url = jsonParser.getString("url");
                getNetWorkImage(this,setHttpAddS(url), photoImg);
                takePhoto = false;
                Toast.makeText(mContext, getLan("alert_msg17"), Toast.LENGTH_SHORT).show();
            }else if(jsonParser.getString("Status").equals("0xFF66")){
                showLoading_time(false);
                // The failed-upload reply also clears takePhoto, so the screen is not left with
                // refreshing blocked.
                takePhoto = false;
                Toast.makeText(mContext, getLan("alert_msg18"), Toast.LENGTH_SHORT).show();
            }else if(jsonParser.getString("Status").equals("0xFF63")){
                showAlert_1btn(getLan("alert_msg09"),null);

                System.out.println("0xFF63");

            }
            else if(jsonParser.getString("Status").equals("0xFF61")){

            }
            else{
                // Any unrecognised status clears the history flag and shows the generic #0009
                // alert.
                hisRecode = false;
                showAlert_1btn(getLan("#0009"),null);
            }

        }catch (JSONException e) {}

    }

    //重寫返回鍵
    @Override
    protected void returnClick() {

        System.out.println("返回監聽");
        // The back key asks for confirmation first; confirming calls finishAffinity, which closes
        // this screen together with the screens beneath it in the same task instead of returning
        // to them.
        showAlert_2btn(getLan("alert_msg32"), new alertOkClick() {
            @Override
            public void okClick() {
                finishAffinity();
            }
        }, null);
    }



}

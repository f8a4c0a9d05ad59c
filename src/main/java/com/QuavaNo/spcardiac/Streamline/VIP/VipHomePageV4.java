/*
 * Runs the member home screen, which shows the user's photo, name, level, deadline, a two-line
 * percentage report and a two-column grid of four icon buttons. On each onStart, unless a photo
 * pick is pending, it posts command 0x0035 and checks the deadline alert. httpStatusSuccess then
 * branches on the reply's Status and writes values into the shared common variables held by
 * AppController. That branch also rebuilds the grid items, badges the launcher icon and refreshes
 * the labels. Tapping the title requests camera and storage permissions and then offers camera or
 * gallery, and the chosen bitmap is shown, encoded and uploaded with command 0x0038.
 */
package com.QuavaNo.spcardiac.Streamline.VIP;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.Common.HistoryItem;
import com.QuavaNo.spcardiac.Common.Measur;
import com.QuavaNo.spcardiac.Common.Scan_v2;
import com.QuavaNo.spcardiac.Common.SelectMonthV4;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Streamline.ButtonItem;
import com.QuavaNo.spcardiac.Streamline.IconItemAdapter;
import com.QuavaNo.spcardiac.Tools.CommonDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipHomePageV4 extends BaseActivity implements IconItemAdapter.OnIconItemListener {

    /**
     * Icon drawables for the four grid buttons, in the same order as the cases in onIconItemClick;
     * index i pairs with imgText[i].
     */
    private static final int[] imgAry = new int[]{R.drawable.sp_his, R.drawable.sp_contact, R.drawable.sp_set, R.drawable.sp_measure};
    /**
     * Default labels; the 0xFF60 branch overwrites every slot with localized text, and because the
     * array is static the new labels stay for later instances of this activity.
     */
    private static final String[] imgText = new String[]{"历史记录", "联络人", "设定", "测量"};
    /**
     * Backing list handed to the adapter once; it is cleared and refilled in place so the adapter
     * keeps the same reference, and notifyDataSetChanged then redraws it.
     */
    private final ArrayList<ButtonItem> items = new ArrayList<>();
    private IconItemAdapter adapter;
    //ui
    private TextView memberName,memberLevel,memberLevelTitle,reportTXT;
    private TextView dateLine;
    private ImageView photoImg;
    private RecyclerView recyView;
    /**
     * Gate for the expired-account alert: it starts from the AlertShow extra, is cleared in
     * onRestart, and is set true again when a 0xFF60 reply carries an account deadline of 0.
     */
    private boolean alertShow = false;
    /**
     * True from the moment the camera or gallery is launched until the pick is cancelled, reading
     * fails, or a 0xFF65/0xFF66 reply arrives; while true, onStart skips the refresh.
     */
    private boolean takePhoto = false;

    /**
     * Set by the 0xFF58 branch: true when the history array has entries, which decides between
     * opening SelectMonthV4 and showing a no-data alert.
     */
    private boolean hisRecode = false;
    /**
     * Request codes that tell the camera result apart from the gallery result in onActivityResult.
     */
    public static final int TAKE_PHOTO_CAMERA_CODE = 1234;
    public static final int TAKE_PHOTO_GALLERY_CODE = 4321;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_home_page_v3);
        setStatusBarColor(getResources().getColor(R.color.viewBgYellow));
        SysPrint("測試點"+savedInstanceState);
        //get Intent
        alertShow = getIntent().getBooleanExtra("AlertShow", false);
        //get ui
        RelativeLayout iconTitle = findViewById(R.id.iconTitle_VipHomePageV3);
        photoImg = findViewById(R.id.photoImg);
        memberName = findViewById(R.id.memberName);
        memberLevel = findViewById(R.id.memberLevel);
        reportTXT = findViewById(R.id.reportTXT);
        memberLevelTitle = findViewById(R.id.memberLevelTitle);
        dateLine = findViewById(R.id.dateLine);
        recyView = findViewById(R.id.main_page_recylerview);
        //button click
        iconTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes permissionsResult, whose pass callback opens the photo-source dialog and
                // whose fail callback shows a denial alert.
                hasPermissions(VipHomePageV4.this, permissions, permissionsResult);
            }
        });

        // A stored photo URL is loaded over the network; without one, circleImage fills the view
        // instead.
        String url = AppController.getInstance().getComVar().getUrl();
        if (url != null) {
            getNetWorkImage(this, setHttpAddS(url), photoImg);
            SysPrint("圖片網址"+setHttpAddS(url));
        } else {
            circleImage(this, photoImg);
        }

        // Needs recyView, so it must follow the findViewById calls; items is still empty here and
        // is filled by the 0xFF60 branch.
        uiGridViewSetUp();


    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("刷新");
            // onStart also runs on return from the camera or gallery activity; the flag stops that
            // return from sending another 0x0035 request and re-checking the alert.
            if(!takePhoto){
                getIrbData();
                ShowDeadLineAlert();
            }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Keeps the expiry alert from repeating each time the user comes back from another screen;
        // only a 0xFF60 reply with a zero account deadline sets it again.
        alertShow = false;
    }

    /**
     * Copies values that the 0xFF60 branch stored into the header views, so it has to run after
     * those setters.
     */
    private void uiSetData() {
        memberLevel.setText(getLevelName(AppController.getInstance().getComVar().getMembershipLevel()));
        memberName.setText(AppController.getInstance().getComVar().getUserName());
        // The localized dateLine text is split on a comma around the number; for example "a,b"
        // with deadline[1] = 30 becomes "a 30 b", so the text needs at least one comma.
        String[] dateParts = getLan("dateLine").split(",");
        int dateLine1 = 0;
        // Index 1 is the account value stored as temp[1] in the 0xFF60 branch; with no stored
        // deadline, 0 is shown.
        if (AppController.getInstance().getComVar().Get_deadline() != null)
            dateLine1 = AppController.getInstance().getComVar().Get_deadline()[1];
        String accDateLine = dateParts[0] + " " + dateLine1 + " " + dateParts[1];
        dateLine.setText(accDateLine);
        memberLevelTitle.setText(getLevelName(AppController.getInstance().getComVar().getMembershipLevel()));
        String stData1Html = null,stData2Html = null;
        // An empty second value shows only the title label; otherwise both values are shown as
        // percentages.
        if(AppController.getInstance().getComVar().getStData2().equals("")){
            reportTXT.setText(getLan("labRRVTitle_1"));
        }else {
            String lab1 = getLan("labRRVTitle_2");
            String lab2 = getLan("labRRVTitle_3");

            // Values of 50 or more are colored #f77877 and lower ones #666666; for example StData2
            // "62.5" renders in #f77877 followed by % and a line break, then StData1 "40" in
            // #666666. StData2 (st[1]) is printed first.
            if(Float.parseFloat(AppController.getInstance().getComVar().getStData2())>=50)
                stData2Html = lab1+"<font color=\"#f77877\">"+AppController.getInstance().getComVar().getStData2()+"</font>%<br/>";
            else
                stData2Html = lab1+"<font color=\"#666666\">"+AppController.getInstance().getComVar().getStData2()+"</font>%<br/>";
            if(Float.parseFloat(AppController.getInstance().getComVar().getStData1())>=50)
                stData1Html = lab2+"<font color=\"#f77877\">"+AppController.getInstance().getComVar().getStData1()+"</font>%";
            else
                stData1Html = lab2+"<font color=\"#666666\">"+AppController.getInstance().getComVar().getStData1()+"</font>%";
            // Html.fromHtml turns the font and br tags into styled text inside a single TextView.
            reportTXT.setText(Html.fromHtml(stData2Html+stData1Html));

        }

    }

    private void uiGridViewSetUp() {
        // Both the adapter and the GridLayoutManager get 2; this activity is passed as the
        // OnIconItemListener that receives onIconItemClick.
        adapter = new IconItemAdapter(items, 2, this);
        recyView.setLayoutManager(new GridLayoutManager(this, 2));
        recyView.setItemAnimator(new DefaultItemAnimator());
        recyView.setAdapter(adapter);
    }

    //0x0035
    private void getIrbData() {
        // Sends level, language and account to control.php; a JSONException from put is only
        // logged, and the post is still sent.
        JSONObject CommandObj = new JSONObject();
        try {
            CommandObj.put("Command", "0x0035");
            CommandObj.put("level", AppController.getInstance().getComVar().getMembershipLevel());
            CommandObj.put("lan", UserLan);
            CommandObj.put("account", AppController.getInstance().getComVar().Get_Account());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        volleyPost_v2("control.php", CommandObj, true);
    }

    //獲取已接收的歷史紀錄
    private void getReportJson() {

        // Command 0x0017 requests the history list for this account from android_list.php.
        JSONObject CommandObj = new JSONObject();
        JSONArray WhereArray = new JSONArray();
        WhereArray.put(AppController.getInstance().getComVar().Get_Account());
        try {
            CommandObj.put("Command", "0x0017");
            CommandObj.put("account", AppController.getInstance().getComVar().Get_Account());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        volleyPost_v2("android_list.php", CommandObj, false);
    }

    //0x0038
    //request change photo
    private void uploadPhoto(String base, String type) {
        // base is the bitmap text produced by encodeImage, and type is the format label, which
        // onActivityResult always gives as "JPEG".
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

    //帳號到期
    private void ShowDeadLineAlert() {
        // Both conditions must hold: the stored account deadline is 0 and alertShow is true, so a
        // zero deadline shows nothing after onRestart has cleared the flag.
        if (AppController.getInstance().getComVar().Get_deadlineAccount() == 0) {
            System.out.println("=============帳號到期=============");
            if (alertShow) {
                showAlert_1btn(getLan("msg_accBonus"), null);
            }
        }
    }


    //http回傳
    @Override
    protected void httpStatusSuccess(JSONObject jsonParser) {
        try {

            // Status 0xFF58 carries a history array; each entry's yearMonth, clientNotWatchCount
            // and docCommandCount become one HistoryItem.
            if (jsonParser.getString("Status").equals("0xFF58")) {
                List<HistoryItem> historyItem = new ArrayList<HistoryItem>();
                String data = jsonParser.getString("data");
                // Parse JSON
                JSONArray dataArray = new JSONArray(data);
                if (dataArray.length() > 0) {
                    //設定歷史紀錄資料
                    hisRecode = true;
                    // The year title is the first entry's yearMonth up to the first dash; for
                    // example "A-B" gives "A".
                    AppController.getInstance().getComVar().Set_yearTitle(dataArray.getJSONObject(0).getString("yearMonth").split("\\-")[0]);
                    for (int i = 0; i < dataArray.length(); i++) {
                        HistoryItem item = new HistoryItem();
                        item.setYearMonth(dataArray.getJSONObject(i).getString("yearMonth"));
                        item.setClientNotWatchCount(dataArray.getJSONObject(i).getString("clientNotWatchCount"));
                        item.setDocCommandCount(dataArray.getJSONObject(i).getString("docCommandCount"));
                        historyItem.add(item);
                    }
                } else {
                    // An empty array still stores one placeholder whose yearMonth is NODATA, so
                    // the shared history list is never empty.
                    HistoryItem item = new HistoryItem();
                    item.setYearMonth("NODATA");
                    item.setClientNotWatchCount("");
                    item.setDocCommandCount("");
                    historyItem.add(item);
                    hisRecode = false;
                }
                AppController.getInstance().getComVar().setHistoryData(historyItem);
                Intent i = new Intent();
                if (hisRecode) {
                    // SelectMonthV4 is opened with the current year from getCurrentYMD, not with
                    // the year title set above.
                    String[] YYMM = AppController.getInstance().getComVar().getCurrentYMD();
                    i.setClass(this, SelectMonthV4.class);
                    i.putExtra("year", YYMM[0]);
                    startActivity(i);
                } else {
                    showAlert_1btn(getLan("#0009"), null);
                }
            } else if (jsonParser.getString("Status").equals("0xFF60")) {

                // Status 0xFF60 refreshes the whole screen: labels, grid items, report values,
                // level name, unread count, user name and deadlines, followed by uiSetData and the
                // adapter redraw.
                imgText[0] = getLan("History");
                imgText[1] = getLan("Contact");
                imgText[2] = getLan("Setting");
                imgText[3] = getLan("Measure");
                // Clearing first keeps the list at exactly four items, however many times this
                // reply arrives.
                items.clear();
                for(int i=0;i<imgAry.length;i++){
                    items.add(new ButtonItem(imgAry[i], imgText[i],"0"));
                }
                // st is a JSON array string: element 0 goes to StData1 and element 1 to StData2.
                String stResponse = jsonParser.getString("st");
                JSONArray stParameter = new JSONArray(stResponse);

                AppController.getInstance().getComVar().setStData1(stParameter.getString(0));
                AppController.getInstance().getComVar().setStData2(stParameter.getString(1));
                AppController.getInstance().getComVar().setMembershipLevelName(jsonParser.getString("levelName"));
                AppController.getInstance().getComVar().set_docCommandNotWatchCount(jsonParser.getInt("docCommandNotWatchCount"));
                // The unread count is saved under BadgeCount, pushed to the launcher icon badge
                // through ShortcutBadger, and shown on grid item 0.
                setParam("BadgeCount",AppController.getInstance().getComVar().get_docCommandNotWatchCount());
                ShortcutBadger.applyCount(this,AppController.getInstance().getComVar().get_docCommandNotWatchCount());
                items.get(0).setCount(jsonParser.getString("docCommandNotWatchCount"));
                String userInfo = jsonParser.getString("userInfo");
                JSONObject info = new JSONObject(userInfo);
                AppController.getInstance().getComVar().setUserName(info.getString("user_name"));
                int[] temp = new int[2];
                String StrResponse3 = jsonParser.getString("deadline");
                JSONObject deadline = new JSONObject(StrResponse3);
                // temp[0] comes from doc and temp[1] from account; a zero account value turns
                // alertShow back on and runs the alert check at once.
                temp[0] = Integer.parseInt(deadline.getString("doc"));
                temp[1] = Integer.parseInt(deadline.getString("account"));
                AppController.getInstance().getComVar().Set_deadline(temp);
                if (temp[1] == 0) {
                    alertShow = true;
                    ShowDeadLineAlert();
                }
                // Must follow the setters above, because it reads StData1, StData2, the user name
                // and the deadline from shared state.
                uiSetData();
                adapter.notifyDataSetChanged();
            } else if (jsonParser.getString("Status").equals("0xFF65")) {
                // Status 0xFF65 carries a new photo url, which is loaded into photoImg; clearing
                // takePhoto lets later onStart calls refresh again.
                showLoading_time(false);
                String url = jsonParser.getString("url");
                getNetWorkImage(this, setHttpAddS(url), photoImg);
                takePhoto = false;
                Toast.makeText(this, getLan("alert_msg17"), Toast.LENGTH_SHORT).show();
            } else if (jsonParser.getString("Status").equals("0xFF66")) {
                // Status 0xFF66 ends loading and clears takePhoto, leaves the image as it is, and
                // shows alert_msg18.
                showLoading_time(false);
                takePhoto = false;
                Toast.makeText(this, getLan("alert_msg18"), Toast.LENGTH_SHORT).show();
            } else {
                // Any other Status, and any JSONException in the parsing above, shows the generic
                // alert_msg52.
                hisRecode = false;
                showAlert_1btn(getLan("alert_msg52"), null);
            }

        } catch (JSONException e) {
            showAlert_1btn(getLan("alert_msg52"), null);
        }

    }

    //--------- 權限 ---------
    IPermissionsResult permissionsResult = new IPermissionsResult() {

        @Override
        public void passPermissons() {
            System.out.println("權限通過");
            // Permissions were granted, so the camera or gallery choice is offered.
            cameraBtnAlert();
        }

        @Override
        public void forbitPermissons() {
            System.out.println("權限沒通過");
            showAlert_1btn(getLan("alert_msg38"), null);
        }
    };

    /**
     * Requested together when the title is tapped: camera for capture, storage for reading the
     * gallery.
     */
    private static final String[] permissions = new String[]{Manifest.permission.CAMERA
            , Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the grant results, together with this activity, to onMyPermissionsResult.
        onMyPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void cameraBtnAlert(){
        // Positive opens the camera, neutral opens the gallery, and negative only closes the
        // dialog; takePhoto is set before each launch so the onStart that runs on return skips the
        // refresh.
        final CommonDialog dialog_c = new CommonDialog(this);
        dialog_c.setImageResId(R.drawable.icon_camera)
                .setPositive(getLan("alert_title05"))
                .setNeutral(getLan("alert_title06"))
                .setNegtive(getLan("alert_cancel"))
                .setSingle(false)
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        dialog_c.dismiss();
                        takePhoto = true;
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, TAKE_PHOTO_CAMERA_CODE);
                    }

                    @Override
                    public void onNeutralClick() {
                        dialog_c.dismiss();
                        takePhoto = true;
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(galleryIntent, TAKE_PHOTO_GALLERY_CODE);
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog_c.dismiss();
                    }
                }).show();
    }

    //拍照或選圖回來的結果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick clears takePhoto so later onStart calls refresh again; on success it
        // stays true until the upload reply clears it.
        takePhoto = resultCode == RESULT_OK;//取消拍照或選圖時恢復刷新
        if (requestCode == TAKE_PHOTO_CAMERA_CODE) {
            if (null != data) {
                // Because no output Uri is given to ACTION_IMAGE_CAPTURE, the extras carry only a
                // small thumbnail bitmap under the key "data".
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");//取出圖片資料
                photoImg.setImageBitmap(bitmap);
                // The bitmap is shown before this check, so a null result just clears the view and
                // nothing is uploaded.
                if (bitmap == null) return;
                String base = encodeImage(bitmap);
                uploadPhoto(base, "JPEG");

            }
        } else if (requestCode == TAKE_PHOTO_GALLERY_CODE) {
            if (null == data) {
                return;
            }
            try {
                Uri imageUri = data.getData();

                if (imageUri == null) return;
                // 取得目前選到的圖片
                InputStream imageStream;

                // The picked image is read through the ContentResolver and decoded at full size,
                // then uploaded under the same "JPEG" label as camera shots.
                imageStream = getContentResolver().openInputStream(imageUri);
                final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                photoImg.setImageBitmap(selectedImage);
                String base = encodeImage(selectedImage);
                uploadPhoto(base, "JPEG");

            } catch (IOException e1) {
                // A read failure clears takePhoto so the screen refreshes again on the next
                // onStart.
                e1.printStackTrace();
                takePhoto = false;
            }

        }

    }


    //----ui按下-----
    @Override
    public void onIconItemClick(int position) {
        Intent i = new Intent();
        // Position 0 only sends the history request, and navigation happens later in
        // httpStatusSuccess; positions 1 to 3 open their screens directly.
        switch (position) {
            case 0:
                getReportJson();
                break;
            case 1:
                i.setClass(VipHomePageV4.this, Contact_v3.class);
                startActivity(i);
                break;
            case 2:
                i.setClass(VipHomePageV4.this, SettingVIP.class);
                startActivity(i);
                break;
            case 3:
                // An empty BP_Address or the noData marker sends the user to the scan screen
                // first; otherwise the measurement screen opens directly.
                String bpAddress = (String) getParam("BP_Address");
                if (bpAddress.equals("") || bpAddress.equals("noData")) {
                    i.setClass(VipHomePageV4.this, Scan_v2.class);
                    startActivity(i);
                } else {
                    i.setClass(VipHomePageV4.this, Measur.class);
                    startActivity(i);
                }

                break;

            default:
                break;
        }

    }

    @Override
    protected void returnClick() {
        // Asks for confirmation; OK calls finishAffinity, which closes this activity and the
        // activities below it in the same task.
        showAlert_2btn(getLan("alert_msg32"), new alertOkClick() {
            @Override
            public void okClick() {
                finishAffinity();
            }
        }, null);
    }
}

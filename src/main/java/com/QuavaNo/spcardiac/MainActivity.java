/*
 * Runs the login screen. It asks for phone-state and storage permissions, offers any downloaded
 * update for install, and opens a report or history screen when launched from a push notification.
 * It checks the typed account and password and posts them with an MD5 of the password through
 * volleyPost_v2. It then turns the JSON reply into session values on AppController's ComVar and
 * opens the statement, member or VIP home screen. The fields client and pswd carry the credentials
 * from checkLoginData to the reply handler. The permissionsResult callback decides whether a
 * pending auto-login goes ahead.
 */
package com.QuavaNo.spcardiac;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.QuavaNo.spcardiac.Common.BpReport;
import com.QuavaNo.spcardiac.Common.Hislist;
import com.QuavaNo.spcardiac.Common.Statement;
import com.QuavaNo.spcardiac.Registered.RegKeyActivity;
import com.QuavaNo.spcardiac.Service.DownloadAppService;
import com.QuavaNo.spcardiac.Streamline.FriendLogin;
import com.QuavaNo.spcardiac.Streamline.IRBuser.MemberHomePage_v2;
import com.QuavaNo.spcardiac.Streamline.VIP.VipHomePageV4;
import com.QuavaNo.spcardiac.Utils.UpdaterUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Filled by checkLoginData with the trimmed input just before the request. httpStatusSuccess
     * reads them again when the reply arrives, so the account stored and the password saved are
     * the ones that were sent, even if the fields were edited in between.
     */
    private String client = "", pswd = "";
    private EditText edtAccount, edtPswd;
    /**
     * statementClick is reloaded from the Statement_Click parameter in every onStart. autoLogin is
     * set only by the login button when PushStatus is on, and it makes the permission callback go
     * on to checkLoginData.
     */
    private boolean statementClick = false, autoLogin = false;
    /**
     * Flipped every seventh quick tap in sevenClick and copied to ComVar with setEngineer, so
     * other screens can read it.
     */
    private boolean engineer = false;
    private CheckedTextView mChkbox;
    private long lastClickTime = 0;// 最後一次點擊的時間
    /**
     * Counts taps on the image button toward CLICK_NUM in sevenClick. It is reset to 0 once that
     * count is reached.
     */
    private int clickNum = 0;
    /**
     * Requested in onCreate, and again on the login button when PushStatus is on and
     * PermissionAdapter is not turnOFF.
     */
    private static final String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,} ;
    /**
     * Callback passed to hasPermissions. passPermissons runs after a grant and forbitPermissons
     * after a refusal. The grant branch is the only path by which a push-enabled login reaches
     * checkLoginData when PermissionAdapter is not turnOFF.
     */
    private final IPermissionsResult permissionsResult = new IPermissionsResult() {
        @Override
        public void passPermissons() {
            System.out.println("權限通過");
            // Bugly is started only while the BuglyStatus parameter is false.
            if(!(boolean)getParam("BuglyStatus")) {
                AppController.getInstance().startBugly();
            }
            String baiduPushId=(String)getParam("BaiDuPushId");
            // Without the write-settings grant, the user is offered the system screen for it.
            // Choosing OK opens that screen and does not log in. Cancel still runs the pending
            // auto-login.
            if (!Settings.System.canWrite(MainActivity.this)) {
                System.out.println("測試1");
            showAlert_2btn(getLan("alert_msg65"), new alertOkClick() {
                        @Override
                        public void okClick() {
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, packageURI);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }, new alertCancelClick() {
                        @Override
                        public void cancelClick() {
                            if(autoLogin){checkLoginData();}
                        }
                    });
            }else {
                // A stored push id of BindError makes setBaiDuNotify(true) run before any
                // auto-login.
                if (baiduPushId.equals("BindError")) {
                    setBaiDuNotify(true);
                }
                if (autoLogin) {
                    checkLoginData();
                }
            }
        }
        @Override
        public void forbitPermissons() {
            System.out.println("權限沒通過");
            // Records the refusal. In turnOFF mode onCreate reads this flag and stops asking on
            // later launches.
            setParam("MainPermissoin", true);
            // In turnOFF mode the user only gets a short toast. Otherwise the dialog can open this
            // app's system details page, where permissions can be granted by hand.
            if (getLan("PermissionAdapter").equals("turnOFF")) {
                Toast.makeText(mContext, getLan("alert_msg112"), Toast.LENGTH_SHORT).show();
            }
            else {
                showAlert_2btn(getLan("alert_msg13"), new alertOkClick() {
                    @Override
                    public void okClick() {
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }, new alertCancelClick() {
                    @Override
                    public void cancelClick() {
                    }
                });
            }
        }
    };
    NotificationManagerCompat notificationManager;
    int SUMMARY_ID = 55;
    String GROUP_KEY_WORK_EMAIL = "com.android.example.WORK_EMAIL";
    /**
     * Channel id shared by the channel made in onCreate and by every builder in this class.
     * Notifications built for API 26+ need the channel to exist first.
     */
    String CHANNEL_ID = "abcd";
    Notification summaryNotification;
    /**
     * Builds a notification on CHANNEL_ID in the GROUP_KEY_WORK_EMAIL group, so it bundles under a
     * summary that uses the same group key. Tapping it fires pi.
     */
    private Notification getNotification(Context context,String contentTitle,String contentText,PendingIntent pi) {
        Notification notification;
        notification = new NotificationCompat.Builder(context,CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_notify)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pi)
                .setGroup(GROUP_KEY_WORK_EMAIL)
                .build();
        return notification;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        notificationManager = NotificationManagerCompat.from(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "milk", importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel);
        }
        // NEW_TASK together with CLEAR_TASK would start MainActivity in a fresh task and clear
        // whatever the task held before.
        Intent intent = new Intent(AppController.getInstance(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        summaryNotification =
                new NotificationCompat.Builder(this,CHANNEL_ID)
                        //設置通知標題
                        .setContentTitle("Title3")
                        //設置通知內容
                        .setContentText("Two new messages")
                        .setSmallIcon(R.drawable.icon_notify)
                        .setStyle(new NotificationCompat.InboxStyle()
                                .addLine("Sam Rivers  Check this out")
                                .addLine("Kim Lowe    Launch Party")
                                .setBigContentTitle("2 new messages")
                                .setSummaryText("janedoe@example.com"))
                        .setGroup(GROUP_KEY_WORK_EMAIL)
                        .setGroupSummary(true)
                        .build();

        System.out.println("首頁onCreate:"+autoLogin);
        // In turnOFF mode permissions are asked for only until one refusal has set MainPermissoin.
        // In any other mode they are asked for on every create.
        if (getLan("PermissionAdapter").equals("turnOFF")) {
            if (!(boolean)getParam("MainPermissoin")) {
                hasPermissions(this, permissions, permissionsResult);
            }
        }else {
            hasPermissions(this, permissions, permissionsResult);
        }
        // A PUSHname bundle means the activity was opened from a push message. Without PAY_STATUS
        // no dialog is shown.
        final Bundle pushBundle = getIntent().getBundleExtra("PUSHname");

        if (pushBundle != null) {
            final String[] ym = AppController.getInstance().getComVar().getCurrentYMD();
            final String reportId = pushBundle.getString("REPORT_ID");
            String accessStatus = pushBundle.getString("PAY_STATUS");
            if (accessStatus!=null) {
                // PAY_STATUS "1" offers the report named by REPORT_ID. Any other non-null status
                // offers the history list for the current month.
                if (accessStatus.equals("1")) {
                    showAlert_2btn(getLan("alert_msg15"), new alertOkClick() {
                        @Override
                        public void okClick() {
                            Intent i = new Intent();
                            i.setClass(mContext, BpReport.class);
                            i.putExtra("upload_time", "");
                            i.putExtra("id", reportId);
                            startActivity(i);
                        }
                    }, null);
                } else {
                    showAlert_2btn(getLan("alert_msg69"), new alertOkClick() {
                        @Override
                        public void okClick() {
                            Intent i = new Intent();
                            i.setClass(mContext, Hislist.class);
                            // Joins the first two elements of getCurrentYMD with a hyphen, giving
                            // year-month. Hislist receives this as its data extra.
                            i.putExtra("data", ym[0] + "-" + ym[1]);
                            startActivity(i);
                        }
                    }, null);
                }
            }
        }
        // setView must run here, before onStart, because onStart uses mChkbox, edtAccount and
        // edtPswd, which setView looks up.
        setView();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Read on every start, so a change made on the Statement screen counts on the next login
        // without recreating this activity.
        statementClick=(Boolean) getParam("Statement_Click");
        mChkbox.setOnClickListener(this);
        // With saving switched on, the fields are refilled from the stored account and from the
        // password that httpStatusSuccess saved with encryptPwd. With saving off, the fields are
        // cleared.
        if ((Boolean) getParam("User_save_ChkStge")) {
            mChkbox.setChecked(true);
            edtAccount.setText((String) getParam("User_save_Account"));
            edtPswd.setText(decryptPwd((String) getParam("User_save_Password")));
        } else {
            mChkbox.setChecked(false);
            edtAccount.setText("");
            edtPswd.setText("");
        }
            // The install prompt appears only when apkCompare reports true for the downloaded APK
            // file. It then depends on whether DownloadAppService is still running and on the
            // downFinish flag in ComVar.
            final File file = UpdaterUtils.getApkFile(this);
            boolean bol = UpdaterUtils.apkCompare(this, file.getPath());
            System.out.println("判斷apk版本" + bol);
            if (bol) {
                boolean downFinish = AppController.getInstance().getComVar().getDownFinish();
                if (isWorkedForDownloadService()) {
                    System.out.println("服務在運行");
                    // Service running and the download finished: the service is stopped and, if
                    // the file exists, the user is asked to install. Running but not finished only
                    // shows a toast.
                    if (downFinish) {
                        stopDownloadService();
                        if (UpdaterUtils.isExistsFile(this)) {
                            Intent i = new Intent();
                            i.setClass(mContext, DownloadAppService.class);
                            stopService(i);
                            showAlert_2btn(getLan("alert_msg111"), new alertOkClick() {
                                @Override
                                public void okClick() {
                                    AppController.getInstance().getComVar().setDownFinish(false);
                                    UpdaterUtils.startInstall(MainActivity.this);
                                }
                            }, null);
                        }
                    } else {
                        Toast.makeText(mContext, getLan("alert_msg110"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    System.out.println("服務關閉" + downFinish);
                    // With no service running, a finished download is cleaned up through
                    // stopDownloadService. The install prompt is then shown whenever the file
                    // exists, whatever downFinish was.
                    if (downFinish) {
                        stopDownloadService();
                    }
                    if (UpdaterUtils.isExistsFile(this)) {
                        showAlert_2btn(getLan("alert_msg111"), new alertOkClick() {
                            @Override
                            public void okClick() {
                                // downFinish is cleared before installing, so the next onStart
                                // does not treat the same download as newly finished.
                                AppController.getInstance().getComVar().setDownFinish(false);
                                UpdaterUtils.startInstall(MainActivity.this);
                            }
                        }, null);
                    }
                }
            }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets the localized labels and hints from getLan and sets the click listeners. mChkbox gets
     * its listener in onStart instead of here.
     */
    private void setView(){
        TextView txtAPP_title =(TextView) findViewById(R.id.txtAPP_title);
        TextView lbAccount= (TextView) findViewById(R.id.lbAccount);
        TextView lbPwd=(TextView) findViewById(R.id.lbPwd);
        txtAPP_title.setText(getLan("APP_title"));
        lbAccount.setText(getLan("lbAccount"));
        lbPwd.setText(getLan("lbPwd"));
        TextView mSerVer = (TextView)findViewById(R.id.textView);
        edtAccount = (EditText) findViewById(R.id.editAccount);
        edtPswd = (EditText) findViewById(R.id.editPwd);
        edtPswd.setHint(getLan("Password"));
        edtAccount.setHint(getLan("Account"));
        mChkbox = (CheckedTextView) findViewById(R.id.chkbox);
        mChkbox.setText(getLan("chkbox_text"));
        // A fixed label. loginJson sends its own literal "2.64" as Condition1, so changing one
        // leaves the other unchanged.
        String text="Ali v2.64";
        mSerVer.setText(text);
        Button btnReg = (Button) findViewById(R.id.btnReg);
        btnReg.setOnClickListener(this);
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        Button forgetPwd=(Button)findViewById(R.id.forgetPwd);
        forgetPwd.setOnClickListener(this);
        Button shareLogin=(Button)findViewById(R.id.btnShareLogin);
        shareLogin.setOnClickListener(this);
        ImageButton img = (ImageButton) findViewById(R.id.img);
        img.setOnClickListener(this);

        btnReg.setText(getLan("lbReg"));
        btnLogin.setText(getLan("btn_login"));
        forgetPwd.setText(getLan("labForgetPWD"));
        shareLogin.setText(getLan("labFriendLogin"));
    }
    /**
     * Toggles engineer mode after CLICK_NUM taps on the image button, each within
     * CLICK_INTERVER_TIME ms of the one before. Example: taps at 0, 1, 2, 3, 4, 5 and 6 seconds
     * give clickNum 1 to 7, and the seventh tap toggles. A gap longer than 5 seconds sets clickNum
     * to 1 and lastClickTime to 0 and returns. The next tap then passes the check and counts as 2.
     */
    private void sevenClick(){
        final int CLICK_NUM=7;//點幾下開啟工程模式
        final int CLICK_INTERVER_TIME=5000;//控制點擊的時間間隔
        //得到從開機到現在的毫秒數
        long currentClickTime = SystemClock.uptimeMillis();
        //計算兩次點擊的時間間隔
        long intervalTime = currentClickTime - lastClickTime;
        //判斷間隔時間是不是太久了
        if (intervalTime > CLICK_INTERVER_TIME && lastClickTime!=0) {
            //超過連續點擊的時間間隔，從新開始計數
            clickNum = 1;
            lastClickTime = 0;
            return;
        }
        //將當前的時間賦值給（記錄）為最後一次的點擊時間
        lastClickTime = currentClickTime;
        // The pre-increment means the tap that brings the count to 7 is the one that toggles.
        if (++clickNum == CLICK_NUM) {
            //如果已經達到了點擊的次數了，將已點擊的次數重置，將最後一次的點擊時間重置為0
            clickNum = 0;
            lastClickTime = 0;
            // Switching on shows the current field contents in the alert. Switching off sends the
            // user to InitActivity with CLEAR_TOP once the alert is confirmed.
            engineer=!engineer;
            AppController.getInstance().getComVar().setEngineer(engineer);
            if(engineer){
                String accountInfo="act:"+edtAccount.getText().toString()+"\npwd:"+edtPswd.getText().toString();
                showAlert_1btn("工程模式开"+accountInfo, new alertOkClick() {
                    @Override
                    public void okClick() {
                    }
                });
            }else{
                showAlert_1btn("工程模式关", new alertOkClick() {
                    @Override
                    public void okClick() {
                        Intent i = new Intent();
                        i.setClass(MainActivity.this, InitActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                });
            }
        }
    }
    /**
     * Checks the account first and the password second. If both are empty, focus ends on the
     * password because it is assigned last. A request goes out only when no check failed.
     */
    private void checkLoginData() {
        client = edtAccount.getText().toString().trim();
        pswd = edtPswd.getText().toString().trim();
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(client)) {
            edtAccount.setError(getLan("error_field_required"));
            focusView = edtAccount;
            cancel = true;
        }
        // The account is only checked for emptiness. The password must also pass isNameValid.
        if (TextUtils.isEmpty(pswd)) {
            edtPswd.setError(getLan("error_field_required"));
            focusView = edtPswd;
            cancel = true;
        } else if (!isNameValid(pswd)) {
            edtPswd.setError(getLan("error_type"));
            focusView = edtPswd;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            loginJson(client, pswd);
        }
    }
    /**
     * Whole-string match of six or more ASCII letters or digits. "abc123" passes, while "abc12"
     * (too short) and "abc-123" (hyphen) fail. Since checkLoginData trims first, surrounding
     * spaces do not cause a failure.
     */
    private boolean isNameValid(String name) {
        String pattern = "[a-zA-Z0-9]{6,}";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(name);
        return m.matches();
    }
    /**
     * Condition holds [account, MD5(password)], so the plain password is not placed in the request
     * body. Parameter carries the client version, platform and the stored BaiDuPushId inside
     * Condition3.
     */
    private void loginJson(String act, String pwd){
        JSONObject CommandObj = new JSONObject();
        JSONObject ParameterObj = new JSONObject();
        JSONObject apnsObj = new JSONObject();
        JSONArray WhereArray = new JSONArray();
        WhereArray.put(act);
        WhereArray.put(MD5(pwd));
        try {
            ParameterObj.put("Condition1", "2.64");
            ParameterObj.put("Condition2", "android");
            apnsObj.put("baiduApk",getParam("BaiDuPushId"));
            ParameterObj.put("Condition3", apnsObj);
            CommandObj.put("Command", "0x0010");
            CommandObj.put("Condition", WhereArray);
            CommandObj.put("Parameter", ParameterObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply reaches httpStatusSuccess below, which this class overrides.
        volleyPost_v2("android_user.php", CommandObj, false);
    }
    /**
     * Dispatches on the Status string. Only the 0xFFF2 branch stores session data and moves on.
     * Every other known status shows its own alert, and unknown ones show alert_msg52.
     */
    @Override
    protected void httpStatusSuccess(JSONObject jsonParser) {
        try {
            if (jsonParser.getString("Status").equals("0xFFF2")) {
                // Every getter below throws JSONException when its key is missing. Values already
                // set on ComVar by that point stay set, and the catch only shows alert_msg52.
                AppController.getInstance().getComVar().Set_demokey(jsonParser.getString("key"));
                AppController.getInstance().getComVar().setShareKey(jsonParser.getString("shareCode"));
                AppController.getInstance().getComVar().Set_loginType(jsonParser.getBoolean("docCheck"));
                AppController.getInstance().getComVar().Set_Account(client);
                AppController.getInstance().getComVar().setMembershipLevel(jsonParser.getString("level"));
                AppController.getInstance().getComVar().setMembershipLevelName(jsonParser.getString("levelName"));
                AppController.getInstance().getComVar().set_docCommandNotWatchCount(jsonParser.getInt("docCommandNotWatchCount"));
                JSONArray stParameter;
                // st, userInfo, product and deadline are each read as a string and parsed again.
                // st must hold at least two entries, or getString(1) throws.
                String stResponse=jsonParser.getString("st");
                stParameter = new JSONArray(stResponse);
                AppController.getInstance().getComVar().setStData1(stParameter.getString(0));
                AppController.getInstance().getComVar().setStData2(stParameter.getString(1));
                String userInfo=jsonParser.getString("userInfo");
                JSONObject info=new JSONObject(userInfo);
                AppController.getInstance().getComVar().setUserName(info.getString("user_name"));
                AppController.getInstance().getComVar().setUrl(info.getString("user_img_url"));
                String productInfo=jsonParser.getString("product");
                JSONObject pInfo=new JSONObject(productInfo);
                // Slots 0 to 11 are filled in a fixed order, which readers of getProductInfo rely
                // on: vip price and info, general price and info, report price, coin, symbol, then
                // the report, vip and general order ids.
                String[] infoTemp=new String[productInfo.length()];
                infoTemp[0]=Integer.toString(pInfo.getInt("vipPrice"));
                infoTemp[1]=pInfo.getString("p_vipInfo");
                infoTemp[2]=pInfo.getString("p_vipInfoAll");
                infoTemp[3]=Integer.toString(pInfo.getInt("generalPrice"));
                infoTemp[4]=pInfo.getString("p_generalInfo");
                infoTemp[5]=pInfo.getString("p_generalInfoAll");
                infoTemp[6]=Integer.toString(pInfo.getInt("reportPrice"));
                infoTemp[7]=pInfo.getString("coin");
                AppController.getInstance().getComVar().setCoin(pInfo.getString("coin"));
                infoTemp[8]=pInfo.getString("symbol");
                infoTemp[9]=pInfo.getString("reportOrderId");
                infoTemp[10]=pInfo.getString("vipOrderId");
                infoTemp[11]=pInfo.getString("generalOrderId");
                AppController.getInstance().getComVar().setProductInfo(infoTemp);
                int[] deadlines=new int[2];
                String deadlineResponse=jsonParser.getString("deadline");
                JSONObject deadline=new JSONObject(deadlineResponse);
                // doc and account arrive as strings and are parsed to int. Slot 0 is doc and slot
                // 1 is account.
                deadlines[0]=Integer.parseInt(deadline.getString("doc"));
                deadlines[1]=Integer.parseInt(deadline.getString("account"));
                AppController.getInstance().getComVar().Set_deadline(deadlines);
                // The unread count is saved as BadgeCount and also shown on the launcher icon
                // through ShortcutBadger.
                setParam("BadgeCount",AppController.getInstance().getComVar().get_docCommandNotWatchCount());
                ShortcutBadger.applyCount(this,AppController.getInstance().getComVar().get_docCommandNotWatchCount());
                // Credentials are saved only while the box is ticked. Unticking clears them in
                // onClick, so this branch is the one that writes them.
                if (mChkbox.isChecked()) {
                    setParam("User_save_Account", client);
                    setParam("User_save_Password", encryptPwd(pswd));
                }

                // Users who have not yet accepted the statement go there with LogStatus login.
                // Otherwise membership level "1" gets the IRB model and MemberHomePage_v2, and any
                // other level gets the self model and VipHomePageV4.
                if (!statementClick) {
                    Intent i = new Intent();
                    i.setClass(this, Statement.class);
                    i.putExtra("LogStatus","login");
                    startActivity(i);
                } else {
                    if(AppController.getInstance().getComVar().getMembershipLevel().equals("1")) {
                        AppController.getInstance().getComVar().setLoginModel("IRB");
                        Intent i = new Intent();
                        i.setClass(this, MemberHomePage_v2.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }else {
                        AppController.getInstance().getComVar().setLoginModel("self");
                        Intent i = new Intent();
                        i.setClass(this, VipHomePageV4.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                }
            } else if (jsonParser.getString("Status").equals("0xFF21")) {
                showAlert_1btn(R.string.login_failed, null);
            } else if (jsonParser.getString("Status").equals("0xFF29")) {
                showAlert_1btn(R.string.verson, new alertOkClick() {
                    @Override
                    public void okClick() {
                        String url1= AppController.getInstance().getComVar().getDownLoadURL();
                        Uri uri = Uri.parse(url1);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(it);
                    }
                });
            } else if (jsonParser.getString("Status").equals("0xFF30")) {
                showAlert_1btn(R.string.server_maintenance, null);
            } else if (jsonParser.getString("Status").equals("0xFF74")) {
                showAlert_1btn(getLan("alert_msg56"), null);
            } else if (jsonParser.getString("Status").equals("0xFF73")) {
                showAlert_1btn(getLan("alert_msg03"), null);
            } else {
                showAlert_1btn(getLan("alert_msg52"), null);
            }
        } catch (JSONException e1) {
            // Reached on any malformed or incomplete reply, including from testPost, which calls
            // this method directly.
            showAlert_1btn(getLan("alert_msg52"), null);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system's answer to onMyPermissionsResult together with this activity.
        onMyPermissionsResult(this, requestCode, permissions, grantResults);
    }
    @Override
    protected void returnClick() {
        // Back on this screen leaves the app rather than returning to an earlier screen.
        toBack();
    }

    private void toBack() {
        // finishAffinity finishes this activity and every activity below it in the task that
        // shares its affinity, before toBackground is called.
        finishAffinity();
        toBackground();
    }
    @Override
    public void onClick(View v) {
        // These cases are the only clicks handled. setView registers the buttons and the image,
        // and onStart registers the checkbox.
        switch (v.getId()) {
            case R.id.forgetPwd:
                // After confirmation, the current account field is posted with command 0x0040 to
                // control.php.
                showAlert_2btn(getLan("alert_msg01"), new alertOkClick() {
                    @Override
                    public void okClick() {
                        JSONObject CommandObj = new JSONObject();
                        try {
                            CommandObj.put("Command", "0x0040");
                            CommandObj.put("account", edtAccount.getText());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        System.out.println("0040========");
                        System.out.println(CommandObj);
                        volleyPost_v2("control.php", CommandObj,null);
                    }
                }, null);
                break;
            case R.id.btnLogin:
                // With PushStatus on, the login goes through the permission check unless
                // PermissionAdapter is turnOFF. autoLogin lets passPermissons finish the login. A
                // refusal leads to forbitPermissons, which does not log in.
                if ((boolean) getParam("PushStatus")) {
                    autoLogin = true;
                    if (getLan("PermissionAdapter").equals("turnOFF")) {
                        checkLoginData();
                    }else {
                        hasPermissions(this, permissions, permissionsResult);
                    }
                }else {
                    checkLoginData();
                }
                break;
            case R.id.btnReg:
                Intent i = new Intent();
                // RegKeyActivity opens only when both statementClick and the Statement parameter
                // are true. Otherwise the statement screen opens with LogStatus reg.
                boolean statement=(Boolean) getParam("Statement");
                if (!statementClick || !statement) {
                    i.setClass(this, Statement.class);
                    i.putExtra("LogStatus","reg");
                    startActivity(i);
                } else {
                    i.setClass(this, RegKeyActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.btnShareLogin:
                Intent shareIntent=new Intent();
                shareIntent.setClass(this, FriendLogin.class);
                startActivity(shareIntent);
                break;
            case R.id.chkbox:
                ((CheckedTextView) v).toggle();
                // CheckedTextView does not toggle itself on click, hence the toggle above. The new
                // state is saved, and unticking also clears any stored account and password.
                if (mChkbox.isChecked()) {
                    setParam("User_save_ChkStge", true);
                } else {
                    setParam("User_save_ChkStge", false);
                    setParam("User_save_Account", "");
                    setParam("User_save_Password", "");
                }
                break;
            case R.id.img:
                System.out.print("點擊22");
                // The seven-tap counter runs only when the engineer_switch language entry is
                // "true".
                if(getLan("engineer_switch").equals("true")) {
                    sevenClick();
                }
                break;
        }
    }

    /**
     * Sends command 0x0040 as a JSON POST straight through Volley instead of volleyPost_v2.
     * Replies take the same httpStatusSuccess path as a login, and network errors show the #9998
     * message.
     */
    private void testPost(){
        JSONObject CommandObj = new JSONObject();
        try {
            CommandObj.put("Command", "0x0040");
            CommandObj.put("account", edtAccount.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonRequest<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, "https://api.service.example/v1.3.0/cus/control.php?Command=0x2076",
                CommandObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        SysPrint("請求的URL:"+"https://api.service.example/v1.3.0/cus/control.php?Command=0x2076");
                        SysPrint(response.toString());
                        httpStatusSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SysPrint("請求錯誤結果:" + error.toString());
                        showAlert_1btn(getLan("#9998"), null);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Logs the HTTP status code and then lets JsonObjectRequest parse the body as
                // usual.
                System.out.println("狀態碼"+response.statusCode);
                return super.parseNetworkResponse(response);
            }
        };
        // 61000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry also waits
        // 61000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                61000,
                1,
                1.0f));


        // Caching is off, so a repeated call always reaches the server. The request is queued
        // under the tag "1111".
        jsonObjectRequest.setShouldCache(false);
        // Make a request to the server
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "1111");
    }
}

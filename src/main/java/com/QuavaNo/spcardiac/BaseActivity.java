/*
 * Serves as the shared base for the app's screens. It sets up a custom action bar and picks its
 * menu, wraps AlertUtils dialogs, and looks up UI text in a JSON language pack. It sends Volley
 * JSON POSTs behind a loading dialog with a 60-second timeout, runs runtime permission checks, and
 * encrypts saved passwords with an Android Keystore AES key. It also builds the signature and XML
 * for order requests and holds many small helpers. onCreate must run first, because it sets
 * mContext, the AlertUtils instance and UserLan, which the dialog, title and text helpers all
 * read. handler_time, with the loading_on and loading_off runnables and the alertDialog field, is
 * the state the loading and timeout paths share.
 */
package com.QuavaNo.spcardiac;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Proxy;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.QuavaNo.spcardiac.Service.DownloadAppService;
import com.QuavaNo.spcardiac.Tools.CorerayNetworkStatus;
import com.QuavaNo.spcardiac.Utils.AlertUtils;
import com.QuavaNo.spcardiac.Utils.MyAppLan;
import com.QuavaNo.spcardiac.Utils.SharedPreferenceUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Subclasses override httpStatusSuccess to receive POST results, returnClick to change what the
 * back key does, and toBackground as an empty hook.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static, so every activity sees the value the latest onCreate read from preferences. It is
     * null until then, and toolBar calls equals on it, so the stored "UserLan" value must exist
     * before a title is set.
     */
    public static String UserLan;//使用者預設系統語系
    /**
     * Always "BaseActivity", even in subclasses, so every screen's Volley requests share one tag
     * and the timeout's cancelPendingRequests(TAG) cancels requests queued by any of them.
     */
    private final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Assigned in onCreate; the dialog and loading helpers pass it on, so they cannot run before
     * onCreate.
     */
    protected Context mContext = null;
    private TextView mTitle;                //標題名稱
    /**
     * Read in onCreateOptionsMenu. It must be set before the options menu is created, which is why
     * the setToolBar methods store it before building the bar.
     */
    private int toolBar_Type = 0;          //選單類型，0:無，1~5對應不同選單

    public  IWXAPI wxApi;

    //時間控制器
    private AlertDialog alertDialog;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * runnables below run on that thread.
     */
    private Handler handler_time = new Handler();
    //alertSheet工具
    private AlertUtils alert;

    //權限
    private IPermissionsResult mPermissionsResult;
    /**
     * Requests use this code, and onMyPermissionsResult ignores results that carry any other code.
     */
    private final int mRequestCode = 210;//權限參數

    //開始時間控制
    private Runnable loading_on = new Runnable() {
        @Override
        public void run() {
            System.out.println("網路等待計時器開啟");
            showLoading_v2(getLan("alert_wait"), true);
            // volleyPost_v2 has already posted loading_off, so two copies can be pending.
            // removeCallbacks drops every pending copy of a runnable, so one removal clears both.
            handler_time.postDelayed(loading_off, 60 * 1000);//60秒倒數
        }
    };
    //結束時間控制
    private Runnable loading_off = new Runnable() {
        @Override
        public void run() {
            System.out.println("網路超時計時器開啟");
            showLoading_v2(getLan("alert_wait"), false);
            AppController.getInstance().cancelPendingRequests(TAG);//取消請求
            showAlert_1btn(getLan("alert_msg66"), new alertOkClick() {
                @Override
                public void okClick() {
                    System.out.println("頁面重啟");
                }
            });
        }
    };

    /**
     * Puts the bundled placeholder drawable into the view with a circle crop; DATA caching keeps
     * the decoded source on disk.
     */
    protected void circleImage(Context context, ImageView photoImg) {
        try {
            Glide.with(context).load(R.drawable.poto_unknown)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(photoImg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DiskCacheStrategy.NONE makes each call fetch the URI again. The placeholder shows while
     * loading and also stands in when the load fails.
     */
    protected void getNetWorkImage(Context context, String imageUri, ImageView photoImg) {
        try {
            Glide.with(context).load(imageUri)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.poto_unknown)
                    .error(R.drawable.poto_unknown)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(photoImg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //toolBar內容產生
    private void toolBar(String title) {
        // With DISPLAY_SHOW_CUSTOM as the only flag the default title is hidden, so only the
        // custom layout's title shows.
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(R.layout.actionbar);
        mTitle = (TextView) findViewById(R.id.myTitle);
        mTitle.setText(title);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        if (UserLan.equals("eng") || UserLan.equals("de")) { //英文德文需要另外處理
            mTitle.setTextSize(22f);
        } else {
            mTitle.setTextSize(30f);
        }
    }

    //初始化微信
    protected void initWX() {
        if (wxApi == null) {
            System.out.println("回覆結果:123");
            wxApi = WXAPIFactory.createWXAPI(BaseActivity.this, AppController.getInstance().getAppId());
            wxApi.registerApp(AppController.getInstance().getAppId());
        }
    }

    //是否安裝好且支援微信
    protected boolean isWXAppInstalledAndSupported() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(BaseActivity.this, AppController.getInstance().getAppId());
            wxApi.registerApp(AppController.getInstance().getAppId());
        }
        return wxApi.isWXAppInstalled();
    }

    //設定下版的title(page,theme,xml)
    protected void setToolBar_noButton(String title) {
        toolBar(title);
    }

    //設定下版的title和button(page,theme,xml,typeNum)
    protected void setToolBar_back(String title, int type) {
        toolBar_Type = type;
        toolBar(title);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
    }

    //設定下版的title和button(page,theme,xml,typeNum)
    protected void setToolBar_s(String title, int type) {
        toolBar_Type = type;
        toolBar(title);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        if (UserLan.equals("eng") || UserLan.equals("de")) { //英文德文需要另外處理
            mTitle.setTextSize(18f);
        } else {
            mTitle.setTextSize(18f);
        }
    }

    //設定返回圖片大小
    private Drawable reSizeimage(int drawable) {
        Drawable drawable1 = getResources().getDrawable(drawable);
        Bitmap bitmap = ((BitmapDrawable) drawable1).getBitmap();
        Drawable newdrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 100, 100, true));
        return newdrawable;
    }


    /**
     * Types 1 to 5 each inflate their own menu resource. For 0 or any other value it returns
     * false, and the platform then shows no options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (toolBar_Type == 1) {
            getMenuInflater().inflate(R.menu.home_no, menu);
            return true;
        } else if (toolBar_Type == 2) {
            getMenuInflater().inflate(R.menu.gen_home, menu);
            return true;
        } else if (toolBar_Type == 3) {
            getMenuInflater().inflate(R.menu.bp_report, menu);
            return true;
        } else if (toolBar_Type == 4) {
            getMenuInflater().inflate(R.menu.bp_mail, menu);
            return true;
        } else if (toolBar_Type == 5) {
            getMenuInflater().inflate(R.menu.personaldoen, menu);
            return true;
        }
        return false;
    }

    //返回事件，提供給其他繼承者有自己的處理動作
    protected void returnClick() {
        this.finish();
        System.out.println("受監聽之返回鍵");
    }

    //接收請求成功結果
    protected void httpStatusSuccess(JSONObject jsonParser) {
    }

    /**
     * Receives ACTION_CLOSE_SYSTEM_DIALOGS while the activity is resumed and only logs which
     * reason came with it: home key, recent apps, or the "reason" constant itself.
     */
    private BroadcastReceiver keyBoardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        //home鍵
                        System.out.println("Home键被监听");
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        //多工鍵
                        System.out.println("11键被监听");
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_KEY)) {
                        System.out.println("22键被监听");
                    }
                }
            }
        }
    };
    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    /**
     * Order matters: mContext, alert and UserLan are set here before any subclass code can call
     * getLan, toolBar or the dialog helpers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = BaseActivity.this;
        System.out.println(TAG + "onCreate");
        alert = AlertUtils.getInstance();//客製化彈窗
        UserLan = (String) getParam("UserLan");
        //狀態列系統文字變暗色
        changeStatusBarTextColor(true);
        // The MyAppLan instance is local and is not stored anywhere here; it is set to index 2 and
        // then only logged.
        MyAppLan myAppLan = new MyAppLan();
        myAppLan.setCurretnLan(2);
        System.out.println("現在語言" + myAppLan.getCurrentLan());
    }

    @Override
    protected void onStart() {
        System.out.println("BaseActivity_onStart帳號：" + AppController.getInstance().getComVar().Get_demokey());
        super.onStart();
    }

    // 註冊廣播事件
    private void registerReceiver() {
        IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(keyBoardReceiver, mIntentFilter);

    }

    //註銷
    private void unregisterReceiver() {
        // onPause always follows a matching onResume, so the receiver is registered whenever this
        // runs; unregistering a receiver that is not registered throws IllegalArgumentException.
        if (keyBoardReceiver != null) {
            unregisterReceiver(keyBoardReceiver);
        }
    }

    //當activity不在前台時即執行(當前頁面有dialog也會執行，手機home、recent也會執行)
    @Override
    protected void onPause() {
        super.onPause();
        SysPrint("BaseActivity_onPause");
        unregisterReceiver();
    }

    //當activity回到前台時執行(當前頁面有dialog也會執行，手機home、recent也會執行)
    @Override
    protected void onResume() {
        super.onResume();
        SysPrint("BaseActivity_onResume");
        registerReceiver();
    }

    //頁面刪除
    @Override
    protected void onDestroy() {
        // Removes the pending loading runnables so neither can show a dialog on a destroyed
        // window.
        super.onDestroy();
        if (handler_time != null) {
            handler_time.removeCallbacks(loading_on);
            handler_time.removeCallbacks(loading_off);
        }
    }

    //設置狀態列顏色
    protected void setStatusBarColor(int color) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(color);
    }

    /**
     * On each finger-down it hides the keyboard when the touch falls outside the focused EditText.
     * The event is always passed on, so the touched view still gets it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds the focused EditText's box in window coordinates and compares the touch point, with
     * edges counted as outside. Example: left 100, top 200, width 300, height 50 gives an inside
     * area of 100<x<400 and 200<y<250, so a touch at x=450 returns true. Non-EditText focus
     * returns false.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        SysPrint("判斷是否隱藏鍵盤");
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right) || !(event.getY() > top)
                    || !(event.getY() < bottom);
        }
        return false;
    }

    /**
     * The token comes from the focused view; with no token there is no window to hide the keyboard
     * from, so nothing is done.
     */
    private void hideSoftInput(IBinder token) {
        SysPrint("執行隱藏鍵盤");
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //實體返回按鍵
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnClick();//返回監聽事件
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //設定sp保存參數
    protected void setParam(String key, Object object) {
        SharedPreferenceUtils.setParam(BaseActivity.this.getApplicationContext(), key, object);
    }

    //取得保存參數
    protected Object getParam(String key) {
        return SharedPreferenceUtils.getParam(BaseActivity.this.getApplicationContext(), key);
    }

//---------------------------------按下按鈕觸發事件---------------------------------------------

    //Loading框，指示器控制
    protected void showLoading_time(boolean type) {
        if (type) {
            System.out.println("Loading啟動開");
            handler_time.postDelayed(loading_on, 700);//0.7秒後才要跑畫面
        } else {
            System.out.println("Loading啟動關");
            handler_time.removeCallbacks(loading_on);
            handler_time.removeCallbacks(loading_off);
            if (alertDialog != null) {
                SystemClock.sleep(1000);//延遲1秒後執行
                alertDialog.dismiss();
            }
        }
    }

    //Loading框(自訂調整工具)
    protected void showLoading_v2(String message, boolean type) {
        if (type) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CorerayAlertDialog);
            builder.setCancelable(false);
            alertDialog = builder.create();
            alertDialog.show();
            WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();//取得螢幕大小
            int screenWidth = (dm.widthPixels) * 2 / 3;
            int i = dm.heightPixels / 4;
            params.width = screenWidth;
            //setting width by percentage of phone's screen size
            alertDialog.getWindow().setAttributes(params);
            //inflate the layout of your custom dialog
            View view = View.inflate(mContext, R.layout.view_alert_loading, null);
            TextView tvMsg = (TextView) view.findViewById(R.id.tv_message_loading);
            TextView txtSpace = (TextView) view.findViewById(R.id.txt_space);
            tvMsg.setText(message);
            alertDialog.getWindow().setContentView(view);
        } else {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
    }


    //公佈欄的Alert
    protected void showAlert_billboard(String title, String msg, alertOkClick click) {
        if (!isFinishing()) {
            alert.showConfirmDialog(mContext, title, msg, false, new AlertUtils.OnConfirmClickListener() {
                @Override
                public void onClick() {
                    if (click != null) {
                        click.okClick();
                    }
                }
            }, null);
        }
    }

    /**
     * Has an empty body, so calling it shows nothing.
     */
    public void showAlert_none(String message) { }

    //標題、內容、按鈕1、(監聽事件1)、按鈕2、(監聽事件2)
    protected void showAlert_agree(String title, String msg, alertOkClick click, alertCancelClick click2) {
        if (!isFinishing()) {
            alert.showDialog(mContext, title, msg, getString(R.string.alert_click_no), getString(R.string.alert_click_yes), false, new AlertUtils.OnConfirmClickListener() {
                @Override
                public void onClick() {
                    if (click != null) {
                        click.okClick();
                    }
                }
            }, new AlertUtils.OnCancelClickListener() {
                @Override
                public void onClick() {
                    if (click2 != null) {
                        click2.cancelClick();
                    }
                }
            });
        }
    }

    //標題、子標題、項目列表、監聽事件
    public void showAlert_sheet(String title, String subTitle, List<String> args, itemSelectClick click) {
        if (!isFinishing()) {
            alert.showAlertSheet(mContext, title, subTitle, true, args, new AlertUtils.OnItemSelectListener() {
                @Override
                public void onItem(int position) {
                    click.onItemSelect(position);
                }
            });
        }
    }

    //標題、子標題、是否可以點框框取消、項目列表、監聽事件
    public void showAlert_sheet_v2(String title, String subTitle, boolean setCancelable, List<String> args, itemSelectClick click) {
        if (!isFinishing()) {
            alert.showAlertSheet(mContext, title, subTitle, setCancelable, args, new AlertUtils.OnItemSelectListener() {
                @Override
                public void onItem(int position) {
                    click.onItemSelect(position);
                }
            });
        }
    }

    //內容(資源id)、監聽事件
    protected void showAlert_1btn(int msg, alertOkClick click) {
        if (!isFinishing()) {
            String text = getResources().getString(msg);
            alert.showConfirmDialog(mContext, null, text, false, new AlertUtils.OnConfirmClickListener() {
                @Override
                public void onClick() {
                    if (click != null) {
                        click.okClick();
                    }
                }
            }, null);
        }
    }

    //內容、按鈕監聽事件
    protected void showAlert_1btn(String msg, alertOkClick click) {
        if (!isFinishing()) {
            alert.showConfirmDialog(mContext, null, msg, false, new AlertUtils.OnConfirmClickListener() {
                @Override
                public void onClick() {
                    if (click != null) {
                        click.okClick();
                    }
                }
            }, null);
        }
    }

    //內容、(監聽事件1)、(監聽事件2)
    protected void showAlert_2btn(String msg, alertOkClick click, alertCancelClick click2) {
        if (!isFinishing()) {
            alert.showConfirmDialog(mContext, null, msg, false, new AlertUtils.OnConfirmClickListener() {
                @Override
                public void onClick() {
                    if (click != null) {
                        click.okClick();
                    }
                }
            }, new AlertUtils.OnCancelClickListener() {
                @Override
                public void onClick() {
                    if (click2 != null) {
                        click2.cancelClick();
                    }
                }
            });
        }
    }

    //內容(資源id)、(監聽事件1)、(監聽事件2)
    protected void showAlert_2btn(int msg, alertOkClick click, alertCancelClick click2) {
        String text = getResources().getString(msg);
        if (!isFinishing()) {
            alert.showConfirmDialog(mContext, null, text, false, new AlertUtils.OnConfirmClickListener() {
                @Override
                public void onClick() {
                    if (click != null) {
                        click.okClick();
                    }
                }
            }, new AlertUtils.OnCancelClickListener() {
                @Override
                public void onClick() {
                    if (click2 != null) {
                        click2.cancelClick();
                    }
                }
            });
        }
    }

    //login的Alert
    protected final void showAlert_login(String msg, ArrayList<String> hintArray, loginOkClick okClick, loginCancelClick cancelClick) {
        alert.showEDTlogin(mContext, msg, hintArray, false, new AlertUtils.OnLoginClick() {
            @Override
            public void onItemClickOK(String[] data) {
                okClick.okClick(data[0],data[1]);
            }

            @Override
            public void onItemClickCancel() {
                if (cancelClick != null) {
                    cancelClick.cancelClick();
                }
            }
        });
    }

//--------------------------------按下按鈕監聽事件該做的事-----------------------------------------

    public interface itemSelectClick {
        void onItemSelect(int index);
    }

    public interface alertOkClick {
        void okClick();
    }

    public interface alertCancelClick {
        void cancelClick();
    }
    /**
     * Receives the two values typed into the login dialog, in the order showAlert_login passes
     * them.
     */
    public interface loginOkClick {
        void okClick(String showID, String demoKey);
    }

    public interface loginCancelClick {
        void cancelClick();
    }


//---------------------------------多語系-----------------------------------------------------

    //透過key值取得語言包文字
    protected String getLan(String key) {
        JSONObject jsonLan;
        if (AppController.getInstance().getLanPack() == null) {
            jsonLan = readLan(UserLan);
        } else {
            jsonLan = AppController.getInstance().getLanPack();
        }
        try {
            return jsonLan.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "null";
    }

    //讀取localStroge的語言包
    protected JSONObject readLan(String Lan) {
        String lanAllPack = (String) getParam("LanguageAllPack");
        try {
            JSONObject jobj = new JSONObject(lanAllPack);
            JSONObject jsonParameter = new JSONObject(jobj.getString(Lan));
            return jsonParameter;
        } catch (JSONException e) {
            System.out.println("ERROR語言包readLan");
            e.printStackTrace();
            return null;
        }
    }

    //設定畫面的方向
    protected Boolean isScreenDirecton() {
        Configuration conifg = mContext.getResources().getConfiguration();
        int ori = conifg.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏 
            return false;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            return true;
        }
        return true;
    }

    //設定手機語系
    protected void setLocalLan(String lan) {
        Configuration conifg = new Configuration(getResources().getConfiguration());
        switch (lan) {
            case "eng":
                conifg.locale = Locale.ENGLISH;//切换成英文
                break;
            case "tw":
                conifg.locale = Locale.TRADITIONAL_CHINESE;//切换成繁体中文
                break;
            case "cn":
                conifg.locale = Locale.SIMPLIFIED_CHINESE;//切换成中文
                break;
            case "de":
                conifg.locale = Locale.GERMANY;//切换成德文
                break;
            default:
                conifg.locale = Locale.TRADITIONAL_CHINESE;
                break;
        }
        Locale.setDefault(conifg.locale);
        getResources().updateConfiguration(conifg, getResources().getDisplayMetrics());
    }


//---------------------------------------網路--------------------------------------------------

    /**
     * When called, run the MD5 message digest algorithm on the UTF-8 bytes of
     * the input string and return the resulting digest as a lowercase hex string.
     */
    protected String MD5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Pads single-digit bytes so each byte gives exactly two hex characters. Example: byte
            // 0x0A gives "0a" rather than "a", so a 16-byte digest always becomes 32 characters.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * 記住密碼：密碼以Android Keystore裡的AES金鑰加密後才保存（IV:密文，Base64），讀取時解密，
     * 讀不出時（未保存或舊版的明文）回傳空字串。
     */
    protected String encryptPwd(String pwd) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, pwdKey());
            byte[] data = cipher.doFinal(pwd.getBytes("UTF-8"));
            // Saved format is Base64(IV), then ":", then Base64(ciphertext with GCM tag). The
            // Keystore supplies a fresh IV for each encryption, so the same password gives
            // different text each time. Any failure returns "".
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Standard Base64 never contains ':', so the split yields the IV and the ciphertext. A null
     * input, text with no colon, a bad tag or a missing key all land in the catch and return "".
     */
    protected String decryptPwd(String saved) {
        try {
            String[] parts = saved.split(":");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 bits matches the default GCM tag length the encrypting cipher used, so
            // decryption checks the same tag that encryptPwd appended.
            cipher.init(Cipher.DECRYPT_MODE, pwdKey(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Creates the AES-GCM key under the fixed alias on first use and returns the same Keystore
     * entry afterwards. load(null) is required before the AndroidKeyStore can be queried.
     */
    private SecretKey pwdKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (keyStore.containsAlias("User_save_Password")) {
            return (SecretKey) keyStore.getKey("User_save_Password", null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder("User_save_Password", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }

    /**
     * A proxy counts only when a host is set and a port is present: a missing port becomes -1 and
     * yields false. A non-numeric port property throws NumberFormatException out of this method.
     */
    private boolean isWifiProxy() {
        final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String proxyAddress;
        int proxyPort;
        if (IS_ICS_OR_LATER) {
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyAddress = Proxy.getHost(this);
            proxyPort = Proxy.getPort(this);
        }
        return (!TextUtils.isEmpty(proxyAddress)) && (proxyPort != -1);
    }

    //volley的post method
    protected void volleyPost_v2(String php, JSONObject data, Boolean LoadingType) {
        CorerayNetworkStatus.isConnectInternet(this);
        SysPrint(data.toString());
        // Armed even when LoadingType is null, so a request that hangs always ends with the
        // timeout dialog and the cancellation of every request tagged TAG.
        handler_time.postDelayed(loading_off, 60 * 1000);//60秒倒數
        if (LoadingType != null) {
            //true:未鎖屏指示器，false:未鎖屏Loading
            if (LoadingType) {
                showLoading_time(true);
            } else {
                showLoading_v2(getLan("alert_wait"), true);
            }
        }
        String address = getParam("ServerURL") + php;
        JsonRequest<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, address, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Removed before anything else so the timeout cannot fire after a response has
                // already arrived.
                handler_time.removeCallbacks(loading_off);
                SysPrint("請求的URL:" + address);
                SysPrint(response.toString());
                if (LoadingType != null) {
                    if (LoadingType) {
                        showLoading_time(false);
                    } else {
                        showLoading_v2(getLan("alert_wait"), false);
                    }
                }
                httpStatusSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (handler_time != null) {
                    handler_time.removeCallbacks(loading_off);
                }
                if (LoadingType != null) {
                    if (LoadingType) {
                        showLoading_time(false);
                    } else {
                        showLoading_v2(getLan("alert_wait"), false);
                    }
                }
                SysPrint("請求錯誤結果:" + error.toString());
                // Any Volley error, including a timeout or a non-2xx status, ends in the same
                // generic message; the callback is null, so OK only closes it.
                showAlert_1btn(getLan("#9998"), null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                System.out.println("狀態碼" + response.statusCode);
                return super.parseNetworkResponse(response);
            }
        };
        // The timeout is 61000 ms with one retry and backoff multiplier 1.0, so a retry waits
        // 61000 + 61000 × 1.0 = 122000 ms. The handler's 60-second loading_off therefore cancels a
        // hanging request before Volley's first attempt times out.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(61000, 1, 1.0f));
        jsonObjectRequest.setShouldCache(false);
        // The TAG lets loading_off's cancelPendingRequests(TAG) find this request.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, TAG);//TAG - 請求標籤
    }


//---------------------------------android 6.0權限控制-----------------------------------------------

    protected void hasPermissions(Activity context, List<String> permissions, IPermissionsResult permissionsResult) {
        String[] stockArr = new String[permissions.size()];
        stockArr = permissions.toArray(stockArr);
        hasPermissions(context, stockArr, permissionsResult);
    }

    //權限結果介面
    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }

    //權限檢測，並且讓之後的requestCode與groupResult結合
    protected void hasPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
        List<String> mPermissionList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            ActivityCompat.requestPermissions(context, permissions, mRequestCode);
        } else {
            //说明权限都已经通过，可以做你想做的事情去吧
            permissionsResult.passPermissons();
        }
    }

    //讓使用者選擇權限結果結合
    public void onMyPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        boolean hasPermissionDismiss = false;//有权限没有通过
        if (mRequestCode == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                System.out.println("測試" + grantResults[i]);
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }

            if (hasPermissionDismiss) {//如果有没有被允许的权限
                mPermissionsResult.forbitPermissons();
            } else {
                //说明权限都已经通过
                mPermissionsResult.passPermissons();
            }
        }
    }

//---------------------------------Debug tool-----------------------------------------------

    //提供Debug打印
    protected final void SysPrint(String msg) {
        int strLength = msg.length();
        int start = 0;
        int end = 1000;
        for (int i = 0; i < 100; i++) {
            //剩餘字串大於1000
            if (strLength > end) {
                System.out.println(msg.substring(start, end));
                start = end;
                end = end + 1000;
            } else {
                System.out.println(msg.substring(start, strLength));
                break;
            }
        }
    }

    //---------------------------------各工具-----------------------------------------------

    //獲取日期，返回字串(0:日期+時間，1:日期，2:時間)
    protected final String getCalendarDate(int type) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss");
        switch (type) {
            case 1:
                return df1.format(calendar.getTime());
            case 2:
                return df2.format(calendar.getTime());
            case 0:
                return df1.format(calendar.getTime()) + " " + df2.format(calendar.getTime());
            default:
                return "";
        }
    }

//---------------------------------反程式-----------------------------------------------

    protected void startDownloadService() {
        boolean isWork = isWorkedForDownloadService();
        if (!isWork) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), DownloadAppService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    /**
     * Stops the service through an explicit intent; a stop request for a service that is not
     * running has no effect.
     */
    protected void stopDownloadService() {
        System.out.println("關閉下載服務");
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), DownloadAppService.class);
        stopService(intent);
    }

    /**
     * The string must match the service's fully qualified class name exactly, because
     * isWorkedForService compares whole class names.
     */
    protected boolean isWorkedForDownloadService() {
        return isWorkedForService("com.QuavaNo.spcardiac.Service.DownloadAppService");
    }

    /**
     * Looks at no more than 30 running services. On API 26 and later getRunningServices lists only
     * the caller's own services, which is enough for this app's service.
     */
    private boolean isWorkedForService(String className) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = am.getRunningServices(30);

        //判斷服務名字，以判斷服務是否在工作
        for (int i = 0; i < runningService.size(); i++) {
            System.out.println("執行的服務" + runningService.get(i).service.getClassName().toString());
            if (runningService.get(i).service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Has an empty body; subclasses may override it.
     */
    protected void toBackground() {
    }

    //百度推送是否開關
    protected void setBaiDuNotify(boolean open) {
        if (open) {
            AppController.getInstance().startBaiDuNotify(mContext);
        } else {
            System.out.println("AppController關閉推送");
            AppController.getInstance().removeBaiduNotify(mContext);
        }
    }

    /**
     * Turns a language code into its display name, falling back to traditional Chinese just as
     * setLocalLan does for unknown codes.
     */
    protected String getLanStr(String str) {
        switch (str) {
            case "tw":
                return "繁體中文";
            case "cn":
                return "简体中文";
            case "eng":
                return "English";
            case "de":
                return "Deutsch";
            default:
                return "繁體中文";
        }
    }

    /**
     * Null and "" return false; otherwise every character must be an ASCII digit. Example: "007"
     * is true, while "-1" and "1.5" are false.
     */
    protected boolean isNumeric(String str) {
        if(str == null || str.equals("")){
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    protected boolean isMailValid(String email) {
        //setup the regex
        String regex = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        return Pattern.matches(regex, email);
    }

    //生別、姓別的文字轉換
    protected String getDataString(String Key) {
        if (Key == null) {
            return getLan("no_data");
        } else
        if (Key.equals("") ||
                Key.equals("null") || Key.equals("无资料")) {
            return getLan("no_data");
        } else
        if (Key.equals("1")) {
            return getLan("person_man");
        } else
        if (Key.equals("0")) {
            return getLan("person_female");
        }
        return Key;
    }

    //身分轉文字
    protected String getLevelName(String level){
        switch (level) {
            case "1":
                return getLan("irbName");
            case "2":
                return getLan("generalName");
            case "3":
                return getLan("vipName");
        }
        return getLan("irbName");

    }

    //將Bitmap轉換成String
    protected String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);      // bm is the bitmap object
        byte[] b = baos.toByteArray();
        String encImage = Base64.encodeToString(b, Base64.DEFAULT);
        return encImage;
    }

    //將照片位子轉換成String
    protected String encodeImage(String path) {
        File imagefile = new File(path);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imagefile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bm = BitmapFactory.decodeStream(fis);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);      // bm is the bitmap object
        byte[] b = baos.toByteArray();
        String encImage = Base64.encodeToString(b, Base64.DEFAULT);
        return encImage;
    }

    //http轉為https
    protected String setHttpAddS(String str) {
        StringBuilder sBuilder = new StringBuilder(str);
        if (str.contains("http")) {//裡面有http的話
            if (str.contains("https")) {//裡面有https的話，不用轉換
                return str;
            } else {
                sBuilder.insert(4, "s");
                return sBuilder.toString();
            }
        }
        return str;
    }

    //取得本地IP
    protected String getLocalIpAddress() {
        try {
            StringBuilder IFCONFIG = new StringBuilder();
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && inetAddress.isSiteLocalAddress()) {
                        IFCONFIG.append(inetAddress.getHostAddress().toString() + ",");
                        break;
                    }
                }
            }
            String ipaddress = IFCONFIG.toString();
            String[] ip = ipaddress.split(",");
            if (ip != null && ip.length > 0) {
                String str = ip[0];
                if (str != null && str.length() > 0) {
                    return str;
                } else {
                    return "127.0.0.1";
                }
            }
        } catch (SocketException ex) {
            return "127.0.0.1";
        }
        return "127.0.0.1";
    }

    /**
     * 統一下單API需要的訂單編號
     *
     * @return
     */
    protected String genOutTradNo() {
        Random random = new Random();
        int tempTime = (int) System.currentTimeMillis();
        return MD5(String.valueOf(random.nextInt(10000) + tempTime));
    }

    /**
     * 統一下單API需要的亂數字串
     *
     * @return
     */
    protected String genNonceStr() {
        Random random = new Random();
        return MD5(String.valueOf(random.nextInt(10000)));
    }

    /**
     * 統一下單API需要的簽名，將方法做全大寫
     *
     * @return
     */
    protected String getSign(Map<String, String> params) {
        StringBuilder string1 = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            string1.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        string1.append("key=" + AppController.getInstance().getPayKey());
        String packageSign = MD5(string1.toString()).toUpperCase();

        System.out.println("========================getSign========================");
        System.out.println(packageSign);

        return packageSign;
    }

    /**
     * 產生統一下單API需要的XML資料
     *
     * @param params
     * @return
     */
    protected String toXml(Map<String, String> params) {
        StringBuilder xml = new StringBuilder();
        xml.append("<xml>\n");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            xml.append("<" + entry.getKey() + ">");
            xml.append(entry.getValue());
            xml.append("</" + entry.getKey() + ">\n");
        }
        System.out.println("xml:" + xml.toString());
        xml.append("\n</xml>");

        return xml.toString();
    }

    /**
     * Builds a flat map from each element other than the root to its text. nextText needs
     * text-only elements, so a nested element throws, which is caught and returns null; malformed
     * XML also returns null. A repeated name keeps the last value. Example: "<xml><a>1</a></xml>"
     * gives {a=1}.
     */
    protected Map<String, String> decodeXml(String content) {
        try {
            Map<String, String> xml = new HashMap<String, String>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {

                String nodeName = parser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        if (!"xml".equals(nodeName)) {
                            xml.put(nodeName, parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = parser.next();
            }

            return xml;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 更改狀態列文字顏色
     *
     * @param isBlack true 黑色文字，false 白色文字
     */
    protected void changeStatusBarTextColor(boolean isBlack) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (isBlack) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏黑色字体
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);//恢复状态栏白色字体
            }
        }
    }

    //帳號格式檢查(6~30個英數字)
    protected boolean checkAccount(String account){
        String regex="[A-Za-z0-9]{6,30}";
        boolean tt=Pattern.matches(regex,account);
        return tt;
    }

    /**
     * Copies every character except each occurrence of delChar, logging each one it checks.
     * Example: ("a-b-c", '-') gives "abc".
     */
    protected String checkString(String account,char delChar){
        StringBuilder  sStringBuilder=new StringBuilder();
        char[] argv=account.toCharArray();
        for (int i=0;i<argv.length;i++){
            System.out.println("驗證文字："+argv[i]);
            if (argv[i]!=delChar){
                sStringBuilder.append(argv[i]);
            }
        }
        return sStringBuilder.toString();
    }
    //刪除所有空白
    protected String removeSpace(String content) {
        if (content!=null) content=content.replace((" "), "");
        return content;
    }

    //判斷是否為主線程
    protected boolean isMainThread_1(){
        //1.判断thread和myThread是不是同一个线程
        return Looper.getMainLooper() == Looper.myLooper();
    }
    protected boolean isMainThread_2(){
        //2.判断主线程的thread和当前线程的threadSP是不是同一个线程
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
    protected boolean isMainThread_3(){
        //3.判断主线程的threadId和当前线程的threadId是否相等
        return Looper.getMainLooper().getThread().getId() ==
                Thread.currentThread().getId();
    }

    //查詢是否安裝此app
    protected boolean isInstallToMobil(String checkAPPName){
        List<PackageInfo> pkgList = this.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo pI = pkgList.get(i);
            System.out.println("目前安裝的APP:"+pI.packageName);
            if (pI.packageName.equalsIgnoreCase(checkAPPName)) {
                return true;
            }
        }
        return false;
    }

    //判斷Activity是否已開啟，依據Class名
    public boolean isExsitMianActivity(Context context, Class<?> cls) {
        boolean isExsit = false ;
        Intent intent = new Intent(context, cls) ;
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
        if (cmpName != null) {// 說明系統中存在這個activity
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            //获取任务栈，最多取 10 个
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                //比较任务栈的根Activity，一样说明 task存在
                if (taskInfo.baseActivity.equals(cmpName)) {
                    isExsit = true ;
                    break ;  //跳出循环
                }
            }
        }
        return isExsit ;
    }

    //判斷Int,諾為nil使用此函數(swift)
    public Object ifLet(Object num){
        if(num != null){
            return num;
        }
        return null;
    }


}

package com.QuavaNo.spcardiac;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.QuavaNo.spcardiac.Utils.SharedPreferenceUtils;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Process-wide singleton holder: mInstance is set in onCreate, so getInstance returns null until
 * then. The lazy getters below are not synchronized, unlike getInstance.
 */
public class AppController extends Application {
    public static final String TAG = AppController.class.getSimpleName();
    private static final String BUGLY_APP_ID = "spcardiac";//Bugly的App ID
    private static final String BAIDU_API_KEY = "spcardiac";//百度推送的API Key
    private static AppController mInstance;
    private final Variable comVar = new Variable();//全域變數
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private ProxiedHurlStack mHurlStack;
    private JSONObject lanPack;//目前語系的語言包
    //微信支付參數
    private String appId;
    private String appSecret;
    private String mchId;
    private String payKey;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so anything called from here on can reach the instance. The next line splits
        // today's "yyyy-MM-dd" into three zero-padded strings, so a month comes out as "07".
        // Locale.US keeps the digits ASCII.
        mInstance = this;
        //今天的年、月、日
        comVar.setCurrentYMD(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()).split("-"));
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public Variable getComVar() {
        return comVar;
    }

    //不走代理的連線
    public ProxiedHurlStack getHurlStack() {
        if (mHurlStack == null) {
            mHurlStack = new ProxiedHurlStack();
        }
        return mHurlStack;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The queue is built on the shared hurl stack, so every request added here goes
            // through that one stack.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), getHurlStack());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // LruCache's default sizeOf counts entries, so this holds at most 20 bitmaps
                // whatever their byte size.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) cancels these
        // requests too.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    public void cancelPendingRequests(Object tag) {
        // Before the first request no queue exists; checking the field avoids creating one just to
        // cancel nothing.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public JSONObject getLanPack() {
        return lanPack;
    }

    public void setLanPack(JSONObject pack) {
        lanPack = pack;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String value) {
        appId = value;
    }

    public void setAppSecret(String value) {
        appSecret = value;
    }

    public String getMchId() {
        return mchId;
    }

    public void setMchId(String value) {
        mchId = value;
    }

    public String getPayKey() {
        return payKey;
    }

    public void setPayKey(String value) {
        payKey = value;
    }

    //同意條款後才啟動Bugly
    public void startBugly() {
        String buglyUrl = (String) SharedPreferenceUtils.getParam(this, "BuglyURL");//上報位址，測試時指向本機
        // An empty value keeps Bugly's own default report server.
        if (!buglyUrl.isEmpty()) {
            CrashReport.setServerUrl(buglyUrl);
        }
        // The last argument is Bugly's debug flag, turned off here.
        CrashReport.initCrashReport(getApplicationContext(), BUGLY_APP_ID, false);
        // Records that Bugly has been started.
        SharedPreferenceUtils.setParam(this, "BuglyStatus", true);
    }

    //百度推送：綁定結果由receiver.BaiduPushReceiver存入BaiDuPushId
    public void startBaiDuNotify(android.content.Context context) {
        PushManager.startWork(context.getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, BAIDU_API_KEY);
    }

    public void removeBaiduNotify(android.content.Context context) {
        PushManager.stopWork(context.getApplicationContext());
    }

    public void resumeBaiduNotify(android.content.Context context) {
        PushManager.resumeWork(context.getApplicationContext());
    }
}

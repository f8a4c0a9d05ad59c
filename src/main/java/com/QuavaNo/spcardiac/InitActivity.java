/*
 * Runs the app's startup sequence. Unless the user has already answered the statement dialog, it
 * asks that question first; otherwise it chains three posts to the same endpoint through
 * volleyPost_v2. Every reply returns through httpStatusSuccess, which branches on the Status
 * field. The first reply stores the download URL, the credentials and the online versions. setLan
 * then either requests a fresh language pack or loads the stored one and asks for the billboard.
 * The billboard reply leads to checkAppVersion, and every path from there ends in toNextPage.
 * appVersion_onLine and lanVersion_onLine carry values from the first reply to the later ones, so
 * the product-info reply must arrive before the others.
 */
package com.QuavaNo.spcardiac;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.QuavaNo.spcardiac.Common.Statement;
import com.QuavaNo.spcardiac.Utils.UpdaterUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class InitActivity extends BaseActivity {

    private TextView txtInitStatus;
    private String webUrl = "";
    private String appVersion_onLine;
    private String lanVersion_onLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隱藏底部虛擬按鈕
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_init);
        // Prints this thread's running time in milliseconds; the matching print in toNextPage,
        // just before MainActivity starts, brackets the startup work.
        System.out.println("1時間戳" + SystemClock.currentThreadTimeMillis());
        setStatusBarColor(getColor(R.color.colorbtnblue));

        txtInitStatus = this.findViewById(R.id.txtViewInit);
        txtInitStatus.setText(R.string.init);

        //註冊
        if ((boolean) getParam("PushStatus")) {
            setBaiDuNotify(true);
        }



        // Statement_Click records whether Yes or No was ever pressed here; until it is set, this
        // method never starts the network chain in initJson.
        if (!(boolean) getParam("Statement_Click")) {
            // Shared by the Yes and Neutral handlers; both target Statement with LogStatus set to
            // first.
            final Intent intent = new Intent();
            SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.alert_msg_statement));
            // The spans use fixed character offsets into the localized statement text, so that
            // string must be at least 221 characters long or setSpan throws
            // IndexOutOfBoundsException.
            style.setSpan(new ForegroundColorSpan(Color.BLUE), 210, 215, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(Color.BLUE), 217, 221, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.alert_title07);
            alert.setMessage(style);
            alert.setPositiveButton(R.string.alert_click_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Yes stores acceptance and marks the question answered, so the next launch
                    // skips the dialog and goes straight to initJson; this activity stays open
                    // beneath Statement.
                    setParam("Statement", true);
                    setParam("Statement_Click", true);
                    intent.setClass(InitActivity.this, Statement.class);
                    intent.putExtra("LogStatus", "first");
                    InitActivity.this.startActivity(intent);

                }
            });
            alert.setNegativeButton(R.string.alert_click_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // No also marks the question answered, so later launches skip the dialog, and
                    // toNextPage then routes by Statement_Click alone.
                    setParam("Statement", false);
                    setParam("Statement_Click", true);
                    Toast.makeText(InitActivity.this, R.string.user_noway, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            alert.setNeutralButton(R.string.detailed_contract, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Neutral only shows the contract; neither flag is written, so the dialog
                    // appears again on the next launch.
                    intent.setClass(InitActivity.this, Statement.class);
                    intent.putExtra("LogStatus", "first");
                    InitActivity.this.startActivity(intent);
                }
            });
            alert.create().show();

        } else {
            initJson();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    /**
     * Sends the product-info command with the user's language; the reply is handled in
     * httpStatusSuccess.
     */
    private void initJson() {
        JSONObject jsonParam = new JSONObject();
        //放置參數
        try {
            jsonParam.put("Command", "0x0014");
            jsonParam.put("Country", UserLan);
        } catch (JSONException e) {
            SysPrint("攜帶參數錯誤" + e.getMessage());
            e.printStackTrace();
        }
        //呼叫httpPost Request
        volleyPost_v2("android_product_info.php", jsonParam, null);
    }

    /**
     * Requests the billboard for UserLan; setLan calls this once a language pack matching the
     * online version is loaded.
     */
    private void billBoardJson() {
        JSONObject jsonParam = new JSONObject();
        //放置參數
        try {
            jsonParam.put("Command", "0x0005");
            jsonParam.put("Condition", UserLan);
        } catch (JSONException e) {
            SysPrint("攜帶參數錯誤" + e.getMessage());
            e.printStackTrace();
        }
        //呼叫httpPost Request
        volleyPost_v2("android_product_info.php", jsonParam, null);
    }

    /**
     * Requests the full language pack with no language parameter; setLan calls this when no pack
     * is stored or when its version differs from lanVersion_onLine.
     */
    private void languageJson() {
        JSONObject jsonParam = new JSONObject();
        //放置參數
        try {
            jsonParam.put("Command", "0x0004");

        } catch (JSONException e) {
            SysPrint("攜帶參數錯誤" + e.getMessage());
            e.printStackTrace();
        }
        //呼叫httpPost Request
        volleyPost_v2("android_product_info.php", jsonParam, null);
    }

    @Override
    protected void httpStatusSuccess(JSONObject jsonParser) {
        try {
            if (jsonParser.getString("Status").equals("0xFF12")) {
                //取得update URL
                String webUrl = jsonParser.getString("url");
                // Stored on the shared ComVar so the browser fallback in checkAppVersion can read
                // it on a later reply.
                AppController.getInstance().getComVar().setDownLoadURL(webUrl);


                //獲取app線上及本地版本訊息
                appVersion_onLine = jsonParser.getString("version");
                lanVersion_onLine = jsonParser.getString("lan_version");
                //取出網站id及密鑰
                AppController.getInstance().setAppId(jsonParser.getString("appID"));
                AppController.getInstance().setAppSecret(jsonParser.getString("appSecret"));
                AppController.getInstance().setMchId(jsonParser.getString("mchId"));
                AppController.getInstance().setPayKey(jsonParser.getString("payKey"));
                SysPrint("線上APP版本" + appVersion_onLine);
                SysPrint("本地APP版本2.64");
                SysPrint("線上語言包版本" + lanVersion_onLine);
                SysPrint("本地語言包版本" + getParam("LanguageVersion"));
                setLan();
            } else if (jsonParser.getString("Status").equals("0xFF17")) {
                txtInitStatus.setText(R.string.chk_version_complete);
                // The billboard payload arrives as a JSON string inside data, so it is parsed a
                // second time.
                String StrResponse2 = jsonParser.getString("data");
                JSONObject jsonParameter = new JSONObject(StrResponse2);
                String title = jsonParameter.getString("title");
                String message = jsonParameter.getString("contens");
                int status = jsonParameter.getInt("status");

                // A non-zero status shows the billboard and runs the version check only after OK;
                // zero goes straight to the check.
                if (status != 0) {
                    showAlert_billboard(title, message, new alertOkClick() {
                        @Override
                        public void okClick() {
                            checkAppVersion();
                        }
                    });
                } else {
                    checkAppVersion();
                }

            } else if (jsonParser.getString("Status").equals("0xFF14")) {
                // The whole reply is saved as the pack, with its version taken from the earlier
                // 0xFF12 reply; on the next setLan call the versions match, so the pack is loaded
                // instead of downloaded again.
                setParam("LanguageAllPack", jsonParser.toString());
                setParam("LanguageVersion", lanVersion_onLine);
                setLan();
            } else {
                showAlert_1btn(getLan("alert_msg52"), null);
            }
        } catch (JSONException e) {
            // A missing or malformed field in any branch ends here and halts the sequence with an
            // alert.
            txtInitStatus.setText(R.string.init_field);
            showAlert_1btn(getLan("alert_msg52"), null);
        }
    }

    /**
     * Chooses between downloading and loading the language pack. For example, with stored version
     * 3 and online version 4 it calls languageJson; that reply stores version 4, and the second
     * call loads the UserLan entry and requests the billboard.
     */
    private void setLan() {
        SysPrint("設定語言");
        String lanPack = (String) getParam("LanguageAllPack");
        // The value noData means no pack has been stored yet.
        if (lanPack.equals("noData")) {
            SysPrint("下載語言包1");
            languageJson();
        } else {
            String str1 = (String) getParam("LanguageVersion");
            if (str1.equals("noData") || !str1.equals(lanVersion_onLine)) {
                SysPrint("下載語言包2");
                languageJson();
            } else {
                try {
                    //取出所選版本語言
                    JSONObject jobj = new JSONObject(lanPack);
                    //取塞入App的LanPack參數
                    JSONObject jsonParameter = new JSONObject(jobj.getString(UserLan));

                    AppController.getInstance().setLanPack(jsonParameter);

                } catch (JSONException e) {
                    SysPrint("ERROR語言包" + e.toString());
                    e.printStackTrace();
                }
                setLocalLan(UserLan);
                SysPrint("設定語言完成");
                billBoardJson();
            }
        }
    }

    /**
     * Compares the built-in version 2.64 with the online one. When the online version is newer and
     * the APK is not already on disk, it offers an update; every branch, including cancel, ends in
     * toNextPage.
     */
    private void checkAppVersion() {
        // The APK prefix and file name come from the language pack and are written to
        // UpdaterUtils' static fields before its file check and download calls.
        UpdaterUtils.DOWNLOAD_URL= getLan("APK_URL_PRE");
        UpdaterUtils.FILE_NAME= getLan("APK_URL_FILE_NAME");
        // The comparison is decimal: an online 2.65 takes the update path, while 2.64 or lower
        // goes straight on; appVersion_onLine comes from the 0xFF12 reply.
        if (Float.parseFloat("2.64") < Float.parseFloat(appVersion_onLine)) {
            //判断是否存在
                if(!UpdaterUtils.isExistsFile(this))
                {
                //如果不存在
                showAlert_2btn(R.string.alert_upgrade_msg02, new alertOkClick() {
                    @Override
                    public void okClick() {
                        // Asks which source to use: index 0 is the direct download, index 1 the
                        // app-store route.
                        showAlert_sheet_v2(getLan("alert_msg101"), null, false, Arrays.asList(getString(R.string.download_source1),getString(R.string.download_source2)), new itemSelectClick() {
                            @Override
                            public void onItemSelect(int index) {
                                if(index == 0) {
                                    System.out.println("檔案不存在");
                                    //下轄管理器可以使用
                                    if (UpdaterUtils.checkDownloadState(InitActivity.this)) {
                                        System.out.println("下載管理器可以使用");
                                        startDownloadService();
                                        //進入下一頁
                                        toNextPage();
                                    } else {
                                        System.out.println("下載管理器不能使用，就使用瀏覽器下載");
                                        //下轄管理器不能使用，就使用瀏覽器下載
                                        //進入下一頁，瀏覽器開在其上
                                        toNextPage();
                                        String webUrl = AppController.getInstance().getComVar().getDownLoadURL();
                                        // No browser opens if the URL was never stored; the user
                                        // still lands on the next page.
                                        if (webUrl != null) {
                                            Uri uri = Uri.parse(webUrl);
                                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(it);
                                        }
                                    }
                                }
                                else
                                {
                                    //進入下一頁，應用寶開在其上
                                    toNextPage();
                                    // If the store app named here is installed, it opens this
                                    // app's market details page through its link activity;
                                    // otherwise that store's web page for this package opens in
                                    // the browser.
                                    if(isInstallToMobil("com.tencent.android.qqdownloader"))
                                    {
                                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setClassName("com.tencent.android.qqdownloader", "com.tencent.pangu.link.LinkProxyActivity");
                                        startActivity(intent);
                                    }
                                    else
                                    {
                                        //將會開啟應用寶網站
                                        String tt = "https://sj.qq.com/myapp/detail.htm?apkName=com.QuavaNo.spcardiac";
                                        //開啟應用寶網頁
                                        Uri uri = Uri.parse(tt);
                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(it);
                                    }


                                }

                            }
                        });

                    }

                    }, new alertCancelClick() {

                    // Declining is not remembered, so the prompt returns on the next launch while
                    // the versions still differ.
                    public void cancelClick() {
                        //進入下一頁
                        toNextPage();
                    }
                });

                } else {
                    //如果存在進入下一頁
                    toNextPage();
                }
        } else {
            //進入下一頁
            toNextPage();
        }
    }

    /**
     * Final step of every startup path. It forwards any PUSHname bundle and finishes this
     * activity, so Back does not return to the init screen.
     */
    private void toNextPage() {

        boolean firstEnter = (boolean) getParam("Statement");
        boolean statement_Click = (boolean) getParam("Statement_Click");

        final Intent i = new Intent();
        // Present when PushRelayActivity relaunched the app from a notification; it carries
        // REPORT_ID and PAY_STATUS on to the next screen.
        Bundle bundle = getIntent().getBundleExtra("PUSHname");
        if (bundle != null) {
            System.out.println("有bundle:");
            i.putExtra("PUSHname", bundle);
        }
        // An unanswered statement routes to Statement in first-run mode; otherwise MainActivity
        // opens.
        if (!statement_Click) {
            i.setClass(this, Statement.class);
            i.putExtra("LogStatus", "first");
            startActivity(i);
            finish();
        } else {
            i.setClass(this, MainActivity.class);
            System.out.println("2時間戳" + SystemClock.currentThreadTimeMillis());
            startActivity(i);
            finish();
        }
    }

}

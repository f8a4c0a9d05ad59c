/*
 * Shows one month's measurement records in a list and sends a tapped record to a result screen, to
 * a paid report screen, or into a WeChat Pay purchase. onStart clears the list and, once an
 * account is known, posts a month query; the reply reaches httpStatusSuccess, which fills itemsIRB
 * through parseJson and refreshes the adapter. A tap arrives in onHisItemClick, which stores the
 * record in item2. In IRB mode an unpaid record goes through Myorder1, WXpost and then wxPay,
 * while a paid record requests its ECG data and opens the report with item2's values.
 */
package com.QuavaNo.spcardiac.Common;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Shared.WeiXinRequest;
import com.QuavaNo.spcardiac.Streamline.FriendHomePage;
import com.QuavaNo.spcardiac.Streamline.IRBuser.MemberHomePage_v2;
import com.QuavaNo.spcardiac.Streamline.IRBuser.TemporaryMembershipReport;
import com.QuavaNo.spcardiac.Streamline.Item_IRB;
import com.QuavaNo.spcardiac.Streamline.VIP.BpResult;
import com.QuavaNo.spcardiac.Streamline.VIP.VipHomePageV4;
import com.QuavaNo.spcardiac.Tools.MyDividerItemDecoration;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's click listener: onCreate passes this to the adapter, which reports taps by
 * list position.
 */
public class Hislist_backup extends BaseActivity implements HistoryItemAdapter.OnHisItemListener {
    /**
     * Month string sent as the query: the intent's "data" extra, or ym[0] and ym[1] joined by a
     * hyphen.
     */
    private String yearMonth;
    /**
     * Current date parts from getCurrentYMD, set in onStart; index 0 is used as the year and 1 as
     * the month, so toBack needs onStart to have run when no history date is stored.
     */
    private String[] ym;
    private RecyclerView item_list;
    private HistoryItemAdapter itemAdapter_IRB;
    /**
     * Keeps the prepay parameters sorted by key, so copying them into preOrderMap gives it
     * ascending key order before the sign is added last.
     */
    private Map<String, String> tempMap = new TreeMap<String, String>(); //TreeMap為有排序的Map
    /**
     * Insertion-ordered copy of tempMap plus a trailing "sign" entry; this is the map toXml
     * serializes.
     */
    private Map<String, String> preOrderMap = new LinkedHashMap<>();
    /**
     * Fields for the client-side pay request, filled in WXpost's success handler and read by
     * wxPay.
     */
    private Map<String, String> confirmOrderMap = new LinkedHashMap<>();
    /**
     * Record tapped last; httpStatusSuccess reads it when report details arrive, so onHisItemClick
     * must have set it first.
     */
    private Item_IRB item2;
    /**
     * ST values from the latest report reply, cleared before each fill and passed on as a string
     * array list extra.
     */
    private List<String> st = new ArrayList<>();
    /**
     * ECG values from the latest report reply, each preceded by a space, rebuilt for each reply.
     */
    private String ecg2 = "";
    /**
     * Backing list shared with the adapter by reference; it is changed in place and followed by
     * notifyDataSetChanged, so replacing it with a new list would leave the adapter showing the
     * old one.
     */
    private List<Item_IRB> itemsIRB = new ArrayList<>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                toBack();
                return true;
            // Opens the home screen that matches the login mode, "self", "friend" or "IRB",
            // clearing activities above it; any other mode starts nothing but still consumes the
            // event.
            case R.id.gen_gohome:
                Intent ii = new Intent();
                if (AppController.getInstance().getComVar().getLoginModel().equals("self")) {
                    ii.setClass(Hislist_backup.this, VipHomePageV4.class);
                    ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(ii);
                } else if (AppController.getInstance().getComVar().getLoginModel().equals("friend")) {
                    ii.setClass(Hislist_backup.this, FriendHomePage.class);
                    ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(ii);
                } else if (AppController.getInstance().getComVar().getLoginModel().equals("IRB")) {
                    ii.setClass(Hislist_backup.this, MemberHomePage_v2.class);
                    ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(ii);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns to SelectMonthV4 with the year to show: the stored history date's year if one
     * exists, otherwise the current year from ym.
     */
    private void toBack() {
        Intent i = new Intent();
        i.setClass(Hislist_backup.this, SelectMonthV4.class);
        if (AppController.getInstance().getComVar().Get_hisDate() == null) {
            i.putExtra("year", ym[0]);
        } else {
            i.putExtra("year", AppController.getInstance().getComVar().Get_hisDate()[0]);
        }

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hislist);

        setToolBar_back(getLan("select_date"), 2);
        // onCreate only builds the list; loading happens in onStart, so it runs again each time
        // the activity becomes visible.
        item_list = (RecyclerView) findViewById(R.id.item_list);
        itemAdapter_IRB = new HistoryItemAdapter(itemsIRB, this);
        item_list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        item_list.setItemAnimator(new DefaultItemAnimator());
        // Adds a vertical divider between rows in the gray text color.
        MyDividerItemDecoration divi = new MyDividerItemDecoration(Hislist_backup.this, LinearLayoutManager.VERTICAL, 24, R.color.textColorGray);
        item_list.addItemDecoration(divi);
        item_list.setAdapter(itemAdapter_IRB);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing first keeps records from being appended a second time when onStart runs again
        // after returning to this screen.
        itemsIRB.clear();
        //取得當前時間
        ym = AppController.getInstance().getComVar().getCurrentYMD();
        //建立微信請求
        initWX();
        //驗證帳號密碼
        ArrayList<String> tt = new ArrayList<>(Arrays.asList("11", "222"));

        // Without a stored account only the login dialog is shown and no records are requested;
        // its callback only logs which field was blank.
        if (AppController.getInstance().getComVar().Get_Account() == null) {
            showAlert_login("", tt, new loginOkClick() {
                @Override
                public void okClick(String act, String pwd) {
                    if (act.equals("")) {
                        SysPrint("帳號空白");
                    } else if (pwd.equals("")) {
                        SysPrint("密碼空白");
                    } else {
                        SysPrint("帳密OK");
                    }
                }
            }, null);
        } else {
            // Uses the month passed in the "data" extra and falls back to the current year and
            // month when the extra or the intent is missing.
            Intent it = getIntent();
            if (it != null) {
                yearMonth = it.getStringExtra("data");
                if (yearMonth == null) {
                    yearMonth = ym[0] + "-" + ym[1];
                }
            } else {
                SysPrint("尚未接收到Intent");
                yearMonth = ym[0] + "-" + ym[1];
            }
            buildDate(yearMonth);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 傳送二次WXPOST
     */
    private void WXpost(String orderXML) {
        SysPrint("XML:" + orderXML);
        // Posts the order XML to WeChat Pay's unified order endpoint through the app's shared
        // Volley queue.
        WeiXinRequest xmlRequest = new WeiXinRequest("https://api.mch.weixin.qq.com/pay/unifiedorder", orderXML, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    showLoading_time(false);
                    // Turns the body's characters back into ISO-8859-1 bytes and reads them as
                    // UTF-8, which yields the right text when the body was decoded as ISO-8859-1.
                    String return_msg1 = new String(s.getBytes("iso-8859-1"), "utf-8");
                    AppController.getInstance().getComVar().setXml(return_msg1);
                    Map<String, String> temp = decodeXml(return_msg1);
                    SysPrint("回覆結果" + temp);

                    // The map is a field reused for each order, so each key here overwrites the
                    // previous order's value before the sign is computed by getSign over the map.
                    confirmOrderMap.put("appid", temp.get("appid"));
                    confirmOrderMap.put("noncestr", genNonceStr());
                    confirmOrderMap.put("package", "Sign=WXPay");
                    confirmOrderMap.put("partnerid", temp.get("mch_id"));
                    confirmOrderMap.put("prepayid", temp.get("prepay_id"));
                    // Timestamp in whole seconds: 1700000000123 ms becomes "1700000000".
                    confirmOrderMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    confirmOrderMap.put("sign", getSign(confirmOrderMap));
                    SysPrint(confirmOrderMap.toString()); //用來起訂單prepay-id=XXXsign=XXX...

                    // A missing prepay_id means no order came back, so only an alert is shown.
                    // Otherwise the user confirms before wxPay runs, and cancelling recreates the
                    // activity, which reloads the list.
                    if (temp.get("prepay_id") == null) {
                        showAlert_1btn(getLan("alert_msg11"), null);
                    } else {
                        showAlert_2btn(getLan("alert_msg12"), new alertOkClick() {
                            @Override
                            public void okClick() {
                                wxPay();
                            }
                        }, new alertCancelClick() {
                            @Override
                            public void cancelClick() {
                                recreate();
                            }
                        });
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Hides the loading indicator and shows a generic alert; the request is not
                // retried.
                showLoading_time(false);
                showAlert_1btn(getLan("#9998"), null);
            }
        });
        AppController.getInstance().addToRequestQueue(xmlRequest);
    }

    /**
     * 建立微信預付訂單
     */
    private String Myorder1(String listOrder, String price, String title) {
        // Both maps are fields reused for each order, so they are cleared first to drop the
        // previous order's keys.
        tempMap.clear();
        preOrderMap.clear();
        tempMap.put("out_trade_no", genOutTradNo());
        tempMap.put("appid", AppController.getInstance().getAppId());
        // Packs the list order id and account into one string, e.g. order "A1" and account "u"
        // give "listOrder:A1,account:u".
        tempMap.put("attach", "listOrder:" + listOrder + "," + "account:" + AppController.getInstance().getComVar().Get_Account());
        tempMap.put("device_info", "Android");
        tempMap.put("mch_id", AppController.getInstance().getMchId());
        tempMap.put("notify_url", AppController.getInstance().getComVar().getWxUrl());

        tempMap.put("spbill_create_ip", getLocalIpAddress());
        tempMap.put("trade_type", "APP");
        tempMap.put("nonce_str", genNonceStr());
        // The price string is passed through unchanged; engineer accounts pass the localized
        // "WXmoney" text instead of the configured price.
        tempMap.put("total_fee", price);
        tempMap.put("body", title);
        // Copying the sorted entries first and adding sign afterwards puts sign last and keeps it
        // out of the entries it is computed from.
        preOrderMap.putAll(tempMap);
        preOrderMap.put("sign", getSign(preOrderMap));
        // Saves the out trade number in app-wide state, where it outlives this activity.
        AppController.getInstance().getComVar().setOutTrade(preOrderMap.get("out_trade_no"));
        SysPrint(preOrderMap.toString());
        String result_XML = toXml(preOrderMap); //將物件轉成XML
        return result_XML;
    }

    /**
     * 微信啟動支付流程
     */
    private void wxPay() {
        // Copies the seven confirmOrderMap fields into the SDK request, so WXpost's success
        // handler must have filled the map first.
        PayReq payRequest = new PayReq();
        payRequest.appId = confirmOrderMap.get("appid");
        payRequest.nonceStr = confirmOrderMap.get("noncestr");
        payRequest.packageValue = confirmOrderMap.get("package");
        payRequest.partnerId = confirmOrderMap.get("partnerid");
        payRequest.prepayId = confirmOrderMap.get("prepayid");
        payRequest.timeStamp = confirmOrderMap.get("timestamp");
        payRequest.sign = confirmOrderMap.get("sign");

        // Registers the app id with the SDK before each send.
        wxApi.registerApp(AppController.getInstance().getAppId());
        wxApi.sendReq(payRequest);
    }

    /**
     * 解析下載的JSON
     */
    public void parseJson(String data) {
        // Expects a JSON array of record objects, each with all ten keys. getString throws on a
        // missing key, and the catch then skips the rest of the loop, the adapter refresh and
        // hiding the loading indicator.
        JSONArray dataArray;
        try {
            dataArray = new JSONArray(data);
            for (int i = 0; i < dataArray.length(); i++) {
                Item_IRB item = new Item_IRB();
                item.setId(dataArray.getJSONObject(i).getString("id"));
                item.setDatetime(dataArray.getJSONObject(i).getString("upload_time"));
                item.setReport_pdf_pay(dataArray.getJSONObject(i).getString("report_pdf_pay"));
                item.setLow_pressure(dataArray.getJSONObject(i).getString("low_pressure"));
                item.setHigh_pressure(dataArray.getJSONObject(i).getString("high_pressure"));
                item.setHeartbeat(dataArray.getJSONObject(i).getString("heartbeat"));
                item.setSymptoms_state(dataArray.getJSONObject(i).getString("symptoms_state"));
                item.setPulse_disserence(dataArray.getJSONObject(i).getString("pulse_disserence"));
                item.setDocCheck(dataArray.getJSONObject(i).getString("docCheck"));
                item.setClientWatch(dataArray.getJSONObject(i).getString("clientWatch"));
                // Appends to the existing list; clearing happens in onStart.
                itemsIRB.add(item);
            }

            itemAdapter_IRB.notifyDataSetChanged();
            showLoading_time(false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one record's report details by its id; the reply comes back through
     * httpStatusSuccess.
     */
    private void getEcgJson(String id) {
        JSONObject CommandObj = new JSONObject();
        try {
            CommandObj.put("Command", "0x0009");
            CommandObj.put("bpId", id);
            CommandObj.put("lan", UserLan);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        volleyPost_v2("android_list.php", CommandObj, true);
    }

    /**
     * 建立該月份體檢紀錄
     */
    private void buildDate(String ym) {
        JSONObject CommandObj = new JSONObject();
        try {
            CommandObj.put("Command", "0x0008");
            CommandObj.put("account", AppController.getInstance().getComVar().Get_Account());
            CommandObj.put("yearMonth", ym);
            CommandObj.put("lan", UserLan);
            CommandObj.put("level", AppController.getInstance().getComVar().getMembershipLevel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        volleyPost_v2("android_list.php", CommandObj, true);
    }

    @Override
    protected void httpStatusSuccess(JSONObject jsonParser) {
        try {
            if (jsonParser.getString("Status").equals("0xFFF7")) { //code取得體檢紀錄
                parseJson(jsonParser.getString("data"));
            } else if (jsonParser.getString("Status").equals("0xFF18")) {//code取得報告詳情
                // The ecg2 field holds a JSON string, which is parsed again to reach its "ecg" and
                // "ecg_st" arrays.
                String ecg2Parameter = jsonParser.getJSONObject("data").
                        getString("ecg2").toString();
                JSONObject ecgObject = new JSONObject(ecg2Parameter);
                //ECG資料
                ecg2 = "";
                String ecgArray = ecgObject.getString("ecg");
                JSONArray ecg2Array = new JSONArray(ecgArray);
                for (int i = 0; i < ecg2Array.length(); i++) {
                    // Keeps only entries that contain a space and appends their parts, each with a
                    // leading space: entries "1 2" and "3" give " 1 2".
                    String[] ss = ecg2Array.get(i).toString().split(" ");
                    if (ss.length > 1) {
                        for (int ii = 0; ii < ss.length; ii++) {
                            ecg2 = ecg2 + " " + ss[ii];
                        }
                    }
                }
                SysPrint("ecg:" + ecg2);

                //ST資料
                st.clear();
                String stArray = ecgObject.getString("ecg_st");
                JSONArray stDataArray = new JSONArray(stArray);
                for (int i = 0; i < stDataArray.length(); i++) {
                    st.add(stDataArray.get(i).toString());
                }
                SysPrint("ecg_st:" + st);

                showLoading_time(false);
                // Opens the report with the tapped record's values from item2 plus the parsed ECG
                // and ST data.
                Intent i = new Intent();
                i.putExtra("id", item2.getId());
                i.putExtra("upload_time", item2.getDatetime());
                i.putExtra("high_pressure", item2.gethigh_pressure());
                i.putExtra("low_pressure", item2.getlow_pressure());
                i.putExtra("heartbeat", item2.getheartbeat());
                i.putExtra("symptoms_state", item2.getsymptoms_state());
                i.putExtra("pulse_disserence", item2.getpulse_disserence());
                i.putExtra("ecg", ecg2);
                // The cast holds because st is created as an ArrayList.
                i.putStringArrayListExtra("st", (ArrayList<String>) st);
                i.setClass(Hislist_backup.this, TemporaryMembershipReport.class);
                startActivity(i);
            } else {
                showLoading_time(false);
                showAlert_1btn(getLan("#0009"), null);
            }
        } catch (JSONException e) {

        }

    }

    @Override
    protected void returnClick() {
        toBack();
    }

    /**
     * Stores the tapped date as the record mark so the adapter can flag that row when it binds it
     * again, then branches on login mode and payment state.
     */
    @Override
    public void onHisItemClick(int position) {
        item2 = itemsIRB.get(position);
        AppController.getInstance().getComVar().setRecordMark(item2.getDatetime());
        if (AppController.getInstance().getComVar().getLoginModel().equals("IRB")) {
            // In IRB mode, "0" sends the record into purchase: its id is stored as the report
            // being bought and a prepay order is built and posted.
            if (item2.getReport_pdf_pay().equals("0")) {
                AppController.getInstance().getComVar().setBuyReportID(item2.getId());
                SysPrint("sssssssssssswxLIStID:" + AppController.getInstance().getComVar().getBuyReportID());
                showLoading_time(true);
                //選該訂單開始付款
                if (AppController.getInstance().getComVar().getEngineer()) { //工程師測試價
                    WXpost(Myorder1(AppController.getInstance().getComVar().getOrderId(), getLan("WXmoney"), "IRB報告付費"));
                } else {
                    WXpost(Myorder1(AppController.getInstance().getComVar().getOrderId(), AppController.getInstance().getComVar().getPrice(), "IRB報告付費"));
                }
            } else {
                //已付費，取得報告詳情
                getEcgJson(item2.getId());
            }
        } else {
            // Other login modes open BpResult directly with the record's values, with no server
            // request.
            Intent i = new Intent();
            i.putExtra("id", item2.getId());
            i.putExtra("upload_time", item2.getDatetime());
            i.putExtra("high_pressure", item2.gethigh_pressure());
            i.putExtra("low_pressure", item2.getlow_pressure());
            i.putExtra("heartbeat", item2.getheartbeat());
            i.putExtra("symptoms_state", item2.getsymptoms_state());
            i.putExtra("pulse_disserence", item2.getpulse_disserence());
            i.setClass(Hislist_backup.this, BpResult.class);
            startActivity(i);
        }
    }
}

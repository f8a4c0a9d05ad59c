/*
 * Lists one month's uploaded measurement records and opens a report when a record is tapped. In
 * onStart the month is sent to the server through buildDate, and the reply comes back through
 * httpStatusSuccess, which fills the list through parseJson. A tap goes to onHisItemClick. For IRB
 * logins, an unpaid record starts a WeChat Pay order: Myorder1 builds signed XML, WXpost sends it
 * and fills confirmOrderMap, and wxPay hands that map to the SDK. A paid record instead fetches
 * its ECG through getEcgJson before the report screen opens. Other logins go straight to the
 * blood-pressure result screen.
 */
package com.QuavaNo.spcardiac.Common;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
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

import java.nio.charset.StandardCharsets;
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
 * Acts as the adapter's click listener, so HistoryItemAdapter reports taps back through
 * onHisItemClick with the row position.
 */
public class Hislist extends BaseActivity implements HistoryItemAdapter.OnHisItemListener {

    /**
     * The list view, set up once in onCreate and bound to itemAdapter_IRB.
     */
    private RecyclerView item_list;
    private HistoryItemAdapter itemAdapter_IRB;
    /**
     * The record last tapped. httpStatusSuccess reads it when the ECG reply arrives, so
     * onHisItemClick must have set it before getEcgJson is called.
     */
    private Item_IRB item2;
    /**
     * A TreeMap, so the order parameters come out sorted by key when they are copied into
     * preOrderMap.
     */
    private Map<String, String> tempMap = new TreeMap<String, String>();
    /**
     * Keeps the sorted insertion order from tempMap, with "sign" appended as the last entry.
     */
    private Map<String, String> preOrderMap = new LinkedHashMap<String, String>();
    /**
     * The parameters for the SDK pay request. WXpost fills it and wxPay reads it. Its keys are
     * inserted alphabetically, with "sign" last.
     */
    private Map<String, String> confirmOrderMap = new LinkedHashMap<String, String>();
    /**
     * ST values from the ECG reply. Cleared for each report and passed on as a string list extra.
     */
    private List<String> stValues = new ArrayList<String>();
    /**
     * Space-joined ECG samples, rebuilt for each report in httpStatusSuccess.
     */
    private String ecgData = "";
    /**
     * The month requested from the server, in the form "<year>-<month>".
     */
    private String yearMonth;
    /**
     * Today's date parts from the shared variables. Index 0 is the year and index 1 the month, as
     * used in onStart and toBack.
     */
    private String[] yearMonthParts;

    /**
     * The same list instance the adapter was built with. Mutate it in place and then notify; do
     * not reassign it.
     */
    private List<Item_IRB> itemsIRB = new ArrayList<>();

    /**
     * Home goes back to month selection. The go-home item opens the home page matching the login
     * model. An unknown model starts nothing but the item is still reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                toBack();
                return true;
            case R.id.gen_gohome:
                Intent intent = new Intent();
                if (AppController.getInstance().getComVar().getLoginModel().equals("self")) {
                    intent.setClass(this, VipHomePageV4.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (AppController.getInstance().getComVar().getLoginModel().equals("friend")) {
                    intent.setClass(this, FriendHomePage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (AppController.getInstance().getComVar().getLoginModel().equals("IRB")) {
                    intent.setClass(this, MemberHomePage_v2.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns to SelectMonthV4 with a "year" extra. The saved history date's first element is used
     * when present; otherwise the current year is used. FLAG_ACTIVITY_CLEAR_TOP drops this screen
     * if that activity is already on the stack.
     */
    private void toBack() {
        Intent i = new Intent();
        i.setClass(this, SelectMonthV4.class);
        if (AppController.getInstance().getComVar().Get_hisDate() == null) {
            i.putExtra("year", yearMonthParts[0]);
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
        item_list = findViewById(R.id.item_list);
        itemAdapter_IRB = new HistoryItemAdapter(itemsIRB, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        item_list.setLayoutManager(mLayoutManager);
        item_list.setItemAnimator(new DefaultItemAnimator());
        MyDividerItemDecoration divi = new MyDividerItemDecoration(this, DividerItemDecoration.VERTICAL, 24, R.color.textColorGray);
        item_list.addItemDecoration(divi);
        item_list.setAdapter(itemAdapter_IRB);

    }

    @Override
    protected void onStart() {
        super.onStart();
        itemsIRB.clear();
        yearMonthParts = AppController.getInstance().getComVar().getCurrentYMD();
        initWX();

        // The fixed options passed to the login dialog shown when no account is stored.
        ArrayList<String> loginOptions = new ArrayList<>(Arrays.asList("11", "222"));
        // With no account, only a login dialog is shown, and its callback only logs whether the
        // fields are blank. No list request is sent.
        if (AppController.getInstance().getComVar().Get_Account() == null) {
            showAlert_login("", loginOptions, new loginOkClick() {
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
            Intent incomingIntent = getIntent();
            if (incomingIntent != null) {
                yearMonth = incomingIntent.getStringExtra("data");
                // Without a "data" extra, the current month is built from the first two date
                // parts, so parts "A","B" give "A-B".
                if (yearMonth == null) {
                    yearMonth = yearMonthParts[0] + "-" + yearMonthParts[1];
                }
            } else {
                SysPrint("尚未接收到Intent");
                yearMonth = yearMonthParts[0] + "-" + yearMonthParts[1];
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
     * Posts the order XML to WeChat Pay's unified-order endpoint. On success it parses the reply,
     * builds confirmOrderMap, and asks the user to confirm payment. Any network error shows a
     * generic alert instead.
     */
    private void WXpost(String xmls) {
        SysPrint("XML:" + xmls);
        WeiXinRequest joReq = new WeiXinRequest(
                "https://api.mch.weixin.qq.com/pay/unifiedorder", xmls,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {
                        showLoading_time(false);
                        // Re-decode the response body as UTF-8
                        String s = new String(str.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                        AppController.getInstance().getComVar().setXml(s);
                        Map<String, String> tt = decodeXml(s);
                        SysPrint("回覆結果12" + tt);
                        // The map is filled even when the order failed. Missing reply fields
                        // become null values, and the prepay_id check below stops the payment.
                        confirmOrderMap.put("appid", tt.get("appid"));
                        confirmOrderMap.put("noncestr", genNonceStr());
                        confirmOrderMap.put("package", "Sign=WXPay");
                        confirmOrderMap.put("partnerid", tt.get("mch_id"));
                        confirmOrderMap.put("prepayid", tt.get("prepay_id"));
                        confirmOrderMap.put(
                                "timestamp",
                                String.valueOf(System
                                        .currentTimeMillis() / 1000));
                        // The signature is computed over the entries already in the map, then
                        // stored under "sign".
                        confirmOrderMap.put("sign", getSign(confirmOrderMap));
                        SysPrint(confirmOrderMap.toString());
                        if (tt.get("prepay_id") == null) {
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
                                    // Cancelling recreates the activity, which runs onStart again
                                    // and reloads the month's records.
                                    recreate();
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyerror) {
                        showLoading_time(false);
                        showAlert_1btn(getLan("#9998"), null);
                    }
                }
        );
        // Nothing is sent until the request is queued; the listeners then run when the reply
        // arrives.
        AppController.getInstance().addToRequestQueue(joReq);
    }


    /**
     * Builds the signed unified-order XML. tt goes into "attach" with the account: for tt "7" and
     * account "abc", attach is "listOrder:7,account:abc". price is sent unchanged as total_fee.
     * Both maps are cleared first so no earlier order's fields leak in.
     */
    private String Myorder1(String tt, String price, String orderName) {
        tempMap.clear();
        preOrderMap.clear();
        tempMap.put("out_trade_no", genOutTradNo());
        tempMap.put("appid", AppController.getInstance().getAppId());
        tempMap.put("attach", "listOrder:" + tt + ",account:" + AppController.getInstance().getComVar().Get_Account());
        tempMap.put("device_info", "Android");
        tempMap.put("mch_id", AppController.getInstance().getMchId());
        tempMap.put("notify_url", AppController.getInstance().getComVar().getWxUrl());
        tempMap.put("spbill_create_ip", getLocalIpAddress());
        tempMap.put("trade_type", "APP");
        // A fresh nonce and trade number are generated for every order, so repeated taps produce
        // distinct orders.
        tempMap.put("nonce_str", genNonceStr());
        tempMap.put("total_fee", price);
        tempMap.put("body", orderName);
        preOrderMap.putAll(tempMap);
        preOrderMap.put("sign", getSign(preOrderMap));
        // Saves the trade number in the shared variables so other code can refer to this order
        // after the pay result returns.
        AppController.getInstance().getComVar().setOutTrade(preOrderMap.get("out_trade_no"));
        SysPrint(preOrderMap.toString());
        String result_XML = toXml(preOrderMap);
        return result_XML;
    }

    /**
     * Requires confirmOrderMap filled by WXpost. The app id is registered with the SDK before the
     * request is sent.
     */
    private void wxPay() {
        PayReq req = new PayReq();
        req.appId = confirmOrderMap.get("appid");
        req.nonceStr = confirmOrderMap.get("noncestr");
        req.packageValue = confirmOrderMap.get("package");
        req.partnerId = confirmOrderMap.get("partnerid");
        req.prepayId = confirmOrderMap.get("prepayid");
        req.timeStamp = confirmOrderMap.get("timestamp");
        req.sign = confirmOrderMap.get("sign");
        wxApi.registerApp(AppController.getInstance().getAppId());
        wxApi.sendReq(req);
    }


    /**
     * Expects a JSON array of objects that each carry all ten keys. A missing key throws
     * JSONException, which skips the notify and the loading-hide below, though items added before
     * it stay in itemsIRB.
     */
    public void parseJson(String jsonDada) {
        try {
            JSONArray jsonArray = new JSONArray(jsonDada);
            for (int k = 0; k < jsonArray.length(); k++) {
                Item_IRB item = new Item_IRB();
                item.setId(jsonArray.getJSONObject(k).getString("id"));
                item.setDatetime(jsonArray.getJSONObject(k).getString("upload_time"));
                item.setReport_pdf_pay(jsonArray.getJSONObject(k).getString("report_pdf_pay"));
                item.setLow_pressure(jsonArray.getJSONObject(k).getString("low_pressure"));
                item.setHigh_pressure(jsonArray.getJSONObject(k).getString("high_pressure"));
                item.setHeartbeat(jsonArray.getJSONObject(k).getString("heartbeat"));
                item.setSymptoms_state(jsonArray.getJSONObject(k).getString("symptoms_state"));
                item.setPulse_disserence(jsonArray.getJSONObject(k).getString("pulse_disserence"));
                item.setDocCheck(jsonArray.getJSONObject(k).getString("docCheck"));
                item.setClientWatch(jsonArray.getJSONObject(k).getString("clientWatch"));
                itemsIRB.add(item);
            }
            // One notify after all rows are added, so the adapter refreshes once per reply.
            itemAdapter_IRB.notifyDataSetChanged();
            showLoading_time(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one record's ECG with command "0x0009". The reply is handled in httpStatusSuccess.
     */
    private void getEcgJson(String EcgID) {
        JSONObject params = new JSONObject();
        try {
            params.put("Command", "0x0009");
            params.put("bpId", EcgID);
            params.put("lan", UserLan);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        volleyPost_v2("android_list.php", params, true);
    }

    /**
     * Requests the month's records with command "0x0008", sending account, month, language and
     * membership level.
     */
    private void buildDate(String date) {
        JSONObject params = new JSONObject();
        try {
            params.put("Command", "0x0008");
            params.put("account", AppController.getInstance().getComVar().Get_Account());
            params.put("yearMonth", date);
            params.put("lan", UserLan);
            params.put("level", AppController.getInstance().getComVar().getMembershipLevel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        volleyPost_v2("android_list.php", params, true);
    }


    @Override
    protected void httpStatusSuccess(JSONObject jsonParser) {
        try {
            if (jsonParser.getString("Status").equals("0xFFF7")) {
                parseJson(jsonParser.getString("data"));
            } else if (jsonParser.getString("Status").equals("0xFF18")) {
                // Start from empty data for each report
                ecgData = "";
                stValues.clear();
                // The ECG sits in a JSON string under data.ecg2, which is parsed again to reach
                // the "ecg" and "ecg_st" arrays.
                String ecg2 = jsonParser.getJSONObject("data").getString("ecg2");
                JSONObject jsonObject = new JSONObject(ecg2);
                String ecg = jsonObject.getString("ecg");
                JSONArray jsonArrayEcg = new JSONArray(ecg);
                // Each element is split on spaces, and only elements with more than one token are
                // appended, each token with a leading space. So "1 2 3" adds " 1 2 3", while a
                // single-token element such as "5" is skipped.
                for (int i = 0; i < jsonArrayEcg.length(); i++) {
                    String[] tmp = jsonArrayEcg.get(i).toString().split(" ");
                    if (tmp.length > 1) {
                        for (int j = 0; j < tmp.length; j++) {
                            ecgData = ecgData + " " + tmp[j];
                        }
                    }
                }
                SysPrint("ecg:" + ecgData);
                String ecg_st = jsonObject.getString("ecg_st");
                JSONArray ecg_stArray = new JSONArray(ecg_st);
                for (int i = 0; i < ecg_stArray.length(); i++) {
                    stValues.add(ecg_stArray.get(i).toString());
                }
                SysPrint("ecg_st:" + stValues);
                showLoading_time(false);

                // The record fields come from item2, the row tapped before getEcgJson was called.
                Intent i = new Intent();
                i.putExtra("id", item2.getId());
                i.putExtra("upload_time", item2.getDatetime());
                i.putExtra("high_pressure", item2.gethigh_pressure());
                i.putExtra("low_pressure", item2.getlow_pressure());
                i.putExtra("heartbeat", item2.getheartbeat());
                i.putExtra("symptoms_state", item2.getsymptoms_state());
                i.putExtra("pulse_disserence", item2.getpulse_disserence());
                i.putExtra("ecg", ecgData);
                // The cast holds because stValues is created as an ArrayList.
                i.putStringArrayListExtra("st", (ArrayList<String>) stValues);
                i.setClass(this, TemporaryMembershipReport.class);
                startActivity(i);
            } else {
                showLoading_time(false);
                showAlert_1btn(getLan("#0009"), null);
            }
        } catch (JSONException ignored) {
        }

    }


    @Override
    protected void returnClick() {
        toBack();
    }

    @Override
    public void onHisItemClick(int position) {
        item2 = itemsIRB.get(position);
        AppController.getInstance().getComVar().setRecordMark(item2.getDatetime());
        if (AppController.getInstance().getComVar().getLoginModel().equals("IRB")) {
            // A report_pdf_pay of "0" starts payment. Any other value fetches the ECG and opens
            // the report.
            if (item2.getReport_pdf_pay().equals("0")) {
                AppController.getInstance().getComVar().setBuyReportID(item2.getId());
                SysPrint("sssssssssssswxLIStID:" + AppController.getInstance().getComVar().getBuyReportID());
                showLoading_time(true);
                // Engineer accounts pay the localized "WXmoney" amount; everyone else pays the
                // stored price.
                if (AppController.getInstance().getComVar().getEngineer()) {
                    WXpost(Myorder1(AppController.getInstance().getComVar().getOrderId(), getLan("WXmoney"), "IRB\u62a5\u544a\u4ed8\u8d39"));
                } else {
                    WXpost(Myorder1(AppController.getInstance().getComVar().getOrderId(), AppController.getInstance().getComVar().getPrice(), "IRB\u62a5\u544a\u4ed8\u8d39"));
                }

            } else {
                getEcgJson(item2.getId());

            }
        } else {
            // Non-IRB logins open BpResult with the blood-pressure fields only; no ECG is fetched.
            Intent i = new Intent();
            i.putExtra("id", item2.getId());
            i.putExtra("upload_time", item2.getDatetime());
            i.putExtra("high_pressure", item2.gethigh_pressure());
            i.putExtra("low_pressure", item2.getlow_pressure());
            i.putExtra("heartbeat", item2.getheartbeat());
            i.putExtra("symptoms_state", item2.getsymptoms_state());
            i.putExtra("pulse_disserence", item2.getpulse_disserence());
            i.setClass(this, BpResult.class);
            startActivity(i);
        }

    }


}

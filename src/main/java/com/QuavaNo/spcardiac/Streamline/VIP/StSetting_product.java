/*
 * Runs a recharge screen that sells two products, VIP and general, through WeChat Pay in-app
 * payment. onCreate builds the views and requests the product list with command 0x0037.
 * httpStatusSuccess then fills in the descriptions, order ids and prices and redraws the info
 * text. A buy tap records the pending purchase in the shared ComVar, and Myorder1 builds a signed
 * unified-order XML. WXpost posts that XML to WeChat's unifiedorder endpoint and copies the reply
 * into confirmOrderMap. wxPay reads confirmOrderMap and sends it to the WeChat app as a PayReq, so
 * it works only after a response has filled that map.
 */
package com.QuavaNo.spcardiac.Streamline.VIP;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Shared.WeiXinRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StSetting_product extends BaseActivity {
    //===============value==========================
    private String vipInfo;
    private String genInfo;
    private String generalOrderId, generalPrice, vipOrderId, vipPrice;
    private String wxUrl;
    /**
     * A TreeMap iterates in ascending key order, so putAll copies its entries into preOrderMap in
     * sorted key order.
     */
    private final Map<String, String> tempMap = new TreeMap<>();
    /**
     * A LinkedHashMap keeps insertion order, and that order is the order getSign and toXml see.
     */
    private final Map<String, String> preOrderMap = new LinkedHashMap<>();
    /**
     * Filled in the unifiedorder response handler and read field by field in wxPay.
     */
    private final Map<String, String> confirmOrderMap = new LinkedHashMap<>();

    //===============UI==========================
    private TextView item2Info, info, itemInfo1;
    private Button buy1, buy2;
    
    //**************SystemCallBack****************


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_product);
        setToolBar_back(getLan("recharge_service"), 1);
        initWX();
        uiSetup();
        // On this first call vipInfo and genInfo are still null. The call runs again once
        // httpStatusSuccess has the product data.
        uiSetData();
        uiBtnClick();
        // The request is asynchronous. Its reply arrives in httpStatusSuccess.
        getProductList();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //********************** UISetup ***********************//
    public void uiSetup() {
        // The split string needs at least two entries, one for each product title.
        String[] txtTitle_array = getLan("txtTitle_StSetting_product").split(",");
        TextView item1 = findViewById(R.id.item1_StSetting_product);
        itemInfo1 = findViewById(R.id.itemInfo1);
        TextView item2 = findViewById(R.id.item2_StSetting_product);
        item2Info = findViewById(R.id.item2Info);
        item1.setText(txtTitle_array[0]);
        item2.setText(txtTitle_array[1]);
        buy1 = findViewById(R.id.buy1);
        buy2 = findViewById(R.id.buy2);
        buy1.setText(getLan("btn_Buy"));
        buy2.setText(getLan("btn_Buy"));
        info = findViewById(R.id.info);
    }

    //********************** UISetData ***********************//
    public void uiSetData() {
        itemInfo1.setText(vipInfo);
        item2Info.setText(genInfo);
        System.out.println("dddddddddd:" +AppController.getInstance().getComVar().Get_deadline()[1]);
        // The three pieces wrap the level name and the deadline. For "A,B,C" the text reads A +
        // level + B + deadline[1] + C, followed by the two tip lines.
        String[] txtTip03_array = getLan("txtTip03_StSetting_product").split(",");
        String str = txtTip03_array[0] +
                getLevelName(AppController.getInstance().getComVar().getMembershipLevel()) +
                txtTip03_array[1] +
                AppController.getInstance().getComVar().Get_deadline()[1] +
                txtTip03_array[2] + "\n" +
                getLan("txtTip01_StSetting_product") + "\n" +
                getLan("txtTip02_StSetting_product");
        info.setText(str);
    }

    //********************** Ui_Button***********************//
    private void uiBtnClick() {
        //*************************//
        //购买按钮
        //*************************//
        buy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When WeChat is missing or unsupported, only a toast is shown and no order is
                // built.
                if (isWXAppInstalledAndSupported()) {
                    showLoading_time(true);
                    //*****記錄資料****
                    AppController.getInstance().getComVar().setBuyType("vipAdd");
                    AppController.getInstance().getComVar().setOrderId(vipOrderId);
                    AppController.getInstance().getComVar().setPrice(vipPrice);
                    // In engineer mode, total_fee comes from the localized WXmoney string instead
                    // of the server price. onDestroy clears this flag.
                    if (AppController.getInstance().getComVar().getEngineer()) {
                        WXpost(Myorder1(vipOrderId, getLan("WXmoney"), getLan("vipName")));
                    } else {
                        WXpost(Myorder1(vipOrderId, vipPrice, getLan("vipName")));
                    }
                } else {
                    Toast.makeText(StSetting_product.this, getLan("alert_msg24"), Toast.LENGTH_LONG).show();
                }
            }
        });

        //*************************//
        //购买按钮
        //*************************//
        buy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isWXAppInstalledAndSupported()) {
                    showLoading_time(true);
                    //*****記錄資料****
                    AppController.getInstance().getComVar().setBuyType("genAdd");
                    AppController.getInstance().getComVar().setOrderId(generalOrderId);
                    AppController.getInstance().getComVar().setPrice(generalPrice);
                    if (AppController.getInstance().getComVar().getEngineer()) {
                        WXpost(Myorder1(generalOrderId, getLan("WXmoney"), getLan("generalName")));
                    } else {
                        WXpost(Myorder1(generalOrderId, generalPrice, getLan("generalName")));
                    }

                } else {
                    Toast.makeText(StSetting_product.this, getLan("alert_msg24"), Toast.LENGTH_LONG).show();
                }
            }
        });

    }
    //********************** WX ***********************//

    private void WXpost(final String orderXML) {
        System.out.println("xml:" + orderXML);
        WeiXinRequest CmdRequest = new WeiXinRequest("https://api.mch.weixin.qq.com/pay/unifiedorder", orderXML, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                showLoading_time(false);
                // Turns the string back into its ISO-8859-1 bytes and decodes those bytes as
                // UTF-8, which restores UTF-8 text that had been read as ISO-8859-1.
                String return_msg = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                Map<String ,String> temp = decodeXml(return_msg);
                System.out.println("回覆結果:"+ temp.get("return_code"));
                System.out.println(temp);
                // Takes appid, mch_id and prepay_id from the reply and adds a fresh nonce and a
                // timestamp in whole seconds. For example, 1234567890123 ms becomes "1234567890".
                // The sign is computed after the other entries are in place.
                confirmOrderMap.put("appid",temp.get("appid"));
                confirmOrderMap.put("noncestr",genNonceStr());
                confirmOrderMap.put("package","Sign=WXPay");
                confirmOrderMap.put("partnerid",temp.get("mch_id"));
                confirmOrderMap.put("prepayid",temp.get("prepay_id"));
                confirmOrderMap.put("timestamp", String.valueOf(System.currentTimeMillis()/1000));
                confirmOrderMap.put("sign", getSign(confirmOrderMap));
                System.out.print("==========================confirmOrderMap====================>>>");
                System.out.println(confirmOrderMap);
                String str2;
                // The missing or present prepay_id only picks the message. Both alerts offer OK,
                // which calls wxPay, and Cancel, which recreates the screen.
                if (temp.get("prepay_id") == null){
                    str2 = getLan("alert_msg11");
                }else {
                    str2 = getLan("alert_msg30");
                }
                showAlert_2btn(str2, new alertOkClick() {
                    @Override
                    public void okClick() {
                        wxPay();
                    }
                }, new alertCancelClick() {
                    @Override
                    public void cancelClick() {
                        // Recreating reloads the screen and fetches the product list again.
                        recreate();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure hides the loader and shows the #9998 message.
                showLoading_time(false);
                showAlert_1btn(getLan("#9998"), null);
            }
        });
        // Volley delivers the response and error callbacks above on the main thread.
        AppController.getInstance().addToRequestQueue(CmdRequest);//將物件新增至佇列
    }
    private String Myorder1(String listOrder,String price,String title){
        System.out.println("12121212313123:"+listOrder);
        // Each call makes a new merchant order number, which is also stored in ComVar below.
        tempMap.put("out_trade_no", genOutTradNo());//y 商户订单号
        tempMap.put("appid", AppController.getInstance().getAppId());//y 微信开放平台审核通过的应用APPID
        // attach carries the server order id and the account as free text.
        tempMap.put("attach", "listOrder:"+listOrder+",account:"+AppController.getInstance().getComVar().Get_Account());//n 附加数据，在查询API和支付通知中原样返回，可作为自定义参数使用
        tempMap.put("device_info", "Android");//n 终端设备号(门店号或收银设备ID)，注意：PC网页或公众号内支付请传"WEB"
        tempMap.put("mch_id", AppController.getInstance().getMchId());//y 商户号
        tempMap.put("notify_url", wxUrl);//y 通知地址
        tempMap.put("spbill_create_ip", getLocalIpAddress());//y 用户端ip
        tempMap.put("trade_type", "APP");//y 交易类型
        tempMap.put("nonce_str", genNonceStr());//y 随机字符串
        tempMap.put("total_fee", price);//y 总金额
        tempMap.put("body", title);//y 商品描述

        // The sorted entries are copied, then tempMap is cleared so the next purchase starts
        // empty.
        preOrderMap.putAll(tempMap);
        System.out.println("tempMAp:" + tempMap);
        tempMap.clear();
        // The sign covers the entries already present and is added last.
        preOrderMap.put("sign", getSign(preOrderMap));//y  签名
        AppController.getInstance().getComVar().setOutTrade(preOrderMap.get("out_trade_no"));
        System.out.println("===============order()=============preOrderMap===");
        System.out.println(preOrderMap);
        // The map is serialised as the XML body posted by WXpost.
        final String result_XML = toXml(preOrderMap);
        return result_XML;
    }
    //========================wx Pay2==========================
    private void wxPay() {
        System.out.println("=================wxPay() ======================");
        PayReq payRequest = new PayReq();
        payRequest.appId = confirmOrderMap.get("appid");
        payRequest.nonceStr = confirmOrderMap.get("noncestr");
        payRequest.packageValue = confirmOrderMap.get("package");
        payRequest.partnerId = confirmOrderMap.get("partnerid");
        payRequest.prepayId = confirmOrderMap.get("prepayid");
        payRequest.timeStamp = confirmOrderMap.get("timestamp");
        payRequest.sign = confirmOrderMap.get("sign");
        // The app id is registered with the WeChat API before the payment request is sent.
        wxApi.registerApp(AppController.getInstance().getAppId());
        // Hands the payment to the WeChat app. Its result is not handled in this activity.
        wxApi.sendReq(payRequest);
    }
    //========================wx Pay end==========================


    //========================Function==========================
    private void getProductList() {
        JSONObject CommandObj = new JSONObject();
        try {
            System.out.println("===========getProductList===========");
            System.out.println(AppController.getInstance().getComVar().getMembershipLevel());
            CommandObj.put("Command", "0x0037");
            CommandObj.put("lan",UserLan);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is delivered to httpStatusSuccess.
        volleyPost_v2("control.php", CommandObj,true);
    }
    //**********************callback************************/ //
    @Override
    protected void httpStatusSuccess(JSONObject jsonParser) {
        try {
            // Only status 0xFF64 updates the screen. 0xFF61 and other statuses leave it unchanged,
            // and a JSONException is swallowed, leaving the fields as they were.
            if (jsonParser.getString("Status").equals("0xFF64")) {
                wxUrl = jsonParser.getString("wechatUrl");
                String data = jsonParser.getString("data");
                JSONArray responseArray = new JSONArray(data);
                // Element 1 is the VIP product and element 0 the general one. Each element has txt
                // and price, where price is a JSON string that holds orderId and price.
                String item1 = responseArray.get(1).toString();
                JSONObject item1Parser = new JSONObject(item1);
                System.out.println("item1Parser:"+item1Parser.getString("txt"));
                String priceVip = item1Parser.getString("price");
                System.out.println("priceVip:"+priceVip);
                JSONObject priceVipParser = new JSONObject(priceVip);
                vipInfo = item1Parser.getString("txt");
                vipOrderId = priceVipParser.getString("orderId");
                vipPrice = priceVipParser.getString("price");
                String item2 = responseArray.get(0).toString();
                JSONObject item2Parser = new JSONObject(item2);
                String priceGen = item2Parser.getString("price");
                JSONObject priceGenParser = new JSONObject(priceGen);
                genInfo = item2Parser.getString("txt");
                generalOrderId = priceGenParser.getString("orderId");
                generalPrice = priceGenParser.getString("price");
                System.out.println("generalPrice:" + generalPrice);
                System.out.println("vipPrice:" + vipPrice);
                // Redraws the info text now that the product descriptions are known.
                uiSetData();
            } else if(jsonParser.getString("Status").equals("0xFF61")){

            }
        } catch (JSONException e) {
        }
    }


    @Override
    protected void onDestroy() {
        // Clears engineer mode on leaving, so the WXmoney price is not reused on a later visit.
        AppController.getInstance().getComVar().setEngineer(false);
        super.onDestroy();
    }
}

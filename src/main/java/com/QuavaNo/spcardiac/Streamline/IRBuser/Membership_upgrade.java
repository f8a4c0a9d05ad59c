/*
 * Shows a membership upgrade offer and pays for it through WeChat Pay in two stages. onCreate
 * reads the price, order id, callback URL and type from the launching Intent. The type picks both
 * the screen texts and the purchase kind. The buy button builds a signed pre-order with Myorder1
 * and WXpost posts its XML to the unified order endpoint. The reply fills confirmOrderMap, which
 * wxPay turns into a PayReq for the WeChat client. The maps are fields, so Myorder1 has to run
 * before WXpost, and the reply has to arrive before wxPay reads confirmOrderMap.
 */
package com.QuavaNo.spcardiac.Streamline.IRBuser;

import android.os.Bundle;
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

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class Membership_upgrade extends BaseActivity {
    private TextView mTitle,title,contentTitle,subtitle,upgradeTitle,upgradeContent;
    private Button buyBtn,cancelBtn;
    private String lan,wxUrl,orderId;
    private int price,type;
    /**
     * After each copy into preOrderMap it is cleared, so it holds the fields of only one order at
     * a time.
     */
    private Map<String, String> tempMap = new TreeMap();            //TreeMap排序後的Map、用來產生sign
    private Map<String, String> preOrderMap = new LinkedHashMap();  //傳給統一下單API的封包(預訂單)
    private Map<String, String> confirmOrderMap = new LinkedHashMap(); //用來封裝最終的封包資料(確認訂單)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_upgrade);
        setToolBar_noButton(getLan("recharge_service"));

        // Both int extras default to 0 when absent, so a missing type falls through to the VIP
        // texts and the VIP purchase kind.
        price=getIntent().getIntExtra("price",0);
        orderId=getIntent().getStringExtra("orderId");
        wxUrl=getIntent().getStringExtra("wxUrl");
        type=getIntent().getIntExtra("type",0);

        // The extras have to be read before uiSetData, which branches on type, and uiSetup has to
        // find the views before uiSetData writes to them.
        initWX();                                   //微信SDK初始化
        uiSetup();
        uiSetData();
        uiBtnClick();
    }//onCreate

    public void uiSetup(){
        buyBtn=(Button) findViewById(R.id.buyBtn);
        cancelBtn=(Button) findViewById(R.id.cancelBtn);
        title=(TextView) findViewById(R.id.title);
        contentTitle=(TextView) findViewById(R.id.contentTitle);
        upgradeTitle=(TextView) findViewById(R.id.upgradeTitle);
        upgradeContent=(TextView) findViewById(R.id.upgradeContent);
    }

    public void uiSetData(){
        if (type==2) {
            title.setText(getLan("lab_deposit1"));
            contentTitle.setText(getLan("lab_deposit3"));
            upgradeTitle.setText(getLan("lab_deposit4"));
            upgradeContent.setText(getLan("lab_deposit5"));
        } else {
            title.setText(getLan("lab_deposit1_1"));
            contentTitle.setText(getLan("lab_deposit3_1"));
            upgradeTitle.setText(getLan("lab_deposit4_1"));
            upgradeContent.setText(getLan("lab_deposit5_1"));
        }
    }


    public void uiBtnClick(){
        buyBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(isWXAppInstalledAndSupported()){                                          //是否有安裝微信客戶端
                    showLoading_time(true);
                    String Ordertype= "";
                    System.out.println("測試123"+type);
                    // Type 2 records the purchase kind genUp and uses generalName as the order
                    // body; every other type records vipUp with vipName.
                    if (type==2) {
                        AppController.getInstance().getComVar().setBuyType("genUp");
                        Ordertype=getLan("generalName");
                    } else {
                        AppController.getInstance().getComVar().setBuyType("vipUp");
                        Ordertype=getLan("vipName");
                    }

                    // The order id and the price are written to AppController's shared state
                    // before the request goes out, with the price as a decimal string, so 300
                    // becomes "300".
                    AppController.getInstance().getComVar().setOrderId(orderId);
                    AppController.getInstance().getComVar().setPrice(Integer.toString(price));

                    // When the engineer flag is set, total_fee comes from the WXmoney language
                    // entry instead of price; onDestroy clears this flag again.
                    if(AppController.getInstance().getComVar().getEngineer()){                       //是否為工程師
                        WXpost(Myorder1(orderId,getLan("WXmoney"),Ordertype));                       //訂單資料產生XML，丟給微信回傳
                    }else{
                        WXpost(Myorder1(orderId,Integer.toString(price),Ordertype));                 //訂單資料產生XML，丟給微信回傳
                    }
                }else{
                    Toast.makeText(Membership_upgrade.this, getLan("alert_msg24"), Toast.LENGTH_LONG).show();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
               kill_activity();
            }
        });
    }


    @Override
    protected void onRestart() {
        System.out.println("支付onRestart");
        super.onRestart();
        // When the user comes back to this stopped screen, for example from the WeChat client,
        // recreate destroys and rebuilds it from the same Intent, so onDestroy also clears the
        // engineer flag.
        recreate();
    }

    //---------------------------------------------WX相關---------------------------------------------

    //xml封包提交給微信，獲取預付款訂單
    private void WXpost(String order_xml) {
        System.out.println("xml:"+order_xml);
        WeiXinRequest myReq = new WeiXinRequest(
                "https://api.mch.weixin.qq.com/pay/unifiedorder"        //微信統一下單API
                ,order_xml
                , new Response.Listener<String>() {                     //成功回調
            @Override
            public void onResponse(String response) {
                try
                {
                    showLoading_time(false);
                    // getBytes with ISO-8859-1 turns each char below 256 into one byte, and those
                    // bytes are then read as UTF-8, so multibyte text comes out right only if the
                    // response holds one byte per char.
                    String return_msg=new String (response.getBytes("iso-8859-1"), "utf-8");        //將微信回傳結果轉為utf-8

                    Map<String,String>  temp= decodeXml(return_msg);
                    System.out.println("回覆結果:"+temp.get("return_code"));
                    System.out.println("回覆結果temp:" + temp);

                    // The keys go in ascending order, the same sorted order that tempMap gives the
                    // pre-order. The sign is added last and is computed from the six entries put
                    // before it.
                    confirmOrderMap.put("appid",temp.get("appid"));                          //驗證時需要
                    confirmOrderMap.put("noncestr", genNonceStr());
                    confirmOrderMap.put("package", "Sign=WXPay");
                    confirmOrderMap.put("partnerid", temp.get("mch_id"));
                    confirmOrderMap.put("prepayid", temp.get("prepay_id"));                  //預付款訂單
                    // Seconds, not milliseconds: 1234567 ms becomes 1234.
                    confirmOrderMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    confirmOrderMap.put("sign", getSign(confirmOrderMap));
                    System.out.print("==========================confirmOrderMap====================>>>");
                    System.out.println(confirmOrderMap);
                    String alertMsg="";
                    // A missing prepay_id picks alert_msg11 and a present one picks alert_msg30;
                    // in both cases OK calls wxPay and Cancel recreates the screen.
                    if(temp.get("prepay_id")==null) {
                        alertMsg=getLan("alert_msg11");
                    }else{
                        alertMsg=getLan("alert_msg30");
                    }
                    showAlert_2btn(alertMsg, new alertOkClick() {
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
                catch(UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
        }
                , new Response.ErrorListener() {            //錯誤回調
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading_time(false);
                showAlert_1btn(getLan("#9998"), null);
            }
        }
        );
        // The request runs asynchronously on the app-wide Volley queue, and the listeners above
        // are called later on the main thread.
        AppController.getInstance().addToRequestQueue(myReq);
    }       //WXpost


    //产生预支付订单xml格式字符串
    private String Myorder1(String listOrder,String price,String title){
        System.out.println("12121212313123:"+listOrder);
        // Because tempMap is a TreeMap, the entries come out sorted whatever order they are put
        // in: appid, attach, body, device_info, mch_id, nonce_str, notify_url, out_trade_no,
        // spbill_create_ip, total_fee, trade_type.
        tempMap.put("out_trade_no", genOutTradNo());        //商户网站唯一订单号
        tempMap.put("appid", AppController.getInstance().getAppId());
        // For order A1 and account u, attach becomes listOrder:A1,account:u.
        tempMap.put("attach", "listOrder:"+listOrder+",account:"+AppController.getInstance().getComVar().Get_Account());  //自定義資訊
        tempMap.put("device_info", "Android");
        tempMap.put("mch_id", AppController.getInstance().getMchId());
        tempMap.put("notify_url", wxUrl);
        tempMap.put("spbill_create_ip", getLocalIpAddress());   //获取本地的ip地址
        tempMap.put("trade_type", "APP");                       //交易类型
        tempMap.put("nonce_str", genNonceStr());                //随机数
        tempMap.put("total_fee", price);                        //訂單總金額
        tempMap.put("body", title);                             //订单描述
        // preOrderMap is a LinkedHashMap, so the copied entries keep their sorted order and the
        // sign put afterwards lands at the end.
        preOrderMap.putAll(tempMap);
        System.out.println("tempMAp:" + tempMap);
        tempMap.clear();
        preOrderMap.put("sign", getSign(preOrderMap));          //签名
        // The generated out_trade_no is saved in shared state before the XML is built from the
        // map.
        AppController.getInstance().getComVar().setOutTrade(preOrderMap.get("out_trade_no"));
        System.out.println("===============order()=============preOrderMap===");
        System.out.println(preOrderMap);
        String result_XML = toXml(preOrderMap);
        return  result_XML;
    }


    //wx支付
    private void wxPay(){
        System.out.println("=================wxPay() ======================");
        final PayReq payRequest = new PayReq();
        payRequest.appId = confirmOrderMap.get("appid");
        payRequest.nonceStr= confirmOrderMap.get("noncestr");
        payRequest.packageValue = confirmOrderMap.get("package");
        payRequest.partnerId = confirmOrderMap.get("partnerid");
        payRequest.prepayId= confirmOrderMap.get("prepayid");
        payRequest.timeStamp= confirmOrderMap.get("timestamp");
        payRequest.sign =confirmOrderMap.get("sign");
        // registerApp runs on every pay attempt, just before sendReq hands the PayReq to the
        // WeChat client.
        wxApi.registerApp(AppController.getInstance().getAppId());              //註冊id到微信
        wxApi.sendReq(payRequest);                                              //發送wx請求
    }



    private void kill_activity(){
        finish();
    }

    @Override
    protected void onDestroy() {
        // This flag lasts only as long as this instance, so each recreate above clears it as well.
        AppController.getInstance().getComVar().setEngineer(false);
        super.onDestroy();
    }
}

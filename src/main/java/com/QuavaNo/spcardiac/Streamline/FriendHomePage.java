/*
 * Home screen after a friend-mode login. It shows the member's name, level, photo and two report
 * percentages taken from the shared app variables, plus a four-cell menu grid. On creation it
 * posts a request for the account's history months and stores the parsed list in the shared
 * history data. That response sets hisRecode, which decides whether tapping the first grid cell
 * opens month selection or shows an alert. Logging out, by button or by the return action, asks
 * for confirmation and then goes back to MainActivity with the top of the stack cleared.
 */
package com.QuavaNo.spcardiac.Streamline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.Common.HistoryItem;
import com.QuavaNo.spcardiac.Common.SelectMonthV4;
import com.QuavaNo.spcardiac.MainActivity;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Streamline.VIP.GridAdapter_VIP;
import com.QuavaNo.spcardiac.Tools.CircularNetworkImageView;
import com.QuavaNo.spcardiac.Tools.CoreraySharedPreference;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendHomePage extends BaseActivity implements GridAdapter_VIP.GridViewClickListener{

    private GridView main_page_gridview;
    private GridAdapter_VIP gridAdapter;
    private String photoUrl ="";

    private CircularNetworkImageView photoImg;
    private TextView memberName,memberLevel,reportTXT,regInfoTitle,regInfoContext,regName,regShare;
    private Button loginOut;
    private boolean hisRecode;

    /**
     * image, imgText and imgCount are parallel arrays that share one index, and index 0 is the
     * history cell handled in onItemSelected.
     */
    private int [] image = {R.drawable.sp_his, R.drawable.sp_contact_dark,R.drawable.sp_set_dark,R.drawable.sp_measure_dark};
    private String[] imgText={"历史纪录", "联络人", "设定", "测量"};
    private ImageLoader mImageLoader = AppController.getInstance().getImageLoader();
    private Context mContext;
    private String[] imgCount = {"0","0","0","0"};

    private int commandCount=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_home_page);
        mContext = this;
        hisRecode=false;

        // The default labels are replaced with localized text before uiGridViewSetUp builds the
        // adapter from this array.
        imgText[0] = getLan("History");
        imgText[1] = getLan("Contact");
        imgText[2] = getLan("Setting");
        imgText[3] = getLan("Measure");
        showLoading_time(true);
        commandCount=0;
        imgCount[0] = String.valueOf(0);
        photoUrl= AppController.getInstance().getComVar().getUrl();
        // Views must be found first, because the UI setup calls after it use them. The network
        // request goes last so the views and adapter exist before its response arrives.
        findView();
        uiSetData();
        uibtnClick();
        uiGridViewSetUp();
        PostCommand1();
    }
    private void findView(){
        photoImg = (CircularNetworkImageView) findViewById(R.id.photoImg);
        memberName = (TextView) findViewById(R.id.memberName);
        memberLevel = (TextView) findViewById(R.id.memberLevel);

        reportTXT = (TextView) findViewById(R.id.reportTXT);
        regInfoTitle = (TextView) findViewById(R.id.regInfoTitle);
        regInfoContext = (TextView) findViewById(R.id.regInfoContext);
        regName = (TextView) findViewById(R.id.regName);
        regShare = (TextView) findViewById(R.id.regShare);

        main_page_gridview = (GridView) findViewById(R.id.main_page_gridview);

        loginOut = (Button) findViewById(R.id.loginOut);

    }

    private void uiSetData(){
        regInfoTitle.setText(getLan("regInfo_title_friendHome"));
        memberLevel.setText( AppController.getInstance().getComVar().getMembershipLevelName());
        memberName.setText(AppController.getInstance().getComVar().getUserName());
        // The photo is requested only when the stored URL is non-empty, and photoUrl was read from
        // the same getter in onCreate.
        if(!AppController.getInstance().getComVar().getUrl().equals("")){
            photoImg.setImageUrl(photoUrl, mImageLoader);
        }
        // An empty StData2 shows the plain title. Otherwise StData1 and StData2 must both parse as
        // floats, and each value is coloured #f77877 at 50 or above and #666666 below. For
        // example, "62.5" is 62.5 >= 50, so it is shown in #f77877.
        if(AppController.getInstance().getComVar().getStData2().equals("")){
            reportTXT.setText(getLan("labRRVTitle_1"));
        }else{
            String lab2 = getLan("labRRVTitle_2");
            String lab3 = getLan("labRRVTitle_3");

            if( Float.valueOf(AppController.getInstance().getComVar().getStData2()) >= 50 ){
                lab2+="<font color=\"#f77877\">"+AppController.getInstance().getComVar().getStData2()+"</font>%<br/>";
            }else{
                lab2+="<font color=\"#666666\">"+AppController.getInstance().getComVar().getStData2()+"</font>%<br/>";
            }

            if( Float.valueOf(AppController.getInstance().getComVar().getStData1()) >= 50 ){
                lab3+="<font color=\"#f77877\">"+AppController.getInstance().getComVar().getStData1()+"</font>%";
            }else{
                lab3+="<font color=\"#666666\">"+AppController.getInstance().getComVar().getStData1()+"</font>%";
            }


            // Html.fromHtml renders the font tags and the <br/>, so the two percentages appear on
            // separate lines.
            reportTXT.setText(Html.fromHtml(lab2+lab3));
        }


        String regInfoContent ;

        regInfoContent = getLan("regInfo_content_friendHome");
        // The localized template is split on a literal question mark, and the user name goes in
        // its place. The template needs a '?' with at least one character after it, because split
        // drops trailing empty strings and strArray[1] would then not exist. Any text after a
        // second '?' is left out. For example, "Hi ? ok" gives ["Hi ", " ok"].
        String[]strArray = regInfoContent.split("\\?");
        regInfoContent =  strArray[0] +  AppController.getInstance().getComVar().getUserName() + strArray[1];
        regInfoContext.setText(regInfoContent);

        String name = getLan("regInfo_name_friendHome");
        // The account name and share code are read from the saved parameters that FriendLogin
        // writes after a successful login.
        name +=  CoreraySharedPreference.getParam(mContext,"FriendInfo_account","");
        regName.setText(name);

        String share = getLan("regInfo_share_friendHome");
        share +=  CoreraySharedPreference.getParam(mContext,"FriendInfo_share","");

        regShare.setText(share);
    }

    private void uibtnClick(){
        loginOut.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    /**
     * Only the OK button has an action. It starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which
     * removes the activities above an existing MainActivity in the task.
     */
    private void logout(){
        showAlert_2btn(getLan("alert_msg32"), new alertOkClick() {
            @Override
            public void okClick() {
                Intent i = new Intent();
                i.setClass(mContext, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }, null);
    }
    private void uiGridViewSetUp(){
        //數組轉list
        List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
        for(int i =0;i<image.length;i++){
            Map<String,Object> item = new HashMap<String, Object>();
            item.put("image",image[i]);
            item.put("text",imgText[i]);
            item.put("count",imgCount[i]);
            items.add(item);
        }
        // The adapter gets the three parallel arrays directly and reports taps back to this
        // activity through onItemSelected.
        gridAdapter = new GridAdapter_VIP(mContext,image,imgText,imgCount,this);
        main_page_gridview.setHorizontalScrollBarEnabled(false);
        main_page_gridview.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
    }

    private void PostCommand1(){
        //進行網路執行運算
        JSONObject CommandObj = new JSONObject();
        JSONArray WhereArray = new JSONArray();
        WhereArray.put(AppController.getInstance().getComVar().Get_Account());

        try {
            // The account goes out as command "0x0017" with an "account" field, and the reply is
            // handled in httpStatusSuccess.
            CommandObj.put("Command", "0x0017");
            CommandObj.put("account", AppController.getInstance().getComVar().Get_Account());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The true flag is the loading option marked by the trailing comment.
        volleyPost_v2("android_list.php", CommandObj,true);//是否開啟loading
    }

    @Override
    protected void httpStatusSuccess(JSONObject jsonParser) {
        try {
            if (jsonParser.getString("Status").equals("0xFF58")){
                List<HistoryItem> historyItem = new ArrayList<>();
                String data = jsonParser.getString("data");

                JSONArray dataJsonArr = new JSONArray(data);
                if (dataJsonArr.length() > 0) {
                    hisRecode = true;
                    // The year title is the text before the first hyphen of the first entry's
                    // yearMonth.
                    String[] yearMonth = dataJsonArr.getJSONObject(0).getString("yearMonth").split("\\-");
                    AppController.getInstance().getComVar().Set_yearTitle(yearMonth[0]);

                for (int i = 0; i < dataJsonArr.length(); i++) {
                    HistoryItem item = new HistoryItem();
                    item.setYearMonth(dataJsonArr.getJSONObject(i).getString("yearMonth"));
                    // In friend mode both counts are forced to "0", so the month adapters hide
                    // their count badges.
                    if(AppController.getInstance().getComVar().getLoginModel().equals("friend")){
                        item.setClientNotWatchCount("0");
                        item.setDocCommandCount("0");
                    }
                    historyItem.add(item);
                }


                } else {
                    HistoryItem item = new HistoryItem();
                    item.setYearMonth("NODATA");
                    item.setClientNotWatchCount("");
                    item.setDocCommandCount("");
                    historyItem.add(item);

                    hisRecode = false;
                }
                AppController.getInstance().getComVar().setHistoryData(historyItem);
            }else{
                hisRecode = false;
            }

        } catch (JSONException e) {
        }
    }

    @Override
    public void onItemSelected(int gType) {
        System.out.println("點擊"+gType);
        if(gType == 0){
            if(hisRecode){
                Intent i = new Intent();
                String[] YYMM= AppController.getInstance().getComVar().getCurrentYMD();
                i.setClass(this, SelectMonthV4.class);
                i.putExtra("year",YYMM[0]);
                startActivity(i);
            }else{
                showAlert_1btn(getLan("#0009"),null);
            }
        }

    }

    @Override
    protected void returnClick() {
        logout();
    }
}

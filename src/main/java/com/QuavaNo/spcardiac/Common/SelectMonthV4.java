/*
 * Shows a two-column grid of the twelve months of one year, marking the months that have history
 * data, with arrows to step between years. The year comes from the "year" extra; the arrows are
 * disabled and greyed at the first history year and at the current year. The multi-year history
 * list is read from the shared ComVar cache, or requested from the server when the cache is empty
 * and filled in httpStatusSuccess. getYearCommandCount turns that list into twelve month entries
 * for the shown year, which replace the adapter's list on each change. Tapping a month that has
 * data opens Hislist for that month.
 */
package com.QuavaNo.spcardiac.Common;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Streamline.FriendHomePage;
import com.QuavaNo.spcardiac.Streamline.HisMonthItemAdapter;
import com.QuavaNo.spcardiac.Streamline.IRBuser.MemberHomePage_v2;
import com.QuavaNo.spcardiac.Streamline.VIP.VipHomePageV4;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the click listener for the month grid.
 */
public class SelectMonthV4 extends BaseActivity implements HisMonthItemAdapter.OnIconItemListener {

    private ImageButton btnLeft;
    private ImageButton btnRight;
    private TextView txtYear;
    private RecyclerView recyclerView;
    private HisMonthItemAdapter adapter;
    /**
     * Every month from every year, taken from the cache or the server reply; getYearCommandCount
     * filters it by year.
     */
    private List<HistoryItem> historyItem = new ArrayList<>();
    /**
     * The list bound to the adapter; it is always cleared and refilled in place, never replaced,
     * so the adapter keeps the same reference.
     */
    private List<HistoryItem> historyItem_v2 = new ArrayList<>();
    /**
     * Year being displayed, kept in step with txtYear after each arrow tap.
     */
    private String adapter_year;
    private String hisY;//歷史資料起始年份

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                toBack();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_month_v4);
        setToolBar_back(getLan("select_month"), 1);
        adapter_year = getIntent().getStringExtra("year");

        btnLeft = (ImageButton) findViewById(R.id.btnLeft);
        btnRight = (ImageButton) findViewById(R.id.btnRight);
        txtYear = (TextView) findViewById(R.id.yy);
        recyclerView = (RecyclerView)findViewById(R.id.recylerview_SelectMonth);
        adapter = new HisMonthItemAdapter(historyItem_v2, this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        txtYear.setText(adapter_year);
    }

    /**
     * type true means the button sits at its limit: it is disabled and gets the grey "_g" icon;
     * direction picks the left or right icon set. Example: setButton(btnRight, true, false)
     * disables the right arrow and shows right_g.
     */
    private void setButton(ImageButton btn, boolean type, boolean direction){
        btn.setEnabled(!type);
        if(direction) {
            if (!type) {
                btn.setImageDrawable(getDrawable(R.drawable.left));
            } else {
                btn.setImageDrawable(getDrawable(R.drawable.left_g));
            }
        }else{
            if (!type) {
                btn.setImageDrawable(getDrawable(R.drawable.right));
            } else {
                btn.setImageDrawable(getDrawable(R.drawable.right_g));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        String[] YYMM = AppController.getInstance().getComVar().getCurrentYMD();
        Integer.parseInt(YYMM[0]);
        Integer.parseInt(YYMM[1]);
        hisY=AppController.getInstance().getComVar().Get_yearTitle();
        System.out.println("歷史年"+hisY);
        // Left is blocked when the shown year equals the first history year, right when it equals
        // the current year.
        setButton(btnLeft,adapter_year.equals(hisY),true);
        setButton(btnRight,adapter_year.equals(YYMM[0]),false);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one year, recomputes both limits, then rebuilds the twelve months for
                // the new year from the in-memory history, with no server call.
                int year  = Integer.parseInt(txtYear.getText().toString());
                year--;
                txtYear.setText(String.valueOf(year));
                setButton(btnLeft,txtYear.getText().toString().equals(AppController.getInstance().getComVar().Get_yearTitle()),true);
                setButton(btnRight,txtYear.getText().toString().equals(YYMM[0]),false);
                adapter_year=txtYear.getText().toString();
                historyItem_v2.clear();
                historyItem_v2.addAll(getYearCommandCount(adapter_year));
                adapter.notifyDataSetChanged();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow but one year forward.
                txtYear.setText(Integer.toString(Integer.parseInt(txtYear.getText().toString())+1));
                setButton(btnLeft,txtYear.getText().toString().equals(AppController.getInstance().getComVar().Get_yearTitle()),true);
                setButton(btnRight,txtYear.getText().toString().equals(YYMM[0]),false);
                adapter_year=txtYear.getText().toString();
                historyItem_v2.clear();
                historyItem_v2.addAll(getYearCommandCount(adapter_year));
                adapter.notifyDataSetChanged();
            }
        });
        // Only an empty cache triggers the server request; otherwise the grid is built straight
        // from the cached list.
        if(AppController.getInstance().getComVar().getHistoryData()==null){
            getReportJson();
        }else{
            historyItem=AppController.getInstance().getComVar().getHistoryData();
            historyItem_v2.clear();
            historyItem_v2.addAll(getYearCommandCount(adapter_year));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns to the home page that matches the login model, clearing the activities above it; a
     * model other than self, friend or IRB does nothing.
     */
    private void toBack() {
        Intent i = new Intent();
        if (AppController.getInstance().getComVar().getLoginModel().equals("self")) {
            i.setClass(this, VipHomePageV4.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else if (AppController.getInstance().getComVar().getLoginModel().equals("friend")) {
            i.setClass(this, FriendHomePage.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else if (AppController.getInstance().getComVar().getLoginModel().equals("IRB")) {
            i.setClass(this, MemberHomePage_v2.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }
    /**
     * Builds twelve entries for year with zero counts and haveData false, then copies counts from
     * history entries of that year. Example: for year "Y", month 5 gets yearMonth "Y-05" and
     * txtMonth "5"; a history entry "Y-05" parses to month "5", so its counts are copied and
     * haveData turns true.
     */
    private List<HistoryItem> getYearCommandCount(String year){

        List<HistoryItem> historyItem  = new ArrayList<>();
        //預設初始資料填0
        for(int i=1;i<13;i++){
            HistoryItem item = new HistoryItem();
            item.setTxtMonth(String.valueOf(i));
            item.setDisplayYear(year);
            // Pads months below 10 with a leading zero so yearMonth keeps the "YYYY-MM" form.
            if(i>9){
                item.setYearMonth(year+"-"+String.valueOf(i));
            }else{
                item.setYearMonth(year+"-0"+String.valueOf(i));
            }

            item.setClientNotWatchCount("0");
            item.setDocCommandCount("0");
            item.setHaveData(false);
            historyItem.add(item);
        }

        //假如有資料則塞入該資料
        List<HistoryItem> temp_year = new ArrayList<>();
        // Keeps only history entries whose part before "-" equals the requested year; the "NODATA"
        // placeholder has no "-", so it never matches a numeric year.
        for(int i=0;i<this.historyItem.size();i++){
            String yymm=this.historyItem.get(i).getYearMonth();
            String [] str1=yymm.split("-");
            if(str1[0].equals(year)){
                HistoryItem item = new HistoryItem();
                item.setDocCommandCount(this.historyItem.get(i).getDocCommandCount());
                item.setClientNotWatchCount(this.historyItem.get(i).getClientNotWatchCount());
                item.setYearMonth(this.historyItem.get(i).getYearMonth());
                item.setTxtMonth(String.valueOf(Integer.parseInt(str1[1])));//"05"與月份格"5"相同
                temp_year.add(item);
            }
        }
        // Matches by month text; if two history entries share a month, the later one's counts win.
        for(int i=0;i<historyItem.size();i++){
            String month = historyItem.get(i).getTxtMonth();
            for(int j=0 ; j<temp_year.size(); j++){
            //假如符合同一月，代表有資料
                if(temp_year.get(j).getTxtMonth().equals(month)){
                    historyItem.get(i).setTxtMonth(temp_year.get(j).getTxtMonth());
                    historyItem.get(i).setDocCommandCount(temp_year.get(j).getDocCommandCount());
                    historyItem.get(i).setClientNotWatchCount(temp_year.get(j).getClientNotWatchCount());
                    historyItem.get(i).setHaveData(true);
                }
            }
            System.out.println("historyItem年份=="+historyItem.get(i).getYearMonth());

        }
        return historyItem;
    }

    /**
     * Sends the account with command "0x0017" to android_list.php; the reply is handled in
     * httpStatusSuccess.
     */
    private void getReportJson() {
        JSONObject CommandObj = new JSONObject();
        JSONArray WhereArray = new JSONArray();
        WhereArray.put(AppController.getInstance().getComVar().Get_Account());
        try {
            CommandObj.put("Command", "0x0017");
            CommandObj.put("account", AppController.getInstance().getComVar().Get_Account());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(CommandObj);
        volleyPost_v2("android_list.php", CommandObj, true);
    }

    @Override
    protected void httpStatusSuccess(JSONObject jsonParser){
        JSONArray dataArray=null;
        try
        {
            if (jsonParser.getString("Status").equals("0xFFF7"))
            {
                dataArray = new JSONArray(jsonParser.getString("data"));
                // An empty data array shows the #0009 alert; otherwise the raw data string goes to
                // Hislist.
                if (dataArray.length()== 0)// 回傳資料為空,取得報告資料為空
                {
                    showAlert_1btn(getLan("#0009"),null);
                } else {// 回傳資料不為空,取得報告資料有值
                    Intent i = new Intent();
                    i.setClass(this, Hislist.class);
                    i.putExtra("data",jsonParser.getString("data"));
                    AppController.getInstance().getComVar().setDataFormMonth(true);
                    startActivity(i);
                }
            }
            else if (jsonParser.getString("Status").equals("0xFF58")) //月資料
            {
                List<HistoryItem> historyItem1 = new ArrayList<>();
                String data = jsonParser.getString("data");
                dataArray = new JSONArray(data);
                if (dataArray.length() > 0) {
                    // The year of the first entry becomes the first history year, which limits the
                    // left arrow.
                    AppController.getInstance().getComVar().Set_yearTitle(dataArray.getJSONObject(0).getString("yearMonth").split("\\-")[0]);
                    for (int i = 0; i < dataArray.length(); i++) {
                        HistoryItem item = new HistoryItem();
                        item.setYearMonth(dataArray.getJSONObject(i).getString("yearMonth"));
                        // Under the friend login the counts are forced to "0" instead of using the
                        // server values.
                        if (AppController.getInstance().getComVar().getLoginModel().equals("friend")) {
                            item.setClientNotWatchCount("0");
                            item.setDocCommandCount("0");
                        } else {
                            item.setClientNotWatchCount(dataArray.getJSONObject(i).getString("clientNotWatchCount"));
                            item.setDocCommandCount(dataArray.getJSONObject(i).getString("docCommandCount"));
                        }
                        historyItem1.add(item);
                    }
                    System.out.println("歷史年2:" + AppController.getInstance().getComVar().Get_yearTitle());
                } else {
                    // With no months returned, a single "NODATA" placeholder is stored so the
                    // cache is not null and the next onStart does not ask the server again.
                    HistoryItem item = new HistoryItem();
                    item.setYearMonth("NODATA");
                    item.setClientNotWatchCount("");
                    item.setDocCommandCount("");
                    historyItem1.add(item);
                }

                // Caches the list in ComVar, rebuilds the grid for the shown year, and rechecks
                // the left arrow against the newly set first year.
                historyItem = historyItem1;
                AppController.getInstance().getComVar().setHistoryData(historyItem);
                historyItem_v2.clear();
                historyItem_v2.addAll(getYearCommandCount(adapter_year));
                adapter.notifyDataSetChanged();
                setButton(btnLeft,adapter_year.equals(AppController.getInstance().getComVar().Get_yearTitle()),true);
            }
            else {
                showAlert_1btn(getLan("#0009"),null);
            }
        }
        catch (JSONException e) {
            // A missing key or malformed data anywhere in the reply ends here with the alert_msg52
            // alert.
            showAlert_1btn(getLan("alert_msg52"),null);
        }
    }

    @Override
    protected void returnClick() {
        toBack();
    }

    @Override
    public void onIconItemClick(int position) {
        HistoryItem item = historyItem_v2.get(position);
        String[] temp=item.getYearMonth().split("-");
        if(item.getHaveData()) {
            AppController.getInstance().getComVar().Set_hisDate(temp);
            Intent i = new Intent();
            i.setClass(this, Hislist.class);
            i.putExtra("data", item.getYearMonth());
            AppController.getInstance().getComVar().setDataFormMonth(true);
            startActivity(i);
        }else{
            System.out.println("無法點擊");
        }
    }
}

/*
 * Shows one stored measurement report as a swipeable pager. onCreate loads the localized label
 * lists, reads the measurement fields from the launching Intent, and then has initValue split the
 * space-separated ecg string into three groups of five readings. Those readings go to
 * RiskPagerAdapter_v2 together with the blood pressure values and the st list. The activity
 * listens to its own pager so it can switch the toolbar title and tab strip colour between the
 * first page and the later ones. The toolbar web item opens BpReport for the same id and
 * upload_time.
 */
package com.QuavaNo.spcardiac.Streamline.IRBuser;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.Common.BpReport;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Streamline.RiskPagerAdapter_v2;
import com.google.android.material.tabs.TabLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class TemporaryMembershipReport extends BaseActivity implements ViewPager.OnPageChangeListener {
    private RiskPagerAdapter_v2 myPagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ArrayList<String> st;

    private String upload_time;
    private String id;
    private String score;
    private String symptoms_state;
    private String symptoms_state_id;
    private String ecg;
    private String high_pressure;
    private String low_pressure;
    private String heartbeat;
    private String pulse_disserence;

    TextView mTitle;

    /**
     * Pager images passed to the adapter by position, one entry for each of the five pages; every
     * entry is the same drawable.
     */
    private static final int[] pictures = {
            R.drawable.pqrst_v2,
            R.drawable.pqrst_v2,
            R.drawable.pqrst_v2,
            R.drawable.pqrst_v2,
            R.drawable.pqrst_v2
    };
    private static final int[] titles = {
            R.string.title1_1,
            R.string.title1_2,
            R.string.title1_3,
            R.string.title1_4,
            R.string.title1_5
    };
    /**
     * Accumulators filled by initValue; each ends up holding three space-separated values, one
     * from each group of five ecg tokens.
     */
    private String RR = "";
    private String vRR = "";
    private String PR = "";
    private String ST = "";
    private String QRS = "";
    /**
     * Replaced by the result of ecg.split in initValue, so this initial length of 15 does not
     * limit how many tokens are read.
     */
    private String mECG[] = new String[15];

    /**
     * Five-entry label lists handed to the adapter in position order; setTextArray appends to
     * them, so it must run only once per instance.
     */
    List<String> resultDetaillist = new ArrayList<>();
    List<String> titleValuelist = new ArrayList<>();
    List<String> titlelist = new ArrayList<>();

    @Override//勾選反饋事件。
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();       //結束 activity，回上一頁。
                return true;
            case R.id.web:
                // Opens BpReport for the same record; only upload_time and id are forwarded, and
                // CLEAR_TOP reuses an existing BpReport in the back stack instead of stacking a
                // second one.
                Intent webIntent = new Intent(TemporaryMembershipReport.this,BpReport.class);
                webIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                webIntent.putExtra("upload_time",upload_time);
                webIntent.putExtra("id",id);
                startActivity(webIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temporary_membership_report);        // XML設定

        // The order matters: the label lists and Intent fields must be filled before uiSetup
        // builds the adapter, and upload_time must be read before it is used as the toolbar title.
        setTextArray();
        getIntentData();
        setToolBar_back(upload_time,3);
        mTitle=findViewById(R.id.myTitle);
        mTitle.setTextSize(17);
        uiSetup();
    }

    private void setTextArray(){
        resultDetaillist.add(getLan("table_status_05"));
        resultDetaillist.add(getLan("table_status_05_2"));
        resultDetaillist.add(getLan("table_status_07"));
        resultDetaillist.add(getLan("table_status_08"));
        resultDetaillist.add(getLan("table_status_09"));

        titleValuelist.add(getLan("info_txt1"));
        titleValuelist.add(getLan("info_txt2"));
        titleValuelist.add(getLan("info_txt3"));
        titleValuelist.add(getLan("info_txt4"));
        titleValuelist.add(getLan("info_txt5"));

        titlelist.add("RR");
        titlelist.add(getLan("table_status_06"));
        titlelist.add("AS");
        titlelist.add("ST");
        titlelist.add("SR");

    }

    private void getIntentData(){
        id=getIntent().getStringExtra("id");
        upload_time=getIntent().getStringExtra("upload_time");
        high_pressure=getIntent().getStringExtra("high_pressure");
        low_pressure=getIntent().getStringExtra("low_pressure");
        heartbeat=getIntent().getStringExtra("heartbeat");

        symptoms_state_id=getIntent().getStringExtra("symptoms_state_id");
        symptoms_state=getIntent().getStringExtra("symptoms_state");
        score=getIntent().getStringExtra("score");
        pulse_disserence=getIntent().getStringExtra("pulse_disserence");
        ecg=getIntent().getStringExtra("ecg");



        // getStringArrayListExtra returns null when the extra is absent; the value goes to the
        // adapter unchanged.
        st=getIntent().getStringArrayListExtra("st");
    }

    private void uiSetup(){
        viewPager=findViewById(R.id.pager_temp);
        tabLayout=findViewById(R.id.tabDots_temp);

        initValue();

    }

    private void initValue(){
        // ecg is split before the empty check, so it must be non-null; with data present it needs
        // at least 16 tokens, because indexes 1 to 15 are read and token 0 is skipped.
        mECG = ecg.split(" ");
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        int k=2;
        int l=3;
        int m=4;
        int n=5;
        // i takes the values 1, 6 and 11, with k, l, m and n four offsets after it, so the groups
        // read tokens 1-5, 6-10 and 11-15; for example, the second pass reads RR from token 6 and
        // QRS from token 10.
        for (int i = 1;i<=11;i=i+5) {        //每五筆換一次

            if(!ecg.equals("")) {
                if (i == 11) {
                    // Last group: no trailing space, so the later split yields exactly three
                    // parts. Parsed values are truncated toward zero, so "72.8" becomes "72"; vRR
                    // keeps the raw token text.
                    RR = RR + Integer.toString((int) Float.parseFloat(mECG[i]));
                    vRR = vRR + mECG[k];
                    PR = PR + Integer.toString((int) Float.parseFloat(mECG[l]));
                    ST = ST + Integer.toString((int) Float.parseFloat(mECG[m]));
                    QRS = QRS + Integer.toString((int) Float.parseFloat(mECG[n]));
                } else {
                    RR = RR + Integer.toString((int) Float.parseFloat(mECG[i]))+" ";
                    vRR = vRR + mECG[k]+" ";
                    PR = PR + Integer.toString((int) Float.parseFloat(mECG[l]))+" ";
                    ST = ST + Integer.toString((int) Float.parseFloat(mECG[m]))+" ";
                    QRS = QRS + Integer.toString((int) Float.parseFloat(mECG[n]))+" ";
                }
            }
            else{
                // When ecg is empty, each of the three slots of every series holds the
                // R.string.nil text in place of a number.
                if (i == 11) {
                    RR = RR + (getString(R.string.nil));
                    vRR = vRR + (getString(R.string.nil));
                    PR = PR + (getString(R.string.nil));
                    ST = ST + (getString(R.string.nil));
                    QRS = QRS + (getString(R.string.nil));
                }
                else {
                    RR = RR + (getString(R.string.nil))+" ";
                    vRR = vRR + (getString(R.string.nil))+" ";
                    PR = PR + (getString(R.string.nil))+" ";
                    ST = ST + (getString(R.string.nil))+" ";
                    QRS = QRS + (getString(R.string.nil))+" ";
                }

            }
            // Moves each offset to the same field in the next group of five tokens.
            k = 5 + k;
            l = 5 + l;
            m = 5 + m;
            n = 5 + n;
        }

        // Splits each series back into its three per-group values; index 0, 1 and 2 are the first,
        // second and third group.
        String RRn[] = RR.split(" ");
        String vRRn[] = vRR.split(" ");
        String PRn[] = PR.split(" ");
        String STn[] = ST.split(" ");
        String QRSn[] = QRS.split(" ");

        // value1, value2 and value3 each hold one group, in the order RR, vRR, PR, ST, QRS.
        String value1[]=new String[5];
        value1[0]=RRn[0] ;
        value1[1]=vRRn[0] ;
        value1[2]=PRn[0] ;
        value1[3]=STn[0] ;
        value1[4]=QRSn[0] ;
        String value2[]={RRn[1],vRRn[1],PRn[1],STn[1],QRSn[1]};
        String value3[]={RRn[2],vRRn[2],PRn[2],STn[2],QRSn[2]};

        List<Integer> imagelist = new ArrayList<>();
        for(int img:pictures){
            imagelist.add(img);
        }

        List<String> value_1_list = new ArrayList<>();
        for(String value1_s:value1){
            value_1_list.add(value1_s);
        }

        List<String> value_2_list = new ArrayList<>();
        for(String value2_s:value2){
            value_2_list.add(value2_s);
        }

        List<String> value_3_list = new ArrayList<>();
        for(String value3_s:value3){
            value_3_list.add(value3_s);
        }

        // The adapter reads these by position: systolic, diastolic, heartbeat, symptoms_state,
        // pulse_disserence.
        List<String> bpResult=new ArrayList<>();
        bpResult.add(high_pressure);
        bpResult.add(low_pressure);
        bpResult.add(heartbeat);
        bpResult.add(symptoms_state);
        bpResult.add(pulse_disserence);


        myPagerAdapter = new RiskPagerAdapter_v2(TemporaryMembershipReport.this,imagelist,titlelist,
                titleValuelist,value_1_list,value_2_list,value_3_list,resultDetaillist,bpResult,st);
        // The adapter is attached before setupWithViewPager so the tab dots are created from its
        // pages; the page listener is added last.
        viewPager.setAdapter(myPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
    }

    @Override     //當滑動狀態改變時呼叫      參數表示新的滑動狀態
    public void onPageScrollStateChanged(int state) {
    }

    @Override  //當前頁面滑動時呼叫        參數為：當前頁面，及其位置偏移百分比，和以像素為單位的位置偏移值
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override     //當新的頁面被選中時呼叫   參數為：當前選中頁面的position
    public void onPageSelected(int position) {//切換頁面會丟出此事件
        // Page 0 shows the upload time as the title on a grey tab strip; every other page shows
        // the tabBar_02 label on white.
        if ( position == 0) {//第一頁時
            tabLayout.setBackgroundColor(getResources().getColor(R.color.viewBgGray));
            setToolBar_back(upload_time,1);
            // The title view is looked up again after each setToolBar_back call and resized to 17.
            mTitle=findViewById(R.id.myTitle);
            mTitle.setTextSize(17);

        } else {//之後的頁面

            tabLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            setToolBar_back(getLan("tabBar_02"),1);
            mTitle=findViewById(R.id.myTitle);
            mTitle.setTextSize(17);
        }
    }


}

/*
 * Turns the space-separated ECG string passed in the launching Intent into five pages of
 * measurement values and shows them in a swipeable ViewPager with a tab indicator. onCreate reads
 * the record id, the ST bundle and the suggest switch, then initValue fills mBundle1_5 with one
 * sub-bundle per page. The adapter keeps that bundle by reference and hands each sub-bundle to its
 * page fragment in getItem. Page fragments call back through the two click methods to open the
 * suggestion screen, and the toolbar can open the report screen for the same record id.
 */
package com.QuavaNo.spcardiac.Streamline.VIP;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.Common.BpReport;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Shared.SuggestVC;
import com.QuavaNo.spcardiac.Streamline.VIP.VipRiskIndexViewGroup.VipRiskIndex_tab1;
import com.QuavaNo.spcardiac.Streamline.VIP.VipRiskIndexViewGroup.VipRiskIndex_tab2;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class VipRiskIndex_v2 extends BaseActivity implements VipRiskIndex_tab1.OnFragmentInteractionListener,
        VipRiskIndex_tab2.OnFragmentInteractionListener, ViewPager.OnPageChangeListener {

    TabLayout tabLayout; // 頁籤佈局

    RequestQueue mRequestQueue;
    String id;

    /**
     * Holds keys Bundle1 to Bundle5, one per page; it stays empty when the Intent has no "ecg"
     * extra, so every page then receives a null bundle from getBundle.
     */
    Bundle mBundle1_5 = new Bundle(); //儲存五頁的Bundle
    /**
     * Replaced in onCreate by the "StBundle" extra; initValue reads StCount and StArray from it,
     * so that extra must be present whenever "ecg" is.
     */
    Bundle stBundle = new Bundle();// 儲存st欄位

    FragmentStatePagerAdapter adapterViewPager;

    /**
     * Passed unchanged to every page fragment as its switch argument.
     */
    String suggest_switch = "OFF";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_risk_index_v3);

        id = getIntent().getStringExtra("id");

        stBundle = getIntent().getBundleExtra("StBundle");
        suggest_switch = getLan("suggest_switch");
        tabLayout = findViewById(R.id.page_count_dot);
        setToolBar_s(getLan("index_cus06_title"), 3);

        // Must run before the adapter is built so mBundle1_5 already holds the page bundles when
        // getItem reads them.
        initValue();
        // ViewPager
        ViewPager vpPager = findViewById(R.id.vpPager);
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager(),mBundle1_5,suggest_switch); // 切換頁面
        vpPager.setAdapter(adapterViewPager);
        tabLayout.setupWithViewPager(vpPager);

    }


    /**
     * Posts form fields Command=checkAi and bpId=id, with a fresh request queue on each call; the
     * response is only printed and errors are ignored.
     */
    private final void checkAIpost(String Url){
        mRequestQueue = Volley.newRequestQueue(this, AppController.getInstance().getHurlStack());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response){
                        System.out.println("Ai結果:"+ response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //若連線出現異常,則執行的內容

                    }
                }) {
            @Override
            protected Map<String, String> getParams()throws AuthFailureError {
                Map<String, String> parms = new HashMap<String, String>();
                parms.put("Command", "checkAi");
                parms.put("bpId", id);
                return parms;
            }
        };
        // 61-second initial timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(61000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);
    }
    private void initValue() {
        String ecgData = getIntent().getStringExtra("ecg");// 數據

        // Without ECG data nothing is built and the pages get no data bundles.
        if(ecgData == null){ // 沒有ecg試圖
            return;
        }

        // Tokens 1 to 15 are read below, so the string must split into at least 16 space-separated
        // tokens or indexing throws.
        String[] ecgAry = ecgData.split(" ");  // 截去ecg數據 以空白分割
        System.out.println("ME:" + ecgAry.toString() );
        String RR = "";
        String vRR = "";
        String PR = "";
        String ST = "";
        String QRS = "";
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(1);

        // Runs three passes with i = 1, 6, 11; each pass reads five consecutive tokens, so i feeds
        // RR, x vRR, y PR, z ST and j QRS, e.g. pass two reads tokens 6 to 10. Token 0 is never
        // read.
        for (int i = 1, x = 2, y = 3, z = 4, j = 5; i <= 11; i = i + 5, x = x + 5, y = y + 5, z = z + 5,
                j = j + 5) {
            // An empty (non-null) string splits to a single empty token, so this branch fills
            // every series with three nil strings instead of parsing.
            if (!ecgData.equals("")) {

                // The last pass adds no trailing space, so each series later splits into exactly
                // three entries.
                if (i == 11) {

                    // Parsed as float then cast to int, which truncates toward zero, e.g. "72.8"
                    // becomes 72; vRR is kept as raw text instead.
                    RR += ((int) Float.parseFloat((ecgAry[i])));
                    vRR += (ecgAry[x]);
                    PR += ((int) Float.parseFloat((ecgAry[y])));
                    ST += ((int) Float.parseFloat((ecgAry[z])));
                    QRS += ((int) Float.parseFloat((ecgAry[j])));
                }
                else {
                    RR += ((int) Float.parseFloat((ecgAry[i]))) + " ";
                    vRR += (ecgAry[x]) + " ";
                    PR += ((int) Float.parseFloat((ecgAry[y]))) + " ";
                    ST += ((int) Float.parseFloat( (ecgAry[z]))) + " ";
                    QRS += ((int) Float.parseFloat((ecgAry[j]))) + " ";
                }

            } else {

                if (i == 11) {

                    RR += (getString(R.string.nil));
                    vRR += (getString(R.string.nil));
                    PR += (getString(R.string.nil));
                    ST += (getString(R.string.nil));
                    QRS += (getString(R.string.nil));
                }
                else {
                    RR += (getString(R.string.nil)) + " ";
                    vRR += (getString(R.string.nil)) + " ";
                    PR += (getString(R.string.nil)) + " ";
                    ST += (getString(R.string.nil)) + " ";
                    QRS += (getString(R.string.nil)) + " ";
                }

            }

        }

        // 建立 舊的Bundle
        String txtRefRange = getLan("table_status_01");
        String txtMeasur = getLan("table_status_03");
        String txtResult_T = getLan("reference");
        String stTitle1 = getLan("stMeasurTitle_1");
        String stTitle2 = getLan("stMeasurTitle_2");
        String stTitle3 = getLan("stMeasurTitle_3");
        String stTitle4 = getLan("stMeasurTitle_4");

        // 處理st 欄位文字
        String StMeasur = getLan("table_status_03_st");
        // 以逗號切開 中間插入St數量
        String[] tAry = StMeasur.split(",");
        String StTxtBefore = tAry[0];
        String StTxtAfter = tAry[1];
        // getInt returns 0 when StCount is absent.
        String StTxt = StTxtBefore + stBundle.getInt("StCount") + StTxtAfter;

        System.out.println("測試ＲＲＶ"+vRR);

        // 輔助參考線 Bundle
        Bundle mBundle0 = new Bundle();
        mBundle0.putString("stTitle1",stTitle1);
        mBundle0.putString("stTitle2",stTitle2);
        mBundle0.putString("stTitle3",stTitle3);
        mBundle0.putString("stTitle4",stTitle4);

        // Every page bundle stores its values under the key "RR" whatever the series; txtTitle
        // tells the pages apart.
        Bundle mBundle1 = new Bundle();
        mBundle1.putString("txtTitle", "RR");
        mBundle1.putStringArray("RR", RR.split(" "));

        mBundle1.putString("txtRefRange", txtRefRange);
        mBundle1.putString("txtMeasur", txtMeasur);
        mBundle1.putString("txtResult_T", txtResult_T);
        mBundle1.putString("txtResult_V", getLan("table_status_05_1"));
        mBundle1.putString("txtRefValue", getLan("info_txt1"));

        Bundle mBundle2 = new Bundle();
        mBundle2.putString("txtTitle", getLan("table_status_06"));
        mBundle2.putStringArray("RR", vRR.split(" "));// 每個值 以空白分割 包成陣列

        mBundle2.putString("txtRefRange", txtRefRange);
        mBundle2.putString("txtMeasur", txtMeasur);
        mBundle2.putString("txtResult_T", txtResult_T);
        mBundle2.putString("txtResult_V", getLan("table_status_05_2"));
        mBundle2.putString("txtRefValue", getLan("info_txt2"));

        Bundle mBundle3 = new Bundle();
        mBundle3.putString("txtTitle", "AS");
        mBundle3.putStringArray("RR", PR.split(" "));

        mBundle3.putString("txtRefRange", txtRefRange);
        mBundle3.putString("txtMeasur", txtMeasur);
        mBundle3.putString("txtResult_T", txtResult_T);
        mBundle3.putString("txtResult_V", getLan("table_status_07"));
        mBundle3.putString("txtRefValue", getLan("info_txt3"));

        Bundle mBundle4 = new Bundle();
        mBundle4.putString("txtTitle", "ST");
        // Page 4 takes its values from StArray in the ST bundle, not from the ST series parsed
        // above.
        mBundle4.putStringArray("RR", stBundle.getStringArray("StArray"));

        mBundle4.putString("txtRefRange", txtRefRange);// 參考範圍
        mBundle4.putString("txtMeasur", StTxt);
        mBundle4.putString("txtResult_T", txtResult_T);// 參考值
        mBundle4.putString("txtResult_V", getLan("table_status_08"));
        mBundle4.putString("txtRefValue", getLan("info_txt4"));
        mBundle4.putBundle("dataBundle", mBundle0);

        Bundle mBundle5 = new Bundle();
        mBundle5.putString("txtTitle", "SR");
        mBundle5.putStringArray("RR", QRS.split(" "));

        mBundle5.putString("txtRefRange", txtRefRange);
        mBundle5.putString("txtMeasur", txtMeasur);
        mBundle5.putString("txtResult_T", txtResult_T);
        mBundle5.putString("txtResult_V", getLan("table_status_09"));
        mBundle5.putString("txtRefValue", getLan("info_txt5"));

        //把原來的Bundle 包包
        mBundle1_5.putBundle("Bundle1",mBundle1);
        mBundle1_5.putBundle("Bundle2",mBundle2);
        mBundle1_5.putBundle("Bundle3",mBundle3);
        mBundle1_5.putBundle("Bundle4",mBundle4);
        mBundle1_5.putBundle("Bundle5",mBundle5);


    }

    /**
     * Both fragment callbacks ignore uri and only open the suggestion screen.
     */
    @Override
    public void onFragment1OnClick(String uri) {
        System.out.println("外部點擊1");
        // 這裡呼叫 建議方法
        goToSuggest();

    }
    @Override
    public void onFragment2OnClick(String uri) {
        System.out.println("外部點擊2");
        goToSuggest();
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    /**
     * Only logs the selected position.
     */
    @Override
    public void onPageSelected(int position) {
        System.out.println("葉千" + position);
    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Starts the suggestion activity with no extras.
     */
    private void goToSuggest() {
        //跳轉到 建議 Activity
        Intent i = new Intent();
        i.setClass(this, SuggestVC.class);
        startActivity(i);
    }

    // 下面爲 viewPage的頁籤 使用 FragmentStatePagerAdapter
    public static class MyPagerAdapter extends FragmentStatePagerAdapter {

        Bundle mBundle;
        /**
         * Tracks live fragments by position: filled in instantiateItem and cleared in destroyItem,
         * so it only holds pages the pager currently keeps.
         */
        SparseArray<Fragment> mFragments = new SparseArray<Fragment>();// 使用此表格 存放Fragment 供之後更新

        String mySwitch;
        public MyPagerAdapter(FragmentManager fm, Bundle bundle, String mySwitch) {
            // With this behavior only the page on screen is moved to the resumed state; the others
            // stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.mBundle = bundle;
            this.mySwitch = mySwitch;
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            // Fixed at five, matching the five sub-bundle keys.
            return 5;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {

            System.out.println("測試" + position);
            switch (position) {

                case 0:
                    System.out.println("執行第1頁");
                    return VipRiskIndex_tab1.newInstance("Page1", mySwitch,mBundle.getBundle("Bundle1"));
                case 1:
                    System.out.println("執行第2頁");
                    return VipRiskIndex_tab1.newInstance("Page2", mySwitch,mBundle.getBundle("Bundle2"));
                case 2:
                    System.out.println("執行第3頁");
                    return VipRiskIndex_tab1.newInstance("Page3", mySwitch,mBundle.getBundle("Bundle3"));
                case 3:
                    System.out.println("執行第4頁");
                    // Page 4 uses the second fragment type, which receives the nested ST title
                    // bundle; the other four use the first.
                    return VipRiskIndex_tab2.newInstance("Page4", mySwitch,mBundle.getBundle("Bundle4"));
                case 4:
                    System.out.println("執行第5頁");
                    return VipRiskIndex_tab1.newInstance("Page5", mySwitch,mBundle.getBundle("Bundle5"));
                // Not reached while getCount returns 5.
                default:
                    return null;
            }
        }
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            mFragments.remove(position);
        }
        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Empty titles so the tab layout shows bare indicators without text.
            return "" ;
        }

    }

    // 工具列點選事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 當使用者按下【回上一頁】時執行此區段
            case android.R.id.home:
                //關閉update之Activity
                finish();
                return true;
            // CLEAR_TOP removes activities above an existing BpReport in the task; upload_time is
            // forwarded only when present, the record id always.
            case R.id.web:
                Intent intent2 = new Intent(this, BpReport.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String upload = getIntent().getStringExtra("upload_time");
                if (upload != null)
                    intent2.putExtra("upload_time", upload);
                intent2.putExtra("id", id); //把記錄ＩＤ帶過去結果頁
                startActivity(intent2);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}

/*
 * Shows one stored blood-pressure reading together with the ECG findings recorded with it.
 * onCreate takes the reading's fields from the launching Intent and colors systolic, diastolic and
 * pulse against fixed thresholds. It then posts command 0x0009 for the record's id.
 * httpStatusSuccess fills the five ECG result rows, stores the doc command and suggestions in the
 * shared ComVar, and keeps the ECG sample string and ST list in ecg2 and stBundle. Those two
 * fields are read only when the detail button opens VipRiskIndex_v2, so pressing it before the
 * reply arrives sends an empty string and an empty bundle.
 */
package com.QuavaNo.spcardiac.Streamline.VIP;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.Common.Hislist;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Streamline.FriendHomePage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpResult extends BaseActivity {


    /**
     * Value text and warning icon pairs for the five ECG rows; bound in processViews and written
     * only in uiEcgSetUp.
     */
    private TextView AFPValue,heartBeatValue,CIValue,arrhythmiaValue,MIValue;
    private ImageView AFPWarning,heartBeatWarning,CIWarning,arrhythmiaWarning,MIWarning;

    /**
     * Copied from Intent extras, so any of these is null when its extra is absent; toBack needs
     * upload_time non-null and containing at least one '-'.
     */
    private String upload_time,high_pressure,heartbeat
            ,id,low_pressure,symptoms_state,pulse_disserence;

    /**
     * ST entries from the reply; appended on each successful reply and never cleared here, then
     * copied into stBundle as StArray.
     */
    private final List<String> stArray = new ArrayList<>();
    /**
     * Space-joined ECG samples; stays empty until a reply with status 0xFF18 is parsed.
     */
    private String ecg2 = "";
    private final Bundle stBundle = new Bundle();

    private Button detail;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Unlike the home-page branch, this does not call finish(); FLAG_ACTIVITY_CLEAR_TOP closes
        // this screen only when a Hislist instance is already below it in the task.
        if (id == android.R.id.home) {
            toBack();
            return true;
        }
        if (id == R.id.gen_gohome) {

            // Only the exact value "self" goes to the VIP home and anything else goes to the
            // friend home; getLoginModel() must not be null here.
            if (AppController.getInstance().getComVar().getLoginModel().equals("self")) {
                Intent intent2 = new Intent(this, VipHomePageV4.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
            } else {
                Intent intent2 = new Intent(this, FriendHomePage.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void toBack(){
        // Keeps the first two '-'-separated pieces, so a value like A-B-C opens Hislist with
        // "A-B"; a value without '-' makes date[1] throw ArrayIndexOutOfBoundsException.
        String[] date = upload_time.split("-");
        Intent intent1 = new Intent(this, Hislist.class);
        intent1.putExtra("data",date[0]+"-"+date[1]);
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_result_v3);

        if (getIntent() != null) {
            id = getIntent().getStringExtra("id");
            upload_time = getIntent().getStringExtra("upload_time");
            high_pressure = getIntent().getStringExtra("high_pressure");
            low_pressure = getIntent().getStringExtra("low_pressure");
            heartbeat = getIntent().getStringExtra("heartbeat");
            symptoms_state = getIntent().getStringExtra("symptoms_state");
            pulse_disserence = getIntent().getStringExtra("pulse_disserence");
        }

        setToolBar_s(upload_time,2);

        // Must run before the next line, because detail is assigned only inside processViews.
        processViews();
        detail.setText(getLan("btnDetailed"));

        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(BpResult.this, VipRiskIndex_v2.class);
                i.putExtra("upload_time", upload_time);
                i.putExtra("id", id);
                i.putExtra("ecg", ecg2);
                i.putExtra("StBundle", stBundle);
                startActivity(i);
            }
        });

        // Sent last, after the views are bound, since the reply handler writes into them.
        getEcgJson();
    }

    private void processViews() {
        TextView sys = findViewById(R.id.txtSysValue);
        TextView dia = findViewById(R.id.txtDiaValue);
        TextView pulesResult = findViewById(R.id.txtPulValue);
        TextView bprTxt = findViewById(R.id.BprTxt);

        AFPValue = findViewById(R.id.AFPValue);
        heartBeatValue = findViewById(R.id.heartBeatValue);
        CIValue = findViewById(R.id.CIValue);
        arrhythmiaValue = findViewById(R.id.arrhythmiaValue);
        MIValue = findViewById(R.id.MIValue);
        AFPWarning = findViewById(R.id.AFPWarning);
        heartBeatWarning = findViewById(R.id.HbWarning);
        CIWarning = findViewById(R.id.CiWarning);
        arrhythmiaWarning = findViewById(R.id.arrhythmiaWarning);
        MIWarning = findViewById(R.id.MiWarning);
        detail = findViewById(R.id.btnDetl);

        TextView bpr_title = findViewById(R.id.bprTitle);
        TextView probability_title = findViewById(R.id.probabilityTitle);
        TextView afp_title = findViewById(R.id.AFPTitle);
        TextView heartBeat_title = findViewById(R.id.heartBeatTitle);
        TextView ci_title = findViewById(R.id.CITitle);
        TextView arrhythmia_rate_title = findViewById(R.id.arrhythmiaTitle);
        TextView mi_title = findViewById(R.id.MITitle);

        TextView his_sys = findViewById(R.id.his_sys);
        TextView his_dia = findViewById(R.id.his_dia);
        TextView his_pulse = findViewById(R.id.his_pulse);

        his_sys.setText(getLan("sys_title"));
        his_dia.setText(getLan("dia_title"));
        his_pulse.setText(getLan("hb_title"));

        bpr_title.setText(getLan("his_Bloodresult"));
        probability_title.setText(getLan("probabilityTitle"));
        afp_title.setText(getLan("labAssess1"));
        heartBeat_title.setText(getLan("labAssess2"));
        ci_title.setText(getLan("labAssess3"));
        arrhythmia_rate_title.setText(getLan("labAssess4"));
        mi_title.setText(getLan("labAssess5"));

        // Thresholds are given as (red at or above, orange from, orange below): systolic
        // 140/130/90, diastolic 90/80/60, pulse 95/80/65; a missing extra leaves that field's
        // layout text as it is.
        if ((high_pressure != null)) setTextColor(140,130,90,sys,high_pressure);
        if (low_pressure != null)   setTextColor(90,80,60,dia,low_pressure);
        if ((heartbeat != null))    setTextColor(95,80,65,pulesResult,heartbeat);

        // symptoms_state is a language key rather than display text; a pulse_disserence of
        // bp_Diff_High or bp_Diff_Low adds that translated note on a second line, and any other
        // value adds nothing.
        String bpr = getLan(symptoms_state);

        if (pulse_disserence != null) {
            if (pulse_disserence.equals("bp_Diff_High")) {
                bpr = bpr + "\n" + getLan("bp_Diff_High");
            } else if (pulse_disserence.equals("bp_Diff_Low")) {
                bpr = bpr + "\n" + getLan("bp_Diff_Low");
            }
        }
        bprTxt.setText(bpr);
    }

    // Red at or above max, orange between med and max or below min, default color otherwise
    private void setTextColor(int max, int med, int min, TextView sys, String s) {
        // With systolic thresholds 140/130/90, 145 is red, 135 and 85 are orange, and 120 keeps
        // the default color; a string that is not an integer throws NumberFormatException, which
        // is not caught here.
        int colorDefault = getResources().getColor(R.color.colorBlack60);
        int colorRed = getResources().getColor(R.color.colorRed_1);
        int colorYellow = getResources().getColor(R.color.colorOrange_1);
        sys.setText(s);
        if (Integer.parseInt(s) >= max) sys.setTextColor(colorRed);
        else if ((Integer.parseInt(s) >= med) & (Integer.parseInt(s) < max) | (Integer.parseInt(s) < min)) sys.setTextColor(colorYellow);
        else sys.setTextColor(colorDefault);
    }

    /**
     * AFP and arrhythmia are flags: exactly 1 shows the first afp_result entry in red with its
     * warning, and any other value shows the second. Heart beat, CI and MI are counts out of
     * count: above count/2 (integer division) they show red with the warning, above 0 they show
     * plain text, and otherwise they show result_ok. With count 5, a value of 3 is red, 2 is plain
     * and 0 shows result_ok.
     */
    private void uiEcgSetUp(int count,int AFP,int heartBeat,int CI,int arrhythmia,int MI){
        String unusual = getLan("some_unusual");
        String ecg_score = getLan("result_ok");
        // some_unusual must contain a '?' so it splits into the text before and after the number;
        // each row then reads count + prefix + n + suffix.
        String[] split = unusual.split("\\?");
        String prefix = split[0];
        String suffix = split[1];
        // afp_result needs at least two comma-separated entries: index 0 for a flagged result and
        // index 1 for a normal one.
        String[] score = getLan("afp_result").split(",");
        String txt;


        if(AFP == 1) {
            AFPValue.setText(score[0]);
            AFPValue.setTextColor(getResources().getColor(R.color.textColorRed));
            AFPWarning.setVisibility(View.VISIBLE);
        }else {
            AFPValue.setText(score[1]);
            AFPWarning.setVisibility(View.INVISIBLE);
        }

        if(heartBeat > count/2) {
            txt = count + prefix + heartBeat + suffix;
            heartBeatValue.setText(txt);
            heartBeatValue.setTextColor(getResources().getColor(R.color.textColorRed));
            heartBeatWarning.setVisibility(View.VISIBLE);
        }else if(heartBeat > 0){
            txt = count + prefix + heartBeat + suffix;
            heartBeatValue.setText(txt);
            heartBeatWarning.setVisibility(View.INVISIBLE);
        }else {
            heartBeatValue.setText(ecg_score);
            heartBeatWarning.setVisibility(View.INVISIBLE);
        }

        if(CI > count/2) {
            txt = count + prefix + CI + suffix;
            CIValue.setText(txt);
            CIValue.setTextColor(getResources().getColor(R.color.textColorRed));
            CIWarning.setVisibility(View.VISIBLE);
        }else if (CI > 0){
            txt = count + prefix + CI + suffix;
            CIValue.setText(txt);
            CIWarning.setVisibility(View.INVISIBLE);
        }else {
            CIValue.setText(ecg_score);
            CIWarning.setVisibility(View.INVISIBLE);
        }

        if(arrhythmia == 1) {
            arrhythmiaValue.setText(score[0]);
            arrhythmiaValue.setTextColor(getResources().getColor(R.color.textColorRed));
            arrhythmiaWarning.setVisibility(View.VISIBLE);
        }else {
            arrhythmiaValue.setText(score[1]);
            arrhythmiaWarning.setVisibility(View.INVISIBLE);
        }

        if(MI > count/2) {
            txt = count + prefix + MI + suffix;
            MIValue.setText(txt);
            MIValue.setTextColor(getResources().getColor(R.color.textColorRed));
            MIWarning.setVisibility(View.VISIBLE);
        }else if (MI > 0){
            txt = count + prefix + MI + suffix;
            MIValue.setText(txt);
            MIWarning.setVisibility(View.INVISIBLE);
        }else{
            MIValue.setText(ecg_score);
            MIWarning.setVisibility(View.INVISIBLE);
        }
    }

    private void getEcgJson() {
        JSONObject CommandObj = new JSONObject(); //all data
        try {
            // Asks for the ECG record tied to this reading's id, in the user's language; the reply
            // is handled in httpStatusSuccess.
            CommandObj.put("Command", "0x0009");
            CommandObj.put("bpId", id);
            CommandObj.put("lan", UserLan);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        volleyPost_v2("android_list.php", CommandObj,true);
    }

    @Override
    protected void httpStatusSuccess(JSONObject jsonParser) {
        try {
            String status = jsonParser.getString("Status") ;
            // Any other status only shows the #0009 alert. A missing key or malformed nested JSON
            // throws JSONException, which is swallowed; parsing stops at that point and keeps
            // whatever was already applied.
            if (status.equals("0xFF18")) {
                // data.doc, data.ecg and data.ecg2 each hold JSON encoded as a string, so each is
                // parsed a second time.
                JSONObject obj = jsonParser.getJSONObject("data");
                String ecgData = obj.getString("doc");
                JSONObject doc = new JSONObject(ecgData);
                AppController.getInstance().getComVar().setDocCommand(doc.getString("command"));
                String suggest = doc.getString("suggest");
                JSONArray data = new JSONArray(suggest);
                AppController.getInstance().getComVar().setSuggest(new String[0]);//先清掉上一筆的建議
                // Each suggest entry is split on commas and passed to setSuggest separately, once
                // per entry.
                for (int i = 0; i < data.length(); i++){
                    String[] split = data.get(i).toString().split(",");
                    AppController.getInstance().getComVar().setSuggest(split);
                }
                String ecgData2 = obj.getString("ecg");
                JSONObject ecgObj = new JSONObject(ecgData2);
                int count = ecgObj.getInt("count");
                String data2 = ecgObj.getString("data");
                JSONArray blueToothParse = new JSONArray(data2);
                // ecg.data must hold at least five integers, in the order AFP, heart beat, CI,
                // arrhythmia, MI.
                uiEcgSetUp(count,blueToothParse.getInt(0),blueToothParse.getInt(1),
                        blueToothParse.getInt(2),blueToothParse.getInt(3),blueToothParse.getInt(4));

                //Ecg
                String tempString = obj.getString("ecg2");
                JSONObject ecgObject = new JSONObject(tempString);
                String ecg = ecgObject.getString("ecg");
                JSONArray ecgArr = new JSONArray(ecg);
                StringBuilder buffer = new StringBuilder();
                // Only entries with more than one space-separated token are kept, and each token
                // gets a leading space, so entries "1 2" and "3" give " 1 2".
                for (int i = 0; i < ecgArr.length(); i++){
                    String[] ss = ecgArr.get(i).toString().split(" ");
                    System.out.println("ss:"+ss.length);
                    if (ss.length > 1){
                        for (String s : ss) {
                            buffer.append(" ").append(s);
                        }
                    }
                }
                ecg2 = buffer.toString();
                System.out.println("ecg:"+ecg2);
                //ST
                String temp = ecgObject.getString("ecg_st");
                JSONArray st = new JSONArray(temp);
                for (int i = 0; i < st.length(); i++){
                    stArray.add(st.get(i).toString());
                }
                String[] aryStr = new String[stArray.size()];
                aryStr = stArray.toArray(aryStr);

                // StCount reuses the count from the ECG summary, not the length of the ST list.
                stBundle.putInt("StCount",count);
                stBundle.putStringArray("StArray",aryStr);

                System.out.println("ecg_st:"+stArray);


            } else {
                showAlert_1btn(getLan("#0009"), null);
            }
        } catch (JSONException e) {

        }

    }

    @Override
    protected void returnClick() {
        toBack();
    }
}

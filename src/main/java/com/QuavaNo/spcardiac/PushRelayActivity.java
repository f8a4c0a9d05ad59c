/*
 * Handles a tapped report notification. When the main screen's task is not running, it relaunches
 * the app through its launch intent, with the report id and payment status packed as PUSHname,
 * which InitActivity passes on to MainActivity. When that task is running, it shows a two-button
 * prompt, and confirming opens Hislist for unpaid reports or BpReport for paid ones.
 */
package com.QuavaNo.spcardiac;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.QuavaNo.spcardiac.Common.BpReport;
import com.QuavaNo.spcardiac.Common.Hislist;
import com.QuavaNo.spcardiac.Utils.LanguageUtils;

import java.util.List;

public class PushRelayActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The intent extras in onCreate overwrite these defaults; only accessStatus is reset to "0"
     * when its extra is absent.
     */
    private String reportId = "0";
    private String accessStatus = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_relay);

        TextView txtTitle = findViewById(R.id.txtTitle_push_relay);
        TextView txtLeft = findViewById(R.id.txtLeft_push_relay);
        TextView txtRight = findViewById(R.id.txtRight_push_relay);

        // Texts come from the language pack, with the Chinese strings as fallbacks.
        txtTitle.setText(LanguageUtils.getLan(this, "alert_msg15", "您的报告有新医嘱，是否前往查看？"));
        txtLeft.setText(LanguageUtils.getLan(this, "alert_cancel", "取消"));
        txtLeft.setOnClickListener(this);
        txtRight.setText(LanguageUtils.getLan(this, "alert_ok", "确定"));
        txtRight.setOnClickListener(this);

        if (getIntent() != null) {
            reportId = getIntent().getStringExtra("reportId");
            accessStatus = getIntent().getStringExtra("accessStatus");
            if (accessStatus == null) {
                accessStatus = "0";
            }

            // If the app is not running, control leaves here at once and this activity finishes,
            // so the prompt is used only when the MainActivity task exists.
            if(!isExsitMianActivity(this,MainActivity.class))
            {
                startApp(reportId,accessStatus);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtLeft_push_relay) {
            finish();
        } else if (v.getId() == R.id.txtRight_push_relay) {
            System.out.println("跳轉");
            //判斷主頁面是否存在
            if (isExsitMianActivity(this, MainActivity.class)) {

                System.out.println("首頁存在");
                //判斷有沒有付款
                if (accessStatus.equals("0")) {
                    System.out.println("尚未付款");
                    String[] nowTime = AppController.getInstance().getComVar().getCurrentYMD();
                    Intent intent = new Intent();
                    intent.setClass(this, Hislist.class);
                    intent.putExtra("data", nowTime[0] + "-" + nowTime[1]);
                    // CLEAR_TOP reuses an existing instance of the target in the task and drops
                    // the activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, BpReport.class);
                    intent.putExtra("upload_time", "");
                    intent.putExtra("id", reportId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

            }
        }
    }

    /**
     * The bundle carries the report id and the payment status; the NEW_TASK and CLEAR_TOP flags
     * start the launch activity at the top of the app's task.
     */
    private void startApp(String reportId, String accessStatus) {

        PackageManager packageManager = getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage("com.QuavaNo.spcardiac");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final Bundle bundle = new Bundle();
        bundle.putString("REPORT_ID", reportId);
        bundle.putString("PAY_STATUS", accessStatus);

        if (intent != null) {
            //攜帶參數
            System.out.println("攜帶參數");
            intent.putExtra("PUSHname", bundle);
            startActivity(intent);
            finish();
        }
    }

    //判斷主頁面是否存在
    private boolean isExsitMianActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
        boolean flag = false;
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);//最多获取10条
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                    flag = true;
                    break;  //跳出循环，优化效率
                }
            }
        }
        return flag;
    }
}

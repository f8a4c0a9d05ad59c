package com.QuavaNo.spcardiac.Common;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.R;

//網頁報告：顯示伺服器產生的量測報告(extra：id、upload_time)
public class BpReport extends BaseActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //退出鍵
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_report);
        setToolBar_back(getLan("report_title"), 1);
        String id = getIntent().getStringExtra("id");
        String uploadTime = getIntent().getStringExtra("upload_time");
        // The id and upload_time are URL-encoded, and a missing upload_time is sent as an empty
        // value. ServerURL must end with "/" because report.php is appended directly.
        String url = getParam("ServerURL") + "report.php?id=" + Uri.encode(id)
                + "&upload_time=" + Uri.encode(uploadTime == null ? "" : uploadTime) + "&lan=" + UserLan;
        WebView webView = (WebView) findViewById(R.id.webView_BpReport);
        // With a WebViewClient set, links open inside this WebView instead of handing off to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}

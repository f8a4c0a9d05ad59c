package com.QuavaNo.spcardiac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.QuavaNo.spcardiac.Common.BpReport;
import com.QuavaNo.spcardiac.Common.Hislist;
import com.QuavaNo.spcardiac.Common.SelectMonthV4;
import com.QuavaNo.spcardiac.Shared.SuggestVC;
import com.QuavaNo.spcardiac.Streamline.IRBuser.MemberHomePage_v2;
import com.QuavaNo.spcardiac.Streamline.IRBuser.TemporaryMembershipReport;
import com.QuavaNo.spcardiac.Streamline.VIP.BpResult;
import com.QuavaNo.spcardiac.Streamline.VIP.VipHomePageV4;
import com.QuavaNo.spcardiac.Streamline.VIP.VipRiskIndex_v2;
import com.android.volley.RequestQueue;

import host.Host;

import org.junit.Test;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Walks the history screens (month grid, record list, result, risk index, suggestions and report)
 * against the records that `server` holds for vipuser1 and irbuser1.
 */
public class HistoryTest extends AppTestBase {

    @Test
    public void selfAccountFromHomeToSuggestions() {
        VipHomePageV4 home = login("vipuser1", "vippass26", VipHomePageV4.class);
        tap(home.findViewById(R.id.main_page_recylerview), 0);
        // The month screen opens at the current year, so toYear steps back to 2026. Month tiles
        // are zero-based, so tile 4 is May (see the "2026-05" check below).
        SelectMonthV4 months = toYear(next(SelectMonthV4.class), "2026");
        tap(months.findViewById(R.id.recylerview_SelectMonth), 4);
        Hislist list = next(Hislist.class);
        tap(list.findViewById(R.id.item_list), 0);
        BpResult result = next(BpResult.class);
        // The value is filled from a reply rather than at launch, so it is polled instead of read
        // once.
        assertTrue(Host.await(() -> text(result, R.id.heartBeatValue).equals("89 beats: 12 abnormal"), 10000));
        assertEquals(lan("bp_state_high") + "\n" + lan("bp_Diff_High"), text(result, R.id.BprTxt));
        result.findViewById(R.id.btnDetl).performClick();
        VipRiskIndex_v2 risk = next(VipRiskIndex_v2.class);
        assertEquals("648", text(risk, R.id.txtMeasurV1_VipRiskIndex_tab1));
        risk.findViewById(R.id.btnSuggest_VipRiskIndex_tab1).performClick();
        SuggestVC suggest = next(SuggestVC.class);
        assertEquals("High blood pressure with frequent premature beats; please see your doctor.",
                text(suggest, R.id.txtDoc_SuggestVC));
        assertEquals("1. Cut down on salt and alcohol\n2. Sleep at least seven hours\n"
                + "3. Measure every morning and evening\n4. Book a cardiology visit within two weeks",
                text(suggest, R.id.txtSuggest_SuggestVC));
    }

    @Test
    public void irbAccountFromTheMonthToTheReportAndItsWebPage() throws Exception {
        MemberHomePage_v2 home = login("irbuser1", "irbpass26", MemberHomePage_v2.class);
        home.findViewById(R.id.reportView).performClick();
        SelectMonthV4 months = toYear(next(SelectMonthV4.class), "2026");
        // Tile 2 is March; the same month is launched directly as "2026-03" further down.
        tap(months.findViewById(R.id.recylerview_SelectMonth), 2);
        Hislist list = next(Hislist.class);
        tap(list.findViewById(R.id.item_list), 0);
        TemporaryMembershipReport report = next(TemporaryMembershipReport.class);
        assertEquals("128", text(report, R.id.txtSysValue));
        // The three values are joined so that one failure shows all of them.
        assertEquals("812 798 805", text(report, R.id.value1) + " " + text(report, R.id.value2) + " " + text(report, R.id.value3));
        ViewPager pages = report.findViewById(R.id.pager_temp);
        pages.setCurrentItem(4);
        View st = report.findViewById(R.id.value4);
        while (st.getParent() != pages) st = (View) st.getParent();
        // The label template has a comma where the number goes; here the number is 66.
        assertEquals(lan("table_status_03_st").replace(",", "66"), text(st, R.id.valueTitle));
        assertEquals("64 2 0 0", text(st, R.id.value1) + " " + text(st, R.id.value2) + " " + text(st, R.id.value3) + " " + text(st, R.id.value4));
        Shadows.shadowOf(report).clickMenuItem(R.id.web);
        BpReport web = next(BpReport.class);
        String url = Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.webView_BpReport)).getLastLoadedUrl();
        // The URL is the assertion message, so a mismatch prints it.
        assertTrue(url, url.startsWith(server.baseUrl() + "report.php?id=1001&"));
        // Fetching the loaded URL checks that the server really serves this record's report, not
        // only that a URL was built.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<td>2026-03-04 08:15:22</td>") && page.contains("<td>812</td>"));
        }
    }

    @Test
    public void unpaidIrbRowOrdersFromWeChatAndEndsUnpaid() {
        MemberHomePage_v2 home = login("irbuser1", "irbpass26", MemberHomePage_v2.class);
        home.findViewById(R.id.reportView).performClick();
        SelectMonthV4 months = toYear(next(SelectMonthV4.class), "2026");
        tap(months.findViewById(R.id.recylerview_SelectMonth), 2);
        Hislist list = next(Hislist.class);
        List<String> finished = new ArrayList<>();
        // This is registered before the tap, so the finish of the order request is recorded; it
        // collects the URL of every finished Volley request.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(
                (RequestQueue.RequestFinishedListener<Object>) r -> finished.add(r.getUrl()));
        // The row is fetched first, so the command count is taken after the list has loaded;
        // tapping the unpaid row must add no server command.
        item(list.findViewById(R.id.item_list), 1);
        int posted = server.commands().size();
        tap(list.findViewById(R.id.item_list), 1);
        assertTrue(Host.await(() -> finished.contains("https://api.mch.weixin.qq.com/pay/unifiedorder"), 20000));
        assertTrue(dialogSays(lan("#9998")));
        // The order request finishes, yet no screen opens and the record stays unpaid ("0").
        assertNull(Host.nextStarted());
        assertEquals(posted, server.commands().size());
        assertEquals("0", server.records("irbuser1").get(1).optString("report_pdf_pay"));
    }

    @Test
    public void hislistColoursRowsByTheirBloodPressureClassAndMarksPaidAndCommentedRows() {
        login("irbuser1", "irbpass26", MemberHomePage_v2.class);
        // Hislist is launched directly with the same "data" extra, in "yyyy-MM" form, that the
        // month screen sends.
        Hislist march = Host.launch(new Intent(Host.app(), Hislist.class).putExtra("data", "2026-03"));
        View paid = row(march, 0), unpaid = row(march, 1);
        // The date colour follows the blood-pressure class of each record; paid state shows only
        // in chk, command and the grey background.
        assertEquals(Color.parseColor("#F8B62D"), ((TextView) paid.findViewById(R.id.date)).getCurrentTextColor());
        assertEquals(Color.parseColor("#E94F41"), ((TextView) unpaid.findViewById(R.id.date)).getCurrentTextColor());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.chk).getVisibility());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.command).getVisibility());
        assertEquals(View.GONE, unpaid.findViewById(R.id.chk).getVisibility());
        assertEquals(View.GONE, unpaid.findViewById(R.id.command).getVisibility());
        assertEquals(Color.parseColor("#edece8"), ((ColorDrawable) unpaid.getBackground()).getColor());
        Hislist november = Host.launch(new Intent(Host.app(), Hislist.class).putExtra("data", "2026-11"));
        assertEquals(Color.BLACK, ((TextView) row(november, 0).findViewById(R.id.date)).getCurrentTextColor());
    }

    @Test
    public void monthTilesOpenOnlyTheMonthsWithRecordsBetweenTheFirstYearAndNow() {
        VipHomePageV4 home = login("vipuser1", "vippass26", VipHomePageV4.class);
        tap(home.findViewById(R.id.main_page_recylerview), 0);
        SelectMonthV4 months = toYear(next(SelectMonthV4.class), "2026");
        RecyclerView tiles = months.findViewById(R.id.recylerview_SelectMonth);
        // Tiles 0 and 5 (January, June) have no 2026 records, so neither tap may start a screen.
        tap(tiles, 0);
        tap(tiles, 5);
        assertNull(Host.nextStarted());
        tap(tiles, 4);
        assertEquals("2026-05", nextIntent().getStringExtra("data"));
        months.findViewById(R.id.btnLeft).performClick();
        // 2025 is the first year, so the left arrow is disabled and the right one is enabled.
        assertEquals("2025", text(months, R.id.yy));
        assertFalse(months.findViewById(R.id.btnLeft).isEnabled());
        assertTrue(months.findViewById(R.id.btnRight).isEnabled());
        // May 2025 has no record, while August (tile 7) does.
        tap(tiles, 4);
        assertNull(Host.nextStarted());
        tap(tiles, 7);
        assertEquals("2025-08", nextIntent().getStringExtra("data"));
    }

    @Test
    public void riskIndicesShowZerosForARecordWithoutEcgAndNoEarlierSuggestions() {
        login("vipuser1", "vippass26", VipHomePageV4.class);
        // The id and upload time must match a record that the server holds for vipuser1.
        VipRiskIndex_v2 withEcg = details("2002", "2026-05-06 07:30:11");
        ((ViewPager) withEcg.findViewById(R.id.vpPager)).setCurrentItem(3);
        assertEquals("80 6 2 1", tab2Values(withEcg));
        VipRiskIndex_v2 noEcg = details("2003", "2026-05-19 21:05:47");
        // A record without ECG shows zeros, not blanks.
        assertEquals("0", text(noEcg, R.id.txtMeasurV1_VipRiskIndex_tab1));
        ((ViewPager) noEcg.findViewById(R.id.vpPager)).setCurrentItem(3);
        assertEquals("0 0 0 0", tab2Values(noEcg));
        noEcg.findViewById(R.id.btnSuggest_VipRiskIndex_tab2).performClick();
        SuggestVC suggest = next(SuggestVC.class);
        // With no earlier suggestions, the suggestion text is the no_data string.
        assertEquals(lan("no_data"), text(suggest, R.id.txtSuggest_SuggestVC));
    }

    /** BpResult of a record (as Hislist opens it) once its 0x0009 reply is in, then its details button. */
    private VipRiskIndex_v2 details(String id, String time) {
        // The extras are the ones Hislist passes. The pressure and heartbeat values are fixed here
        // and are not checked.
        BpResult result = Host.launch(new Intent(Host.app(), BpResult.class).putExtra("id", id)
                .putExtra("upload_time", time).putExtra("high_pressure", "120").putExtra("low_pressure", "80")
                .putExtra("heartbeat", "70").putExtra("symptoms_state", "bp_state_normal").putExtra("pulse_disserence", ""));
        // A filled AFPValue marks the reply as arrived; the details button is pressed only after
        // that.
        assertTrue(Host.await(() -> text(result, R.id.AFPValue).length() > 0, 10000));
        result.findViewById(R.id.btnDetl).performClick();
        return next(VipRiskIndex_v2.class);
    }

    private static String tab2Values(VipRiskIndex_v2 risk) {
        return text(risk, R.id.txtMeasurV1_VipRiskIndex_tab2) + " " + text(risk, R.id.txtMeasurV2_VipRiskIndex_tab2) + " "
                + text(risk, R.id.txtMeasurV3_VipRiskIndex_tab2) + " " + text(risk, R.id.txtMeasurV4_VipRiskIndex_tab2);
    }

    /** Presses the left arrow until the year shows (the month screen opens at this year). */
    private static SelectMonthV4 toYear(SelectMonthV4 months, String year) {
        // The years are compared as integers, so a target at or above the shown year clicks
        // nothing.
        while (Integer.parseInt(text(months, R.id.yy)) > Integer.parseInt(year)) {
            months.findViewById(R.id.btnLeft).performClick();
        }
        return months;
    }

    private static View row(Hislist list, int position) {
        return item(list.findViewById(R.id.item_list), position);
    }

    /**
     * This fails with a NullPointerException if the id is not in the page, and with a
     * ClassCastException if the view is not a TextView.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}

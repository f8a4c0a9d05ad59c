package com.QuavaNo.spcardiac;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;

import com.QuavaNo.spcardiac.Common.HistoryItem;
import com.QuavaNo.spcardiac.Common.SelectMonthV4;
import com.QuavaNo.spcardiac.Streamline.FriendHomePage;
import com.QuavaNo.spcardiac.Streamline.FriendLogin;

import host.Host;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FriendTest extends AppTestBase {

    private static void typeFriend(FriendLogin f, String name, String code) {
        ((EditText) f.findViewById(R.id.nameEdit)).setText(name);
        ((EditText) f.findViewById(R.id.shareEdit)).setText(code);
        f.findViewById(R.id.loginBtn).performClick();
    }

    /** Waits until the home page's 0x0017 is answered, then taps the History tile. */
    private static void tapHistory(FriendHomePage home) {
        // History data turning non-null means 0x0017 has been answered.
        assertTrue(Host.await(() -> AppController.getInstance().getComVar().getHistoryData() != null, 10000));
        GridView grid = home.findViewById(R.id.main_page_gridview);
        // Tile 0 is History; its view is built from the adapter rather than found on screen.
        grid.getAdapter().getView(0, null, grid).performClick();
    }

    @Test
    public void friendLogsInWithAShareCodeAndSeesTheAccountsHistory() {
        startToLogin().findViewById(R.id.btnShareLogin).performClick();
        // SHVIP8K2Q is vipuser1's share code.
        typeFriend(next(FriendLogin.class), "vipuser1", "SHVIP8K2Q");
        FriendHomePage home = next(FriendHomePage.class);
        assertEquals("friend", AppController.getInstance().getComVar().getLoginModel());
        assertEquals("王建國", text(home, R.id.memberName));
        assertEquals(lan("regInfo_name_friendHome") + "vipuser1", text(home, R.id.regName));
        assertEquals(lan("regInfo_share_friendHome") + "SHVIP8K2Q", text(home, R.id.regShare));
        tapHistory(home);
        SelectMonthV4 months = next(SelectMonthV4.class);
        assertEquals(AppController.getInstance().getComVar().getCurrentYMD()[0], text(months, R.id.yy));
        List<String> loaded = new ArrayList<>();
        for (HistoryItem i : AppController.getInstance().getComVar().getHistoryData()) loaded.add(i.getYearMonth());
        // Months are loaded oldest first, and the year title follows the first one.
        assertEquals(List.of("2025-08", "2026-05"), loaded);
        assertEquals("2025", AppController.getInstance().getComVar().Get_yearTitle());

        // 登出回到登入頁, 下次進入時欄位由保存的資料帶入
        home.findViewById(R.id.loginOut).performClick();
        press(dialog(), Dialog.BUTTON_POSITIVE);
        next(MainActivity.class).findViewById(R.id.btnShareLogin).performClick();
        FriendLogin again = next(FriendLogin.class);
        assertEquals("vipuser1", text(again, R.id.nameEdit));
        assertEquals("SHVIP8K2Q", text(again, R.id.shareEdit));
    }

    @Test
    public void friendLoginRefusesEmptyFieldsAndAWrongCodeOrName() {
        startToLogin().findViewById(R.id.btnShareLogin).performClick();
        FriendLogin f = next(FriendLogin.class);
        // Empty fields get errors on both, and 0x0039 is never sent.
        typeFriend(f, "", "");
        assertEquals(lan("error_field_required"), ((EditText) f.findViewById(R.id.nameEdit)).getError().toString());
        assertEquals(lan("error_field_required"), ((EditText) f.findViewById(R.id.shareEdit)).getError().toString());
        assertFalse(server.commands().contains("control.php 0x0039"));
        // Another account's code and an unknown name both give alert_msg51.
        typeFriend(f, "vipuser1", "SHIRB4M7P");
        assertTrue(dialogSays(lan("alert_msg51")));
        press(Host.dialog(), Dialog.BUTTON_POSITIVE);
        typeFriend(f, "nobody99", "SHVIP8K2Q");
        assertTrue(dialogSays(lan("alert_msg51")));
        assertNull(Host.nextStarted());
        // A failed login saves nothing, so the share code keeps its default "".
        assertEquals("", pref("FriendInfo_share"));
    }

    @Test
    public void historyTileOfAnAccountWithoutRecordsSaysNoData() {
        startToLogin().findViewById(R.id.btnShareLogin).performClick();
        FriendLogin f = next(FriendLogin.class);
        // genuser1 has no records, so the History tile shows #0009 instead of opening
        // SelectMonthV4.
        typeFriend(f, "genuser1", "SHGEN3T9X");
        FriendHomePage home = next(FriendHomePage.class);
        tapHistory(home);
        assertTrue(dialogSays(lan("#0009")));
        assertNull(Host.nextStarted());
    }
}

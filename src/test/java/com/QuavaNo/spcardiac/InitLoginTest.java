package com.QuavaNo.spcardiac;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.QuavaNo.spcardiac.Common.Statement;
import com.QuavaNo.spcardiac.Streamline.IRBuser.MemberHomePage_v2;
import com.QuavaNo.spcardiac.Streamline.VIP.VipHomePageV4;

import host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Covers first-run agreement, start-up checks and login, run against `server` and its config
 * switches.
 */
public class InitLoginTest extends AppTestBase {

    @Test
    public void firstRunAgreementYesGoesThroughStatementToInit() {
        InitActivity init = Host.launch(new Intent(Host.app(), InitActivity.class));
        // On first run the agreement dialog appears; accepting it leads to Statement.
        press(dialog(), Dialog.BUTTON_POSITIVE);
        Statement statement = next(Statement.class);
        statement.findViewById(R.id.submit).performClick();
        // The intent sent after submit is launched by hand; it leads to MainActivity.
        Host.launch(nextIntent());
        next(MainActivity.class);
        assertTrue((Boolean) pref("Statement"));
        assertFalse(init.isFinishing());
    }

    @Test
    public void firstRunAgreementNoClosesTheApp() {
        InitActivity init = Host.launch(new Intent(Host.app(), InitActivity.class));
        press(dialog(), Dialog.BUTTON_NEGATIVE);
        assertTrue(init.isFinishing());
        assertEquals(init.getString(R.string.user_noway), ShadowToast.getTextOfLatestToast());
        // Statement_Click is stored even on refusal, while Statement stays false.
        assertTrue((Boolean) pref("Statement_Click"));
        assertFalse((Boolean) pref("Statement"));
    }

    @Test
    public void initDownloadsTheLanguagePackOnceAndReusesIt() {
        startToLogin();
        assertEquals("2026.1", pref("LanguageVersion"));
        // Each language pack download adds one command ending in 0x0004. A second start with the
        // same lan_version adds none; a new version adds exactly one.
        assertEquals(1, server.commands().stream().filter(c -> c.endsWith("0x0004")).count());
        Host.launch(new Intent(Host.app(), InitActivity.class));
        next(MainActivity.class);
        assertEquals(1, server.commands().stream().filter(c -> c.endsWith("0x0004")).count());
        server.setConfig("lan_version", "2026.2");
        Host.launch(new Intent(Host.app(), InitActivity.class));
        next(MainActivity.class);
        assertEquals(2, server.commands().stream().filter(c -> c.endsWith("0x0004")).count());
        assertEquals("2026.2", pref("LanguageVersion"));
    }

    @Test
    public void initShowsTheNoticeBoardWhenItsStatusIsNotZero() {
        // The agreement prefs are preset, so the first dialog is the notice. Nothing starts until
        // the notice is accepted.
        pref("UserLan", "cn");
        pref("Statement", true);
        pref("Statement_Click", true);
        Host.launch(new Intent(Host.app(), InitActivity.class));
        Dialog notice = dialog();
        assertNull(Host.nextStarted());
        press(notice, Dialog.BUTTON_POSITIVE);
        next(MainActivity.class);
    }

    @Test
    public void initOffersTheUpdateOnlyWhenTheOnlineVersionIsNewer() {
        // The online 2.70 is newer, so the update prompt appears; declining continues to login.
        server.setConfig("version", "2.70");
        pref("Statement", true);
        pref("Statement_Click", true);
        InitActivity init = Host.launch(new Intent(Host.app(), InitActivity.class));
        Dialog prompt = dialog();
        assertEquals(init.getString(R.string.alert_upgrade_msg02), message(prompt));
        press(prompt, Dialog.BUTTON_NEGATIVE);
        next(MainActivity.class);
    }

    @Test
    public void loginOpensTheHomePageOfTheAccountsLevel() {
        login("irbuser1", "irbpass26", MemberHomePage_v2.class);
        assertEquals("IRB", AppController.getInstance().getComVar().getLoginModel());
        login("vipuser1", "vippass26", VipHomePageV4.class);
        assertEquals("self", AppController.getInstance().getComVar().getLoginModel());
    }

    @Test
    public void loginChecksItsFieldsOnTheDevice() {
        MainActivity main = startToLogin();
        typeLogin(main, "", "vippass26");
        // An empty account gets the required error. A password with "-" gets error_type, and no
        // login command is sent.
        assertEquals(lan("error_field_required"), ((EditText) main.findViewById(R.id.editAccount)).getError().toString());
        typeLogin(main, "vipuser1", "vip-26");
        assertEquals(lan("error_type"), ((EditText) main.findViewById(R.id.editPwd)).getError().toString());
        assertFalse(server.commands().contains("android_user.php 0x0010"));
    }

    @Test
    public void wrongPasswordGetsLoginFailed() {
        MainActivity main = startToLogin();
        typeLogin(main, "vipuser1", "wrongpass1");
        assertTrue(dialogSays(main.getString(R.string.login_failed)));
        assertNull(Host.nextStarted());
    }

    @Test
    public void loginAnswersAnOldVersionAndMaintenance() {
        MainActivity main = startToLogin();
        server.setConfig("maintenance", "1");
        typeLogin(main, "vipuser1", "vippass26");
        assertTrue(dialogSays(main.getString(R.string.server_maintenance)));
        press(Host.dialog(), Dialog.BUTTON_POSITIVE);
        server.setConfig("maintenance", "0");
        server.setConfig("min_version", "2.70");
        typeLogin(main, "vipuser1", "vippass26");
        assertTrue(dialogSays(main.getString(R.string.verson)));
        press(Host.dialog(), Dialog.BUTTON_POSITIVE);
        Intent browser = nextIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The download link is built from the base URL, e.g. ".../v1.1.8/cus/" becomes
        // ".../apk/spcardiac-2.64.apk".
        assertEquals(server.baseUrl().replace("v1.1.8/cus/", "apk/spcardiac-2.64.apk"), browser.getDataString());
    }

    @Test
    public void rememberMeRefillsTheFieldsAtTheNextStart() {
        MainActivity main = startToLogin();
        main.findViewById(R.id.chkbox).performClick();
        assertTrue(((CheckedTextView) main.findViewById(R.id.chkbox)).isChecked());
        typeLogin(main, "vipuser1", "vippass26");
        next(VipHomePageV4.class);
        // The password is not stored as plain text, yet the next start refills it as typed.
        assertNotEquals("vippass26", pref("User_save_Password"));
        MainActivity again = startToLogin();
        assertEquals("vipuser1", ((EditText) again.findViewById(R.id.editAccount)).getText().toString());
        assertEquals("vippass26", ((EditText) again.findViewById(R.id.editPwd)).getText().toString());
    }

    @Test
    public void forgotPasswordMailsANewPasswordToAKnownAccount() {
        MainActivity main = startToLogin();
        ((EditText) main.findViewById(R.id.editAccount)).setText("genuser1");
        main.findViewById(R.id.forgetPwd).performClick();
        press(dialog(), Dialog.BUTTON_POSITIVE);
        assertTrue(dialogSays(lan("alert_msg03")));
        // A known account gets one mail. The unknown account only gets alert_msg56.
        assertEquals(1, server.outbox().size());
        ((EditText) main.findViewById(R.id.editAccount)).setText("nobody99");
        main.findViewById(R.id.forgetPwd).performClick();
        press(dialog(), Dialog.BUTTON_POSITIVE);
        assertTrue(dialogSays(lan("alert_msg56")));
    }
}

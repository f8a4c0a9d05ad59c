package com.QuavaNo.spcardiac;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.test.platform.app.InstrumentationRegistry;

import com.QuavaNo.spcardiac.Common.StSetting_agreement;
import com.QuavaNo.spcardiac.Common.StSetting_bp;
import com.QuavaNo.spcardiac.Common.StSetting_contact_us;
import com.QuavaNo.spcardiac.Common.StSetting_personal;
import com.QuavaNo.spcardiac.Streamline.IRBuser.MemberHomePage_v2;
import com.QuavaNo.spcardiac.Streamline.IRBuser.Membership_upgrade;
import com.QuavaNo.spcardiac.Streamline.IRBuser.SettingIRB;
import com.QuavaNo.spcardiac.Streamline.VIP.SettingVIP;
import com.QuavaNo.spcardiac.Streamline.VIP.StSetting_product;
import com.QuavaNo.spcardiac.Streamline.VIP.StSetting_sharekey;
import com.QuavaNo.spcardiac.Streamline.VIP.VipHomePageV4;

import host.Host;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Covers both home pages and the VIP grid and IRB list settings screens, with the accounts that
 * `server` holds.
 */
public class HomeSettingsTest extends AppTestBase {

    /** A tile of a grid (RecyclerView) once the page has filled it. */
    private static void tile(Activity page, int gridId, int position) {
        tap(page.findViewById(gridId), position);
    }

    private static String title(Activity page, int gridId, int position) {
        // Reads the title text inside the tile at that position.
        return ((TextView) item(page.findViewById(gridId), position).findViewById(R.id.txtTitle_item)).getText().toString();
    }

    /** The page that the app shows now (e.g. after recreate()). */
    private static <T extends Activity> T resumed(Class<T> type) {
        // recreate() replaces the activity, so the old reference is stale. This takes the last
        // resumed instance of the type, or null if there is none.
        T found = null;
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))
            if (type.isInstance(a)) found = type.cast(a);
        return found;
    }

    /** Taps a row of a list once the page has filled it. */
    private static String row(Activity page, int listId, int position) {
        ListView list = page.findViewById(listId);
        // Waits until the adapter holds more than `position` rows; it fails after the timeout.
        assertTrue(Host.await(() -> list.getAdapter().getCount() > position, 10000));
        // No row view is passed, and the position doubles as the row id.
        list.performItemClick(null, position, position);
        // The condition is always true and the wait is zero; this runs only for its side effect
        // before the adapter is read.
        Host.await(() -> true, 0);
        return list.getAdapter().getItem(position).toString();
    }

    private static VipHomePageV4 vipHome() {
        VipHomePageV4 home = login("vipuser1", "vippass26", VipHomePageV4.class);
        // Waiting for the name from the server means callers always get a filled home page.
        assertTrue(Host.await(() -> text(home, R.id.memberName).equals("王建國"), 10000));
        return home;
    }

    private static SettingVIP vipSettings() {
        // Home tile 2 opens the VIP settings.
        tile(vipHome(), R.id.main_page_recylerview, 2);
        return next(SettingVIP.class);
    }

    private static SettingIRB irbSettings() {
        MemberHomePage_v2 home = login("irbuser1", "irbpass26", MemberHomePage_v2.class);
        home.findViewById(R.id.settingBtn).performClick();
        return next(SettingIRB.class);
    }

    /** The view with this text in the dialog on top. */
    private static View inDialog(String label) {
        Dialog dialog = dialog();
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the label, ignoring case; the first
        // match is used.
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no " + label, found.isEmpty());
        return found.get(0);
    }

    /** The input field of the dialog on top. */
    private static EditText field() {
        ViewGroup form = (ViewGroup) ((AlertDialog) dialog()).findViewById(R.id.custom);
        while (!(form.getChildAt(0) instanceof EditText)) form = (ViewGroup) form.getChildAt(0);
        return (EditText) form.getChildAt(0);
    }

    /** What the page asked Glide to load into the view. */
    private static Object glideModel(View view) throws Exception {
        // The tag holds Glide's request for the view. Its private "model" field is read by
        // reflection, so this depends on that field's name.
        Object request = view.getTag(R.id.glide_custom_view_target_tag);
        java.lang.reflect.Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    @Test
    public void vipHomeShowsTheAccountFromTheServerAndTheBadge() {
        VipHomePageV4 home = vipHome();
        assertEquals("VIP member", text(home, R.id.memberLevel));
        assertEquals("Valid for 300 days", text(home, R.id.dateLine));
        assertEquals(lan("labRRVTitle_2") + "18.5%\n" + lan("labRRVTitle_3") + "55.0%", text(home, R.id.reportTXT));
        View history = item(home.findViewById(R.id.main_page_recylerview), 0);
        assertEquals("1", ((TextView) history.findViewById(R.id.txtCount_item)).getText().toString());
        // The stored badge count matches the "1" on the history tile.
        assertEquals(1, pref("BadgeCount"));
        assertTrue(server.commands().contains("control.php 0x0035"));
    }

    @Test
    public void irbHomeShowsTheAccountThePlansAndTheBadge() {
        MemberHomePage_v2 home = login("irbuser1", "irbpass26", MemberHomePage_v2.class);
        assertTrue(Host.await(() -> text(home, R.id.vipTxt1).equals("VIP membership, one year"), 10000));
        assertEquals("林美華", text(home, R.id.memberName));
        assertEquals("General membership, one year", text(home, R.id.genTxt1));
        assertTrue(text(home, R.id.reportTXT2).contains("23.5%"));
        assertEquals("1", text(home, R.id.txtCommandCount));
        assertEquals(1, pref("BadgeCount"));
    }

    @Test
    public void vipPhotoFromTheCameraIsStoredAndLoaded() throws Exception {
        VipHomePageV4 home = vipHome();
        home.findViewById(R.id.iconTitle_VipHomePageV3).performClick();
        // Permissions are granted before the picture source dialog appears.
        Host.answerPermissions(home, true);
        inDialog(lan("alert_title05")).performClick();
        Intent camera = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled shot uploads nothing. Restarting the page must still reload the account,
        // which gives a second 0x0035.
        Shadows.shadowOf(home).receiveResult(camera, Activity.RESULT_CANCELED, null);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(home);
        assertTrue(Host.await(() -> server.commands().stream().filter(c -> c.equals("control.php 0x0035")).count() == 2, 10000));
        home.findViewById(R.id.iconTitle_VipHomePageV3).performClick();
        inDialog(lan("alert_title05")).performClick();
        camera = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        // The camera returns its picture as the "data" extra, here an 8x8 bitmap.
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Shadows.shadowOf(home).receiveResult(camera, Activity.RESULT_OK, shot);
        assertTrue(Host.await(() -> lan("alert_msg17").equals(ShadowToast.getTextOfLatestToast()), 10000));
        byte[] jpg = server.photo("vipuser1");
        // jpg[0] fills the low byte, so this holds only when the first byte is 0xFF and the second
        // is 0xD8.
        assertEquals(0xD8FF, (jpg[0] & 0xFF) | (jpg[1] & 0xFF) << 8);
        String url = server.account("vipuser1").getString("user_img_url");
        // The page loads the stored photo URL with http replaced by https.
        assertEquals(url.replace("http:", "https:"), glideModel(home.findViewById(R.id.photoImg)));
    }

    @Test
    public void irbPhotoFromTheGalleryIsStored() throws Exception {
        MemberHomePage_v2 home = login("irbuser1", "irbpass26", MemberHomePage_v2.class);
        home.findViewById(R.id.cameraBtn).performClick();
        Host.answerPermissions(home, true);
        inDialog(lan("alert_title06")).performClick();
        Intent pick = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Real JPEG bytes are registered for the picked URI, so the page can read the file.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Shadows.shadowOf(home.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        Shadows.shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(Host.await(() -> lan("alert_msg17").equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0xFF, server.photo("irbuser1")[0] & 0xFF);
        assertEquals(server.account("irbuser1").getString("user_img_url").replace("http:", "https:"),
                glideModel(home.findViewById(R.id.photoImg)));
    }

    @Test
    public void backOnAHomePageAsksBeforeLeavingTheApp() {
        VipHomePageV4 vip = vipHome();
        vip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialogSays(lan("alert_msg32")));
        // The negative button keeps the page; on the IRB home, the positive button finishes it.
        press(Host.dialog(), Dialog.BUTTON_NEGATIVE);
        assertFalse(vip.isFinishing());
        MemberHomePage_v2 irb = login("irbuser1", "irbpass26", MemberHomePage_v2.class);
        irb.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialogSays(lan("alert_msg32")));
        press(Host.dialog(), Dialog.BUTTON_POSITIVE);
        assertTrue(irb.isFinishing());
    }

    @Test
    public void personalInfoLoadsAndChangesTheHeight() throws Exception {
        tile(vipSettings(), R.id.recyView_SettingVIP, 0);
        StSetting_personal personal = next(StSetting_personal.class);
        // Row 3 is the height. row() clicks it, which opens the edit dialog that field() fills.
        assertEquals(lan("person_height") + "172", row(personal, R.id.St_personal_list, 3));
        field().setText("181");
        press(Host.dialog(), Dialog.BUTTON_POSITIVE);
        ListView list = personal.findViewById(R.id.St_personal_list);
        // Saving goes through the server, so the row is polled until it updates.
        assertTrue(Host.await(() -> list.getAdapter().getItem(3).equals(lan("person_height") + "181"), 10000));
        assertEquals("181", server.account("vipuser1").getString("user_body_height"));
        // Rows that were not edited keep their server values.
        assertEquals(lan("person_email") + "vipuser1@mail.example", list.getAdapter().getItem(6));
    }

    @Test
    public void personalInfoChecksEachFieldOnTheDevice() {
        row(irbSettings(), R.id.Stsetlist_v2, 0);
        StSetting_personal personal = next(StSetting_personal.class);
        // Row 0 is not editable, so no dialog opens.
        row(personal, R.id.St_personal_list, 0);
        assertNull(Host.dialog());
        // Each pair is a row index and an input. Height (row 3) rejects 0, 301 and 1.7, row 4
        // rejects 201 and empty input, row 5 rejects the short number, and row 6 rejects an
        // address without a dot.
        String[][] wrong = {{"3", "0"}, {"3", "301"}, {"3", "1.7"}, {"4", "201"}, {"4", ""}, {"5", "0912-345"},
                {"6", "irbuser1@mail"}};
        for (String[] input : wrong) {
            row(personal, R.id.St_personal_list, Integer.parseInt(input[0]));
            field().setText(input[1]);
            press(Host.dialog(), Dialog.BUTTON_POSITIVE);
            assertTrue(input[1], dialogSays(lan("error_type")));
            // The second positive press closes the error dialog before the next row is tried.
            press(Host.dialog(), Dialog.BUTTON_POSITIVE);
        }
        // Every check happens on the device, so no 0x0021 reaches the server.
        assertFalse(server.commands().contains("android_user_info.php 0x0021"));
    }

    @Test
    public void unbindForgetsTheMonitor() {
        // An address is stored first, so unbinding has something to clear; "noData" is the value
        // left behind.
        pref("BP_Address", "00:11:22:33:44:55");
        row(irbSettings(), R.id.Stsetlist_v2, 1);
        StSetting_bp bp = next(StSetting_bp.class);
        row(bp, R.id.StBp_list, 0);
        assertTrue(dialogSays(lan("BP_setting_2")));
        press(Host.dialog(), Dialog.BUTTON_POSITIVE);
        assertEquals("noData", pref("BP_Address"));
    }

    @Test
    public void contactUsShowsTheWaysToReachUs() {
        tile(vipSettings(), R.id.recyView_SettingVIP, 2);
        StSetting_contact_us contact = next(StSetting_contact_us.class);
        // The title string holds comma-separated parts; the second one is shown here.
        assertEquals(lan("txtTitle_StSetting_contact_us").split(",")[1], text(contact, R.id.txtTitle2_StSetting_contact_us));
        assertEquals(lan("txtSubtitle1_StSetting_contact_us"), text(contact, R.id.txtSubtitle1_StSetting_contact_us));
    }

    @Test
    public void agreementShowsTheTermsWithoutTheAcceptButtons() {
        row(irbSettings(), R.id.Stsetlist_v2, 3);
        StSetting_agreement agreement = next(StSetting_agreement.class);
        assertEquals(agreement.getString(R.string.user_agreement), text(agreement, R.id.txtAgreement));
        assertEquals(agreement.getString(R.string.til_privacy), text(agreement, R.id.txtPrivacy_title));
        assertEquals(View.GONE, agreement.findViewById(R.id.submit).getVisibility());
        assertEquals(View.GONE, agreement.findViewById(R.id.unSubmit).getVisibility());
        Shadows.shadowOf(agreement).clickMenuItem(android.R.id.home);
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void shareKeyShowsTheKeyAndCopiesTheShareCode() {
        tile(vipSettings(), R.id.recyView_SettingVIP, 4);
        StSetting_sharekey share = next(StSetting_sharekey.class);
        assertEquals("VIP26K001", text(share, R.id.KeyValue));
        share.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied share code differs from the key on screen.
        assertEquals("SHVIP8K2Q", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(lan("shareKey_copyOK"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushSwitchesOnInTheGridAndOffInTheList() {
        SettingVIP vip = vipSettings();
        tile(vip, R.id.recyView_SettingVIP, 5);
        assertTrue(dialogSays(lan("alert_msg_pushON")));
        press(Host.dialog(), Dialog.BUTTON_POSITIVE);
        assertEquals(true, pref("PushStatus"));
        assertEquals(lan("push_on"), title(vip, R.id.recyView_SettingVIP, 5));
        // The push state is a shared pref. After it is turned on in the VIP grid, the IRB list
        // shows "on" and its tap offers to turn it off.
        SettingIRB irb = irbSettings();
        assertEquals(lan("push_on"), row(irb, R.id.Stsetlist_v2, 5));
        assertTrue(dialogSays(lan("alert_msg_pushOFF")));
        press(Host.dialog(), Dialog.BUTTON_POSITIVE);
        assertEquals(false, pref("PushStatus"));
        assertEquals(lan("push_off"), ((ListView) irb.findViewById(R.id.Stsetlist_v2)).getAdapter().getItem(5));
    }

    @Test
    public void productsShowThePlansAndBuyingNeedsWeChat() {
        tile(vipSettings(), R.id.recyView_SettingVIP, 6);
        StSetting_product products = next(StSetting_product.class);
        assertTrue(Host.await(() -> text(products, R.id.itemInfo1).equals("VIP membership, one year"), 10000));
        assertEquals("General membership, one year", text(products, R.id.item2Info));
        assertTrue(text(products, R.id.info).startsWith("Your plan: VIP member - valid for 300 days"));
        products.findViewById(R.id.buy1).performClick();
        assertEquals(lan("alert_msg24"), ShadowToast.getTextOfLatestToast());
        products.findViewById(R.id.buy2).performClick();
        // The second buy adds a toast (two in all) and opens no dialog.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(Host.dialog());
    }

    @Test
    public void upgradeFromTheIrbHomeTakesTheHomePagesPriceAndNeedsWeChat() {
        typeLogin(startToLogin(), "irbuser1", "irbpass26");
        Intent start = nextIntent();
        // The price changes after login but before the home page loads. The upgrade intent must
        // carry 15000 from the home page's reply, not a value fetched at login.
        server.setPrice("general", 15000);    // a new price after the login: the home page's reply has it
        MemberHomePage_v2 home = Host.launch(start);
        assertTrue(Host.await(() -> !text(home, R.id.vipTxt1).isEmpty(), 10000));
        home.findViewById(R.id.genView).performClick();
        Intent upgrade = nextIntent();
        assertEquals(15000, upgrade.getIntExtra("price", 0));
        Membership_upgrade page = Host.launch(upgrade);
        assertEquals(lan("lab_deposit1"), text(page, R.id.title));
        page.findViewById(R.id.buyBtn).performClick();
        assertEquals(lan("alert_msg24"), ShadowToast.getTextOfLatestToast());
        assertNull(Host.dialog());
    }

    @Test
    public void irbAccountInfoShowsTheKeyAndTheDeadlines() {
        SettingIRB settings = irbSettings();
        // Part 4 of the comma-separated title, then the account key.
        assertEquals(lan("txtTitle_Setting_temp_v2").split(",")[4] + " : IRB26K001", row(settings, R.id.Stsetlist_v2, 4));
        String days = lan("days");
        assertTrue(dialogSays(lan("msg_accDeadline") + ":240" + days + "\n" + lan("msg_docDeadline") + ":120" + days));
    }

    @Test
    public void languageSheetSwitchesThePackAndTheScreen() {
        tile(vipSettings(), R.id.recyView_SettingVIP, 7);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 3, 3);
        Host.await(() -> true, 0);
        assertEquals("de", pref("UserLan"));
        assertEquals(Locale.GERMANY, Locale.getDefault());
        SettingVIP german = resumed(SettingVIP.class);
        assertEquals("Persönliche Daten", title(german, R.id.recyView_SettingVIP, 0));
        assertEquals("Einstellungen", text(german, R.id.myTitle));
        row(irbSettings(), R.id.Stsetlist_v2, 6);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        Host.await(() -> true, 0);
        assertEquals("tw", pref("UserLan"));
        assertEquals("個人資料", ((ListView) resumed(SettingIRB.class).findViewById(R.id.Stsetlist_v2)).getAdapter().getItem(0));
    }

    @Test
    public void signOutLeavesTheSettings() {
        SettingVIP vip = vipSettings();
        tile(vip, R.id.recyView_SettingVIP, 8);
        assertTrue(dialogSays(lan("sign_outMsg")));
        press(Host.dialog(), Dialog.BUTTON_POSITIVE);
        Intent init = nextIntent();
        assertEquals(InitActivity.class.getName(), init.getComponent().getClassName());
        // Exactly these two flags, so the sign-out clears the task stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, init.getFlags());
        SettingIRB irb = irbSettings();
        row(irb, R.id.Stsetlist_v2, 7);
        assertTrue(dialogSays(lan("sign_outMsg")));
        press(Host.dialog(), Dialog.BUTTON_POSITIVE);
        // On the IRB side, signing out finishes the settings page instead.
        assertTrue(irb.isFinishing());
    }
}

package com.QuavaNo.spcardiac;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.QuavaNo.spcardiac.Common.Statement;
import com.QuavaNo.spcardiac.Registered.RegAccountActivity;
import com.QuavaNo.spcardiac.Registered.RegKeyActivity;
import com.QuavaNo.spcardiac.Registered.RegPersonal;
import com.QuavaNo.spcardiac.Registered.RegPwdActivity;
import com.QuavaNo.spcardiac.Streamline.VIP.VipHomePageV4;

import host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends AppTestBase {

    /**
     * Sets text directly, as typing would, without going through the keyboard.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        // Null means the field shows no error.
        return e == null ? null : e.toString();
    }

    /**
     * Every registration screen moves forward with this same button id.
     */
    private static void forward(Activity a) {
        a.findViewById(R.id.user_sign_in_button).performClick();
    }

    private static RegPersonal personal(String account, String key) {
        // Opens the last screen directly, with what the first three screens would pass on:
        // account, key and password.
        return Host.launch(new Intent(Host.app(), RegPersonal.class)
                .putExtra("account", account).putExtra("key", key).putExtra("pwd", "newpass26"));
    }

    /** Fills the form as a user does: name, sex from the sheet, birth date, height, weight, phone, mail. */
    private static void fill(RegPersonal p, String month, String day, String mail) {
        type(p, R.id.name_RegPersonal, "Lena");
        p.findViewById(R.id.sex).performClick();
        // Sex is picked from a list dialog; item 0 is stored as user_sex "0".
        ListView items = ((androidx.appcompat.app.AlertDialog) dialog()).getListView();
        items.performItemClick(null, 0, 0);
        type(p, R.id.birthYear, "1980");
        type(p, R.id.birthMonth, month);
        type(p, R.id.birthDay, day);
        type(p, R.id.user_body_height, "168");
        type(p, R.id.user_body_weight, "60");
        type(p, R.id.phone, "0912000111");
        type(p, R.id.mail, mail);
    }

    private static void done(RegPersonal p) {
        Shadows.shadowOf(p).clickMenuItem(R.id.deon);
    }

    @Test
    public void registerThroughTheFourScreensThenLogInWithTheNewAccount() throws Exception {
        MainActivity main = startToLogin();
        // With "Statement" false, registering first shows the statement, which must be accepted.
        pref("Statement", false);
        main.findViewById(R.id.btnReg).performClick();
        next(Statement.class).findViewById(R.id.submit).performClick();
        RegKeyActivity key = next(RegKeyActivity.class);
        // An unused key; registering with it stores level "3".
        type(key, R.id.key, "VIP26K101");
        forward(key);
        RegAccountActivity account = next(RegAccountActivity.class);
        type(account, R.id.account, "newuser01");
        forward(account);
        RegPwdActivity pwd = next(RegPwdActivity.class);
        type(pwd, R.id.pwd, "newpass26");
        type(pwd, R.id.agPwd, "newpass26");
        forward(pwd);
        RegPersonal form = next(RegPersonal.class);
        fill(form, "07", "15", "lena@mail.example");
        done(form);
        next(VipHomePageV4.class);
        assertEquals("self", AppController.getInstance().getComVar().getLoginModel());

        JSONObject stored = server.account("newuser01");
        assertEquals("3", stored.getString("level"));
        assertEquals("1980-07-15", stored.getString("user_birth"));
        assertEquals("0", stored.getString("user_sex"));
        assertEquals(stored.getString("shareCode"), AppController.getInstance().getComVar().getShareKey());
        assertTrue(server.key("VIP26K101").getBoolean("used"));
        // The saved password is not stored as typed, yet the login screen shows it as typed.
        assertNotEquals("newpass26", pref("User_save_Password"));
        MainActivity again = startToLogin();
        assertEquals("newpass26", text(again, R.id.editPwd));
        again.findViewById(R.id.btnLogin).performClick();
        next(VipHomePageV4.class);
    }

    @Test
    public void keyScreenRefusesAnEmptyUnknownOrUsedKey() {
        startToLogin().findViewById(R.id.btnReg).performClick();
        RegKeyActivity key = next(RegKeyActivity.class);
        // An empty key is refused on the phone, before the key check (0x0006) reaches the server.
        forward(key);
        assertEquals(lan("error_field_required"), error(key, R.id.key));
        assertFalse(server.commands().contains("android_user.php 0x0006"));
        // An unknown key and an already used key get the same answer, #0001.
        for (String k : new String[]{"NOKEY123", "VIP26K001"}) {
            type(key, R.id.key, k);
            forward(key);
            assertTrue(dialogSays(lan("#0001")));
            press(Host.dialog(), Dialog.BUTTON_POSITIVE);
        }
        assertNull(Host.nextStarted());
    }

    @Test
    public void accountScreenRefusesSpacesBadFormsAndTakenNames() {
        startToLogin();
        RegAccountActivity acc = Host.launch(new Intent(Host.app(), RegAccountActivity.class).putExtra("key", "GEN26K101"));
        forward(acc);
        assertEquals(lan("error_field_required"), error(acc, R.id.account));
        // A space is refused with alert_msg90, and "abc" with error_type; neither reaches the name
        // check (0x0016).
        type(acc, R.id.account, "new user1");
        forward(acc);
        assertTrue(dialogSays(lan("alert_msg90")));
        press(Host.dialog(), Dialog.BUTTON_POSITIVE);
        type(acc, R.id.account, "abc");
        forward(acc);
        assertTrue(dialogSays(lan("error_type")));
        press(Host.dialog(), Dialog.BUTTON_POSITIVE);
        assertFalse(server.commands().contains("android_user.php 0x0016"));
        type(acc, R.id.account, "vipuser1");
        forward(acc);
        assertTrue(dialogSays(lan("#0022")));
        assertNull(Host.nextStarted());
    }

    @Test
    public void passwordScreenWantsTwoEqualPasswordsOf6To20LettersOrDigits() {
        startToLogin();
        RegPwdActivity pwd = Host.launch(new Intent(Host.app(), RegPwdActivity.class)
                .putExtra("account", "newuser01").putExtra("key", "GEN26K101"));
        type(pwd, R.id.pwd, "newpass26");
        type(pwd, R.id.agPwd, "newpass27");
        forward(pwd);
        assertEquals(lan("Pwd_Different"), error(pwd, R.id.agPwd));
        // Four characters with a hyphen break both the length and the letters-or-digits rule.
        type(pwd, R.id.pwd, "pw-1");
        type(pwd, R.id.agPwd, "pw-1");
        forward(pwd);
        assertEquals(lan("acc_Tips01"), error(pwd, R.id.pwd));
        assertNull(Host.nextStarted());
    }

    @Test
    public void formRefusesEmptyFieldsBadDatesAndMailThenTakenAccountOrKey() {
        startToLogin();
        RegPersonal p = personal("newuser01", "GEN26K101");
        done(p);
        // An empty year gets error_type where the other fields get error_field_required. Mail is
        // optional and has no error.
        assertEquals(lan("error_type"), error(p, R.id.birthYear));
        for (int id : new int[]{R.id.name_RegPersonal, R.id.sex, R.id.birthMonth, R.id.birthDay,
                R.id.user_body_height, R.id.user_body_weight, R.id.phone}) {
            assertEquals(lan("error_field_required"), error(p, id));
        }
        // Day 32 is rejected while typed and the field stays empty; month "7" and year "80" are
        // refused as too short, and "lena@" as a bad mail.
        fill(p, "7", "32", "lena@");
        assertEquals("", ((EditText) p.findViewById(R.id.birthDay)).getText().toString());
        type(p, R.id.birthYear, "80");
        done(p);
        assertEquals(lan("error_type"), error(p, R.id.birthYear));
        assertEquals(lan("error_type"), error(p, R.id.birthMonth));
        assertEquals(lan("error_field_required"), error(p, R.id.birthDay));
        assertEquals(lan("error_type"), error(p, R.id.mail));
        // A form with any error never sends the registration (0x0019).
        assertFalse(server.commands().contains("android_user.php 0x0019"));

        // A taken account or a used key is refused only at the final step, and no account is
        // created.
        done(fill(personal("vipuser1", "GEN26K101")));
        assertTrue(dialogSays(lan("#0022")));
        done(fill(personal("newuser01", "VIP26K001")));
        assertTrue(dialogSays(lan("#0001")));
        assertNull(Host.nextStarted());
        assertNull(server.account("newuser01"));
    }

    /**
     * Fills the form with an empty mail, which the form accepts.
     */
    private static RegPersonal fill(RegPersonal p) {
        fill(p, "07", "15", "");
        return p;
    }
}

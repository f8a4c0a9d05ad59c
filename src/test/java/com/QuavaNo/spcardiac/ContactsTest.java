package com.QuavaNo.spcardiac;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.QuavaNo.spcardiac.Streamline.VIP.AddContact_v3;
import com.QuavaNo.spcardiac.Streamline.VIP.Contact_v3;
import com.QuavaNo.spcardiac.Streamline.VIP.VipHomePageV4;

import host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ContactsTest extends AppTestBase {

    @Test
    public void deleteToAnEmptyListThenAddAContact() {
        Contact_v3 contacts = openContacts();
        RecyclerView list = contacts.findViewById(R.id.recyler2_Contact);
        assertTrue(Host.await(() -> list.getChildCount() == 2, 10000));
        // The seed account has two contacts, and Dr Chen is first.
        list.getChildAt(0).performClick();
        assertEquals(lan("Delete_contacts") + "\n『Dr Chen』", message(dialog()));
        press(dialog(), Dialog.BUTTON_POSITIVE);
        assertTrue(Host.await(() -> list.getChildCount() == 1, 10000));
        list.getChildAt(0).performClick();
        press(dialog(), Dialog.BUTTON_POSITIVE);
        // Deleting the last contact shows alert_msg100, and pressing OK leads to AddContact_v3.
        assertTrue(dialogSays(lan("alert_msg100")));
        assertTrue(server.contacts("vipuser1").isEmpty());
        press(dialog(), Dialog.BUTTON_POSITIVE);
        AddContact_v3 add = next(AddContact_v3.class);
        add.findViewById(R.id.addLanBtn).performClick();
        AlertDialog sheet = (AlertDialog) dialog();
        // Index 3 of the language sheet is the one stored as "de".
        sheet.getListView().performItemClick(null, 3, 3);
        type(add, "Carl", "carl@mail.example");
        assertTrue(Host.await(add::isFinishing, 10000));
        List<JSONObject> stored = server.contacts("vipuser1");
        assertEquals(1, stored.size());
        assertEquals("de", stored.get(0).optString("lan"));
        // Restart and start bring the contacts screen back to front, which reloads its list.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(contacts);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(contacts);
        assertTrue(Host.await(() -> list.getChildCount() == 1, 10000));
        assertTrue(Host.screen(contacts).contains("carl@mail.example"));
    }

    @Test
    public void addContactRefusesEmptyFieldsABadMailAndADuplicate() {
        openContacts().findViewById(R.id.addUser_Contact).performClick();
        AddContact_v3 add = next(AddContact_v3.class);
        EditText name = add.findViewById(R.id.addNameEdit), mail = add.findViewById(R.id.addMailEdit);
        // Checked in order: empty name, empty mail, and a mail without a domain suffix. None of
        // them sends 0x0003.
        type(add, "", "carl@mail.example");
        assertEquals(lan("error_field_required"), name.getError().toString());
        type(add, "Carl", "");
        assertEquals(lan("error_field_required"), mail.getError().toString());
        type(add, "Carl", "carl@mail");
        assertEquals(lan("error_type"), mail.getError().toString());
        assertFalse(server.commands().contains("android_user_authorize.php 0x0003"));
        // This mail is already among the two seeded contacts, so the server answers #0005 and the
        // screen stays open.
        type(add, "Anna B", "Anna@mail.example");
        assertTrue(dialogSays(lan("#0005")));
        assertFalse(add.isFinishing());
        assertEquals(2, server.contacts("vipuser1").size());
    }

    @Test
    public void aRowSwipedPastTheButtonStaysOpenOnTheButtonUntilItIsTapped() {
        RecyclerView list = openContacts().findViewById(R.id.recyler2_Contact);
        assertTrue(Host.await(() -> list.getChildCount() == 2, 10000));
        View row = list.getChildAt(0);
        // The gesture starts 4 px inside the right edge, then moves 20 px and 310 px left; the row
        // settles at -300, not -310.
        float y = row.getTop() + row.getHeight() / 2f, right = list.getWidth() - 4;
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 20, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 310, y);
        touch(list, MotionEvent.ACTION_UP, right - 310, y);
        assertEquals(-300f, row.getTranslationX(), 0.5f);
        // A tap at the same spot now lands on the revealed button. It asks to delete, and the row
        // slides back to 0.
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_UP, right, y);
        assertEquals(lan("Delete_contacts") + "\n『Dr Chen』", message(dialog()));
        assertEquals(0f, row.getTranslationX(), 0.5f);
    }

    /** A touch on the list, then the frames that follow it as the screen draws them. */
    private static void touch(RecyclerView list, int action, float x, float y) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        // 30 frames of 16 ms, about 0.48 s, are idled and drawn after each event, so motion
        // started by it reaches its end.
        for (int frame = 0; frame < 30; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private static Contact_v3 openContacts() {
        VipHomePageV4 home = login("vipuser1", "vippass26", VipHomePageV4.class);
        RecyclerView icons = home.findViewById(R.id.main_page_recylerview);
        // The home page shows four tiles; the second opens the contacts.
        assertTrue(Host.await(() -> icons.getChildCount() == 4, 10000));
        icons.getChildAt(1).performClick();
        return next(Contact_v3.class);
    }

    /** Fills in the name and mail and presses the send button. */
    private static void type(AddContact_v3 add, String name, String mail) {
        ((EditText) add.findViewById(R.id.addNameEdit)).setText(name);
        ((EditText) add.findViewById(R.id.addMailEdit)).setText(mail);
        add.findViewById(R.id.contactBtn).performClick();
    }
}

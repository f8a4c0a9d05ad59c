package com.QuavaNo.spcardiac;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.QuavaNo.spcardiac.Utils.SharedPreferenceUtils;
import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;

import heartapp.HeartAppServer;
import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The server stand-in runs for each test; the app talks to it through its "ServerURL" setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A fresh server for each test, so seed data changed by one test does not reach the next.
     */
    protected HeartAppServer server;
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void startServer() {
        server = Host.startServer();
        // English texts, so the strings from lan() match whatever the device's locale is.
        pref("UserLan", "eng");
        // Queued minus finished requests gives the count that stopServer waits to reach zero.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) requests.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requests.decrementAndGet();
        });
    }

    /** The app's requests and image loads still on their way end inside the test, so that none answers into the next one. */
    @After
    public void stopServer() {
        server.stop();
        // Waits up to 10 s; a request still open at that point fails the test.
        assertTrue("requests still open", Host.await(() -> requests.get() == 0, 10000));
        Glide.tearDown();
    }

    protected static void pref(String key, Object value) {
        SharedPreferenceUtils.setParam(Host.app(), key, value);
    }

    /**
     * Unset keys give their per-key default, for example "" for keys with no case of their own.
     */
    protected static Object pref(String key) {
        return SharedPreferenceUtils.getParam(Host.app(), key);
    }

    /** Waits for the app to start an activity, checks which, and starts it as the system does. */
    protected static <T extends Activity> T next(Class<T> expected) {
        Intent intent = nextIntent();
        // Fails on the wrong screen before launching it.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Host.launch(intent);
    }

    protected static Intent nextIntent() {
        // The one-slot array lets the lambda hand out the intent it took.
        Intent[] found = new Intent[1];
        assertTrue("no activity started", Host.await(() -> (found[0] = Host.nextStarted()) != null, 10000));
        return found[0];
    }

    /** Waits for a dialog and returns it. */
    protected static Dialog dialog() {
        assertTrue("no dialog", Host.await(() -> Host.dialog() != null, 10000));
        return Host.dialog();
    }

    /** Waits until a dialog with this message shows. */
    protected static boolean dialogSays(String text) {
        return Host.await(() -> Host.dialog() != null && text.equals(message(Host.dialog())), 10000);
    }

    protected static String message(Dialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        // Dialogs without a message view, such as list sheets, read as "".
        return text == null ? "" : text.getText().toString();
    }

    /** Presses a dialog button (DialogInterface.BUTTON_POSITIVE / NEGATIVE / NEUTRAL). */
    protected static void press(Dialog dialog, int which) {
        // Works with both AppCompat and framework AlertDialogs.
        View button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        Host.await(() -> true, 0);
    }

    /** A text of the language pack that the stand-in serves, in English. */
    protected static String lan(String key) {
        // A key missing from the pack comes back as "?key", so it fails an assertion instead of
        // matching by chance.
        return com.QuavaNo.spcardiac.Utils.LanguageUtils.getLan(key, "?" + key);
    }

    /** InitActivity with the agreement accepted before: init, then the login screen with its permissions granted. */
    protected static MainActivity startToLogin() {
        // Both flags set keeps InitActivity from showing the agreement.
        pref("Statement", true);
        pref("Statement_Click", true);
        Host.launch(new Intent(Host.app(), InitActivity.class));
        MainActivity main = next(MainActivity.class);
        Host.answerPermissions(main, true);
        // The write-settings prompt does not always appear; when it does, it is declined.
        Dialog writeSettings = Host.dialog();
        if (writeSettings != null) {
            press(writeSettings, Dialog.BUTTON_NEGATIVE);
        }
        return main;
    }

    /** Types the account and password on the login screen and presses login. */
    protected static void typeLogin(MainActivity main, String account, String pwd) {
        ((TextView) main.findViewById(R.id.editAccount)).setText(account);
        ((TextView) main.findViewById(R.id.editPwd)).setText(pwd);
        main.findViewById(R.id.btnLogin).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row of a list or grid at that position, once the list shows it. */
    protected static View item(RecyclerView list, int position) {
        // RecyclerView only binds rows near the screen, so the list is scrolled first.
        list.scrollToPosition(position);
        assertTrue(Host.await(() -> list.findViewHolderForAdapterPosition(position) != null, 10000));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void tap(RecyclerView list, int position) {
        item(list, position).performClick();
        Host.await(() -> true, 0);
    }

    /** From the start to the home page of a seed account. */
    protected static <T extends Activity> T login(String account, String pwd, Class<T> home) {
        typeLogin(startToLogin(), account, pwd);
        return next(home);
    }
}

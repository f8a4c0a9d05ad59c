/*
 * Stand-in for the phone around the app (the host program): Robolectric runs the app's own code, and this
 * class does the part that Android itself does between the app's calls. It starts the server stand-in and
 * points the app's "ServerURL" and "BuglyURL" settings at it, installs the phone's keystore (AndroidKeyStore),
 * starts the activity that an Intent names, runs the main thread while the network answers, answers permission
 * requests, and reads what is on the screen.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.QuavaNo.spcardiac.Utils.SharedPreferenceUtils;

import heartapp.HeartAppServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

public final class Host {
    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server stand-in on 127.0.0.1 and points the app's setting at it; the phone's keystore starts empty. */
    public static HeartAppServer startServer() {
        AndroidKeyStore.install();
        HeartAppServer server = HeartAppServer.start(0);
        SharedPreferenceUtils.setParam(app(), "ServerURL", server.baseUrl());
        SharedPreferenceUtils.setParam(app(), "BuglyURL", server.baseUrl().replace("v1.1.8/cus/", "bugly"));
        return server;
    }

    /** Runs the main thread until the condition holds (the network answers on other threads). */
    public static boolean await(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Starts the activity that the intent names, as the system does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity that the app asked to start, or null (the system's permission screen is not one). */
    public static Intent nextStarted() {
        Intent intent = Shadows.shadowOf(app()).getNextStartedActivity();
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = Shadows.shadowOf(app()).getNextStartedActivity();
        }
        return intent;
    }

    /** Answers the last permission request of the activity: granted or denied, as the user chooses. */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (grant) {
                Shadows.shadowOf(app()).grantPermissions(request.requestedPermissions[i]);
            }
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The dialog on top, if one is showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** What the user sees: the screen's texts and buttons, then the open dialog's. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "]");
        if (activity.getTitle() != null) {
            out.append(" ").append(activity.getTitle());
        }
        out.append("\n");
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("[dialog]\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0 || hint != null) {
                out.append(view.isClickable() ? "  (" : "  ").append(text.length() > 0 ? text : "[" + hint + "]")
                        .append(view.isClickable() ? ")\n" : "\n");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

/*
 * The start of the app (README): the host's part only. It runs the server stand-in on 127.0.0.1, points
 * the app at it, launches the manifest's launcher activity (InitActivity) under Robolectric, follows the
 * activities that the app starts, lets it settle and prints what the user then sees.
 */
package host;

import android.app.Activity;
import android.content.Intent;

import com.QuavaNo.spcardiac.InitActivity;

import heartapp.HeartAppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        HeartAppServer server = Host.startServer();
        try {
            Activity activity = Host.launch(new Intent(Host.app(), InitActivity.class));
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                Host.await(() -> false, 200);
                Intent next = Host.nextStarted();
                if (next != null) {
                    activity = Host.launch(next);
                }
            }
            System.out.println("\n===== SP Cardiac: what the user sees =====\n" + Host.screen(activity));
        } finally {
            server.stop();
        }
    }
}

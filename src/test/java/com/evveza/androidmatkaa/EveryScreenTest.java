/*
 * Launches every activity in the app's manifest under a signed-in user, each with one shared
 * intent carrying the extras the screens read. The check is that none is destroyed after setup and
 * a pass of pending work.
 */
package com.evveza.androidmatkaa;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

/** Every activity in the manifest opens, signed in, with the extras its callers pass. */
public class EveryScreenTest extends AppTest {

    @Test
    public void everyActivityOpens() throws Exception {
        signIn(newMobile());
        ActivityInfo[] activities = context().getPackageManager()
                .getPackageInfo(context().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Guards against a short or empty manifest query, which would let the loop pass without
        // testing anything.
        assertTrue(activities.length > 40);
        for (ActivityInfo info : activities) {
            Intent intent = new Intent().setClassName(context(), info.name)
                    .putExtra("market", "Day Bazar").putExtra("is_open", "1").putExtra("is_close", "1")
                    .putExtra("open_av", "1").putExtra("game", "single")
                    .putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("1", "2", "3")))
                    .putExtra("mobile", "9876543210").putExtra("type", "main").putExtra("filter", "win")
                    .putExtra("recover", "{\"mobile\":\"9876543210\",\"name\":\"Demo\",\"session\":\"x\"}")
                    .putExtra("url", backend.url() + "/gateway/page/none").putExtra("href", backend.url() + "/results/jodi/Day%20Bazar")
                    .putExtra("video_url", backend.url() + "/api/uploads/none.mp4").putExtra("chat_id", "1");
            // TransactionUpdate gets "fail" in place of the shared "main" type.
            if (info.name.endsWith(".TransactionUpdate")) {
                intent.putExtra("type", "fail");
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // An always-true wait, used only for the pending work waitFor runs, so a screen that
            // fails on a late callback is caught.
            waitFor(info.name, () -> true);
            assertTrue(info.name, !activity.isDestroyed());
        }
    }
}

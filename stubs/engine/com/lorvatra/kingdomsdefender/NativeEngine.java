// Stand-in for the game's native engine: launches MainActivity and calls it back as the engine does through JNI.
package com.lorvatra.kingdomsdefender;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Launches MainActivity as the launcher does, then calls on it each method named in the system property
 * {@code calls} (comma-separated), and prints after each step what then shows. {@code restart} ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeEngine {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        report("launch", activity);
        for (String call : System.getProperty("calls", "").split(",")) {
            if (!call.isBlank()) {
                MainActivity.class.getMethod(call.trim()).invoke(activity);
                report(call.trim(), activity);
            }
        }
    }

    private static void report(String step, MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) {
                continue;
            }
            if (dialog == activity.mVideoDialog) {
                shown.add("intro video " + shadowOf(activity.mVideoView).getVideoURIString());
            } else {
                shown.add(dialog instanceof ProgressDialog ? "loading dialog" : "interstitial ad");
            }
        }
        if (activity.mPopUp != null && activity.mPopUp.isShowing()) {
            shown.add("banner popup");
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            shown.add("started " + started.toUri(0));
        }
        System.out.println(step + ": " + (shown.isEmpty() ? "nothing" : String.join(", ", shown)));
    }
}

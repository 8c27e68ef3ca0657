/*
 * Drives MainActivity under Robolectric and checks each entry point it exposes: the state after
 * launch, the intro video callbacks, the banner popup, the interstitial, home, restart, the store
 * links and destroy. Every test starts from the running activity built in launch and reads results
 * through Robolectric shadows, chiefly ShadowDialog's list of shown dialogs. That list keeps
 * dismissed dialogs too, so counts filter on isShowing wherever only open dialogs matter. Tests
 * idle the main looper after a call and before asserting on its effect, so anything queued there
 * has run.
 */
package com.lorvatra.kingdomsdefender;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected URI of the intro video; the launch test also checks that the resource id in it
     * opens to the same bytes as the intro file in the source tree.
     */
    private static final String VIDEO = "android.resource://com.lorvatra.kingdomsdefender/2130903040";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // setup() takes the activity through create, start, resume and visible, so every test
        // begins from a running, shown activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @Test
    public void launchKeepsScreenOnShowsLoadingAndIntroVideoAndPreparesAds() throws Exception {
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(1, loadingDialogsShowing());
        assertTrue(activity.mVideoDialog.isShowing());
        assertEquals(VIDEO, shadowOf(activity.mVideoView).getVideoURIString());
        // The relative path resolves against the working directory, so this assertion holds only
        // when tests run from the module root.
        try (InputStream video = activity.getResources().openRawResource(2130903040)) {
            assertArrayEquals(Files.readAllBytes(Path.of("src/main/res/raw/intro.mp4")), video.readAllBytes());
        }
        // The interstitial must already be loaded at launch, before any call to show it.
        assertTrue(activity.mInterstitial.isLoaded());
        assertSame(activity.mLayout, activity.mPopUp.getContentView());
        assertSame(activity.mAdView, activity.mLayout.getChildAt(0));
    }

    @Test
    public void introVideoPlaysWhenPreparedAndClosesWhenComplete() {
        ShadowVideoView video = shadowOf(activity.mVideoView);
        // The shadow records the listeners but plays no media, so they are called directly with
        // null; the activity's handlers must not use the MediaPlayer argument.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        video.getOnCompletionListener().onCompletion(null);
        assertFalse(activity.mVideoDialog.isShowing());

        // Kept to prove that replaying builds a new video dialog rather than reshowing the old
        // one.
        Dialog first = activity.mVideoDialog;
        activity.closeLoadingDialog();
        activity._playVideo();
        idle();
        assertNotSame(first, activity.mVideoDialog);
        assertTrue(activity.mVideoDialog.isShowing());
        // Unfiltered, this counts the launch loading dialog that was just dismissed, so a result
        // of 1 means replaying the video opened no new loading dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
    }

    @Test
    public void closeLoadingDialogDismissesIt() {
        activity.closeLoadingDialog();
        idle();
        assertEquals(0, loadingDialogsShowing());
    }

    @Test
    public void bannerPopupShowsAtTheBottomAndHides() {
        PopupWindow popup = activity.mPopUp;
        activity.showAdPopup();
        idle();
        assertTrue(popup.isShowing());
        // The popup's gravity sits on its root view's window layout params; masking keeps only the
        // vertical bits, since horizontal gravity may be set as well.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        assertEquals(Gravity.BOTTOM, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);

        // An interstitial opened first must not stop the banner from hiding.
        activity.showInterstitial();
        activity.hideAdPopup();
        idle();
        assertFalse(popup.isShowing());

        // A repeat init must reuse the existing PopupWindow, not replace it.
        activity.initAdPopup();
        idle();
        assertSame(popup, activity.mPopUp);
    }

    @Test
    public void interstitialShowsOnceAndReloadsWhenClosed() {
        activity.showInterstitial();
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Rules out the video and loading dialogs, so the latest dialog must be the ad itself.
        assertFalse(ad == activity.mVideoDialog || ad instanceof ProgressDialog);
        int shown = ShadowDialog.getShownDialogs().size();

        // The ad was used up by the first show, so a second show before any reload must open no
        // further dialog.
        activity.showInterstitial();
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Dismissing the ad dialog fires onAdClosed through the stub's dismiss listener, and the
        // activity must load a fresh ad in response.
        ad.dismiss();
        idle();
        assertTrue(activity.mInterstitial.isLoaded());
    }

    @Test
    public void homeStartsTheHomeScreen() {
        activity.home();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // assertEquals rather than a bit test, so no flag other than NEW_TASK may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
    }

    @Test
    public void restartSchedulesMainActivityThenExits() {
        // Turns System.exit into an exception carrying the status, so restart can be observed
        // without ending the test JVM; this needs a JVM that permits installing a security manager
        // at run time.
        SecurityManager exitTrap = new SecurityManager() {
            // Left empty so every other permission check passes, including the one that lets the
            // finally block remove this manager again.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        // Brackets the call: with before 1000 and after 1005, the alarm must trigger between 1100
        // and 1105, i.e. 100 ms after whenever restart read the clock.
        long before = System.currentTimeMillis();
        System.setSecurityManager(exitTrap);
        try {
            activity.restart();
            fail("restart did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        long after = System.currentTimeMillis();

        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 100 && alarm.getTriggerAtMs() <= after + 100);
        // The scheduled PendingIntent must start an activity, and that activity must be
        // MainActivity.
        assertTrue(shadowOf(alarm.operation).isActivityIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void buyThisAppOpensTheStorePage() {
        // buyThisApp is checked against a fixed package, rateThisApp against whatever package is
        // running.
        opensStorePage(activity::buyThisApp, "com.lorvatra.kingdomsdefender");
    }

    @Test
    public void rateThisAppOpensTheStorePageOfTheRunningPackage() {
        opensStorePage(activity::rateThisApp, activity.getPackageName());
    }

    @Test
    public void destroyDestroysTheAdView() {
        // Destroying goes through pause and stop first, as the real lifecycle requires.
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
        // GONE is what the stub AdView's destroy sets, so this shows destroy reached the banner.
        assertEquals(View.GONE, activity.mAdView.getVisibility());
    }

    /**
     * With nothing resolving, the first call must start the market URI. Once checkActivities is
     * on, an intent that no activity resolves throws ActivityNotFoundException, so the second call
     * must fall back to the web page, which alone has been registered. The final null shows the
     * failed market attempt recorded no start.
     */
    private void opensStorePage(Runnable call, String packageName) {
        call.run();
        assertEquals(Uri.parse("market://details?id=" + packageName), shadowOf(activity).getNextStartedActivity().getData());

        // Resolve info matches on action and data, so the activity's fallback must use ACTION_VIEW
        // and this exact URL.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(activity.getApplication()).checkActivities(true);
        call.run();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static long loadingDialogsShowing() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog && d.isShowing()).count();
    }

    private static void idle() {
        // Runs every task already due on the paused main looper; tasks scheduled for later stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Queries the package manager for this app's MAIN/LAUNCHER activities, builds each one with a
 * launcher intent, and prints the visible text it shows by walking the view tree depth first.
 * Exactly FlashAlertActivity and MoreFlashActivity must resolve, in that order. Two further tests
 * check which screens FlashAlertActivity's buttons start when permissions are granted and when
 * overlay drawing is denied.
 */
package com.talverel.dev.flash.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android's launcher does: every MAIN/LAUNCHER activity of the manifest.
 * The README's start command runs startsEachLauncherScreen, which prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startsEachLauncherScreen() throws Exception {
        // setPackage limits the query to this app's own activities.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<String> started = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            ActivityInfo activityInfo = info.activityInfo;
            // Copies the launcher intent and names the resolved class, so each activity receives
            // the same action and category as when started from the home screen.
            Intent intent = new Intent(launcher).setClassName(activityInfo.packageName, activityInfo.name);
            // setup runs create through resume before the view tree is read.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            List<String> words = new ArrayList<>();
            collectWords(activity.getWindow().getDecorView(), words);
            System.out.println("Started \"" + activityInfo.loadLabel(app.getPackageManager()) + "\" ("
                    + activity.getClass().getSimpleName() + "), showing: " + String.join(", ", words));
            started.add(activity.getClass().getSimpleName());
        }
        // The order follows the query result, and the list must be exactly these two screens.
        assertEquals(List.of("FlashAlertActivity", "MoreFlashActivity"), started);
    }

    /**
     * Depth-first walk that skips any view that is not VISIBLE, together with its whole subtree. A
     * TextView with text contributes that text; any other view, including a TextView with empty
     * text, contributes its content description if it has one. Children are walked whether or not
     * their parent added a word.
     */
    private static void collectWords(View view, List<String> words) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            words.add(((TextView) view).getText().toString());
        } else if (view.getContentDescription() != null) {
            words.add(view.getContentDescription().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWords(((ViewGroup) view).getChildAt(i), words);
            }
        }
    }

    @Test
    public void grantedButtonsOpenTheirScreensAndBackCloses() {
        // Grants these five permissions and allows overlays, so each button click should start its
        // screen directly.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.WAKE_LOCK,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        FlashAlertActivity activity = Robolectric.setupActivity(FlashAlertActivity.class);
        int[] buttons = {R.id.callSettingButton, R.id.smsSettingButton,
                R.id.applicationFilteringSettingButton, R.id.applicationButton};
        Class<?>[] screens = {CallSettingActivity.class, SMSSettingsActivity.class,
                StatusBarSettingsActivity.class, AllAppsListActivity.class};
        // Each click must start the matching screen, read in order from the shadow's queue of
        // started activities.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // Back finishes the main screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionOpensNothing() {
        // Everything but the overlay permission is granted: the Call button still opens nothing.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.WAKE_LOCK);
        // Overlay drawing is denied here.
        ShadowSettings.setCanDrawOverlays(false);
        FlashAlertActivity activity = Robolectric.setupActivity(FlashAlertActivity.class);
        activity.findViewById(R.id.callSettingButton).performClick();
        // The first started intent must be the runtime permission request, and the queue is empty
        // after it, so no settings screen was started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

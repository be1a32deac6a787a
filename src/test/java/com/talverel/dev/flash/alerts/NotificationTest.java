/*
 * Tests StatusBarSettingsActivity and AccessibilityDetectorActivity, which share state through
 * preferences. The service writes onServiceConnected and both notification switches when it
 * connects or goes away. The screen's Off button opens an accessibility prompt or stores the
 * switch, depending on that flag. The service blinks with the isStatusbar values for a
 * notification; the stored package list filters these while isApplicationFilteringToggleOn is on,
 * and all packages pass when it is off. notification() builds the events fed to the service.
 */
package com.talverel.dev.flash.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Notification alerts: the settings screen and the accessibility service.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void withoutTheServiceOffAsksToOpenAccessibilitySettings() {
        // The controller is kept so the screen can later be restarted as on a return from
        // settings.
        ActivityController<StatusBarSettingsActivity> controller = Robolectric.buildActivity(StatusBarSettingsActivity.class).setup();
        StatusBarSettingsActivity activity = controller.get();
        View off = activity.findViewById(R.id.maintogglenotiButtonOff);
        // onServiceConnected is unset, so Off opens a confirm dialog instead of storing the
        // switch.
        off.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Notification Accessibility",
                ((TextView) dialog.findViewById(R.id.dialog_conform_txt_header)).getText().toString());
        // No closes the dialog and starts nothing.
        dialog.findViewById(R.id.dialog_conform_btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        off.performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Yes closes the dialog and opens the system accessibility settings, while the switch
        // stays false.
        dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(Torch.prefs().getBoolean("isStatusbarToggleOn", false));

        // Back from the accessibility settings, the screen shows the stored switch again.
        controller.pause().stop().restart().start().resume();
        // After the full restart cycle, Off is still the visible view.
        assertEquals(View.VISIBLE, off.getVisibility());
    }

    @Test
    public void withTheServiceTheSwitchIsShownAndStored() {
        // With the service flag stored, the screen shows isStatusbarToggleOn directly.
        Torch.prefs().edit().putBoolean("onServiceConnected", true).putBoolean("isStatusbarToggleOn", true).commit();
        StatusBarSettingsActivity activity = Robolectric.setupActivity(StatusBarSettingsActivity.class);
        View on = activity.findViewById(R.id.maintogglenotiButtonOn);
        View off = activity.findViewById(R.id.maintogglenotiButtonOff);
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(View.GONE, off.getVisibility());

        on.performClick();
        assertFalse(Torch.prefs().getBoolean("isStatusbarToggleOn", true));
        assertEquals(View.VISIBLE, off.getVisibility());
        // Cleared so that the next check shows Off setting it again.
        Torch.prefs().edit().putBoolean("isApplicationFilteringToggleOn", false).commit();
        off.performClick();
        assertTrue(Torch.prefs().getBoolean("isStatusbarToggleOn", false));
        // Turning notifications on also turns app filtering on.
        assertTrue(Torch.prefs().getBoolean("isApplicationFilteringToggleOn", false));
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(View.GONE, off.getVisibility());
    }

    @Test
    public void barsStoreTheirValuesAndTestBlinksWithThem() throws Exception {
        Torch.setFlash(true);
        StatusBarSettingsActivity activity = Robolectric.setupActivity(StatusBarSettingsActivity.class);
        ((SeekBar) activity.findViewById(R.id.onStatusbarSeekBar)).setProgress(200);
        ((SeekBar) activity.findViewById(R.id.offStatusbarSeekBar)).setProgress(200);
        ((SeekBar) activity.findViewById(R.id.timesStatusbarSeekBar)).setProgress(2);
        // Bar values are stored on change, here 200 ms off and two times.
        assertEquals(200, Torch.prefs().getInt("isStatusbarOffLength", 0));
        assertEquals(2, Torch.prefs().getInt("isStatusbarNoTimes", 0));
        // The on label shows the on bar's 200 as "200 ms".
        assertEquals("200 ms", ((TextView) activity.findViewById(R.id.onMsStatusbarTextView)).getText().toString());
        activity.findViewById(R.id.testStatusbarButton).performClick();
        // Runs the main-looper work due within the next 150 ms before the blinks are checked.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        Torch.assertBlinks(Torch.TWO_BLINKS);

        // Without a flash the camera is freed.
        Torch.setFlash(false);
        // Without a flash, the test button only shows a toast and leaves the camera field null.
        activity.findViewById(R.id.testStatusbarButton).performClick();
        Torch.finishBlinks();
        assertEquals("Flash Light is not supported in your device!", ShadowToast.getTextOfLatestToast());
        assertNull(activity.camera);
    }

    @Test
    public void connectingTheServiceTurnsAlertsOnAndDisconnectingOff() {
        AccessibilityDetectorActivity service = Robolectric.setupService(AccessibilityDetectorActivity.class);
        // Connecting stores the service flag and turns both notification switches on.
        service.onServiceConnected();
        assertTrue(Torch.prefs().getBoolean("onServiceConnected", false));
        assertTrue(Torch.prefs().getBoolean("isStatusbarToggleOn", false));
        assertTrue(Torch.prefs().getBoolean("isApplicationFilteringToggleOn", false));

        // onInterrupt clears all three values.
        service.onInterrupt();
        assertFalse(Torch.prefs().getBoolean("onServiceConnected", true));
        assertFalse(Torch.prefs().getBoolean("isStatusbarToggleOn", true));
        assertFalse(Torch.prefs().getBoolean("isApplicationFilteringToggleOn", true));

        service.onServiceConnected();
        // Unbinding after a reconnect clears them in the same way.
        service.onUnbind(new Intent());
        assertFalse(Torch.prefs().getBoolean("onServiceConnected", true));
        assertFalse(Torch.prefs().getBoolean("isStatusbarToggleOn", true));
        assertFalse(Torch.prefs().getBoolean("isApplicationFilteringToggleOn", true));
    }

    @Test
    public void onlyNotificationsOfListedPackagesBlinkWhileBothSwitchesAreOn() throws Exception {
        Torch.setFlash(true);
        Torch.storeBlinks("isStatusbar", 2);
        // com.example.chat is the only listed package.
        Torch.prefs().edit().putInt("size", 1).putString("valueOfPackageName0", "com.example.chat").commit();
        AccessibilityDetectorActivity service = Robolectric.setupService(AccessibilityDetectorActivity.class);
        // Connecting turns both switches on, so the package filter applies.
        service.onServiceConnected();
        // An unlisted package must leave no step.
        service.onAccessibilityEvent(notification("com.example.other"));
        Torch.finishBlinks();
        assertTrue(Torch.steps().isEmpty());
        service.onAccessibilityEvent(notification("com.example.chat"));
        Torch.finishBlinks();
        assertEquals(Torch.TWO_BLINKS, Torch.steps());

        // Without a flash the camera is freed.
        Torch.setFlash(false);
        service.onAccessibilityEvent(notification("com.example.chat"));
        Torch.finishBlinks();
        assertEquals("Flash Light is not supported in your device!", ShadowToast.getTextOfLatestToast());
        // Without a flash, the service shows a toast and drops its camera.
        assertNull(service.camera);

        Torch.setFlash(true);
        // With filtering off, the listed chat package still blinks, now without going through the
        // filter.
        Torch.prefs().edit().putBoolean("isApplicationFilteringToggleOn", false).commit();
        service.onAccessibilityEvent(notification("com.example.chat"));
        Torch.finishBlinks();
        assertEquals(Torch.TWO_BLINKS, Torch.steps());
    }

    /**
     * Builds a TYPE_NOTIFICATION_STATE_CHANGED event for the given package. It is package-private
     * so that AppListTest can reuse it.
     */
    static AccessibilityEvent notification(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(packageName);
        return event;
    }
}

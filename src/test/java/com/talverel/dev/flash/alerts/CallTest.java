/*
 * Robolectric tests for call alerts. CallSettingActivity stores its switch and three bars in
 * preferences and signals CallFlashReceiverActivity by broadcast. The receiver handles PHONE_STATE
 * broadcasts and registers a telephony listener that blinks on a ringing call. CallSettingsService
 * either blinks or frees its camera, depending on btnClickCall. Torch sets whether a flash is
 * present, stores blink values under a key prefix and exposes the steps that tests compare
 * against.
 */
package com.talverel.dev.flash.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.List;

/**
 * Call alerts: the settings screen, the PHONE_STATE receiver and the service.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * The test application, from which broadcasts, stopped services and system managers are read
     * through Robolectric shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsScreenShowsAndStoresTheSwitchAndBars() {
        // Stored values that the screen must show on create: 300 and 500 on the bars, and "7
        // Times" in the label.
        Torch.prefs().edit().putInt("isCallOnLength", 300).putInt("isCallOffLength", 500)
                .putInt("isCallNoTimes", 7).commit();
        CallSettingActivity activity = Robolectric.setupActivity(CallSettingActivity.class);
        View on = activity.findViewById(R.id.maintogglecallButtonOn);
        View off = activity.findViewById(R.id.maintogglecallButtonOff);
        // isCallToggleOn is unset, so the screen starts with On hidden.
        assertEquals(View.GONE, on.getVisibility());
        assertEquals(300, ((SeekBar) activity.findViewById(R.id.onSeekBar)).getProgress());
        assertEquals(500, ((SeekBar) activity.findViewById(R.id.offSeekBar)).getProgress());
        assertEquals("7 Times", ((TextView) activity.findViewById(R.id.noTimesTextView)).getText().toString());

        // Off turns the alert on: it stores the switch, swaps the two views and sends a broadcast
        // addressed to CallFlashReceiverActivity.
        off.performClick();
        assertTrue(Torch.prefs().getBoolean("isCallToggleOn", false));
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(View.GONE, off.getVisibility());
        // The most recent broadcast is the last entry in the shadow's list.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(CallFlashReceiverActivity.class.getName(), sent.getComponent().getClassName());

        on.performClick();
        assertFalse(Torch.prefs().getBoolean("isCallToggleOn", true));
        assertEquals(View.VISIBLE, off.getVisibility());

        ((SeekBar) activity.findViewById(R.id.offSeekBar)).setProgress(800);
        // Moving a bar stores its value at once and shows it in ms, so 800 becomes "800 ms".
        assertEquals(800, Torch.prefs().getInt("isCallOffLength", 0));
        assertEquals("800 ms", ((TextView) activity.findViewById(R.id.offMSTextView)).getText().toString());
    }

    @Test
    public void testButtonBlinksBehindTheWaitDialog() throws Exception {
        Torch.setFlash(true);
        Torch.storeBlinks("isCall", 2);
        CallSettingActivity activity = Robolectric.setupActivity(CallSettingActivity.class);
        // The test button shows a CustomizeDialog with a wait title while it blinks.
        activity.findViewById(R.id.testCallButton).performClick();
        CustomizeDialog dialog = (CustomizeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Testing, please wait...", dialog.displaytitle.getText().toString());

        // Runs the main-looper work due within 200 ms. By then the two blinks have run, the dialog
        // is closed and the camera field is null.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Torch.assertBlinks(Torch.TWO_BLINKS);
        assertFalse(dialog.isShowing());
        assertNull(activity.camera);
    }

    @Test
    public void withoutFlashTestShowsToastAndLeavingFreesCameraAndService() throws Exception {
        // Without a flash, the test button shows a toast and takes no torch step.
        Torch.setFlash(false);
        ActivityController<CallSettingActivity> controller = Robolectric.buildActivity(CallSettingActivity.class).setup();
        CallSettingActivity activity = controller.get();
        activity.findViewById(R.id.testCallButton).performClick();
        Torch.finishBlinks();
        assertEquals("Flash Light is not supported in your device!", ShadowToast.getTextOfLatestToast());
        assertTrue(Torch.steps().isEmpty());

        // A camera is placed in the field by hand to check that leaving the screen releases it.
        Camera held = Camera.open();
        activity.camera = held;

        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, CallSettingsService.class);
        // The shadow ActivityManager reports CallSettingsService as running, so leaving the screen
        // must stop it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(service));
        // Pausing and stopping must release the held camera and stop the service.
        controller.pause().stop();
        assertTrue(shadowOf(held).isReleased());
        assertEquals(CallSettingsService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void ringingCallBlinksOnceWithTheCallValues() throws Exception {
        Torch.setFlash(true);
        Torch.storeBlinks("isCall", 2);
        Torch.prefs().edit().putBoolean("isCallToggleOn", true).commit();
        // RINGING, OFFHOOK and IDLE broadcasts are sent in turn with the switch on, after which a
        // telephony listener must be registered.
        for (String state : new String[] {TelephonyManager.EXTRA_STATE_RINGING,
                TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}) {
            sendPhoneState(state);
        }
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        assertNotNull(shadowOf(telephony).getListener());

        // The shadow passes the ringing state to the listener, which blinks once with the isCall
        // values.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        Torch.assertBlinks(Torch.TWO_BLINKS);

        // Without a flash a ring shows a toast and frees the camera for the next ring.
        Torch.setFlash(false);
        ring(telephony);
        assertEquals("Flash Light is not supported in your device!", ShadowToast.getTextOfLatestToast());
        Torch.setFlash(true);
        ring(telephony);
        // The count fits only if the flashless ring added no steps and the last ring added a
        // second two-blink run after the first.
        assertEquals(2 * Torch.TWO_BLINKS.size(), Torch.steps().size());
    }

    /**
     * Sets IDLE before RINGING, so each ring is a new transition into ringing.
     */
    private static void ring(TelephonyManager telephony) throws Exception {
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        Torch.finishBlinks();
    }

    @Test
    public void noBlinkWhenTheSwitchIsOffOrTheBroadcastHasNoExtras() throws Exception {
        Torch.setFlash(true);
        Torch.storeBlinks("isCall", 1);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The switch is still unset, so this ringing broadcast must not blink.
        sendPhoneState(TelephonyManager.EXTRA_STATE_RINGING);
        Torch.prefs().edit().putBoolean("isCallToggleOn", true).commit();
        // The settings broadcast carries no phone state extra, so the ring that follows must not
        // blink either.
        sendSettingsBroadcast();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");

        // A listener registered while the switch was on goes when it is turned off.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        // An IDLE broadcast sent while the switch is on; the switch is then turned off and the
        // settings broadcast sent again.
        sendPhoneState(TelephonyManager.EXTRA_STATE_IDLE);
        Torch.prefs().edit().putBoolean("isCallToggleOn", false).commit();
        sendSettingsBroadcast();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        Torch.finishBlinks();
        // None of the rings in this test may leave a step.
        assertTrue(Torch.steps().isEmpty());
    }

    /**
     * Sends the PHONE_STATE broadcast with only EXTRA_STATE set, then idles the main looper so
     * receivers have run before the caller continues.
     */
    private void sendPhoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        ShadowLooper.idleMainLooper();
    }

    /** The broadcast the call settings screen sends when a value changes. */
    private void sendSettingsBroadcast() {
        // An explicit intent to CallFlashReceiverActivity carrying its Phone_ACTION.
        app.sendBroadcast(new Intent(app, CallFlashReceiverActivity.class).setAction(CallFlashReceiverActivity.Phone_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void serviceBlinksWhenStartedWithTheButtonClickOn() throws Exception {
        Torch.setFlash(true);
        Torch.storeBlinks("isCall", 2);
        // With btnClickCall stored, a started service blinks with the isCall values.
        Torch.prefs().edit().putBoolean("btnClickCall", true).commit();
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(CallSettingsService.class).create().startCommand(0, 1);
        Torch.assertBlinks(Torch.TWO_BLINKS);
    }

    @Test
    public void serviceFreesAHeldCameraWhenStartedWithTheButtonClickOff() {
        CallSettingsService service = Robolectric.buildService(CallSettingsService.class).create().get();
        Camera held = Camera.open();
        service.camera = held;
        service.onStartCommand(new Intent(), 0, 1);
        assertTrue(shadowOf(held).isReleased());
        assertNull(service.camera);
        assertTrue(Torch.steps().isEmpty());
    }
}

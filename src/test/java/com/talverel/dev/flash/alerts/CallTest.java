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
 * Call alerts: the settings screen (J2), the PHONE_STATE receiver (J3) and the service (J14).
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsScreenShowsAndStoresTheSwitchAndBars() {
        Torch.prefs().edit().putInt("isCallOnLength", 300).putInt("isCallOffLength", 500)
                .putInt("isCallNoTimes", 7).commit();
        CallSettingActivity activity = Robolectric.setupActivity(CallSettingActivity.class);
        View on = activity.findViewById(R.id.maintogglecallButtonOn);
        View off = activity.findViewById(R.id.maintogglecallButtonOff);
        assertEquals(View.GONE, on.getVisibility());
        assertEquals(300, ((SeekBar) activity.findViewById(R.id.onSeekBar)).getProgress());
        assertEquals(500, ((SeekBar) activity.findViewById(R.id.offSeekBar)).getProgress());
        assertEquals("7 Times", ((TextView) activity.findViewById(R.id.noTimesTextView)).getText().toString());

        off.performClick();
        assertTrue(Torch.prefs().getBoolean("isCallToggleOn", false));
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(View.GONE, off.getVisibility());
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(CallFlashReceiverActivity.class.getName(), sent.getComponent().getClassName());

        on.performClick();
        assertFalse(Torch.prefs().getBoolean("isCallToggleOn", true));
        assertEquals(View.VISIBLE, off.getVisibility());

        ((SeekBar) activity.findViewById(R.id.offSeekBar)).setProgress(800);
        assertEquals(800, Torch.prefs().getInt("isCallOffLength", 0));
        assertEquals("800 ms", ((TextView) activity.findViewById(R.id.offMSTextView)).getText().toString());
    }

    @Test
    public void testButtonBlinksBehindTheWaitDialog() {
        Torch.setFlash(true);
        Torch.storeBlinks("isCall", 2);
        CallSettingActivity activity = Robolectric.setupActivity(CallSettingActivity.class);
        activity.findViewById(R.id.testCallButton).performClick();
        CustomizeDialog dialog = (CustomizeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Testing, please wait...", dialog.displaytitle.getText().toString());

        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(Torch.TWO_BLINKS, Torch.steps());
        assertFalse(dialog.isShowing());
        assertNull(activity.camera);
    }

    @Test
    public void withoutFlashTestShowsToastAndLeavingFreesCameraAndService() {
        Torch.setFlash(false);
        ActivityController<CallSettingActivity> controller = Robolectric.buildActivity(CallSettingActivity.class).setup();
        CallSettingActivity activity = controller.get();
        activity.findViewById(R.id.testCallButton).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("Flash Light is not supported in your device!", ShadowToast.getTextOfLatestToast());
        assertTrue(Torch.steps().isEmpty());
        Camera held = activity.camera;
        assertNotNull(held);

        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, CallSettingsService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(service));
        controller.pause().stop();
        assertTrue(shadowOf(held).isReleased());
        assertEquals(CallSettingsService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void ringingCallBlinksWithTheCallValues() {
        Torch.setFlash(true);
        Torch.storeBlinks("isCall", 2);
        Torch.prefs().edit().putBoolean("isCallToggleOn", true).commit();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        ShadowLooper.idleMainLooper();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        assertNotNull(shadowOf(telephony).getListener());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        assertEquals(Torch.TWO_BLINKS, Torch.steps());
    }

    @Test
    public void noListenerWhenTheSwitchIsOffOrTheBroadcastHasNoExtras() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(telephony).getListener());

        Torch.prefs().edit().putBoolean("isCallToggleOn", true).commit();
        app.sendBroadcast(new Intent(app, CallFlashReceiverActivity.class).setAction(CallFlashReceiverActivity.Phone_ACTION));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(telephony).getListener());
    }

    @Test
    public void serviceBlinksWhenStartedWithTheButtonClickOn() {
        Torch.setFlash(true);
        Torch.storeBlinks("isCall", 2);
        Torch.prefs().edit().putBoolean("btnClickCall", true).commit();
        Robolectric.buildService(CallSettingsService.class).create().startCommand(0, 1);
        assertEquals(Torch.TWO_BLINKS, Torch.steps());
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

/*
 * Robolectric tests for the SMS settings activity and the SMS_RECEIVED receiver, with Torch
 * setting the flash feature, seeding the "flash_alert_pref" preferences and reading back the
 * logged torch steps. Preferences are written before an activity is set up or a broadcast is sent,
 * so the code under test reads them when it runs. Receiver tests send byte arrays built by pdu()
 * and compare the steps once the blink executor has drained.
 */
package com.talverel.dev.flash.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * SMS alerts: the settings screen and the SMS_RECEIVED receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {

    /** One 7-bit SMS from +15555215556 saying "hello". */
    private static final String PDU = "00040B915155255155F600005210129100000005E8329BFD06";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsScreenShowsAndStoresTheSwitchAndBars() {
        // Seeded before setupActivity, so the screen shows these values as it is created.
        Torch.prefs().edit().putBoolean("isSMSToggleOn", true).putInt("isSMSOnLength", 200).commit();
        SMSSettingsActivity activity = Robolectric.setupActivity(SMSSettingsActivity.class);
        View on = activity.findViewById(R.id.maintogglesmsButtonOn);
        View off = activity.findViewById(R.id.maintogglesmsButtonOff);
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(View.GONE, off.getVisibility());
        assertEquals(200, ((SeekBar) activity.findViewById(R.id.onSMSSeekBar)).getProgress());
        // The off length and times keys are not seeded here, so these labels show the values the
        // activity falls back to.
        assertEquals("100 ms", ((TextView) activity.findViewById(R.id.offMsSMSTextView)).getText().toString());
        assertEquals("4 Times", ((TextView) activity.findViewById(R.id.noTimesSMSTextView)).getText().toString());

        on.performClick();
        assertFalse(Torch.prefs().getBoolean("isSMSToggleOn", true));
        assertEquals(View.VISIBLE, off.getVisibility());
        off.performClick();
        assertTrue(Torch.prefs().getBoolean("isSMSToggleOn", false));
        assertEquals(View.VISIBLE, on.getVisibility());
        // After switching back on, the newest recorded broadcast must name SMSFlashReceiver as its
        // explicit component.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(SMSFlashReceiver.class.getName(), sent.get(sent.size() - 1).getComponent().getClassName());

        ((SeekBar) activity.findViewById(R.id.timesSMSSeekBar)).setProgress(9);
        assertEquals(9, Torch.prefs().getInt("isSMSNoTimes", 0));
        assertEquals("9 times", ((TextView) activity.findViewById(R.id.noTimesSMSTextView)).getText().toString());
    }

    @Test
    public void testButtonBlinksBehindTheWaitDialogOrToastsWithoutFlash() throws Exception {
        Torch.setFlash(true);
        Torch.storeBlinks("isSMS", 2);
        SMSSettingsActivity activity = Robolectric.setupActivity(SMSSettingsActivity.class);
        activity.findViewById(R.id.testSMSButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Advances the main looper by 200 ms while the blinks run on the executor; assertBlinks
        // then checks they were still unfinished before waiting for them to end.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Torch.assertBlinks(Torch.TWO_BLINKS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Without a flash, or with 0 times, the camera is freed and the dialog closed.
        Torch.setFlash(false);
        activity.findViewById(R.id.testSMSButton).performClick();
        Torch.finishBlinks();
        assertEquals("Flash Light is not supported in your device!", ShadowToast.getTextOfLatestToast());
        // The steps still equal the first run's list, so the run without a flash logged nothing
        // new.
        assertEquals(Torch.TWO_BLINKS, Torch.steps());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(activity.camera);

        Torch.setFlash(true);
        ((SeekBar) activity.findViewById(R.id.timesSMSSeekBar)).setProgress(0);
        // The times bar was set to 0 just above, so this press must also free the camera and close
        // the dialog.
        activity.findViewById(R.id.testSMSButton).performClick();
        Torch.finishBlinks();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(activity.camera);
    }

    @Test
    public void incomingSmsBlinksOncePerPdu() throws Exception {
        Torch.setFlash(true);
        Torch.storeBlinks("isSMS", 1);
        Torch.prefs().edit().putBoolean("isSMSToggleOn", true).commit();
        receive(pdu(), pdu());
        // The expected list holds two copies of a one-blink run, one per PDU, each numbered from 1
        // again.
        Torch.assertBlinks(List.of("1 flash off", "2 flash on", "2 flash off", "1 flash off", "2 flash on", "2 flash off"));
    }

    @Test
    public void nothingBlinksWhenTheSwitchIsOffOrThereAreNoPdus() throws Exception {
        Torch.setFlash(true);
        Torch.storeBlinks("isSMS", 1);
        // The switch is still off at this point, so this PDU must be ignored.
        receive(pdu());
        Torch.prefs().edit().putBoolean("isSMSToggleOn", true).commit();
        // An explicit intent with no "pdus" extra, which covers the case where there are no PDUs.
        app.sendBroadcast(new Intent(app, SMSFlashReceiver.class).setAction("android.provider.Telephony.SMS_RECEIVED"));
        ShadowLooper.idleMainLooper();
        Torch.finishBlinks();
        assertTrue(Torch.steps().isEmpty());
    }

    private void receive(byte[]... pdus) {
        // An implicit broadcast reaches the receivers registered for the action; the PDUs go in as
        // an Object[] of byte arrays with the "3gpp" format extra.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", (Object[]) pdus).putExtra("format", "3gpp"));
        // Idling runs onReceive before returning, so the blinks have been queued by the time the
        // caller checks them.
        ShadowLooper.idleMainLooper();
    }

    private static byte[] pdu() {
        // Each pair of hex digits makes one byte, so the array is half the string's length; a pair
        // like "FF" parses to 255 and the cast stores -1.
        byte[] bytes = new byte[PDU.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(PDU.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}

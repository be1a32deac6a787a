package com.talverel.dev.flash.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: the flash feature, the shared preferences, and the torch steps the app logs under
 * the tag "-----".
 */
final class Torch {

    static void setFlash(boolean present) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, present);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("flash_alert_pref", Context.MODE_PRIVATE);
    }

    /** Stores 200 ms on and off lengths and the number of blinks under the keys with that prefix. */
    static void storeBlinks(String prefix, int times) {
        prefs().edit().putInt(prefix + "OnLength", 200).putInt(prefix + "OffLength", 200)
                .putInt(prefix + "NoTimes", times).commit();
    }

    /** Waits for the blinks queued so far to end, then runs what they posted to the main thread. */
    static void finishBlinks() throws Exception {
        JVRHelper.flash_executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Checks that the blinks run off the main thread, unfinished when their trigger has returned,
     * then that they take the expected steps.
     */
    static void assertBlinks(List<String> expected) throws Exception {
        assertTrue(steps().size() < expected.size());
        finishBlinks();
        assertEquals(expected, steps());
    }

    static List<String> steps() {
        List<String> steps = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("-----")) {
            steps.add(item.msg);
        }
        return steps;
    }

    /** What one run of two blinks logs: off, on, off, on, then the torch off at the end. */
    static final List<String> TWO_BLINKS =
            List.of("1 flash off", "2 flash on", "3 flash off", "4 flash on", "4 flash off");
}

package com.talverel.dev.flash.alerts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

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

    /** Stores 1 ms on and off lengths and the number of blinks under the keys with that prefix. */
    static void storeBlinks(String prefix, int times) {
        prefs().edit().putInt(prefix + "OnLength", 1).putInt(prefix + "OffLength", 1)
                .putInt(prefix + "NoTimes", times).commit();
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

/*
 * Opens nine banner screens one at a time with Robolectric and checks that each has set ad_layout
 * to GONE by the end of setup.
 */
package com.talverel.dev.flash.alerts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Ads are forced off, so every screen with a banner hides ad_layout when it resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void everyScreenHidesTheAdLayout() {
        Class<?>[] screens = {FlashAlertActivity.class, MoreFlashActivity.class, CallSettingActivity.class,
                SMSSettingsActivity.class, StatusBarSettingsActivity.class, AllAppsListActivity.class,
                BulbActivity.class, WhiteScreenActivity.class, ChangeScreenColorActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.setupActivity(screen.asSubclass(Activity.class));
            // setupActivity runs create, start and resume, so the visibility read here is the one
            // left after onResume; the simple name in the message identifies the failing screen.
            assertEquals(screen.getSimpleName(), View.GONE, activity.findViewById(R.id.ad_layout).getVisibility());
        }
    }
}

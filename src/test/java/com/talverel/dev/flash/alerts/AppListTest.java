/*
 * Robolectric tests for AllAppsListActivity. The package manager is seeded with fake apps, and the
 * screen is opened with its AsyncTask held back in a list and run by hand. Ticked packages are
 * stored in preferences as a count under "size" plus one "valueOfPackageNameN" entry per index.
 * The first test feeds notifications to the accessibility service to show that the stored list
 * takes effect. The second ties the two master switches to the "onServiceConnected" flag.
 */
package com.talverel.dev.flash.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The app list: launchable apps with checkboxes that choose the packages notifications blink for.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    /**
     * Collects the Runnables that AsyncTasks hand to the overridden executor, so open() can run
     * the list load at a chosen moment.
     */
    private final List<Runnable> background = new ArrayList<>();

    @Test
    public void listsLaunchableAppsAndSavesTheTickedOnes() throws Exception {
        install("com.example.chat", "Chat", true);
        install("com.example.mail", "Mail", true);
        install("com.example.daemon", "Daemon", false);
        // Mail is pre-stored as the one ticked package, so its checkbox must start checked and
        // Chat's unchecked.
        Torch.prefs().edit().putInt("size", 1).putString("valueOfPackageName0", "com.example.mail").commit();
        AllAppsListActivity activity = open();
        ListView list = activity.findViewById(R.id.main_list);
        ListAdapter adapter = list.getAdapter();
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items are ApplicationInfo objects, read here only for their package names.
            packages.add(((ApplicationInfo) adapter.getItem(i)).packageName);
        }
        assertTrue(packages.contains("com.example.chat"));
        // Daemon was installed without a MAIN/LAUNCHER activity, so it must not be listed.
        assertFalse(packages.contains("com.example.daemon"));

        // getView with a null convertView inflates a fresh row for each position.
        View chat = adapter.getView(packages.indexOf("com.example.chat"), null, list);
        View mail = adapter.getView(packages.indexOf("com.example.mail"), null, list);
        assertEquals("Chat", ((TextView) chat.findViewById(R.id.app_name)).getText().toString());
        assertEquals("com.example.chat", ((TextView) chat.findViewById(R.id.app_paackage)).getText().toString());
        assertFalse(((CheckBox) chat.findViewById(R.id.cb_app)).isChecked());
        assertTrue(((CheckBox) mail.findViewById(R.id.cb_app)).isChecked());

        ((CheckBox) chat.findViewById(R.id.cb_app)).setChecked(true);
        // Ticking Chat appends it to the list, so size goes from 1 to 2.
        assertEquals(2, Torch.prefs().getInt("size", 0));
        ((CheckBox) mail.findViewById(R.id.cb_app)).setChecked(false);
        // Unticking Mail removes it and the list closes up: size returns to 1 and index 0 now
        // holds Chat.
        assertEquals(1, Torch.prefs().getInt("size", 0));
        assertEquals("com.example.chat", Torch.prefs().getString("valueOfPackageName0", null));

        // The accessibility service now blinks for Chat only.
        Torch.setFlash(true);
        // Stores a two-blink setup under the isStatusbar key prefix used by the notification path.
        Torch.storeBlinks("isStatusbar", 2);
        AccessibilityDetectorActivity service = Robolectric.setupService(AccessibilityDetectorActivity.class);
        // Connecting the service turns on both notification switches, so neither is set by hand
        // here.
        service.onServiceConnected();
        service.onAccessibilityEvent(NotificationTest.notification("com.example.mail"));
        // Each event is followed by finishBlinks before steps() is read, so any blink the event
        // started has completed.
        Torch.finishBlinks();
        // Mail is no longer listed, so its notification must leave no torch step.
        assertTrue(Torch.steps().isEmpty());
        service.onAccessibilityEvent(NotificationTest.notification("com.example.chat"));
        Torch.finishBlinks();
        // Chat is the only listed package, so its notification gives exactly the two-blink
        // sequence.
        assertEquals(Torch.TWO_BLINKS, Torch.steps());
    }

    @Test
    public void masterPairClearsBothSwitchesAndSetsThemOnlyWithTheService() {
        // With both switches stored as on, the screen must show On and hide Off.
        Torch.prefs().edit().putBoolean("isApplicationFilteringToggleOn", true).putBoolean("isStatusbarToggleOn", true).commit();
        AllAppsListActivity activity = open();
        View on = activity.findViewById(R.id.maintoggleappButtonOn);
        View off = activity.findViewById(R.id.maintoggleappButtonOff);
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(View.GONE, off.getVisibility());

        // Tapping On clears both switches at once.
        on.performClick();
        assertFalse(Torch.prefs().getBoolean("isApplicationFilteringToggleOn", true));
        assertFalse(Torch.prefs().getBoolean("isStatusbarToggleOn", true));
        // The service flag is unset, so tapping Off only shows a toast and stores nothing.
        off.performClick();
        assertEquals("Please Enable Notification Service from Settings", ShadowToast.getTextOfLatestToast());
        assertFalse(Torch.prefs().getBoolean("isApplicationFilteringToggleOn", true));

        // Once onServiceConnected is stored, the Off button of a freshly opened screen sets both
        // switches.
        Torch.prefs().edit().putBoolean("onServiceConnected", true).commit();
        activity = open();
        activity.findViewById(R.id.maintoggleappButtonOff).performClick();
        assertTrue(Torch.prefs().getBoolean("isApplicationFilteringToggleOn", false));
        assertTrue(Torch.prefs().getBoolean("isStatusbarToggleOn", false));
    }

    /** Opens the screen; its progress dialog shows until the background load has run. */
    private AllAppsListActivity open() {
        // overrideExecutor keeps the AsyncTask from running by itself, and its work lands in
        // background instead.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        AllAppsListActivity activity = Robolectric.setupActivity(AllAppsListActivity.class);
        // The latest dialog must be the ProgressDialog shown while loading.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Runs the first queued task, then idles the main looper so its result is delivered and
        // the progress dialog is dismissed.
        background.remove(0).run();
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
        return activity;
    }

    /**
     * Registers a package with the given label. Only when launchable is true does it also add an
     * activity named packageName + ".Main" with a MAIN/LAUNCHER filter, and the test expects only
     * such packages in the list.
     */
    private static void install(String packageName, String label, boolean launchable) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            packages.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, filter);
        }
    }
}

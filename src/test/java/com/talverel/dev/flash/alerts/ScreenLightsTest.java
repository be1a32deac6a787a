/*
 * Robolectric tests for MoreFlashActivity and the four light screens it opens. The bulb toggles
 * brightness and picture on each tap, the white and police screens go full screen, and Disco steps
 * a Timer that alternates screen colour and brightness, or the torch when a flash is present.
 * Disco's steps happen in real time, so waitFor polls with real sleeps while idling the main
 * looper. The DeviceCamera shadow makes opening a busy camera, or using a released one, throw.
 */
package com.talverel.dev.flash.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Screen lights: More Flash, Bulb, White screen, Police light and Disco.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLightsTest {

    @Test
    public void moreFlashButtonsOpenTheLightsAndBackCloses() {
        MoreFlashActivity activity = Robolectric.setupActivity(MoreFlashActivity.class);
        // Buttons and screens are paired by index.
        int[] buttons = {R.id.bulbButton, R.id.displayButton, R.id.policeButton, R.id.discoButton};
        Class<?>[] screens = {BulbActivity.class, WhiteScreenActivity.class,
                FullScreenPoliceLightActivity.class, ChangeScreenColorActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bulbTapsToggleBrightnessAndPicture() {
        BulbActivity activity = Robolectric.setupActivity(BulbActivity.class);
        View bulb = activity.findViewById(R.id.bulbimage);
        // The bulb starts dim at 0.1 with the grey picture, and each tap flips it to 0.9 with the
        // yellow picture, then back.
        assertEquals(0.1f, brightness(activity), 0.001f);
        assertEquals(0xFF424242, centreColour(bulb));
        bulb.performClick();
        assertEquals(0.9f, brightness(activity), 0.001f);
        assertEquals(0xFFFFEB3B, centreColour(bulb));
        bulb.performClick();
        assertEquals(0.1f, brightness(activity), 0.001f);
        assertEquals(0xFF424242, centreColour(bulb));
    }

    @Test
    public void whiteScreenIsFullScreenAndBright() {
        WhiteScreenActivity activity = Robolectric.setupActivity(WhiteScreenActivity.class);
        assertFullScreen(activity);
        // The white screen sets the window brightness to 0.9.
        assertEquals(0.9f, brightness(activity), 0.001f);
    }

    @Test
    public void policeLightRunsItsAnimationUntilBack() {
        FullScreenPoliceLightActivity activity = Robolectric.setupActivity(FullScreenPoliceLightActivity.class);
        // Idling lets the posted animation start before isRunning is checked.
        ShadowLooper.idleMainLooper();
        assertFullScreen(activity);
        assertTrue(((AnimationDrawable) activity.findViewById(R.id.relative_fullscreen).getBackground()).isRunning());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void discoWithoutFlashBlinksTheScreenAndBackEndsTheProcess() throws Exception {
        ChangeScreenColorActivity activity = openDisco(false).get();
        ShadowLooper.idleMainLooper();
        assertFullScreen(activity);
        assertTrue(((AnimationDrawable) activity.findViewById(R.id.rela).getBackground()).isRunning());
        // The camera field is set even when no flash is reported.
        assertNotNull(ReflectionHelpers.getField(activity, "camera"));
        // Disco starts dim, at 0.1.
        assertEquals(0.1f, brightness(activity), 0.001f);

        View main = activity.findViewById(R.id.relative);
        // One step must set brightness above 0.8 with a white ColorDrawable background, and a
        // later step must dim it below 0.2.
        waitFor(() -> brightness(activity) > 0.8f && main.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) main.getBackground()).getColor() == Color.WHITE);
        waitFor(() -> brightness(activity) < 0.2f);

        activity.onBackPressed();
        // Back on Disco kills the app's own process, as recorded by ShadowProcess.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void discoWithFlashBlinksTheTorch() throws Exception {
        ChangeScreenColorActivity activity = openDisco(true).get();
        // p holds the camera parameters that Disco writes, and the torch must be seen first on and
        // then off.
        Camera.Parameters parameters = activity.p;
        waitFor(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode()));
        waitFor(() -> Camera.Parameters.FLASH_MODE_OFF.equals(parameters.getFlashMode()));
        // With a flash, the screen stays dim at 0.1.
        assertEquals(0.1f, brightness(activity), 0.001f);
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void discoWithABusyCameraBlinksTheScreenInstead() throws Exception {
        // Opening fails while busy is set, and busy is reset after setup so later opens succeed.
        DeviceCamera.busy = true;
        ChangeScreenColorActivity activity = openDisco(true).get();
        DeviceCamera.busy = false;
        // The screen brightens instead, and no other screen is started.
        waitFor(() -> brightness(activity) > 0.8f);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void discoFreesTheCameraWhilePausedAndTakesItBackOnResume() throws Exception {
        ActivityController<ChangeScreenColorActivity> controller = openDisco(true);
        // The camera Disco opened, read from its private field.
        Camera camera = ReflectionHelpers.getField(controller.get(), "camera");
        controller.pause();
        // Pause must release the camera.
        assertTrue(shadowOf(camera).isReleased());
        // Half a second of real time lets Timer steps run while the camera is released;
        // DeviceCamera throws if parameters are set on it, and no activity may be started
        // meanwhile.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // Resume takes a camera again, and the torch must come back on.
        controller.resume();
        Camera.Parameters parameters = controller.get().p;
        waitFor(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode()));
    }

    /** A camera as a device has it: it can't be opened while busy, nor used once released. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Static so a test can set it before Disco opens the camera; it is shared by every shadow,
         * so a test that sets it resets it.
         */
        static boolean busy;

        @Implementation
        protected static Camera open() {
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open();
        }

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            if (isReleased()) {
                throw new RuntimeException("Camera is being used after Camera.release() was called");
            }
            super.setParameters(parameters);
        }
    }

    /** Opens Disco with its Timer stepping every 200 ms (the "Flash" preference). */
    private static ActivityController<ChangeScreenColorActivity> openDisco(boolean flash) {
        // Sets whether a flash is reported and stores 200 under "Flash" in the default preferences
        // before setup, so the value is in place when Disco starts.
        Torch.setFlash(flash);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putLong("Flash", 200).commit();
        return Robolectric.buildActivity(ChangeScreenColorActivity.class).setup();
    }

    /**
     * Waits up to three seconds for a step of the Timer (one every 200 ms), running what it posts
     * to the main looper.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 3000 ms, about fifteen 200 ms steps, sleeping 10 ms between checks; the
        // final assert fails on timeout.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static float brightness(Activity activity) {
        // The window's screenBrightness, which is 0.1 when dim and 0.9 when bright in these tests.
        return activity.getWindow().getAttributes().screenBrightness;
    }

    private static int centreColour(View view) {
        BitmapDrawable picture = (BitmapDrawable) view.getBackground();
        // Reads the background bitmap's pixel at (100, 100) to tell the two bulb pictures apart.
        return picture.getBitmap().getPixel(100, 100);
    }

    private static void assertFullScreen(Activity activity) {
        // FLAG_FULLSCREEN must be set among the window's flags.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }
}

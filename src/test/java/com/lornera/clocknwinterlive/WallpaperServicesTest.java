/*
 * Hosts each of the sixty wallpaper services through Wallpapers.Paper. It checks what the picker
 * sees, the 20 ms draw loop, what a frame contains, and how the engine reacts to visibility,
 * surface loss, preference changes, scrolling and touches, by counting posted frames and reading
 * pixels. Each test stops an engine before starting the next, so only one loop runs on the shared
 * main looper at a time.
 */
package com.lornera.clocknwinterlive;

import static com.lornera.clocknwinterlive.Wallpapers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSurfaceHolder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperServicesTest {

    @Test
    public void pickerOffersTheSixtyWallpapersAndEachCreatesItsEngine() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<ResolveInfo> offered = context.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        // Entries are keyed by class name, so duplicates collapse. The expected 60 is 5 clock
        // styles times 12 backgrounds.
        Map<String, ResolveInfo> byName = new HashMap<>();
        for (ResolveInfo info : offered) {
            byName.put(info.serviceInfo.name, info);
        }
        assertEquals(60, byName.size());
        for (Paper p : all()) {
            ResolveInfo info = byName.get(p.type.getName());
            assertNotNull(p + " offered", info);
            assertEquals(Manifest.permission.BIND_WALLPAPER, info.serviceInfo.permission);
            // what the picker reads: the service's wallpaper description
            assertEquals(p.type.getName(), new WallpaperInfo(context, info).getServiceName());
            // create gives no surface, so this only checks that an engine exists.
            assertNotNull(p + " engine", p.create().engine);
        }
    }

    @Test
    public void eachEngineDrawsTheAnimatedSceneEvery20Milliseconds() throws Exception {
        for (Paper p : all()) {
            p.start();
            // start idles for 0 ms, which runs only the first draw.
            assertEquals(p + ": first frame once the surface exists", 1, p.surface.frames);
            idle(200);
            // 200 ms at one frame per 20 ms adds 10 frames to the first.
            assertEquals(p + ": a frame every 20 ms", 11, p.surface.frames);
            idle(1800); // the sprites have wrapped round onto the screen by now
            Bitmap b = p.surface.bitmap;
            for (int[] corner : new int[][] {{2, 2}, {W - 3, 2}, {2, H - 3}, {W - 3, H - 3}}) {
                assertTrue(p + ": background", near(p.pixel(corner[0], corner[1]), p.backgroundColour()));
            }
            // Each rectangle is one pixel tall: row 216 across the full width, and row 466 left of
            // the dial.
            assertTrue(p + ": sprite 1", shows(b, 0, 216, W, 217, FLYINGOJ2));
            assertTrue(p + ": sprite 2", shows(b, 0, 466, CX - R, 467, FLYINGOJ1));
            // The ball is sampled at y 624, which is 24 px below H - 200.
            assertTrue(p + ": ball", near(p.pixel(CX, H - 200 + 24), FOOTBALL));
            // The date line may be drawn in any of the three hand colours, so any one of them
            // found between y 100 and the dial's top passes.
            assertTrue(p + ": date line", shows(b, 80, 100, W, CY - R, HOUR)
                    || shows(b, 80, 100, W, CY - R, MINUTE) || shows(b, 80, 100, W, CY - R, SECOND));
            p.assertDialAt(CX, CY);
            assertHandsShowTime(p);
            // Stopping ends this engine's loop before the next paper uses the looper.
            p.stop();
        }
    }

    /** Draws frames until one falls within a single second, then finds each hand at its angle. */
    private static void assertHandsShowTime(Paper p) {
        // Retries until both readings fall in the same second, so the frame drawn in between shows
        // the second computed from before.
        long before, after;
        do {
            before = System.currentTimeMillis();
            idle(20);
            after = System.currentTimeMillis();
        } while (before / 1000 != after / 1000);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(before);
        float sec = now.get(Calendar.SECOND);
        float min = now.get(Calendar.MINUTE) + sec / 60;
        float hour = now.get(Calendar.HOUR_OF_DAY) % 12 + min / 60;
        // 6 degrees per second and per minute, 30 per hour. At 10:30:15 this gives sec 90, min
        // 181.5 and hour about 315.1.
        float secAngle = sec * 6, minAngle = min * 6, hourAngle = hour * 30;
        assertTrue(p + ": seconds hand", handAt(p, secAngle, 0.65f, SECOND));
        // A hand within 15 degrees of another may be covered by it, so its check is skipped then.
        if (apart(minAngle, secAngle)) {
            assertTrue(p + ": minute hand", handAt(p, minAngle, 0.55f, MINUTE));
        }
        if (apart(hourAngle, minAngle) && apart(hourAngle, secAngle)) {
            assertTrue(p + ": hour hand", handAt(p, hourAngle, 0.4f, HOUR));
        }
    }

    private static boolean handAt(Paper p, float degrees, float reach, int colour) {
        // Minus 90 degrees turns 0 to 12 o'clock on a screen where y grows downward.
        double a = Math.toRadians(degrees - 90);
        return near(p.pixel((int) Math.round(CX + R * reach * Math.cos(a)),
                (int) Math.round(CY + R * reach * Math.sin(a))), colour);
    }

    /** Whether two hands are far enough apart that neither hides the other. */
    private static boolean apart(float a, float b) {
        // The shorter arc counts: 350 and 5 give d 345, then 15, which is not apart.
        float d = Math.abs(a - b) % 360;
        return Math.min(d, 360 - d) > 15;
    }

    @Test
    public void hidingStopsTheFramesShowingResumesAndDestroyingStopsAndUnregistersUntilANewSurface() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication());
        // Reads the preference store's listener map by reflection to see which engines are
        // registered.
        Map<?, ?> listeners = ReflectionHelpers.getField(prefs, "mListeners");
        for (Paper p : all()) {
            p.start();
            assertTrue(p + " listens", listeners.containsKey(p.engine));
            p.engine.onVisibilityChanged(false);
            int frames = p.surface.frames;
            idle(200);
            assertEquals(p + ": hidden", frames, p.surface.frames);
            p.engine.onVisibilityChanged(true);
            idle(100);
            // 6 frames: one on showing again, plus five ticks in 100 ms.
            assertEquals(p + ": shown again", frames + 6, p.surface.frames);
            p.stop();
            frames = p.surface.frames;
            idle(200);
            assertEquals(p + ": destroyed", frames, p.surface.frames);
            assertFalse(p + " still listens", listeners.containsKey(p.engine));
            // the host gives the same engine a new surface and shows it again
            prefs.edit().putBoolean("displayHandSec", false).commit();
            p.createSurface();
            p.engine.onVisibilityChanged(true);
            idle(20);
            assertFalse(p + ": setting changed while it had no surface", showsSecondsHand(p));
            prefs.edit().putBoolean("displayHandSec", true).commit();
            idle(20);
            // This change arrives after the new surface exists, so the engine must be listening
            // again.
            assertTrue(p + ": setting changed on the new surface", showsSecondsHand(p));
            p.stop();
        }
    }

    @Test
    public void scrollingTheHomeScreenDrawsAFrameAtOnceWithoutASecondLoop() throws Exception {
        for (Paper p : all()) {
            p.start();
            // xOffset 0.5 with step 0.25 is the middle of five pages, and xPixels is -W/2.
            p.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -W / 2, 0);
            assertEquals(p + ": frame at once", 2, p.surface.frames);
            idle(200);
            // Ten more frames in 200 ms means the extra draw started no second loop, which would
            // roughly double the count.
            assertEquals(p + ": still one frame every 20 ms", 12, p.surface.frames);
            p.stop();
        }
    }

    @Test
    public void aMoveInsideTheClockDragsItThereAndAMoveOutsideDoesNot() throws Exception {
        for (Paper p : all()) {
            p.start();
            // The engine's window flags. A clear FLAG_NOT_TOUCHABLE means touch events reach
            // onTouchEvent.
            int flags = ReflectionHelpers.getField(p.engine, "mWindowFlags");
            assertEquals(p + ": touch events enabled",
                    0, flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // 5 px left of the radius, just outside the clock.
            p.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, CX - R - 5, CY, 0));
            idle(20);
            p.assertDialAt(CX, CY);
            // About 85 px from the centre, inside the radius of 93.
            p.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, CX + 60, CY + 60, 0));
            idle(20);
            p.assertDialAt(CX + 60, CY + 60);
            // CX - 80 lies 140 px left of the new centre, beyond the moved dial.
            assertTrue(p + ": dial left its place", near(p.pixel(CX - 80, CY), p.backgroundColour()));
            p.stop();
        }
    }
}

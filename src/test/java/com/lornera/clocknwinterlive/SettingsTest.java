/*
 * Checks that every wallpaper service declares the same settings activity, and that toggling its
 * first checkbox hides and then restores the seconds hand on all sixty running engines. Every
 * paper is started and left running, so each later idle call redraws all of them together.
 */
package com.lornera.clocknwinterlive;

import static com.lornera.clocknwinterlive.Wallpapers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSurfaceHolder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @Test
    public void thePickersSettingsCheckboxHidesAndShowsTheSecondsHandOfRunningWallpapers()
            throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<ResolveInfo> offered = context.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        // The first service's settings activity is the reference that every other service must
        // match.
        String settings = new WallpaperInfo(context, offered.get(0)).getSettingsActivity();
        for (ResolveInfo info : offered) {
            assertEquals(info.serviceInfo.name, settings,
                    new WallpaperInfo(context, info).getSettingsActivity());
        }
        List<Paper> papers = all();
        for (Paper p : papers) {
            p.start();
            assertTrue(p + ": seconds hand by default", showsSecondsHand(p));
        }

        // The activity is built from the class named in the wallpaper metadata, so the test
        // exercises the declared activity itself.
        PreferenceActivity activity = (PreferenceActivity) Robolectric.buildActivity(
                Class.forName(settings).asSubclass(PreferenceActivity.class)).setup().get();
        CheckBoxPreference box = (CheckBoxPreference) activity.findPreference("displayHandSec");
        assertTrue(box.isChecked());
        // A click on list position 0 toggles the checkbox there, which writes the default
        // SharedPreferences at once.
        activity.getListView().performItemClick(null, 0, 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("displayHandSec", true));
        // One 20 ms tick lets every engine redraw after its preference listener has seen the
        // change.
        idle(20);
        for (Paper p : papers) {
            assertFalse(p + ": seconds hand hidden", showsSecondsHand(p));
        }
        // The second click sets the value back to true.
        activity.getListView().performItemClick(null, 0, 0);
        idle(20);
        for (Paper p : papers) {
            assertTrue(p + ": seconds hand back", showsSecondsHand(p));
        }
    }
}

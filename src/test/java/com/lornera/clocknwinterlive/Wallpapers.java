/*
 * Builds the sixty wallpapers by class name, hosts each service's engine on a ShadowSurfaceHolder
 * bitmap as the wallpaper system would, and reads that bitmap back to compare colours. A Paper
 * follows the host's order: create binds the service and makes the engine, start adds a W x H
 * bitmap and then the surface, and stop destroys the surface. Everything runs on Robolectric's
 * main looper, which idle advances.
 */
package com.lornera.clocknwinterlive;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Test helper: the 60 services, hosted as the wallpaper system would, and their pixels. */
final class Wallpapers {
    /**
     * On this surface R works out to 93: (int) 187.2 is 187, halved.
     */
    static final int W = 480, H = 800;
    /** Clock centre and radius on a W x H surface: 39% of the width across. */
    static final int CX = W / 2, CY = H / 2, R = (int) (0.39f * W) / 2;
    /** Placeholder colours: the dial of each style (clock1..5), the background imgN (1..12). */
    static final int[] DIALS = {0xffffffff, 0xfffff59d, 0xffffcc80, 0xffe1bee7, 0xffb0bec5};
    static final int[] BACKGROUNDS = {0xffe3f2fd, 0xffe8f5e9, 0xfffce4ec, 0xfff3e5f5, 0xffe0f7fa,
            0xfffff8e1, 0xffefebe9, 0xfff1f8e9, 0xffe8eaf6, 0xfffbe9e7, 0xffe0f2f1, 0xffeceff1};
    static final int FLYINGOJ1 = 0xff6a1b9a, FLYINGOJ2 = 0xff00796b, FOOTBALL = 0xff212121;
    static final int HOUR = Color.RED, MINUTE = Color.BLUE, SECOND = 0xffa2bc16;

    /** One wallpaper: clock style k (1..5), background n (1..12). */
    static final class Paper {
        final int style, background;
        final Class<? extends WallpaperService> type;
        WallpaperService.Engine engine;
        ShadowSurfaceHolder surface;

        @SuppressWarnings("unchecked")
        Paper(int style, int background) throws ClassNotFoundException {
            this.style = style;
            this.background = background;
            // Style 3 with background 7 loads clock3.ClockWallpaperService7.
            type = (Class<? extends WallpaperService>) Class.forName(
                    "com.lornera.clocknwinterlive.clock" + style + ".ClockWallpaperService" + background);
        }

        int dial() {
            // Styles 1..5 index 0..4, and a style outside that range throws.
            return DIALS[style - 1];
        }

        int backgroundColour() {
            return BACKGROUNDS[background - 1];
        }

        /** Binds the service and creates its engine; the surface does not exist yet. */
        Paper create() {
            // buildService().create() runs the service's onCreate before the engine is made.
            engine = Robolectric.buildService(type).create().get().onCreateEngine();
            // This is the shadow registered through @Config. Its bitmap is still null, so
            // lockCanvas returns no canvas.
            surface = Shadow.extract(engine.getSurfaceHolder());
            return this;
        }

        /** Creates the engine, then its W x H surface, as the host does. */
        Paper start() {
            create();
            // The bitmap is set before the surface is created, so the first draw has a canvas.
            surface.bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
            return createSurface();
        }

        /** Hands the engine a new W x H surface, as the host does. */
        Paper createSurface() {
            engine.onSurfaceCreated(engine.getSurfaceHolder());
            engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, W, H);
            // Runs what is already due, which is the first frame.
            idle(0);
            return this;
        }

        /** Destroys the surface, so that this engine's loop stops and leaves the looper to others. */
        void stop() {
            // A later createSurface hands the same engine a new surface.
            engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        }

        int pixel(int x, int y) {
            return surface.bitmap.getPixel(x, y);
        }

        /** Asserts that the dial of this style is centred at (x, y), where the hands don't reach. */
        void assertDialAt(int x, int y) {
            // With R 93, r is 79, sampled left of, right of and below the centre.
            int r = (int) (R * 0.85f);
            for (int[] p : new int[][] {{x - r, y}, {x + r, y}, {x, y + r}}) {
                assertTrue(this + ": dial at " + x + "," + y,
                        near(pixel(p[0], p[1]), dial()));
            }
        }

        @Override
        public String toString() {
            return type.getSimpleName() + " of clock" + style;
        }
    }

    /**
     * Style is the outer loop, so clock1 with backgrounds 1 to 12 comes first, then clock2.
     */
    static List<Paper> all() throws ClassNotFoundException {
        List<Paper> papers = new ArrayList<>();
        for (int k = 1; k <= 5; k++) {
            for (int n = 1; n <= 12; n++) {
                papers.add(new Paper(k, n));
            }
        }
        return papers;
    }

    /** Runs the main looper, and so the 20 ms draw loop, for ms milliseconds. */
    static void idle(long ms) {
        // Advances the looper's clock by ms and runs every task that falls due; 0 runs only the
        // tasks due now.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Whether a pixel shows a colour, give or take a little anti-aliasing. */
    static boolean near(int pixel, int colour) {
        // Alpha is ignored, and each channel must be within 5: red 111 against 106 passes, while
        // 112 fails.
        return Math.abs(Color.red(pixel) - Color.red(colour)) < 6
                && Math.abs(Color.green(pixel) - Color.green(colour)) < 6
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 6;
    }

    /** Whether any pixel of the rectangle shows the colour. */
    static boolean shows(Bitmap b, int left, int top, int right, int bottom, int colour) {
        // Right and bottom are excluded, so (0, 216, W, 217) is one row of 480 pixels.
        int[] pixels = new int[(right - left) * (bottom - top)];
        b.getPixels(pixels, 0, right - left, left, top, right - left, bottom - top);
        for (int pixel : pixels) {
            if (near(pixel, colour)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the dial centred on the surface shows a seconds hand. */
    static boolean showsSecondsHand(Paper p) {
        // With R 93, the box reaches 66 px each way from the centre.
        int reach = (int) (R * 0.72f);
        return shows(p.surface.bitmap, CX - reach, CY - reach, CX + reach, CY + reach, SECOND);
    }

    private Wallpapers() {
    }
}

/*
 * Lets tests own the pixels an engine draws and count the frames it posts.
 */
package com.lornera.clocknwinterlive;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for the wallpaper host's surface, which Robolectric lacks: once a test gives the
 * holder a bitmap, lockCanvas draws into it, and each unlockCanvasAndPost counts a frame. Before
 * that, as before a real surface exists, lockCanvas hands out no canvas.
 */
@Implements(className = "com.android.internal.view.BaseSurfaceHolder", isInAndroidSdk = false)
public class ShadowSurfaceHolder {
    /**
     * Null until a test assigns it, as Paper.start does before it creates the surface.
     */
    Bitmap bitmap;
    int frames;

    @Implementation
    protected Canvas lockCanvas() {
        // Each lock wraps the same bitmap, so earlier frames stay underneath the new one.
        return bitmap == null ? null : new Canvas(bitmap);
    }

    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) {
        frames++;
    }
}

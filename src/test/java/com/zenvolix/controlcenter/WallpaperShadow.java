package com.zenvolix.controlcenter;

import android.app.WallpaperManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/** Robolectric keeps the wallpaper that is set but never hands it back as a drawable: this does. */
@Implements(WallpaperManager.class)
public class WallpaperShadow extends ShadowWallpaperManager {
    @Implementation
    protected Drawable getDrawable() {
        return getBitmap(WallpaperManager.FLAG_SYSTEM) == null ? null : new BitmapDrawable(getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}

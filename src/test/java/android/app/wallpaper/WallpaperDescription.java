// Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its method signatures,
// so WallpaperManager cannot load on SDK 35 without it. Test-only; nothing uses it.
package android.app.wallpaper;

public final class WallpaperDescription {
}

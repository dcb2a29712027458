package com.fenlevex.android.activity.game;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Enlarges a question picture from its on-screen bounds; onUnzoom runs once the zoomed picture is
 * closed again.
 */
public interface ImageZoom {

	void zoomImage(Bitmap bmp, Rect absoluteStartPosition, Runnable onUnzoom);
}

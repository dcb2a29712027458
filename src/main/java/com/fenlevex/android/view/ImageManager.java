/*
 * Caches decoded bitmaps and drawables by resource id in a singleton, loading each one lazily from
 * the Context given to init, so init must run before the first lookup. While inactive, both
 * getters return null without loading or reading the cache. recycleBitmaps frees and empties only
 * the bitmap cache; drawables stay cached. scaleBitmap is a standalone helper.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class ImageManager {

	private Context mContext;
	private final SparseArray<Bitmap> mBitmaps = new SparseArray<Bitmap>();
	private final SparseArray<Drawable> mDrawables = new SparseArray<Drawable>();
	private boolean mActive = true;

	public void init(final Context context) {
		mContext = context;
	}

	/**
	 * Checks and inserts under the cache's lock. A null decode result is also stored, so later
	 * calls return null without decoding again.
	 */
	public Bitmap getBitmap(int resId) {
		if (mActive) {
			synchronized (mBitmaps) {
				if (mBitmaps.indexOfKey(resId) < 0)
					mBitmaps.put(resId, BitmapFactory.decodeResource(mContext.getResources(), resId));
			}
			return mBitmaps.get(resId);
		}
		return null;
	}

	public Drawable getDrawable(int resId) {
		if (mActive) {
			synchronized (mDrawables) {
				if (mDrawables.indexOfKey(resId) < 0)
					mDrawables.put(resId, mContext.getResources().getDrawable(resId));
			}
			return mDrawables.get(resId);
		}
		return null;
	}

	/**
	 * Bitmaps recycled here can no longer be drawn, including ones a caller still holds from
	 * getBitmap.
	 */
	public void recycleBitmaps() {
		synchronized (mBitmaps) {
			for (int i = 0; i < mBitmaps.size(); i++) {
				final Bitmap bitmap = mBitmaps.valueAt(i);
				if (bitmap != null)
					bitmap.recycle();
			}
			mBitmaps.clear();
		}
	}

	/**
	 * Returns this so it can be chained with other calls.
	 */
	public ImageManager setActive(final boolean active) {
		mActive = active;
		return this;
	}

	public boolean isActive() {
		return mActive;
	}

	/**
	 * Returns the input unchanged when either dimension or the factor is 0. Otherwise it returns a
	 * new filtered bitmap scaled evenly on both axes, e.g. 200x100 at 0.5 becomes 100x50.
	 */
	public static Bitmap scaleBitmap(final Bitmap bitmap, float scaleFactor) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width == 0 || height == 0)
			return bitmap;

		float scaleWidth = scaleFactor;
		float scaleHeight = scaleFactor;
		if (scaleFactor == 0)
			return bitmap;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);

		// create the scaled Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return resizedBitmap;
	}

}

/*
 * Groups static helpers used across the app: styling and sizing views, unit and color arithmetic,
 * adding a size query to picture URLs, cleaning strings into usernames, hashing, toasts and
 * platform-version checks. The only shared state is the debug flag pair. isDebugEnabled(app,
 * client) computes that flag once and caches it. The no-argument isDebugEnabled() returns the
 * cached value, which is false until the first call has run. The private constructor keeps the
 * class from being instantiated.
 */
package com.fenlevex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.fenlevex.android.server.FenlevexClient;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.common.android.R;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.Collections;
import java.util.List;

public class Utils {
	
	/**
	 * 2 * 1024 = 2048.
	 */
	public final static int IO_BUFFER_SIZE = 2 * 1024;
	/**
	 * In a state set, a negated attribute matches views whose enabled state is false.
	 */
	public final static int[] DISABLED = new int[]{-android.R.attr.state_enabled};
	public final static int[] PRESSED = new int[]{android.R.attr.state_pressed};
	/**
	 * debugEnabledSet marks debugEnabled as computed, so later calls skip the server and app
	 * checks.
	 */
	private static boolean debugEnabled = false;
	private static boolean debugEnabledSet = false;

	private static final String GRAPH_FACEBOOK_COM = "graph.facebook.com/";

	private Utils() {

	}
	
	/**
	 * Reads the current GCM registration id from the Context and asks the server connection to
	 * drop it, passing null as the second argument.
	 */
	public static void unregisterDevice(final ServerConnection serverConnection, Context context) {
        String token = GCMRegistrar.getRegistrationId(context);
        Log.d("Quiz", "GCMIntentService: unregistering: " + token);
        serverConnection.unregisterDeviceToken(token, null);
	}
	
    /**
     * Recursively sets a typeface for a ViewGroup and sub-ViewGroups
     */
    public static void setTypeFace(View v, Typeface font, Typeface fontBold) {
        // Recurses into nested groups. Only TextView leaves, which include Button and EditText
        // subclasses, get fonts; other views are skipped.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if (child instanceof ViewGroup) {
                    setTypeFace(child, font, fontBold);
                } else if (child instanceof TextView) {
                    setFont(child, font, fontBold);
                }
            }
        } else if (v instanceof TextView) {
        	setFont(v, font, fontBold);
        }
    }

	private static void setFont(View v, Typeface font, Typeface fontBold) {
		TextView tv = (TextView) v;
		// Typefaces are compared by identity. Only a view holding the Typeface.DEFAULT_BOLD
		// instance switches to fontBold, and any other typeface, even a different bold one,
		// becomes font. The != checks skip setters that would change nothing.
		if (tv.getTypeface() == Typeface.DEFAULT_BOLD &&
				tv.getTypeface() != fontBold) {
			tv.setTypeface(fontBold);
		} else if (tv.getTypeface() != font) {
			tv.setTypeface(font);
		}
		
		// always enable subpixel text positioning
		tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	/**
	 * Rewrites only URLs containing the graph host, and returns null or other URLs unchanged. The
	 * image must already have layout params. A non-positive size such as MATCH_PARENT (-1) becomes
	 * 100 inside getFacebookPictureUrl.
	 */
	public static String getModifiedPictureUrl(String pic, ImageView image) {
		// if a facebook url, add more info
		if (pic != null &&
				pic.contains(GRAPH_FACEBOOK_COM)) {
			int width = image.getLayoutParams().width;
			int height = image.getLayoutParams().width;
			
			pic = Utils.getFacebookPictureUrl(pic, null, width, height);
		}
		return pic;
	}

	/**
	 * Before Froyo the path is built by hand. For example, package com.fenlevex.android gives the
	 * external storage root plus /Android/data/com.fenlevex.android/cache/. The directory is not
	 * created here.
	 */
	public static File getExternalCacheDir(Context context) {
		if (Utils.hasExternalCacheDir()) {
			return context.getExternalCacheDir();
		}

		// Before Froyo we need to construct the external cache dir ourselves
		final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
		return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
	}

	public static boolean hasExternalCacheDir() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
	
	/**
	 * The first call decides the flag: debug is on if the client's root URL is a test server or
	 * the app reports debug. The result then stays fixed in the static fields for the life of the
	 * process.
	 */
	public static boolean isDebugEnabled(Fenlevex app, FenlevexClient fenlevexClient) {
		if (debugEnabledSet) {
			return Utils.debugEnabled;
		}
		
		Utils.debugEnabled = Utils.isTestServer(app, fenlevexClient) || app.isDebug();
		if (Utils.debugEnabled) {
			// enable logging for RestTemplate
			System.setProperty("log.tag.RestTemplate", "DEBUG");
		}
		
		debugEnabledSet = true;
		return Utils.debugEnabled;
	}
	
	/**
	 * Returns false until the two-argument version has run.
	 */
	public static boolean isDebugEnabled() {
		return Utils.debugEnabled;
	}

	public static boolean isTestServer(Fenlevex app, FenlevexClient fenlevexClient) {
		return app.isTestServer(fenlevexClient.getRootUrl());
	}

	public static boolean supportsPorterDuffXferMode() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean scrollViewHasMagicPadding() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Produces lowercase hex with two digits per byte, so the 16-byte digest gives 32 characters.
	 * For example, byte 0xA3 has high nibble 10, giving 'a', and low nibble 3, giving '3'. Masking
	 * before the shift keeps negative bytes in 0–15. getBytes() uses the platform default charset.
	 * If MD5 is unavailable, the stack trace is printed and null is returned.
	 */
	public static String md5(String in) {
	    MessageDigest digest;
	    String hash = null;
	    try {
	        digest = MessageDigest.getInstance("MD5");
	        digest.reset();
	        digest.update(in.getBytes());
	        byte[] a = digest.digest();
	        int len = a.length;
	        StringBuilder sb = new StringBuilder(len << 1); // times 2
	        for (int i = 0; i < len; i++) {
	            sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
	            sb.append(Character.forDigit(a[i] & 0x0f, 16));
	        }
	        hash = sb.toString();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return hash;
	}

	public static void showTimeoutToast(Context ctx) {
		Toast.makeText(ctx, ctx.getString(R.string.lost_connection_dialog_text), Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows both codes in one line, e.g. "Unknown Error: 500:12".
	 */
	public static void showInternalErrorToast(Activity activity, int httpStatusCode,
			int fenlevexErrorCode) {
		Toast.makeText(activity, "Unknown Error: " + httpStatusCode + ":" + fenlevexErrorCode, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shrinks the text size one step at a time until the text fits the content width or the size
	 * reaches 1. The view's own Paint is re-measured after each setTextSize. The view must already
	 * be measured, since a width of 0 drives the size all the way down to 1.
	 */
	public static void fitTextIntoView(String text, TextView v) {
	    float textWidth = v.getMeasuredWidth() - v.getPaddingLeft() - v.getPaddingRight();
	    float textSize = v.getTextSize();
		Paint paint = v.getPaint();
		float testTextWidth = paint.measureText(text);
	    while (testTextWidth > textWidth && textSize > 1) {
	      textSize--;
	      v.setTextSize(textSize);
	      testTextWidth = paint.measureText(text);
	    }
	    v.setText(text);
	}

	public static boolean isSmallScreen(Context context) {
		// screenLayout packs several flags, so the size bits are masked out before the comparison.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	/**
	 * For example, 30 px at scaledDensity 1.5 gives 20.
	 */
	public static float pixelsToSp(Context context, float px) {
	    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	    return px/scaledDensity;
	}

	/**
	 * Keeps alpha and multiplies each color channel by factor, truncating the result. For example,
	 * factor 0.5 turns (200, 101, 50) into (100, 50, 25).
	 */
	public static int changeLight(int color, float factor) {
		int a = Color.alpha(color);
		int r = (int) (factor * Color.red(color));
		int g = (int) (factor * Color.green(color));
		int b = (int) (factor * Color.blue(color));
		return Color.argb(a, r, g, b);
	}

	/**
	 * Scales only alpha, e.g. 255 * 0.5 = 127.5, which truncates to 127.
	 */
	public static int changeTranslucency(int color, float factor) {
		int a = (int) (factor * Color.alpha(color));
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		return Color.argb(a, r, g, b);
	}

	/**
	 * The attribute may reference a color resource or hold an inline color. A resource id of 0
	 * means it is not a reference, so the inline value is read, falling back to 0.
	 */
	public static int getColor(Resources res, TypedArray a, int id) {
		int resourceId = a.getResourceId(id, 0);
		if (resourceId == 0) {
			return a.getColor(id, 0);
		} else {
			return res.getColor(resourceId);
		}
	}

	// This method converts density independent pixels to device specific pixels.
	public static int convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by densityDpi / 160, e.g. 10 dp at 240 dpi gives 15 px. The int cast truncates
		// the result.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * The cast is unchecked, so the caller's assignment picks the type. A mismatch throws
	 * ClassCastException in the caller.
	 */
	@SuppressWarnings("unchecked")
	public static <X extends ViewGroup.LayoutParams> X getLayoutParameters(View view) {
		return  (X) view.getLayoutParams();
	}

	public static int[] getRelativeRules(View view) {
		// The view's parent must be a RelativeLayout, or this cast fails.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		return layoutParams.getRules();
	}

	/**
	 * A non-null fbId takes priority over pic. Otherwise a pic ending in "picture/" loses the
	 * slash. For example, width 0 and height 50 give "...picture?width=100&height=50". Any other
	 * pic is returned as is, and both null give null.
	 */
	public static String getFacebookPictureUrl(String pic, String fbId, int width, int height) {
		// compute default values if undefined
		if ( width <= 0) width = 100;
		if ( height <= 0) height = 100;
		// build the picture url from the facebook id, or append the size to an existing picture url
		if (fbId != null) {
			pic = "http://graph.facebook.com/" + fbId
					+ "/picture?width=" + width + "&height=" + height;
		} else if (pic != null && pic.endsWith("picture")) {
			pic = pic + "?width=" + width + "&height=" + height;
		} else if (pic != null && pic.endsWith("picture/")) {
			pic = pic.substring(0, pic.length() - 1);
			pic = pic + "?width=" + width + "&height=" + height;
		}

		return pic;
	}

	/**
	 * makes sure that an empty list is returned if the null is passed into this
	 * method.
	 */
	public static <T> List<T> unNull(List<T> lst) {
		// Collections.emptyList() is immutable, so callers may iterate the result but not add to
		// it.
		if (lst == null)
			return Collections.emptyList();
		else
			return lst;
	}

	@SuppressLint("NewApi")
	public static String removeAccents(String str) {
		if (str == null) {
			return null;
		}
		
		String strNew = str;
		
		// NFD splits é into e plus a combining accent, which the pattern removes. Before
		// Gingerbread the string is returned unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			final String combinedPattern = "\\p{InCombiningDiacriticalMarks}+";
			strNew = Normalizer.normalize(str, Normalizer.Form.NFD);
			strNew = strNew.replaceAll(combinedPattern, "");
		}
		
		return strNew;
	}

	/**
	 * suggest must be non-null. For example, "José María!" becomes "JoseMaria". Characters that do
	 * not decompose to A–Z, digits or _ are dropped, and the result is cut to at most 20
	 * characters.
	 */
	public static String washUserNameAndSuggest(String suggest) {
		suggest = suggest.replaceAll(" ", "");
		suggest = Utils.removeAccents(suggest);
		suggest = suggest.replaceAll("[^A-Za-z0-9_]", "");
		suggest = suggest.substring(0, Math.min(20, suggest.length()));
		return suggest;
	}

	public static String getStackTrace(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		// Flushing moves buffered output into the StringWriter before it is read.
		pw.flush();
		return sw.toString();
	}
}

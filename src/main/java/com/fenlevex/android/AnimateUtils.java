/*
 * Fades groups of views out or in with an alpha animation, then fixes their visibility when it
 * ends. The fade methods build the animation with a duration and an easing curve, and hand it to
 * animateOut or animateIn. Those attach an end listener and start the same Animation instance on
 * every view.
 */
package com.fenlevex.android;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;

public class AnimateUtils {

	public static void fadeOutViews(int milliseconds, View... views) {
		Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setInterpolator(new AccelerateInterpolator()); // accelerate
		fadeOut.setDuration(milliseconds);

		animateOut(fadeOut, views);
	}

	public static void animateOut(Animation fadeOut, final View... views) {
		// Setting the listener replaces any listener already on this Animation. The end callback
		// hides every view, so they stay gone after the alpha returns to its normal value.
		fadeOut.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				for (View v : views) {
					v.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		// One shared Animation runs on all views, so the end callback fires for it rather than
		// once per view.
		for (View v : views) {
			v.startAnimation(fadeOut);
		}
	}

	public static void fadeInViews(int millis, View... views) {
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(millis);

		animateIn(fadeIn, views);
	}

	public static void animateIn(Animation fadeIn, final View... views) {
		AnimationListener animationListener = new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				for (View v : views) {
					v.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		};
		fadeIn.setAnimationListener(animationListener);

		// Each view is hidden before its animation starts and is made VISIBLE only by the end
		// callback above.
		for (View v : views) {
			v.setVisibility(View.INVISIBLE);
			v.startAnimation(fadeIn);
		}
	}
}

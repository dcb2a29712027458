/*
 * A ScrollView that forwards each scroll change to every registered listener.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * ScrollView that tells its listeners of every scroll change.
 */
public class ScrollViewExt extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	/**
	 * No removal exists. A listener added twice is called twice.
	 */
	private final List<ScrollViewListener> listeners = new ArrayList<ScrollViewListener>();

	public ScrollViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addScrollViewListener(ScrollViewListener listener) {
		listeners.add(listener);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The view's own scroll handling runs before any listener is told.
		super.onScrollChanged(l, t, oldl, oldt);
		for (ScrollViewListener listener : listeners) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}

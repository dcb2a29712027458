/*
 * Shows a swipeable set of tip pages, each pairing an image, a title and a description taken from
 * three parallel resource arrays at the same index. initPager runs once the views are bound: it
 * opens the pager at the page named by the view extra, syncs the page indicator and stores client
 * state. It then repeats the indicator update and the state store on every page change. The inner
 * adapter inflates each page and, after its first layout pass, sizes a portrait from the measured
 * image width. onStart sets up the shared menu and onStop releases it.
 */
package com.fenlevex.android.activity.game;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlevex.android.Utils;
import com.fenlevex.android.activity.BasicMenu;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.view.PageIndicatorView;
import com.fenlevex.android.view.Portrait;
import com.fenlevex.common.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "tips_and_tricks")
public class TipsAndTricksActivity extends FenlevexActivity {

	
	// ** CONSTANTS -------------------------------------------------------------------------------
	
	private final int[] images = {R.drawable.tips_tricks_winning, R.drawable.tips_tricks_streak, 
			R.drawable.tips_tricks_tank, R.drawable.tips_tricks_bonus_squares, R.drawable.tips_tricks_swap};
	
	private final int[] titles = {R.string.tips_title_winning, R.string.tips_title_streak, 
			R.string.tips_title_bonus, R.string.tips_title_score_bonus, R.string.tips_title_swap};
	
	private final int[] descriptions = {R.string.annas_tips_desc_winning, R.string.annas_tips_desc_streak, 
			R.string.annas_tips_desc_bonus, R.string.annas_tips_desc_score_bonus, R.string.annas_tips_desc_swap};
	
	// ** INSTANCE VARIABLES ----------------------------------------------------------------------

	@Bean
	UserDatabase userDatabase;
	
	@ViewById(resName = "chooseBoardViewMenu")
	BasicMenu menu;
	
	@ViewById
	PageIndicatorView pageIndicator;
	
	@Bean
	ClientStateHandler clientStateHandler;

	@ViewById
	ViewPager viewPager;

	/**
	 * A numeric string naming the opening page, defaulting to the first page when no extra is
	 * passed.
	 */
	@Extra
	String view = ("0");
	
	
	
	// ** METHODS ---------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	@AfterViews
	public void initPager() {
		// Integer.valueOf throws NumberFormatException for text that is not a whole number, so the
		// extra must hold digits such as "2".
		Integer startPosition = Integer.valueOf(view);
		if (startPosition == null) {
			startPosition = 0;
		}
		// The indicator gets the current position and the total, for example position 2 of 5
		// pages.
		pageIndicator.setPos(startPosition, images.length);
		
		menu.disableBuyCoinz();
		
		TipsAndTricksPagerAdapter viewPagerAdapter = new TipsAndTricksPagerAdapter();
		// The adapter is set before setCurrentItem so the pager has pages to move to.
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(startPosition);
		clientStateHandler.storeClientState();
		
		// The listener is attached after the opening page is selected, so that first selection
		// sends no analytics event and repeats no state store.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only page selection does work; the two scroll callbacks below are left empty on
				// purpose of the interface contract.
				analytics.onPageView("SwitchedTipsAndTricks");
				
				pageIndicator.setPos(position, images.length);
				clientStateHandler.storeClientState();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	

	@Click(resName = "closeButton")
	public void closeButton() {
		finish();
	}

	
	@Override
	protected void handleOnBackPressed() {
		// Back runs the base class forceBack before closing, unlike the close button, which only
		// finishes.
		super.forceBack();
		finish();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		String title = getResources().getString(R.string.annas_tips_n_tricks);
		// menu.onStart binds the menu to this activity and the current user; onStop pairs it with
		// menu.onStop.
		menu.onStart(this, title, userDatabase.getCurrentUser());
		menu.hideBackButton();
		
		updateView();
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		menu.onStop();
	}
	
	
	// ** UI METHODs ------------------------------------------------------------------------------
	
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void updateView() {
		String title = getResources().getString(R.string.annas_tips_n_tricks);
		menu.setTitle(title);
	}
	
	
	/**
	 * Builds a fresh view for each page without recycling; the page view itself is the key object
	 * returned by instantiateItem and handed back to destroyItem.
	 */
	class TipsAndTricksPagerAdapter extends PagerAdapter {
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity is enough because instantiateItem returns the very view it adds.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without a parent; the view is attached to the pager only at the end by
			// container.addView.
			View view = LayoutInflater.from(TipsAndTricksActivity.this)
					.inflate(R.layout.tips_n_trick_item, null);
			
			Utils.setTypeFace(view, app.getTypeFace(), app.getTypeFaceBold());
			
			final ImageView image = (ImageView) view.findViewById(R.id.image);
			final Portrait anna = (Portrait) view.findViewById(R.id.anna);
			
			// Size and place the portrait once the image has been measured
			ViewTreeObserver viewTreeObserver = image.getViewTreeObserver();
		    if (viewTreeObserver.isAlive()) {
		    	viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    		@Override
		       public void onGlobalLayout() {
		    			int width = image.getWidth();
		    			int height = image.getHeight();
		    			// Example: an image 500 px wide gives a 200 px square portrait (500 / 2.5)
		    			// and a top image margin of 66 px (200 / 3 in integer division).
		    			int annaWidth = (int) (width / 2.5f);

		    			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(annaWidth, annaWidth);
		    			
		    			// For a tall image, say 500 by 700 px, the portrait is pushed down by (700
		    			// - 500) / 2 = 100 px; a wide or square image leaves it at the top.
		    			if (height > width) {
		    				params.setMargins(0, (height - width) / 2, 0, 0);
		    			}
		    			
		    			// The cast relies on the image sitting inside a RelativeLayout; the margin
		    			// is set on its existing params object.
		    			RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
		    			imageParams.setMargins(0, annaWidth / 3, 0, 0);
		    			
		    			anna.setLayoutParams(params);
		    			anna.invalidate();
		    			anna.requestLayout();
		    			anna.setVisibility(View.VISIBLE);
		    			
		    			// Removing the listener after its first run keeps the sizing from
		    			// repeating on every later layout pass, including the one its own
		    			// requestLayout triggers.
		    			safeRemoveOnGlobalLayoutListener(image.getViewTreeObserver(), this);
		       }
		    	});
		    }
			
			
			// The same position indexes images, titles and descriptions.
			image.setImageResource(images[position]);
			final TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(titles[position]);
			
			final TextView desc = (TextView) view.findViewById(R.id.desc);
			desc.setText(descriptions[position]);
			
			// On small screens the description uses the text_body_medium dimension, converted from
			// pixels to sp because setTextSize(float) reads its value as sp.
			if (Utils.isSmallScreen(getApplicationContext())) {
				final float normalSize = getResources().getDimension(R.dimen.text_body_medium);
				final float spTextSize = Utils.pixelsToSp(getApplicationContext(), normalSize);
				
				desc.setTextSize(spTextSize);
			}
			
			container.addView(view);
			return view;
		}

		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		private void safeRemoveOnGlobalLayoutListener(ViewTreeObserver obs, ViewTreeObserver.OnGlobalLayoutListener listener) {
		   // Below API 16 only removeGlobalOnLayoutListener exists; from 16 on the same removal is
		   // named removeOnGlobalLayoutListener.
		   if (Build.VERSION.SDK_INT < 16) {
		       obs.removeGlobalOnLayoutListener(listener);
		   } else {
		       obs.removeOnGlobalLayoutListener(listener);
		   }
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added and returned for this position.
			container.removeView((View) object);
		}
		
		@Override
		public int getCount() {
			return images.length;
		}
	}
	
}

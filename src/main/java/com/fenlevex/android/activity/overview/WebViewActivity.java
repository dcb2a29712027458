package com.fenlevex.android.activity.overview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.common.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "social_media")
@Fullscreen
public class WebViewActivity extends FenlevexActivity {
	
	/**
	 * Which page display() loads; each constant maps to one string resource URL.
	 */
	public enum Selector {
		FACEBOOK,
		TWITTER,
		TOS
	}
	
	@Extra("selector")
	Selector selector;

	@ViewById
	WebView webView;
	
	@ViewById(resName = "dialog")
	StandardDialogHandler standardDialog;
	
	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	protected void display() {
		standardDialog.showSpinner("");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			
			// Kept per client, so clearHistory runs only after the first finished page and later
			// navigation stays in history.
			private boolean firstLoad = true;

			@Override
			public void onPageFinished(final WebView view, final String url) {
				standardDialog.hideSpinner();
				super.onPageFinished(view, url);
				if (this.firstLoad) {
					view.clearHistory();
					this.firstLoad = false;
				}
			}
			
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;

				if (url != null && url.startsWith("market://")) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// no app on this device handles the link
					}
					result = true;
				}

				return result;
			}
		});
		
		switch (selector) {
		case FACEBOOK: 
			webView.loadUrl(getString(R.string.fb_page_link_url)); 
			break;
		case TWITTER: 
			// DOM storage is turned on only for this page, and the setting stays on this WebView
			// instance.
			webView.getSettings().setDomStorageEnabled(true);
			webView.loadUrl(getString(R.string.twitter_page_link_url)); 
			break;
		
		case TOS: webView.loadUrl(getString(R.string.tos_link_url)); break;
		
		default: this.finish();
		}
	}
	
	@Override
	protected void handleOnBackPressed() {
		super.forceBack();
	}
}

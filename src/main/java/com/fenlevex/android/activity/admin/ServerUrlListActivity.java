/*
 * Admin screen that lists the server environments passed in as the environments extra and lets the
 * user switch the app to one of them. onCreate first narrows the list to environments of this app,
 * then builds the adapter that afterViews attaches to the list view. A tap stores the chosen URL
 * on the shared ServerConnection and in user preferences, then restarts the app's start activity.
 * Leaving with back also restarts it, with the server unchanged.
 */
package com.fenlevex.android.activity.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.domain.model.billing.admin.Environment;
import com.fenlevex.android.domain.model.billing.admin.ServerURLsResponse;
import com.fenlevex.android.server.ServerConnection;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Lists the server environments of this app; picking one sets it as the server URL
 * and restarts the app's start activity.
 */
@EActivity(resName = "serverurls_window_view")
public class ServerUrlListActivity extends Activity {
	@App
	Fenlevex app;
	
	@Bean
	ServerConnection serverConnection;
	
	@StringRes(resName="could_not_connect_to_the_server_message")
	String connectionError;
	
	@ViewById(resName = "server_url_list")
	ListView urlList;
	
	@Pref
	UserPref_ userPref;

	@Extra("environments")
	ServerURLsResponse environments;
	
	private UrlItemAdapter listAdapter;


	protected ServerConnection.ServerConnectionListener serverConnectionListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Filtering runs before the adapter is built, so only matching environments are shown.
		// With no extra the adapter stays null and the list stays empty.
		filterOutUnwantedEnvironments(environments);
		
		if (environments != null) {
			listAdapter = new UrlItemAdapter(getApplicationContext(), environments.envs);	
		}
		
	}
	
	/**
	 * Replaces envs on the passed response with the entries whose app equals app.getAwsAppName(),
	 * ignoring case. For example, with "Quiz" an entry for "QUIZ" stays and one for "Other" is
	 * dropped.
	 */
	private void filterOutUnwantedEnvironments(ServerURLsResponse environmentsToFilter) {
		if (environmentsToFilter == null) {
			return;
		}
		
		List<Environment> fiteredEnvironments = new ArrayList<Environment>();
		
		String allowedApp = app.getAwsAppName();
		
		for (int i = 0; i < environmentsToFilter.envs.size(); i++) {
			Environment environment = environmentsToFilter.envs.get(i);
			
			if (allowedApp.equalsIgnoreCase(environment.getApp())) {
				fiteredEnvironments.add(environment);
			}
		}
		
		environmentsToFilter.envs = fiteredEnvironments;
	}
	
	
	@AfterViews
	protected void afterViews() {
		// Either null check skipping leaves the list without an adapter, so it shows no rows.
		if (urlList != null && listAdapter != null) {
			urlList.setAdapter(listAdapter);
		}
	}

	@ItemClick(resName = "server_url_list")
	void handleClick(Environment e) {
		String urlToSet = e.getUrl();
	
		// The connection is updated for the current run, and the preference keeps the choice for
		// later launches.
		serverConnection.setRootUrl(urlToSet);
		userPref.serverUrl().put(urlToSet);
		finish();
		reLaunchPreviousActivity();
	}
	
	
	private void reLaunchPreviousActivity() {
		Class<? extends Activity> activity = app.getStartActivity();
		Intent i = new Intent(getApplicationContext(), activity);	
		startActivity(i);
		finish();
	}
	
	@Override
	public void onBackPressed () {
		// The default back handling finishes this screen, and the start activity is then opened
		// again so the app does not simply close.
		super.onBackPressed();
		reLaunchPreviousActivity();
	}
}

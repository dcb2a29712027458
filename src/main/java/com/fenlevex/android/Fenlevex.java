/*
 * Application object that loads custom fonts at startup and serves configuration read from
 * resources, manifest metadata and package info. Most getters read a resource on each call and
 * cache nothing. The environment name is the main derived value: it comes from setEnvironment if
 * that was called, otherwise from the test or production resource depending on isDebug. The server
 * and API URLs, the brand checks, the analytics prefix and the category set are all built from
 * that name.
 */
package com.fenlevex.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evdevio.fenlevex.protocol.board.CategorySet;
import com.fenlevex.android.domain.model.board.BasicGameMap;
import com.fenlevex.android.domain.model.store.CoinzPackProduct;
import com.fenlevex.android.domain.model.store.NoAdsProduct;
import com.fenlevex.android.domain.model.store.PersonalStatsProduct;
import com.fenlevex.android.domain.model.store.Product;
import com.fenlevex.common.android.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EApplication;

@EApplication
public class Fenlevex extends Application {
	
	/**
	 * Appended to the server URL by getApiUrl.
	 */
	public static final String API_PATH = "/qb/3/";

	@Override
	public void onCreate() {
		// The typefaces load here, so getTypeFace and getTypeFaceBold stay null until onCreate has
		// run.
		super.onCreate();

		AssetManager assets = this.getAssets();
	 	initCustomTypeface(assets);
	}
	
	private Typeface customTypefaceBold;
	
	public Typeface getTypeFaceBold(){
		return customTypefaceBold;
	}
	
	private Typeface customTypeface;
	
	public Typeface getTypeFace(){
		return customTypeface;
	}

	
	/**
	 * Loads the regular font asset and a bold variant whose name is derived from it. When the font
	 * resource is null or blank, neither is loaded and both getters return null.
	 */
	private void initCustomTypeface(AssetManager assets) {
		
    	String font =  getFont();

    	if(font != null && !font.trim().equals("")){
    		customTypeface = Typeface.createFromAsset(assets, font);
            
            // This is the name before the first dot, not the extension. For example, "font.ttf"
            // gives "font" here and "font_bold.ttf" below, and "a.b.ttf" gives "a_bold.b.ttf".
            String fileEnding = font.substring(0, font.indexOf('.'));
            
            String fontBold =  fileEnding+"_bold"+ font.substring(font.indexOf('.'), font.length());
       
            customTypefaceBold = Typeface.createFromAsset(assets, fontBold);
    	}
	}
	
	public String getServerURL(){
		return getServerURL(getEnvironmentName());
	}
	
	/**
	 * Puts the environment name between a fixed host prefix and suffix, and picks https or http
	 * from the use_ssl resource.
	 */
	private String getServerURL(String environment) {
		return useSsl() ?"https://api."+environment+".backend.example":"http://api."+environment+".backend.example";
	}

	public boolean canSetLanguage() {
		return getResources().getBoolean(R.bool.multiple_languages);
	}
	
	public boolean showLikeUsButtonsInGamesList() {
		return getResources().getBoolean(R.bool.show_like_us_buttons);
	}
	
	public Product getNoAdsProduct() {
		 String productId = getString(R.string.no_ads_product_id);
		 return new NoAdsProduct(productId);
	}
	
	public Product getPersonalStatsProduct() {
		 String productId = getString(R.string.personal_statistics_product_id);
		 return new PersonalStatsProduct(productId);
	}

	public String getGcmSenderId() {
		return getString(R.string.gcm_sender_id);
	}
	
	public String getFlurryId() {
		return getString(R.string.flurry_id);
	}
	
	public String getFacebookPostIcon() {
		return getString(R.string.facebook_post_icon);
	}

	/**
	 * Builds one product per index from four parallel resource arrays. For example, index 1
	 * combines productIds[1], packSizes[1], iconSizes[1] and buttonColors[1]. Missing entries fall
	 * back to 0.
	 */
	public List<Product> getCoinzPackProducts() {
		
		List<Product> products  = new ArrayList<Product>();
		
		Resources res = getResources();
		TypedArray productIds =res.obtainTypedArray(R.array.coinz_product_id);
		TypedArray packSizes =res.obtainTypedArray(R.array.coinz_pack_size);
		TypedArray iconSizes =res.obtainTypedArray(R.array.coinz_icon_size);
		TypedArray buttonColors =res.obtainTypedArray(R.array.coinz_button_color);
		
		try {
			
			// All four arrays must have the same length, or the index-based pairing would mix up
			// products.
			if(productIds.length() != packSizes.length() || packSizes.length() != iconSizes.length() || iconSizes.length() != buttonColors.length() ){
				throw new RuntimeException("Invalid products!!!!");
			}
			
			for(int i =0; i < productIds.length(); i++){
				
				String productId = productIds.getString(i);
				int coinz = packSizes.getInt(i, 0);
				
				// The icon size is read as an int and widened to float, so fractional resource
				// values are not kept.
				float iconSize = iconSizes.getInt(i, 0);
				int buttonColor = buttonColors.getColor(i, 0);
				CoinzPackProduct p = new CoinzPackProduct(productId, coinz, iconSize,buttonColor);
				
				products.add(p);
			}
		} finally {
		  // The arrays are recycled in finally so they are released even when the length check
		  // throws.
		  productIds.recycle();
		  packSizes.recycle();
		  iconSizes.recycle();
		  buttonColors.recycle();
		}
		
		return products;
		
	}
	

	public String buildPublicAppKey() {
		return getString(R.string.store_public_key);
	}

	public String getGameBoardInterstitialZoneId() {
		return getString(R.string.game_board_interstitial_zone_id);
	}
	
	public String getGameBoardSponseredInterstitialZoneId() {
		return getString(R.string.game_board_interstitial_sponsored_zone_id);
	}
	
	public String getGamesListBannerZoneId() {
		return getString(R.string.games_list_banner_zone_id);
	}
	
	public String getTilesListBannerZoneId() {
		return getString(R.string.tiles_list_banner_zone_id);
	}
	
	public String getGamesListRewardedInterstitialZoneId() {
		return getString(R.string.games_list_rewarded_interstitial_zone_id);
	}

	public String getSplashBootupZoneId() {
		return getString(R.string.splash_bootup_interstitial_zone_id);
	}

	public String getFacebookAppId() {
		return getString(R.string.facebook_id);
	}

	public Uri getMarketUrl() {
		return Uri.parse("market://details?id="+getPackageName());
	}

	public String getBrandedProduct() {
		String environmentName = getEnvironmentName();
		// Keeps the first two hyphen-separated parts. For example, "ab-cd-ef" becomes "ab-cd". A
		// name with no hyphen does not match the pattern and is returned unchanged.
		return environmentName.replaceAll("^([^-]+-[^-]+).*$", "$1");
	}

	/**
	 * Loads the activity class named in a resource. The generic cast is unchecked, so a class that
	 * is not an Activity is not rejected here. An unknown name becomes a RuntimeException.
	 */
	public Class<? extends Activity> getStartActivity() {
		String className = getString(R.string.start_application_class);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(className);
			return c;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean isHistory() {
		String environmentName = getEnvironmentName();
		return environmentName.startsWith("qb2-bh-");
	}

	public boolean isBonnier() {
		String environmentName = getEnvironmentName();
		return environmentName.startsWith("qb2-bonnier-");
	}

	public boolean isStern() {
		String environmentName = getEnvironmentName();
		return environmentName.startsWith("qb2-stern-");
	}
	
	public boolean isTango() {
		String environmentName = getEnvironmentName();
		return environmentName.startsWith("qb2-tango-");
	}

	/**
	 * Cache for isDebug, where null means not yet computed.
	 */
	public Boolean debuggable;
	public String getMapsImageUrl(BasicGameMap item, int size) {
		return item.pictureUrl + "?s=" + size;

	}

	/**
	 * Adds the size as a query parameter, joining with & when the URL already has a query. For
	 * example, "a?x=1" with 64 gives "a?x=1&s=64". A null URL is returned as null.
	 */
	public String getPictureQuestionsImageUrl(
			String pictureUrl, int size) {

		if(pictureUrl != null){
			if (pictureUrl.contains("?")) {
				return pictureUrl + "&s=" + size;

			} else {
				return pictureUrl + "?s=" + size;
			}
		}

		return pictureUrl;



	}

	public String getApiUrl() {
		return getServerURL() + API_PATH;
	}

	public String getAdminApiUrl() {
		return getString(R.string.admin_url);
	}

	private String environment;

	/**
	 * A value set through setEnvironment wins. Otherwise the name is read fresh from resources on
	 * each call, not cached.
	 */
	public String getEnvironmentName() {
		if (environment == null) {
			boolean debug = isDebug();
			return debug ? getString(R.string.server_environment_test) : getString(R.string.server_environment);
		}
		return environment;
	}

	public boolean isDebug() {

		if (debuggable != null) {
			return debuggable;
		}

		// Setting false before the lookup means a failed lookup still caches false and is not
		// retried.
		debuggable = false;

		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			debuggable = (0 != (pinfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (Throwable t) {

		}

		return debuggable;
	}

	/**
	 * Compares against the production URL built from server_environment, so any difference,
	 * including only the scheme, counts as a test server.
	 */
	public boolean isTestServer(String rootUrl) {
		String environment = getString(R.string.server_environment);
		return !getServerURL(environment).equals(rootUrl);
	}

	public String getAwsAppName() {
		return getString(R.string.aws_application_name);
	}
	
	public String getAgofOfferIdentifier(){
		return getResources().getString(R.string.agof_offer_identifier);
	}
	
	public String getFont(){
		return getString(R.string.default_font);
	}

	public boolean useAgofIvwAnalytics() {
		return !TextUtils.isEmpty(getAgofOfferIdentifier());
	}

	public boolean useAdjustAnalytics() {
		return !TextUtils.isEmpty(getApplicationBundle().getString("AdjustAppToken"));
	}

	private Bundle getApplicationBundle() {
		try {
			ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			return applicationInfo.metaData;
		} catch (NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean isAnalyticsDisableable() {
		return getResources().getBoolean(R.bool.analytics_disableable);
	}

	public boolean useSsl() {
		return getResources().getBoolean(R.bool.use_ssl);
	}

	public String getAnalyticsPrefix() {

		// For the isBonnier and isStern environments, the prefix is the shortened branded product
		// name. All others use the full environment name.
		boolean prodWithProductName = isBonnier() || isStern();

		return prodWithProductName ? getBrandedProduct() : getEnvironmentName();
	}

	public CategorySet getCategorySet() {
		return isHistory() ? CategorySet.HISTORY : CategorySet.STANDARD;
	}

	public void setEnvironment(String environment) {
		this.environment  = environment;
	}

	public boolean useTangoSDK() {
		return isTango();
	}
	
	public String getTangoInviteResourceId() {
		return getResources().getString(R.string.tango_invite_resourceid);
	}
	
	/**
	 * Returns "Unknown" when the package info can't be read.
	 */
	public String getAppVersionName() {
		PackageManager manager = getPackageManager();
		String name = "Unknown";
		try {
			name = manager.getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			Log.d("Quiz","Couldn't retrieve version string");
		}
		return name;
	}

	/**
	 * Returns -1 when the package info can't be read.
	 */
	public int getAppVersionCode() {
		PackageManager manager = getPackageManager();
		int code = -1;
		try {
			code = manager.getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			Log.d("Quiz","Couldn't retrieve version string");
		}
		return code;
	}
	
	/**
	 * Static, so it works from any Context. It falls back to "Unknown" when the application info
	 * lookup fails.
	 */
	public static String getApplicationName(Context context) {
		
		  PackageManager packageManager = context.getPackageManager();
		  ApplicationInfo applicationInfo = null;
		  try {
		   applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		  } catch (final NameNotFoundException e) {
		   Log.d("Quiz","Couldn't retrieve version string");
		  }
		  final String applicationName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
		  return applicationName;
		 }
	
    public boolean shouldSaveAccessTokenInStore() {
		return isHistory() || isBonnier();
	}
}

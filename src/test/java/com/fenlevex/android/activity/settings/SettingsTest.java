/*
 * Drives the settings screen of a signed-in user and checks each change on the server through its
 * REST paths, not only on screen. Every test signs in, taps the settings icon on the games list
 * and follows the started SettingsActivity_. Helpers then type, press Done or click, and settle
 * runs the pending work before any assertion. The server's side comes from me(), login and the
 * association GETs, while toasts and the shared prefs show what the app recorded.
 */
package com.fenlevex.android.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.evdevio.fenlevex.protocol.request.LoginUserRequestDTO;
import com.evdevio.fenlevex.protocol.response.LoginUserResponseDTO;
import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.activity.overview.GamesListActivity_;
import com.fenlevex.android.activity.start.SplashActivity_;
import com.fenlevex.android.domain.model.question.QuestionLanguage;
import com.fenlevex.common.android.R;
import com.google.android.gcm.GCMRegistrar;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends SignedInAppTest {

	/**
	 * The games list that opened settings, kept so the logout test can hand the settings result
	 * back to it and check that it finishes.
	 */
	private GamesListActivity_ games;

	/**
	 * Registers a fresh account and starts the app into the games list, then opens settings from
	 * its menu bar. Every test calls this first, since account and games are set here.
	 */
	private SettingsActivity_ openSettings() throws IOException {
		games = signIn();
		tapMenuIcon(games, "settingsIcon");
		return follow(SettingsActivity_.class);
	}

	/**
	 * Logs in by username with the given password and no access token; the password tests use it
	 * to see which password the server now accepts.
	 */
	private LoginUserResponseDTO login(String password) throws IOException {
		return call("POST", "/users/login", null, new LoginUserRequestDTO(NAME, null, password), LoginUserResponseDTO.class);
	}

	@Test
	public void changeEmail() throws IOException {
		SettingsActivity_ settings = openSettings();
		type(settings, R.id.emailEditText, "alice.new@example.com");
		done(settings, R.id.emailEditText);

		// me() reads the account back from the server, so this checks the stored email and not
		// just the field's text.
		assertEquals("alice.new@example.com", me().email);
		assertEquals(settings.getString(R.string.email_updated), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emailWithoutAtIsRefused() throws IOException {
		SettingsActivity_ settings = openSettings();
		type(settings, R.id.emailEditText, "alice.example.com");
		done(settings, R.id.emailEditText);

		// The refused address leaves the server's email at the one set in register().
		assertEquals(EMAIL, me().email);
		assertEquals(settings.getString(R.string.email_must_contain_at), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changePassword() throws IOException {
		SettingsActivity_ settings = openSettings();
		type(settings, R.id.passwordEditText, "better2");
		type(settings, R.id.passwordAgainEditText, "better2");
		// Done is pressed on the repeat field, after both fields hold a value.
		done(settings, R.id.passwordAgainEditText);

		// The server must accept the new password, and the app must also replace the password that
		// startApp saved in prefs.
		assertNotNull(login("better2"));
		assertEquals("better2", prefs.password().get());
		assertEquals(settings.getString(R.string.password_updated), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordsThatDifferAreRefused() throws IOException {
		SettingsActivity_ settings = openSettings();
		type(settings, R.id.passwordEditText, "better2");
		type(settings, R.id.passwordAgainEditText, "better3");
		done(settings, R.id.passwordAgainEditText);

		// The registered password still logs in, so the server kept it when the two entries
		// differed.
		assertNotNull(login(PASSWORD));
		assertEquals(settings.getString(R.string.password_not_equals), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changePicture() throws IOException {
		// A 400 by 400 PNG that the content resolver serves for the picked URI; each read gets a
		// fresh stream from the supplier.
		final byte[] photo = squareImage(400);
		final Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, new java.util.function.Supplier<InputStream>() {
			public InputStream get() {
				return new ByteArrayInputStream(photo);
			}
		});
		// Registers a gallery activity for ACTION_PICK on the external images URI, so the package
		// manager can resolve the app's pick intent; this is set up before settings opens.
		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "com.android.gallery";
		gallery.activityInfo.name = "Pick";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(pick, gallery);
		SettingsActivity_ settings = openSettings();

		click(settings, R.id.changePicture);
		// The phone's gallery, where the user picks the photo.
		IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		// Answers the pick request as the gallery would, with RESULT_OK and the picked URI as
		// data; settle then lets the app read and upload the image.
		shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked));
		settle();

		// Downloads the picture from the URL the server now holds for the user. The 400-pixel
		// square comes back as 336 by 336, so the app scales the picked image before it is
		// uploaded.
		BufferedImage uploaded = ImageIO.read(new URL(me().pic));
		assertEquals(336, uploaded.getWidth());
		assertEquals(336, uploaded.getHeight());
	}

	@Test
	public void changeQuestionLanguage() throws IOException {
		SettingsActivity_ settings = openSettings();
		click(settings, R.id.language_panel);
		android.widget.ListView list = (android.widget.ListView) settings.findViewById(R.id.dialog_list);
		// Finds the row whose QuestionLanguage code is "de". german stays -1 if no row matches,
		// and the last match wins if several do.
		int german = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((QuestionLanguage) list.getAdapter().getItem(i)).code.equals("de")) {
				german = i;
			}
		}
		// Clicking the row picks the language; settle runs the update, after which the server's
		// qlc is "de".
		shadowOf(list).performItemClick(german);
		settle();

		assertEquals("de", me().qlc);
		// The settings row then shows the language's own name.
		assertEquals("Deutsch", ((TextView) settings.findViewById(R.id.change_language)).getText().toString());
	}

	@Test
	public void connectAndDisconnectFacebook() throws IOException {
		SettingsActivity_ settings = openSettings();
		TextView button = (TextView) settings.findViewById(R.id.connectDisconnectFacebook);
		assertEquals(settings.getString(R.string.facebook_connect), button.getText().toString());

		// The first click links the account: the label flips to disconnect and the server returns
		// the linked id. The second click unlinks it: the label returns to connect and fbId is
		// null.
		click(settings, R.id.facebookAssociation);
		assertEquals(settings.getString(R.string.facebook_disconnect), button.getText().toString());
		assertEquals("100000000000001", facebookId());

		click(settings, R.id.facebookAssociation);
		assertEquals(settings.getString(R.string.facebook_connect), button.getText().toString());
		assertNull(facebookId());
	}

	/**
	 * Encodes a new size by size RGB image as PNG bytes; the pixels are left unset.
	 */
	private static byte[] squareImage(int size) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/**
	 * Reads the linked Facebook id with the account's token; null means nothing is linked.
	 */
	private String facebookId() throws IOException {
		return call("GET", "/users/me/facebookAssociation", account.accessToken, null,
				com.evdevio.fenlevex.protocol.response.FacebookAssociationResponseDTO.class).fbId;
	}

	/**
	 * Reads the linked tId the same way; null means nothing is linked.
	 */
	private String tangoId() throws IOException {
		return call("GET", "/users/me/tangoAssociation", account.accessToken, null,
				com.evdevio.fenlevex.protocol.response.TangoAssociationResponseDTO.class).tId;
	}

	@Test
	public void connectAndDisconnectTango() throws IOException {
		// The Tango build of the app: its environment names the Tango brand.
		((Fenlevex) app).setEnvironment("qb2-tango-test");
		SettingsActivity_ settings = openSettings();
		TextView button = (TextView) settings.findViewById(R.id.connectDisconnectTango);
		assertEquals(settings.getString(R.string.tango_connect), button.getText().toString());

		// The same connect and disconnect cycle as the Facebook test, with t1001 as the linked id.
		click(settings, R.id.tangoAssociation);
		assertEquals(settings.getString(R.string.tango_disconnect), button.getText().toString());
		assertEquals("t1001", tangoId());

		click(settings, R.id.tangoAssociation);
		assertEquals(settings.getString(R.string.tango_connect), button.getText().toString());
		assertNull(tangoId());
	}

	@Test
	public void notificationsOffAndOn() throws IOException {
		SettingsActivity_ settings = openSettings();
		// Notifications start switched on for a new sign-in.
		assertTrue(settings.findViewById(R.id.all_notifications).isSelected());

		// The toggle's work runs as an intent service, so runServices must run it before the state
		// is checked. Switching off clears the GCM registration id to an empty string and disables
		// the sound row.
		click(settings, R.id.notifications_layout);
		runServices();
		assertFalse(settings.findViewById(R.id.all_notifications).isSelected());
		assertFalse(settings.findViewById(R.id.notifications_sound_layout).isEnabled());
		assertFalse(prefs.isNotified().get());
		assertEquals("", GCMRegistrar.getRegistrationId(settings));

		// Switching back on registers again, so the registration id is no longer empty.
		click(settings, R.id.notifications_layout);
		runServices();
		assertTrue(settings.findViewById(R.id.notifications_sound_layout).isEnabled());
		assertTrue(prefs.isNotified().get());
		assertFalse(GCMRegistrar.getRegistrationId(settings).isEmpty());
	}

	@Test
	public void analyticsOptOut() throws IOException {
		SettingsActivity_ settings = openSettings();
		// Analytics start selected; one click turns off both the pref and the label.
		assertTrue(settings.findViewById(R.id.analyticsSettingToggleLabel).isSelected());

		click(settings, R.id.analyticsPanel);

		assertFalse(prefs.analyticsEnabled().get());
		assertFalse(settings.findViewById(R.id.analyticsSettingToggleLabel).isSelected());
	}

	@Test
	public void buyAnUpgradeEndsUnpaidAndRestoreFindsNothing() throws IOException {
		SettingsActivity_ settings = openSettings();
		// Starts the no-ads purchase; runPurchaseScreen ends the purchase screen unpaid, so no
		// toast appears and the server's feature list fs stays empty.
		click(settings, R.id.no_ads);
		runPurchaseScreen(settings);

		assertNull(ShadowToast.getLatestToast());
		assertTrue(me().fs.isEmpty());

		// Restoring finds no purchase: fs stays empty and the spinner dialog is not left showing.
		click(settings, R.id.restore_upgrades_layout);
		assertTrue(me().fs.isEmpty());
		assertFalse(settings.findViewById(R.id.spinner_dialog).isShown());
	}

	@Test
	public void logOutGoesBackToTheSplash() throws IOException {
		SettingsActivity_ settings = openSettings();
		click(settings, R.id.logout);
		// Logging out returns a result to the games list, which then starts the splash.
		returnResult(settings, games);

		SplashActivity_ splash = follow(SplashActivity_.class);
		// The extra is read with a default of 0, so a missing extra fails as well as a wrong one.
		// After logout the access token is gone and the games list is finishing.
		assertEquals(3, splash.getIntent().getIntExtra("REASON_FOR_RESTARTING", 0));
		assertFalse(prefs.accessToken().exists());
		assertTrue(games.isFinishing());
	}
}

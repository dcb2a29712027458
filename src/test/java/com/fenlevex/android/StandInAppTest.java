package com.fenlevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppPurchaseActivity;
import com.evdevio.fenlevex.protocol.request.CreateUserRequestDTO;
import com.evdevio.fenlevex.protocol.request.MultiInviteRequestDTO;
import com.evdevio.fenlevex.protocol.response.LoginUserResponseDTO;
import com.fenlevex.android.accountlist.FenlevexAccountList_;
import com.fenlevex.android.activity.game.ClientStateHandler_;
import com.fenlevex.android.analytics.FenlevexAnalytics_;
import com.fenlevex.android.domain.UserDatabase_;
import com.fenlevex.android.domain.model.DatabaseRepository_;
import com.fenlevex.android.domain.model.invitation.InvitationHelper_;
import com.fenlevex.android.domain.model.questionpack.QuestionPacks_;
import com.fenlevex.android.domain.model.store.FenlevexStore_;
import com.fenlevex.android.domain.model.user.UserNotifications_;
import com.fenlevex.android.server.ApacheHttpClient_;
import com.fenlevex.android.server.ImageDownloadService_;
import com.fenlevex.android.server.ServerConfigDownloadService_;
import com.fenlevex.android.server.ServerConnection_;
import com.fenlevex.android.view.BoardBitmapBuilder_;
import com.fenlevex.android.view.ImageManager_;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.server.GameServer;

/**
 * Base of the job tests: the app under Robolectric against the game server stand-in, driven as a user drives it
 * (screens started as the system starts them, clicks, typed text, results handed back to the screen that asked).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInAppTest {

	/** The app's singletons (and OrmLite's database helper) outlive a test in Robolectric's class loader; each test gets fresh ones. */
	private static final Class<?>[] SINGLETONS = { ServerConnection_.class, ApacheHttpClient_.class, ImageDownloadService_.class,
			ServerConfigDownloadService_.class, ClientStateHandler_.class, FenlevexAccountList_.class, BoardBitmapBuilder_.class,
			ImageManager_.class, UserNotifications_.class, QuestionPacks_.class, InvitationHelper_.class, DatabaseRepository_.class,
			FenlevexStore_.class, UserDatabase_.class, FenlevexAnalytics_.class };

	protected GameServer server;
	protected Application app;
	protected UserPref_ prefs;
	private final Map<Activity, Intent> startIntents = new HashMap<Activity, Intent>();
	/** The screens the system keeps, in the order they were started, and those of them that are stopped. */
	private final Map<Activity, ActivityController<?>> screens = new LinkedHashMap<Activity, ActivityController<?>>();
	private final Set<Activity> stopped = new HashSet<Activity>();

	@Before
	public void startServer() throws Exception {
		server = new GameServer();
		server.start();
		for (Class<?> singleton : SINGLETONS) {
			ReflectionHelpers.setStaticField(singleton, "instance_", null);
		}
		OpenHelperManager.setHelper(null);
		app = RuntimeEnvironment.getApplication();
		prefs = new UserPref_(app);
		prefs.serverUrl().put(GameServer.ROOT_URL);
	}

	@After
	public void stopServer() throws InterruptedException {
		settle();
		// This test's notification poller would otherwise poll on into later tests and report
		// network failures to screens that this test left open.
		UserNotifications_ notifications = ReflectionHelpers.getStaticField(UserNotifications_.class, "instance_");
		if (notifications != null) {
			ScheduledThreadPoolExecutor poller = ReflectionHelpers.getField(notifications, "execService");
			poller.shutdownNow();
			poller.awaitTermination(5, TimeUnit.SECONDS);
		}
		server.stop();
	}

	/** Runs the main looper until the app's background calls have ended and their results have reached the screen. */
	protected void settle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		ThreadPoolExecutor background = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
		int quiet = 0;
		for (int i = 0; i < 1000 && quiet < 3; i++) {
			main.idle();
			boolean busy = background.getActiveCount() > 0 || !background.getQueue().isEmpty() || !main.isIdle();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			if (quiet == 3) {
				quiet = endFinishedScreens() ? 0 : 3;
			}
		}
	}

	/** The system ends the screens that have finished, so they stop listening; true when it ended one. */
	private boolean endFinishedScreens() {
		for (Map.Entry<Activity, ActivityController<?>> screen : screens.entrySet()) {
			if (screen.getKey().isFinishing()) {
				if (!stopped.remove(screen.getKey())) {
					screen.getValue().pause().stop();
				}
				screen.getValue().destroy();
				screens.remove(screen.getKey());
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts a screen as the system would, with its own copy of the intent the app sent. The screen in front is paused
	 * and stopped under it.
	 */
	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		Intent delivered = delivered(intent);
		Activity front = null;
		for (Activity screen : screens.keySet()) {
			if (!stopped.contains(screen)) {
				front = screen;
			}
		}
		if (front != null) {
			screens.get(front).pause();
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, delivered).setup();
		screens.put(controller.get(), controller);
		startIntents.put(controller.get(), delivered);
		if (front != null) {
			screens.get(front).stop();
			stopped.add(front);
		}
		settle();
		return controller.get();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app, type));
	}

	/** Starts the screen that the app asked for last, which must be of the given type. */
	protected <T extends Activity> T follow(Class<T> type) {
		settle();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull("no screen was started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	/**
	 * Hands the result of a finished screen, as a copy, back to the screen that started it for a result, which comes to
	 * the front again.
	 */
	protected void returnResult(Activity child, Activity parent) {
		assertTrue(child.getClass().getSimpleName() + " has not finished", child.isFinishing());
		boolean back = stopped.remove(parent);
		if (back) {
			screens.get(parent).restart();
		}
		Intent result = shadowOf(child).getResultIntent();
		shadowOf(parent).receiveResult(startIntents.get(child), shadowOf(child).getResultCode(),
				result == null ? null : delivered(result));
		if (back && parent.isFinishing()) {
			screens.get(parent).stop();
			stopped.add(parent);
		} else if (back) {
			screens.get(parent).resume();
		}
		settle();
	}

	/** Back on the screen in front, started without asking for a result: it closes and the one below comes back. */
	protected void back(Activity screen, Activity below) {
		screen.onBackPressed();
		settle();
		if (stopped.remove(below)) {
			screens.get(below).restart().resume();
		}
		settle();
	}

	private static Intent delivered(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}

	/** An account made on the stand-in as another device would make it: its login answer (id, access token). */
	protected LoginUserResponseDTO createUser(String username, String email, String password) {
		return call("POST", "/users", null, new CreateUserRequestDTO(username, email, password, "en", false), LoginUserResponseDTO.class);
	}

	/**
	 * One call to the stand-in's REST interface (path below /qb/3) as another device makes it, signed in with the access
	 * token or not, with a body that Gson writes (text is sent as it is); the answer, or null when the call failed.
	 */
	protected <T> T call(String method, String path, String accessToken, Object body, Class<T> type) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(GameServer.ROOT_URL + "/qb/3" + path).openConnection();
			connection.setRequestMethod(method);
			if (accessToken != null) {
				connection.setRequestProperty("Cookie", "at=" + accessToken);
			}
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write((body instanceof String ? (String) body : new Gson().toJson(body)).getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() >= 400) {
				return null;
			}
			InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
			T answer = new Gson().fromJson(in, type);
			in.close();
			return answer;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The stand-in's in-memory state (standin.server.Backend), read for checks. */
	protected Object backend() {
		return ReflectionHelpers.getField(server, "backend");
	}

	/** Calls a method of the stand-in's backend, holding its lock as the server does. */
	protected Object backend(String method, ClassParameter<?>... parameters) {
		Object backend = backend();
		synchronized (backend) {
			return ReflectionHelpers.callInstanceMethod(backend, method, parameters);
		}
	}

	/** The stand-in's account of that name. */
	protected Object accountNamed(String name) {
		return backend("byName", ClassParameter.from(String.class, name));
	}

	/** An account made on the stand-in, with the password "secret", unless one of that name is there already. */
	protected void signUp(String name, String email) {
		if (accountNamed(name) == null) {
			backend("createUser", ClassParameter.from(CreateUserRequestDTO.class,
					new CreateUserRequestDTO(name, email, "secret", "en", false)));
		}
	}

	/** Sam invited the user earlier, the game starting at once or once accepted. */
	protected void samInvited(String name, boolean startNow) {
		MultiInviteRequestDTO earlier = new MultiInviteRequestDTO("USER", null, startNow);
		earlier.userIds = Collections.singletonList(ReflectionHelpers.<Long>getField(accountNamed(name), "id"));
		backend("invite", ClassParameter.from(accountNamed("Sam").getClass(), accountNamed("Sam")),
				ClassParameter.from(MultiInviteRequestDTO.class, earlier));
	}

	/** The games on the stand-in between the user and the one named. */
	protected int gamesWith(String name) {
		int games = 0;
		Map<Long, Object> matches = ReflectionHelpers.getField(backend(), "matches");
		for (Object match : matches.values()) {
			Object[] sides = ReflectionHelpers.getField(match, "sides");
			games += ReflectionHelpers.getField(sides[1], "account") == accountNamed(name) ? 1 : 0;
		}
		return games;
	}

	/** The system's part of a purchase: runs the purchase screen the billing flow started and hands its result back. */
	protected void runPurchaseScreen(Activity buyer) {
		settle();
		Intent screenIntent = shadowOf(app).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(InAppPurchaseActivity.class, screenIntent).setup().get();
		shadowOf(buyer).callOnActivityResult(shadowOf(buyer).getLastIntentSenderRequest().requestCode,
				shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		settle();
	}

	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), view.isShown());
		view.performClick();
		settle();
	}

	protected void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The texts that the screen shows. */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts that the view shows. */
	protected static List<String> texts(View view) {
		return texts(view, new ArrayList<String>());
	}

	/** The first view of the type in the view (itself or one inside), or null. */
	protected static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = first(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The clickable view (a list row, a button) in the view that shows the text, or null. */
	protected static View row(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view.hasOnClickListeners() && texts(view).contains(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View row = row(((ViewGroup) view).getChildAt(i), text);
			if (row != null) {
				return row;
			}
		}
		return null;
	}

	private static List<String> texts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}
}

// The start (see README): runs the app under Robolectric, its host here, against the game server stand-in.
// Not a test: `mvn test` leaves it out; `mvn test -Dtest=StartExample` runs it.
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenlevex.android.StandInAppTest;
import com.fenlevex.android.UserPref_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.GameServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		// The server runs for the whole walk through the screens and is stopped in the finally
		// block even if a screen fails.
		GameServer server = new GameServer();
		server.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			// Stores GameServer's root URL as the app's server URL before any screen starts, so
			// the first requests already go to it.
			new UserPref_(app).edit().serverUrl().put(GameServer.ROOT_URL).apply();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// Finds the launcher activity through the package manager's launch intent, then builds
			// it through setup, which runs create, start and resume.
			Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			// Follows at most ten screens, stopping as soon as a screen starts no further
			// activity.
			for (int i = 0; i < 10; i++) {
				settle();
				System.out.println("== " + screen.getClass().getSimpleName() + ": " + StandInAppTest.texts(screen));
				// Robolectric records each started intent, and this call consumes the next one.
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next == null || next.getComponent() == null) {
					break;
				}
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
			// Saves whichever screen was built last.
			save(screen, new File("target/start-screen.png"));
		} finally {
			server.stop();
		}
	}

	/** Lets the app's background calls to the server finish and their results reach the main thread. */
	private static void settle() throws InterruptedException {
		// Forty rounds of idling the main looper with 50 ms sleeps give background threads about
		// two seconds to post their results.
		for (int i = 0; i < 40; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void save(Activity screen, File file) throws Exception {
		View root = screen.getWindow().getDecorView();
		// Exact 480 by 800 measuring and layout make the view match the bitmap size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== last screen saved to " + file);
	}
}

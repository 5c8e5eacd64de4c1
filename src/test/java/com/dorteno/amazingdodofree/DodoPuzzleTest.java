/*
 * Drives the game's activity under Robolectric and checks what a player or the native side would
 * see: the views it lays out, the banner calls, the exit dialog, the device and network queries,
 * and what teardown releases. launch gives each test a set-up activity on a device that reports
 * GLES 2.0. idle advances the main looper's clock so that work the activity posted runs before the
 * asserts.
 */
package com.dorteno.amazingdodofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import java.io.File;
import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class DodoPuzzleTest {
	/** Plays a GLES 2.0 device and launches the game, as Start does. */
	static ActivityController<DodoPuzzle> launch() {
		// Must precede buildActivity: without a GLES 2.0 report the activity finishes during
		// create, as withoutGles20TheGameFinishesAtOnce checks.
		Start.playGles20Device();
		// setup takes the activity through create, start, resume and visible, so its views are
		// attached and laid out.
		return Robolectric.buildActivity(DodoPuzzle.class).setup();
	}

	static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void launchLaysOutTheGameWithTheBannerAtTheBottom() {
		// mLogoViewShowed is static and outlives a test, so it is cleared before launch because
		// the logo assert below depends on it.
		DodoPuzzle.mLogoViewShowed = false;
		DodoPuzzle game = launch().get();
		ViewGroup frame = game.mFrameLayout;
		// Children are drawn in index order: the edit text lies at the back, then the GL surface,
		// then the logo, with the banner on top.
		assertTrue(frame.getChildAt(0) instanceof Cocos2dxEditText);
		assertTrue(frame.getChildAt(1) instanceof Cocos2dxGLSurfaceView);
		assertEquals(game.getLogoView(), frame.getChildAt(2));
		assertEquals(game.adView, frame.getChildAt(3));
		View banner = game.adView.getChildAt(0);
		// The banner's bottom equals the container's height, so it sits at the bottom edge.
		assertEquals(game.adView.getHeight(), banner.getBottom());
		assertTrue((game.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void withoutGles20TheGameFinishesAtOnce() {
		assertTrue(Robolectric.buildActivity(DodoPuzzle.class).create().get()
				.isFinishing());
	}

	@Test
	public void bannerShowsHidesAndMoves() {
		DodoPuzzle game = launch().get();
		game.dodoSetAdViewVisibility(false);
		// idle lets work the call posted to the main thread run before the check.
		idle(10);
		assertEquals(View.GONE, game.adView.getVisibility());
		game.dodoSetAdViewVisibility(true);
		game.dodoSetAdViewPosition(true);
		idle(10);
		assertEquals(View.VISIBLE, game.adView.getVisibility());
		assertEquals(0, game.adView.getChildAt(0).getTop());
		game.dodoSetAdViewPosition(false);
		idle(10);
		// Only the vertical bits are compared, as a horizontal gravity may be set too.
		assertEquals(Gravity.BOTTOM,
				game.adView.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
	}

	@Test
	public void deviceIdIsTheImeiOrARandomNumber() {
		// With no device id set, the id is "d" followed by digits; once the shadow
		// TelephonyManager holds one, a new launch gives "d" plus that id.
		assertTrue(launch().get().dodoGetIMEI().matches("d\\d+"));
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		assertEquals("d356938035643809", launch().get().dodoGetIMEI());
	}

	@Test
	public void gameStrings() {
		DodoPuzzle game = launch().get();
		assertEquals("Guest", game.dodoGetGuestString());
		assertEquals("Versus", game.dodoGetVersusBarString());
		assertEquals("Cooperation", game.dodoGetCooperationBarString());
		assertEquals("Cached text 7", game.dodoGetCacheString(7));
		assertEquals("Your friend invitation was rejected.",
				game.dodoGetCacheString(101));
		// 42 has no text of its own and falls back to the text of index 0.
		assertEquals("Cached text 0", game.dodoGetCacheString(42));
	}

	private static int color(View view) {
		// Reads the pixel at (50, 50) of the view's bitmap background, so the background must be a
		// BitmapDrawable at least 51 pixels on each side.
		return ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(50, 50);
	}

	@Test
	public void backKeyAsksFirstNoGoesOnYesEndsTheGame() {
		DodoPuzzle game = launch().get();
		// true means the key was handled: back opens the exit dialog rather than closing the
		// activity.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(0xff6b4226, color(dialog.findViewById(R.id.exit_dialog_bg)));
		Button no = (Button) dialog.findViewById(R.id.exitNo);
		assertEquals(0xfff08080, color(no));
		no.performClick();
		// The colour differs after the click, so pressing No swaps its background image.
		assertEquals(0xffa83232, color(no));
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());

		game.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		dialog = ShadowDialog.getLatestDialog();
		Button yes = (Button) dialog.findViewById(R.id.exitYes);
		assertEquals(0xff7ddc7d, color(yes));
		yes.performClick();
		assertEquals(0xff2f8f2f, color(yes));
		assertFalse(dialog.isShowing());
		assertTrue(game.isFinishing());
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void exitDialogLoadsTheImagesOfTheLocale() {
		launch().get().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(0xff145a32, color(dialog.findViewById(R.id.exit_dialog_bg)));
	}

	@Test
	public void networkIsAvailableWhileConnected() {
		DodoPuzzle game = launch().get();
		assertTrue(game.dodoIsNetworkAvailable());
		ConnectivityManager cm = (ConnectivityManager) game
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true,
						NetworkInfo.State.DISCONNECTED));
		assertFalse(game.dodoIsNetworkAvailable());
	}

	@Test
	public void destroyFreesTheBannerStopsTheRecorderAndEndsTheProcess()
			throws Exception {
		ActivityController<DodoPuzzle> controller = launch();
		DodoPuzzle game = controller.get();
		game.dodoStartAudioRecording();
		// The recorder runs on its own thread; the pause lets it begin writing the file.
		Thread.sleep(200);
		controller.pause().resume().pause().stop().destroy();
		assertEquals(0, game.adView.getChildCount());
		File mp3 = new File(game.getFilesDir().getParent(), "dodo.mp3");
		long length = mp3.length();
		Thread.sleep(200);
		// Equal lengths 200 ms apart show that nothing writes to the file after destroy.
		assertEquals(length, mp3.length());
		// ShadowProcess records killProcess instead of ending the JVM, so the test can check that
		// its own pid was killed.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}

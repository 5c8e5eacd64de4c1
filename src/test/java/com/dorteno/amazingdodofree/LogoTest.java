/*
 * Checks the logo view's animation and how it ends, in a freshly launched game. The static flags
 * of DodoPuzzle and Logo outlive a test, so they are reset before each launch. One test steps the
 * looper a millisecond at a time and records each change of the animation state. The others drive
 * the logo's render thread on an in-memory canvas through a proxy SurfaceHolder, pacing it with
 * two semaphores so the test chooses when each frame ends and what the clock reads meanwhile.
 */
package com.dorteno.amazingdodofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoTest {
	private DodoPuzzle game;
	private Logo logo;

	@Before
	public void launchANewProcess() {
		DodoPuzzle.mLogoViewShowed = false;
		Logo.loadingIsDone = false;
		Logo.logoIsDone = false;
		game = DodoPuzzleTest.launch().get();
		logo = game.getLogoView();
	}

	@Test
	public void animationRunsItsStatesAndPlaysTheMusicOnce() {
		List<Integer> states = new ArrayList<Integer>();
		// 2000 ticks of 1 ms give two seconds of looper time, enough here for all seven states.
		for (int tick = 0; tick < 2000; tick++) {
			int state = getField(logo, "logoAnimationChoose");
			// A state is added only when it differs from the last one, so the list holds each
			// state once, in order.
			if (states.isEmpty() || states.get(states.size() - 1) != state) {
				states.add(state);
			}
			if (state == logo.BACKGROUNDDARKFADEOUT) {
				int dark = getField(logo, "backgroundDarkFadeOut");
				int sunshine = getField(logo, "sunshineFadeIn");
				// As the dark layer fades out, the sunshine fades in by the same amount, e.g. 200
				// and 55.
				assertEquals(255, dark + sunshine);
			}
			DodoPuzzleTest.idle(1);
		}
		assertEquals("[1, 2, 3, 4, 5, 6, 7]", states.toString());
		// Robolectric keeps no path for a sound loaded from a file descriptor: count all plays
		List<?> played = getField(shadowOf(logo.soundPool), "playedSounds");
		// There is exactly one play over the whole run, so the music starts only once.
		assertEquals(1, played.size());
		assertEquals(logo, game.mFrameLayout.getChildAt(2));
	}

	/**
	 * Runs the render thread on a canvas, with frames at 0, 2 and 8 s: each frame it draws, then
	 * waits in unlockCanvasAndPost until the test lets it on. Loading is reported done at 2 s
	 * (early) or after the last frame, which ends 100 ms after the logo tells the thread to stop.
	 */
	private void endsOnceLoadingIsDone(Runnable reportLoadingDone, boolean early)
			throws Exception {
		final Canvas canvas = new Canvas(Bitmap.createBitmap(game.mScreenWidth,
				game.mScreenHeight, Bitmap.Config.ARGB_8888));
		final Semaphore drawn = new Semaphore(0), next = new Semaphore(0);
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
				SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
					if (method.getName().equals("lockCanvas")) {
						return canvas;
					}
					if (method.getName().equals("unlockCanvasAndPost")) {
						drawn.release();
						next.acquire();
					}
					return null;
				});
		Logo.FpsThread fpsThread = getField(logo, "fpsThread");
		fpsThread.fpsHolder = holder;
		logo.surfaceCreated(holder);
		drawn.acquire();
		DodoPuzzleTest.idle(2000);
		if (early) {
			reportLoadingDone.run();
		}
		next.release();
		drawn.acquire();
		// The clock now reads 8 s, but the render thread is still held in its 2 s frame.
		DodoPuzzleTest.idle(6000);
		// the fade is done, but the render thread last saw 2 s or loading is not done
		assertEquals(logo, game.mFrameLayout.getChildAt(2));

		// Kept to check that the bitmap is recycled once the logo ends.
		Bitmap sun = getField(logo, "sunBitmap");
		next.release();
		drawn.acquire();
		// The wait runs on its own thread, so the test thread stays free to idle the looper while
		// it spins.
		new Thread(() -> {
			while ((Boolean) getField(logo, "flag")) {
				Thread.yield();
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			next.release();
		}).start();
		DodoPuzzleTest.idle(10);
		if (!early) {
			assertEquals(logo, game.mFrameLayout.getChildAt(2));
			reportLoadingDone.run();
			DodoPuzzleTest.idle(10);
		}
		assertFalse(game.mFrameLayout.indexOfChild(logo) >= 0);
		assertFalse(fpsThread.isAlive());
		assertTrue(sun.isRecycled());
		assertNull(getField(logo, "sunBitmap"));
	}

	@Test
	public void logoEndsAfterRemoveLoading() throws Exception {
		endsOnceLoadingIsDone(() -> game.removeLoading(), false);
		assertTrue(logo.isLogoDone());
	}

	@Test
	public void logoWaitsSevenSecondsAfterIsLogoDoneIsAsked() throws Exception {
		endsOnceLoadingIsDone(() -> assertFalse(logo.isLogoDone()), true);
	}
}

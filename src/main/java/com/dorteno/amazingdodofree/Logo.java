/*
 * Plays an animated splash logo on a SurfaceView. A render thread repeatedly paints layered
 * bitmaps, placed by Matrix objects and faded through Paint alphas, while a main-thread Handler
 * loop steps a state machine that moves those matrices and changes those alphas. The two sides
 * share the matrices, paints, bitmaps and the volatile flag and timer fields. The constructor
 * loads the music, sets start positions and loads and scales the images, and surfaceCreated starts
 * the render thread. Once the dark background has faded out, at least seven seconds have passed
 * and loading is marked done, the loop removes the view and frees the bitmaps and sound.
 */
package com.dorteno.amazingdodofree;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

public class Logo extends SurfaceView implements SurfaceHolder.Callback {

	private float ScaleW = 0, ScaleH = 0;
	private int OriginalProportionsWidth480 = 480,
			OriginalProportionsHeight800 = 800;

	/**
	 * Static, so these flags are shared by every Logo instance and outlive this view;
	 * loadingIsDone gates the finish and logoIsDone reports it.
	 */
	static boolean loadingIsDone = false;
	static boolean logoIsDone = false;

	/**
	 * Written on the main thread and read by the render thread, hence volatile; flag keeps the
	 * render loop going and sun_hide lets the sun be drawn once it starts moving.
	 */
	private volatile boolean flag = false, sun_hide = false;

	private float screenWidth, screenHeight;
	private Bitmap backgroundBrightBitmap, backgroundDarkBitmap, cloudBitmap,
			aBitmap, ttRedBitmap, ttGrayBitmap, raxusBitmap, sunBitmap,
			sunshineBitmap;

	private Matrix cloudMatrix, aMatrix, ttgrayMatrix, ttredMatrix,
			sunMatrix, raxusMatrix, sunshineMatrix;

	private Paint LogoPaint, backgroundDarkFadeOutPaint, ttGrayFadeOutPaint,
			sunshineFadeInPaint;

	private int AnimationSpeed = 1, FPS = 30, logoAnimationChoose = 1,
			backgroundDarkFadeOut = 255, ttGrayFadeOut = 255,
			sunshineFadeIn = 0, logoMusic;
	private float rotate = 0;

	private float cloudX, cloudY, cloudDX, raxusX, raxusY, aX, aY, ttX, ttY,
			sunX, sunY;

	private final long LogoTimerEnd = 7;
	private volatile long LogoTimer = 0;

	FrameLayout mFrameLayout;
	SurfaceHolder holder;
	private FpsThread fpsThread;

	private boolean playMusic = true;

	// 屬於背景音樂變數宣告
	final String backgroundMusic = "music_logo";
	AssetFileDescriptor afd;
	SoundPool soundPool;

	// 屬於動畫狀態變數宣告
	final int timeEnd = 6;
	/**
	 * States run in numeric order, and each step method switches to the next value when its target
	 * is reached; SUNSHINEROTATION is last and never ends on its own.
	 */
	final int CLOUDMOVE = 1;
	final int RAXUSMOVRIGHT = 2;
	final int RAXUSMOVLEFT = 3;
	final int SUNMOVE = 4;
	final int TTGRAYFADEOUT = 5;
	final int BACKGROUNDDARKFADEOUT = 6;
	final int SUNSHINEROTATION = 7;

	Handler handler = new Handler();
	private Runnable updateTimer = new Runnable() {
		public void run() {
			// postDelayed();啟動一開始delay後執行animationUpdate();
			handler.postDelayed(this, AnimationSpeed);
			// The repost just above comes before the update so that, when the finish runs below,
			// the removeCallbacks in onDestroy cancels that pending post and the loop stops.
			animationUpdate();
			// LogoTimer is in whole seconds and is written by the render thread, so the view stays
			// until it reaches 7, even if the fades finish sooner.
			if (backgroundDarkFadeOut <= 0 && LogoTimer >= LogoTimerEnd
					&& loadingIsDone) {
				loadIsDoneFadeOut();
				logoIsDone = true;

			}
		}
	};

	private long startTime = System.currentTimeMillis();

	public Logo(Context context, int widthPixels, int heightPixels,
			FrameLayout frameLayout) {
		super(context);
		mFrameLayout = frameLayout;
		holder = getHolder();

		holder.addCallback(this);
		getHolder().addCallback(this);
		fpsThread = new FpsThread(getHolder());

		screenWidth = widthPixels;
		screenHeight = heightPixels;

		cloudMatrix = new Matrix();
		aMatrix = new Matrix();
		ttgrayMatrix = new Matrix();
		ttredMatrix = new Matrix();
		sunMatrix = new Matrix();
		raxusMatrix = new Matrix();
		sunshineMatrix = new Matrix();

		initBackgroundMusic();
		initLogoData();
		initLogoImage(context);
	}

	void initLogoImage(Context context) {

		// The Handler is bound to the constructing thread's looper, so this first tick can only
		// run after the constructor has returned and the bitmaps exist.
		handler.postDelayed(updateTimer, AnimationSpeed);

		LogoPaint = new Paint();
		ttGrayFadeOutPaint = new Paint();
		backgroundDarkFadeOutPaint = new Paint();
		sunshineFadeInPaint = new Paint();
		sunshineFadeInPaint.setAlpha(sunshineFadeIn);

		try {

			backgroundBrightBitmap = BitmapFactory.decodeStream(context
					.getAssets().open("logo_bright.jpg"), null, null);
			backgroundDarkBitmap = BitmapFactory.decodeStream(context
					.getAssets().open("logo_dark.jpg"), null, null);
			cloudBitmap = BitmapFactory.decodeStream(context.getAssets().open(
					"logo_cloud.png"), null, null);
			aBitmap = BitmapFactory.decodeStream(context.getAssets().open(
					"logo_a.png"), null, null);
			ttRedBitmap = BitmapFactory.decodeStream(context.getAssets().open(
					"logo_tt_red.png"), null, null);
			ttGrayBitmap = BitmapFactory.decodeStream(context.getAssets()
					.open("logo_tt_gray.png"), null, null);
			raxusBitmap = BitmapFactory.decodeStream(context.getAssets().open(
					"logo_raxus.png"), null, null);
			sunBitmap = BitmapFactory.decodeStream(context.getAssets().open(
					"logo_sun.png"), null, null);
			sunshineBitmap = BitmapFactory.decodeStream(context.getAssets()
					.open("logo_sunshine.png"), null, null);

			// Factors against a 480x800 layout; a 720x1280 screen gives ScaleW 1.5 and ScaleH 1.6.
			ScaleW = screenWidth / OriginalProportionsWidth480;
			ScaleH = screenHeight / OriginalProportionsHeight800;

			backgroundBrightBitmap = Bitmap.createScaledBitmap(
					backgroundBrightBitmap, (int) screenWidth,
					(int) screenHeight, true);
			backgroundDarkBitmap = Bitmap.createScaledBitmap(
					backgroundDarkBitmap, (int) screenWidth,
					(int) screenHeight, true);
			// Sprites use ScaleW on both sides to keep their aspect ratio, so a 100x40 image
			// becomes 150x60 at ScaleW 1.5.
			cloudBitmap = Bitmap.createScaledBitmap(cloudBitmap,
					(int) (cloudBitmap.getWidth() * ScaleW),
					(int) (cloudBitmap.getHeight() * ScaleW), true);
			aBitmap = Bitmap.createScaledBitmap(aBitmap,
					(int) (aBitmap.getWidth() * ScaleW),
					(int) (aBitmap.getHeight() * ScaleW), true);
			ttRedBitmap = Bitmap.createScaledBitmap(ttRedBitmap,
					(int) (ttRedBitmap.getWidth() * ScaleW),
					(int) (ttRedBitmap.getHeight() * ScaleW), true);
			ttGrayBitmap = Bitmap.createScaledBitmap(ttGrayBitmap,
					(int) (ttGrayBitmap.getWidth() * ScaleW),
					(int) (ttGrayBitmap.getHeight() * ScaleW), true);
			raxusBitmap = Bitmap.createScaledBitmap(raxusBitmap,
					(int) (raxusBitmap.getWidth() * ScaleW),
					(int) (raxusBitmap.getHeight() * ScaleW), true);
			sunBitmap = Bitmap.createScaledBitmap(sunBitmap,
					(int) (sunBitmap.getWidth() * ScaleW),
					(int) (sunBitmap.getHeight() * ScaleW), true);
			// The sunshine alone takes ScaleH for its height, so it also stretches with the
			// screen's height.
			sunshineBitmap = Bitmap.createScaledBitmap(sunshineBitmap,
					(int) (sunshineBitmap.getWidth() * ScaleW),
					(int) (sunshineBitmap.getHeight() * ScaleH), true);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void initLogoData() {
		// 圖像Matrix初始化設定
		cloudX = screenWidth * (-0.5f);
		cloudY = screenHeight * 0.27f;
		cloudDX = 0.14f;
		raxusX = screenWidth * 0.3f;
		raxusY = screenHeight * 0.235f;
		aX = 0.05f;
		aY = 0.223f;
		ttX = 0.31f;
		ttY = 0.175f;
		sunX = screenWidth * 0.3f;
		sunY = screenHeight * 0.27f;

		// 圖像Matrix數值設定結束
		cloudMatrix.setTranslate(cloudX, cloudY);
		aMatrix.setTranslate(screenWidth * aX, screenHeight * aY);
		ttgrayMatrix.setTranslate(screenWidth * ttX, screenHeight * ttY);
		ttredMatrix.setTranslate(screenWidth * ttX, screenHeight * ttY);
		raxusMatrix.setTranslate(raxusX, raxusY);
		sunMatrix.setTranslate(sunX, sunY);
		// sunshineRotation rebuilds its pivot from this same offset plus half the image size, so
		// the two must change together.
		sunshineMatrix.setTranslate(screenWidth * (-0.6f),
				screenHeight * (-0.35f));
	}

	void initBackgroundMusic() {
		try {
			afd = getResources().getAssets().openFd(backgroundMusic + ".mp3");
			// Allows one stream at a time; load returns the sound id kept in logoMusic.
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);

			logoMusic = soundPool.load(afd, 0);
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();

		}
	}

	void playBackgroundMusic() {
		if (playMusic) {
			// Full volume on both sides, priority 0, no loop, normal rate; clearing playMusic
			// turns later calls into no-ops.
			soundPool.play(logoMusic, 1, 1, 0, 0, 1);
			playMusic = false;
		}
	}

	public void setLoadingIsDone() {
		loadingIsDone = true;
	}

	void loadIsDoneFadeOut() {
		// The flag is cleared and the render thread is joined, so it ends its last frame before
		// onDestroy recycles the bitmaps and nulls them.
		flag = false;
		try {
			fpsThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mFrameLayout.removeView(this);
		onDestroy();
	}

	/**
	 * Has to run after the render thread has stopped, because it recycles and nulls the bitmaps
	 * that thread draws.
	 */
	protected void onDestroy() {
		backgroundBrightBitmap.recycle();
		backgroundDarkBitmap.recycle();
		cloudBitmap.recycle();
		aBitmap.recycle();
		ttGrayBitmap.recycle();
		ttRedBitmap.recycle();
		raxusBitmap.recycle();
		sunBitmap.recycle();
		sunshineBitmap.recycle();
		backgroundBrightBitmap = null;
		backgroundDarkBitmap = null;
		cloudBitmap = null;
		aBitmap = null;
		ttGrayBitmap = null;
		ttRedBitmap = null;
		raxusBitmap = null;
		sunBitmap = null;
		sunshineBitmap = null;
		soundPool.release();
		handler.removeCallbacks(updateTimer);
	}

	/**
	 * Runs one step of the current state per tick; state 6 fades the dark background and turns the
	 * sunshine together.
	 */
	void animationUpdate() {
		switch (logoAnimationChoose) {

		case CLOUDMOVE:
			cloudMoveTo();
			break;
		case RAXUSMOVRIGHT:
			raxusMoveToRight();
			break;
		case RAXUSMOVLEFT:
			raxusMoveToLeft();
			break;
		case SUNMOVE:
			sunMoveTo();
			break;
		case TTGRAYFADEOUT:
			ttGrayFadeOut();
			break;
		case BACKGROUNDDARKFADEOUT:
			backgroundDarkFadeOut();
			sunshineRotation();
			break;
		case SUNSHINEROTATION:
			sunshineRotation();
			break;
		default:
			break;
		}
	}

	void cloudMoveTo() {
		
		final int musicStartPosition = 0;
		// The music starts on the first tick after the cloud's left edge passes x=0.
		if (cloudX > musicStartPosition) {
			playBackgroundMusic();
		}
		
		// One pixel per tick: on a 480-wide screen the cloud goes from -240 to 67.2, about 308
		// ticks, and then RAXUSMOVRIGHT takes over.
		if (cloudX < screenWidth * cloudDX) {
			cloudX += 1;
			cloudMatrix.setTranslate(cloudX, cloudY);
		} else {
			logoAnimationChoose = RAXUSMOVRIGHT;
		}
	}

	void raxusMoveToRight() {
		// 0.4 px per tick from 0.3 to 0.55 of the width, which is 144 to 264 px on a 480 screen,
		// or 300 ticks.
		if (raxusX < screenWidth * 0.55) {
			raxusX += 0.4f;
			raxusMatrix.setTranslate(raxusX, raxusY);
		} else {
			logoAnimationChoose = RAXUSMOVLEFT;
		}
	}

	void raxusMoveToLeft() {
		// Backs off 0.1 px per tick to half the width, 264 to 240 px on a 480 screen, or 240
		// ticks.
		if (raxusX > screenWidth * 0.5) {
			raxusX -= 0.1f;
			raxusMatrix.setTranslate(raxusX, raxusY);
		} else {
			logoAnimationChoose = SUNMOVE;
		}
	}

	void sunMoveTo() {
		// Drifts right 0.1 px and up 0.02 px per tick until 0.38 of the width; the sun is not
		// drawn before this first runs.
		if (sunX < screenWidth * 0.38f) {
			sun_hide = true;
			sunX += 0.1f;
			sunY -= 0.02f;
			sunMatrix.setTranslate(sunX, sunY);
		} else {
			logoAnimationChoose = TTGRAYFADEOUT;
		}
	}

	void ttGrayFadeOut() {
		if (ttGrayFadeOut > 0) {
			// The field is an int, so 255 - 0.1f gives 254.9, which is stored as 254: alpha drops
			// by 1 per tick and reaches 0 after 255 ticks.
			ttGrayFadeOut -= 0.1f;
			ttGrayFadeOutPaint.setAlpha(ttGrayFadeOut);
		} else {
			logoAnimationChoose = BACKGROUNDDARKFADEOUT;
		}
	}

	void sunshineRotation() {
		int width, height;
		// The pivot is the centre of the sunshine image at its start offset from initLogoData.
		width = sunshineBitmap.getWidth();
		height = sunshineBitmap.getHeight();
		// postRotate accumulates, so a fixed step keeps the rotation steady
		sunshineMatrix.postRotate((rotate + 0.02f) % 360, screenWidth
				* (-0.6f)
				+ width / 2, screenHeight * (-0.35f) + height / 2);

	}

	void backgroundDarkFadeOut() {
		if (backgroundDarkFadeOut > 0) {
			// The same int truncation applies here: the dark alpha drops by 1 per tick while the
			// sunshine alpha rises by 1, so 255 ticks cross-fade to the bright background with the
			// sunshine in.
			backgroundDarkFadeOut -= 0.01f;
			sunshineFadeIn += 1;
			backgroundDarkFadeOutPaint.setAlpha(backgroundDarkFadeOut);
			sunshineFadeInPaint.setAlpha(sunshineFadeIn);
		} else {
			logoAnimationChoose = SUNSHINEROTATION;
		}
	}

	/**
	 * Also sets loadingIsDone before returning, so polling this enables the finish condition in
	 * updateTimer.
	 */
	public boolean isLogoDone() {
		loadingIsDone = true;
		return logoIsDone;
	}

	/**
	 * Draws frames back to back with no sleep until flag is cleared; its constructor sets flag, so
	 * it must be built before it is started.
	 */
	public class FpsThread extends Thread {
		SurfaceHolder fpsHolder;
		long start = System.nanoTime();
		int FpsCount = 0;

		public FpsThread(SurfaceHolder holder) {
			fpsHolder = holder;
			flag = true;
		}

		@Override
		public void run() {
			Canvas canvas = null;
			while (flag) {
				try {

					// lockCanvas can return null; the draw then throws inside the try, the catch
					// prints it and finally skips the unlock.
					canvas = fpsHolder.lockCanvas(null);
					synchronized (fpsHolder) {
						LogoPaint.setAntiAlias(true);
						// 畫面繪製
						canvas.drawBitmap(backgroundBrightBitmap, 0, 0,
								LogoPaint);
						// Layers are painted back to front: the dark background over the bright
						// one, faded by its paint, then sunshine, sun, cloud, the a sprite, red
						// tt, gray tt fading over the red, and raxus on top.
						canvas.drawBitmap(backgroundDarkBitmap, 0, 0,
								backgroundDarkFadeOutPaint);

						canvas.drawBitmap(sunshineBitmap, sunshineMatrix,
								sunshineFadeInPaint);

						if (sun_hide) {
							canvas.drawBitmap(sunBitmap, sunMatrix, LogoPaint);
						}

						canvas.drawBitmap(cloudBitmap, cloudMatrix, LogoPaint);

						canvas.drawBitmap(aBitmap, aMatrix, LogoPaint);

						canvas.drawBitmap(ttRedBitmap, ttredMatrix, LogoPaint);

						canvas.drawBitmap(ttGrayBitmap, ttgrayMatrix,
								ttGrayFadeOutPaint);

						canvas.drawBitmap(raxusBitmap, raxusMatrix, LogoPaint);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (canvas != null) {
						fpsHolder.unlockCanvasAndPost(canvas);
					}
				}
				long spentTime = System.currentTimeMillis() - startTime;
				// Seconds since construction
				LogoTimer = spentTime / 1000;

			}

			super.run();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Starts the thread only when it is not already running, so a repeated surfaceCreated
		// while it draws does nothing.
		if (!fpsThread.isAlive()) {
			fpsThread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
}

/*
 * Hosts a cocos2d-x puzzle game in an Android activity and gives the native game code hooks into
 * the platform: an ad banner, Facebook login and posting, localized strings, a device id,
 * microphone recording and a network check. onCreate builds the view stack and must run before any
 * other method, because it creates closeHandler, mFbApp and mRecMicToMp3. Methods that change
 * views post numbered messages to closeHandler so the change runs on the thread that created it.
 * Facebook work runs on the UI thread through apFacebookLink, and its result is left in the static
 * facebookStatus for the game to read.
 */
package com.dorteno.amazingdodofree;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dorteno.facebook.FacebookApp;
import com.dorteno.facebook.FacebookAppListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.uraroji.garage.android.mp3recvoice.RecMicToMp3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * The anonymous Handler subclasses in this class hold a reference to the activity, and the
 * annotation silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class DodoPuzzle extends Cocos2dxActivity {
	/**
	 * Static so dodoSet* calls reach the handler made by the most recent onCreate; messages 0 to 4
	 * are dispatched in handleMessage below.
	 */
	private static Handler closeHandler;
	/**
	 * Non-null exactly while the waiting spinner is on screen; showWaitingDialog and
	 * removeWaitingDialog use it as the flag that stops dialogs stacking.
	 */
	public ProgressDialog mProgressDialog;
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private FacebookApp mFbApp;
	/**
	 * Holds the TelephonyManager device id, or a random non-negative number when that id is null.
	 */
	String myIMEI;
	private RecMicToMp3 mRecMicToMp3;
	/**
	 * The parent of getFilesDir() plus a separator, so files land directly in the app's data
	 * directory and not in files/.
	 */
	private String voiceFolderPath;

	private Cocos2dxGLSurfaceView mGLView;
	static {
		// Loads the native game library when the class is first used, before any instance's
		// onCreate runs.
		System.loadLibrary("dodopuzzle");
	}
	public int mScreenWidth;
	public int mScreenHeight;
	public AdView adView;
	/**
	 * Static copy of the last created activity; getActivityContext returns it, and it is null
	 * until onCreate has run.
	 */
	public static Context mContext;
	public Logo logoView;
	/**
	 * Static, so the logo overlay is added only on the first onCreate in a process, not again
	 * after a recreate such as a rotation.
	 */
	public static boolean mLogoViewShowed = false;
	FrameLayout mFrameLayout;

	/**
	 * Builds the layers bottom to top in one FrameLayout: the hidden text field, the GL view, the
	 * logo on first launch, then the ad banner. After that it sets up the Facebook helper, the
	 * device id and the recorder.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// These sizes feed the Logo and the proportional layout of the exit dialog in onKeyDown.
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
		// Without GLES 2.0 the activity finishes at once, so mGLView and the other fields stay
		// null for that instance.
		if (detectOpenGLES20()) {
			String packageName = getApplication().getPackageName();
			super.setPackageName(packageName);

			ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			FrameLayout framelayout = new FrameLayout(this);
			framelayout.setLayoutParams(framelayout_params);

			// Initialize EditText
			ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Added before the GL view and handed to it through setTextField, so the renderer can
			// route keyboard input through this field.
			Cocos2dxEditText edittext = new Cocos2dxEditText(this);
			edittext.setLayoutParams(edittext_layout_params);

			// Add this EditText to framelayout
			framelayout.addView(edittext);

			// New cocos2dx SurfaceView
			mGLView = new Cocos2dxGLSurfaceView(this);
			framelayout.addView(mGLView);
			// Set up the GLES 2.0 renderer and attach the text field
			mGLView.setEGLContextClientVersion(2);
			mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());
			mGLView.setTextField(edittext);

			setContentView(framelayout);
			// Setting the flag before creating the Logo makes later creations in the same process
			// skip it.
			if (!mLogoViewShowed) {
				mLogoViewShowed = true;
				logoView = new Logo(this, mScreenWidth, mScreenHeight,
						framelayout);
				// Puts the logo's surface above the GL surface so it covers the game while
				// loading; removeLoading later tells it loading is done.
				logoView.setZOrderOnTop(true);
				if (framelayout != null) {
					FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT);
					framelayout.addView(logoView, logoParams);
				}
			}

			// what 0 is the 60-second timeout from showWaitingDialog. 1 and 2 show or hide the
			// banner, and 3 and 4 move it to the top or bottom.
			closeHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:// waiting dialog timed out
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
							// The status is marked FAIL only when a dialog was still up, so a
							// timeout never overrides a result that already dismissed the dialog.
							facebookStatus = FACEBOOK_STATUS_FAIL;
						}
						break;
					case 1:
						setAdViewVisibility(true);
						break;
					case 2:
						setAdViewVisibility(false);
						break;
					case 3:
						setAdViewTop(true);
						break;
					case 4:
						setAdViewTop(false);
						break;
					}
				}
			};
			// The banner fills the frame but is aligned to the bottom with setGravity;
			// setAdViewTop later switches it between Gravity.TOP and Gravity.BOTTOM.
			if (supportADBanner) {
				adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
				AdRequest adRequest = new AdRequest();
				adView.loadAd(adRequest);
				FrameLayout.LayoutParams adsParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);
				if (framelayout != null) {
					framelayout.addView(adView, adsParams);
					adView.setGravity(Gravity.BOTTOM);
				}
			}
			// Keeps the display from sleeping while this activity's window is visible.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mFrameLayout = framelayout;
			mFbApp = new FacebookApp(APP_ID, mContext);
			if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			myIMEI = tm.getDeviceId();
			// With no device id, uses the absolute value of a random long, e.g. -42 becomes "42",
			// so dodoGetIMEI still returns some id.
			if (myIMEI == null) {
				Random myRandom = new Random();
				long randNum = myRandom.nextLong();
				if (randNum < 0) {
					randNum = -randNum;
				}
				myIMEI = String.valueOf(randNum);
			}
			File fileDir = getFilesDir();
			voiceFolderPath = fileDir.getParent() + File.separator;
			// Recording always goes to the same file, dodo.mp3, in voiceFolderPath, so each new
			// recording replaces the last.
			mRecMicToMp3 = new RecMicToMp3(voiceFolderPath + "dodo.mp3", 8000);
			mRecMicToMp3.setHandle(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					}
				}
			});
		} else {
			finish();
		}
	}

	/**
	 * Both recording calls assume onCreate got past the GLES check; otherwise mRecMicToMp3 is
	 * null.
	 */
	public void dodoStartAudioRecording() {
		mRecMicToMp3.start();
	}

	public void dodoStopAudioRecording() {
		mRecMicToMp3.stop();
	}

	// AdMob banner handling
	private boolean supportADBanner = true;

	/**
	 * Touches the view directly, so it must run on the UI thread; closeHandler calls it from
	 * message 1 or 2.
	 */
	public void setAdViewVisibility(boolean visible) {
		if (supportADBanner) {
			if (adView != null) {
				if (visible) {
					adView.setVisibility(View.VISIBLE);
				} else {
					adView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Safe to call from any thread, since it only posts message 1 or 2 to closeHandler. It does
	 * nothing when there is no banner.
	 */
	public void dodoSetAdViewVisibility(boolean visible) {
		if (supportADBanner) {
			if (adView != null) {
				if (visible) {
					closeHandler.sendEmptyMessage(1);
				} else {
					closeHandler.sendEmptyMessage(2);
				}
			}
		}
	}

	/**
	 * Runs on the handler's thread from messages 3 and 4; dodoSetAdViewPosition is the entry point
	 * that posts them.
	 */
	public void setAdViewTop(boolean top) {
		if (supportADBanner) {
			if (adView != null) {
				if (top) {
					adView.setGravity(Gravity.TOP);
				} else {
					adView.setGravity(Gravity.BOTTOM);
				}
			}
		}
	}

	public void dodoSetAdViewPosition(boolean topPos) {
		if (supportADBanner) {
			if (adView != null) {
				if (topPos) {
					closeHandler.sendEmptyMessage(3);
				} else {
					closeHandler.sendEmptyMessage(4);
				}
			}
		}
	}

	/**
	 * The fixed "d" prefix keeps the id non-empty and starting with a letter, e.g. "d123456".
	 */
	public String dodoGetIMEI() {
		return "d" + myIMEI;
	}

	/**
	 * Returns "none" rather than null, so callers always receive a string.
	 */
	public String dodoGetFacebookID() {
		String uId = mFbApp.getUserId();
		if (uId == null)
			uId = "none";
		return uId;
	}

	/**
	 * When there is no Facebook name, falls back to the same localized guest text that
	 * dodoGetGuestString returns.
	 */
	public String dodoGetFacebookUserName() {
		String userName = mFbApp.getUserName();
		if (userName == null)
			userName = this.getResources().getString(R.string.guest_str);
		return userName;
	}

	public String dodoGetGuestString() {
		return this.getResources().getString(R.string.guest_str);
	}

	public String dodoGetVersusBarString() {
		return this.getResources().getString(R.string.versus_display_str);
	}

	public String dodoGetCooperationBarString() {
		return this.getResources()
				.getString(R.string.cooperation_display_str);
	}

	/**
	 * Maps game indices to localized strings: 0 to 9 are the cache strings and 100 to 103 are the
	 * friend-request messages.
	 */
	public String dodoGetCacheString(int index) {
		switch (index) {
		case 0:
			return this.getResources().getString(R.string.cache_str_0);
		case 1:
			return this.getResources().getString(R.string.cache_str_1);
		case 2:
			return this.getResources().getString(R.string.cache_str_2);
		case 3:
			return this.getResources().getString(R.string.cache_str_3);
		case 4:
			return this.getResources().getString(R.string.cache_str_4);
		case 5:
			return this.getResources().getString(R.string.cache_str_5);
		case 6:
			return this.getResources().getString(R.string.cache_str_6);
		case 7:
			return this.getResources().getString(R.string.cache_str_7);
		case 8:
			return this.getResources().getString(R.string.cache_str_8);
		case 9:
			return this.getResources().getString(R.string.cache_str_9);
		case 100:
			return this.getResources().getString(
					R.string.add_friend_invitation_sent_str);
		case 101:
			return this.getResources().getString(
					R.string.add_friend_rejected_str);
		case 102:
			return this.getResources().getString(
					R.string.add_friend_accepted_str);
		case 103:
			return this.getResources().getString(
					R.string.add_friend_invitation_str);
		}
		// Any other index, such as 10 or -1, falls back to cache_str_0 instead of failing.
		return this.getResources().getString(R.string.cache_str_0);
	}

	public String dodoGetFacebookEmail() {
		String email = mFbApp.getUserEmail();
		if (email == null)
			email = "none";
		return email;
	}

	public String dodoGetFacebookFriendList() {
		String friendList = mFbApp.getUserFriendList();
		if (friendList == null)
			friendList = "none";
		return friendList;
	}

	/**
	 * Called once the user is connected. It shows the spinner and starts either a photo upload
	 * (SAVELEVEL) or a wall post (FACEBOOKICON); the listener set in apFacebookLink then records
	 * the result and dismisses the spinner.
	 */
	private void processPost(String level, String score, String imageFile,
			int action) {
		Bitmap image;
		String message;
		showWaitingDialog();
		if (action == FACEBOOK_ACTION_SAVELEVEL) {
			File fileDir = mContext.getFilesDir();
			String path = fileDir.getParent() + File.separator + imageFile;
			image = BitmapFactory.decodeFile(path);
			// If the saved level image cannot be decoded, it tries the bundled menu_title.png
			// asset, and if that asset cannot be opened it uses the app icon resource.
			if (image == null) {
				InputStream s = null;
				try {
					s = this.getResources().getAssets().open("menu_title.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (s != null) {
					image = BitmapFactory.decodeStream(s);
					try {
						s.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					image = BitmapFactory.decodeResource(this.getResources(),
							R.drawable.icon);
				}
			}
			// Joins four localized pieces with the level in between, e.g. info + part1 + " 5 " +
			// part2.
			message = String.format("%s%s %s %s",
					getString(R.string.facebook_str_patent_game_info),
					getString(R.string.facebook_level_str_patent_1), level,
					getString(R.string.facebook_level_str_patent_2));
			mFbApp.uploadPhoto(message, image);
			// Recycles the bitmap right after uploadPhoto returns, so the upload must not read the
			// bitmap after that point.
			image.recycle();
		} else if (action == FACEBOOK_ACTION_FACEBOOKICON) {
			message = String.format("%s %s %s %s %s",
					getString(R.string.facebook_str_patent_1), level,
					getString(R.string.facebook_str_patent_2), score,
					getString(R.string.facebook_str_patent_3));
			String name = getString(R.string.facebook_str_patent_intro);

			mFbApp.post(name, null, "http://www.puzzlestudio.example/icon/facebookicon.png",
					message, "http://www.puzzlestudio.example/", null, null);
		}
	}

	/**
	 * Entry point for all four Facebook actions. If not connected, it logs in, and the chain
	 * onIdFetched, fetchFriendList, onFriendListFetched then finishes the action. If already
	 * connected it acts at once.
	 */
	public void apFacebookLink(final String level, final String score,
			final String imageFile, final int action) {
		Runnable runnable = new Runnable() {
			public void run() {
				// Reset to PENDING first, so the game can poll getFacebookStatus until a callback
				// sets FAIL or SUCCESS.
				DodoPuzzle.setFacebookStatus(FACEBOOK_STATUS_PENDING);
				mFbApp.setAppListener(new FacebookAppListener() {
					public void onAuthSucceed() {
						showWaitingDialog();
					}

					public void onAuthFail(String error) {
						facebookStatus = FACEBOOK_STATUS_FAIL;
					}

					public void onIdFetched(String id, String name, String email) {
						mFbApp.fetchFriendList();
					}

					public void onIdFetchError(Throwable error) {
						facebookStatus = FACEBOOK_STATUS_FAIL;
						removeWaitingDialog();
					}

					public void onLoginCancel() {
						facebookStatus = FACEBOOK_STATUS_FAIL;
					}

					public void onLoginError(Throwable error) {
						facebookStatus = FACEBOOK_STATUS_FAIL;
					}

					public void onLogout() {
						facebookStatus = FACEBOOK_STATUS_FAIL;
					}

					public void onWallPostError(Throwable error) {
						facebookStatus = FACEBOOK_STATUS_FAIL;
						removeWaitingDialog();
					}

					public void onWallPosted(String id) {
						facebookStatus = FACEBOOK_STATUS_SUCCESS;
						removeWaitingDialog();
					}

					public void onPhotoUploaded(String id, String uploadKey) {
						facebookStatus = FACEBOOK_STATUS_SUCCESS;
						removeWaitingDialog();
					}

					public void onPhotoUploadError(Throwable e) {
						facebookStatus = FACEBOOK_STATUS_FAIL;
						removeWaitingDialog();
					}

					// REGISTER and FRIENDLIST_UPDATE are complete once the friend list arrives;
					// the posting actions go on to processPost.
					@Override
					public void onFriendListFetched(String[] friendList) {
						mFbApp.getUserId();
						mFbApp.getUserName();
						mFbApp.getUserEmail();
						if (action == FACEBOOK_ACTION_REGISTER
								|| action == FACEBOOK_ACTION_FRIENDLIST_UPDATE) {
							facebookStatus = FACEBOOK_STATUS_SUCCESS;
							removeWaitingDialog();
						} else
							processPost(level, score, imageFile, action);
					}

					// Only logs: the status stays as it was, and a showing spinner is cleared by
					// the 60-second timeout, which also sets FAIL.
					@Override
					public void onFriendListFetchError(Throwable e) {
						Log.e("DodoPuzzle",
								"******************onFriendListFetchError", e);
					}

				});

				// A new listener is set on every call, so callbacks use the level, score and
				// action of the latest request.
				if (mFbApp.isConnected()) {
					if (action == FACEBOOK_ACTION_REGISTER) {
						// success, continue game
						facebookStatus = FACEBOOK_STATUS_SUCCESS;
						removeWaitingDialog();
					} else if (action == FACEBOOK_ACTION_FRIENDLIST_UPDATE) {
						showWaitingDialog();
						mFbApp.fetchFriendList();
					} else {
						processPost(level, score, imageFile, action);
					}
				} else {
					mFbApp.login(DodoPuzzle.this);
				}
			}
		};
		// Runs on the UI thread because it creates dialogs and the login flow needs the activity.
		runOnUiThread(runnable);
	}

	/**
	 * Repeated calls while a dialog is showing do nothing, so the timeout is scheduled only once
	 * per dialog.
	 */
	@SuppressLint("HandlerLeak")
	public void showWaitingDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivityContext());
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(this.getResources().getString(
					R.string.uploading_str));
			mProgressDialog.setCanceledOnTouchOutside(false);
			// Returning true consumes every key, including Back, so the user cannot dismiss the
			// spinner; only removeWaitingDialog or the timeout closes it.
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
			mProgressDialog.show();
			mProgressDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);

			// If nothing dismisses the dialog within 60000 ms, message 0 closes it and sets the
			// status to FAIL.
			closeHandler.sendEmptyMessageDelayed(0, 60000);// time up in 60 seconds
		}
	}

	public void removeWaitingDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
			// Cancels the pending timeout so it cannot later mark a finished request as failed or
			// close a newer dialog.
			closeHandler.removeMessages(0);
		}
	}

	/**
	 * Values kept in facebookStatus: PENDING after a request starts, FAIL or SUCCESS when a
	 * callback finishes it.
	 */
	public static int FACEBOOK_STATUS_PENDING = 0;
	public static int FACEBOOK_STATUS_WAITING = 1;
	public static int FACEBOOK_STATUS_FAIL = 2;
	public static int FACEBOOK_STATUS_SUCCESS = 3;
	public static int facebookStatus = FACEBOOK_STATUS_PENDING;

	public static int getFacebookStatus() {
		return facebookStatus;
	}

	public static void setFacebookStatus(int status) {
		facebookStatus = status;
	}

	/**
	 * Values of the action argument of apFacebookLink, which pick between register, photo upload,
	 * wall post and friend-list refresh.
	 */
	public static int FACEBOOK_ACTION_REGISTER = 0;
	public static int FACEBOOK_ACTION_SAVELEVEL = 1;
	public static int FACEBOOK_ACTION_FACEBOOKICON = 2;
	public static int FACEBOOK_ACTION_FRIENDLIST_UPDATE = 3;

	/**
	 * Posts to the UI thread because logoView is a view; it does nothing when no logo was created
	 * for this instance.
	 */
	public void removeLoading() {
		Runnable runnable = new Runnable() {
			public void run() {
				if (logoView != null) {
					logoView.setLoadingIsDone();
				}
			}
		};
		runOnUiThread(runnable);
	}

	public static boolean glSurfaceViewOnResumeAllowed = true;
	public static boolean glSurfaceViewOnPauseAllowed = false;

	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
	}

	/**
	 * Returns the static context, so it works from static callers but gives the most recently
	 * created activity.
	 */
	public static Context getActivityContext() {
		return mContext;
	}

	public Logo getLogoView() {
		return logoView;
	}

	/**
	 * Back opens a custom exit dialog instead of closing the activity; returning true stops the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final String currLang = getCurrentLanguage();

			final Dialog dialog = new Dialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.exit_dialog);

			// Background
			FrameLayout.LayoutParams exitBGParams = new FrameLayout.LayoutParams(
					(int) (314 * mScreenWidth / 480.0f),
					(int) (166 * mScreenHeight / 800.0f));
			FrameLayout exitDialogBG = (FrameLayout) dialog
					.findViewById(R.id.exit_dialog_bg);
			try {

				Drawable exitBG;
				// Japanese, Korean and both Chinese locales load images from a folder and suffix
				// named after the language, e.g. "ko" gives ko/exit_bg_ko.png; all other languages
				// use the en folder.
				if (currLang.equals("ja") || currLang.equals("ko")
						|| currLang.equals("zh_cn")
						|| currLang.equals("zh_tw"))
					exitBG = Drawable.createFromStream(getAssets().open(
							currLang + "/exit_bg_" + currLang + ".png"), null);
				else
					exitBG = Drawable.createFromStream(getAssets().open(
							"en/exit_bg.png"), null);
				exitDialogBG.setBackgroundDrawable(exitBG);
				// Sizes scale from a 480x800 layout: on a 720x1280 screen the background is
				// 314*720/480 = 471 by 166*1280/800 = 265 pixels.
				exitDialogBG.setLayoutParams(exitBGParams);
			} catch (IOException e) {
				e.printStackTrace();
			}
			dialog.setCancelable(true);

			// Yes button
			final Button buttonYes = (Button) dialog.findViewById(R.id.exitYes);
			// The Yes button is 100x100 on the 480x800 base, at margins 40 and 54, e.g. a left
			// margin of 60 on a 720-wide screen.
			FrameLayout.LayoutParams yesParams = new FrameLayout.LayoutParams(
					(int) (100 * mScreenWidth / 480.0f),
					(int) (100 * mScreenHeight / 800.0f));
			yesParams.leftMargin = (int) (40 * mScreenWidth / 480.0f);
			yesParams.topMargin = (int) (54 * mScreenHeight / 800.0f);
			yesParams.gravity = Gravity.TOP;
			buttonYes.setLayoutParams(yesParams);
			try {

				Drawable yesBG;
				if (currLang.equals("ja") || currLang.equals("ko")
						|| currLang.equals("zh_cn")
						|| currLang.equals("zh_tw"))
					yesBG = Drawable.createFromStream(getAssets().open(
							currLang + "/overwrite_yes_0_" + currLang + ".png"),
							null);
				else
					yesBG = Drawable.createFromStream(getAssets().open(
							"en/overwrite_yes_0.png"), null);
				buttonYes.setBackgroundDrawable(yesBG);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Swaps in the pressed (_1) image, then calls endGame, dismisses the dialog and
			// finishes the activity.
			buttonYes.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					DodoPuzzle.glSurfaceViewOnPauseAllowed = true;
					try {
						Drawable yesBG;
						if (currLang.equals("ja") || currLang.equals("ko")
								|| currLang.equals("zh_cn")
								|| currLang.equals("zh_tw"))
							yesBG = Drawable.createFromStream(
									getAssets().open(
											currLang + "/overwrite_yes_1_"
													+ currLang + ".png"), null);
						else
							yesBG = Drawable.createFromStream(getAssets()
									.open("en/overwrite_yes_1.png"), null);
						buttonYes.setBackgroundDrawable(yesBG);
					} catch (IOException e) {
						e.printStackTrace();
					}

					endGame();
					dialog.dismiss();
					DodoPuzzle.this.finish();
				}
			});

			final Button buttonNo = (Button) dialog.findViewById(R.id.exitNo);
			FrameLayout.LayoutParams noParams = new FrameLayout.LayoutParams(
					(int) (100 * mScreenWidth / 480.0f),
					(int) (100 * mScreenHeight / 800.0f));
			// Placed at a left margin of 172 on the base layout, beside Yes; on a 720-wide screen
			// that is 258.
			noParams.leftMargin = (int) (172 * mScreenWidth / 480.0f);
			noParams.topMargin = (int) (54 * mScreenHeight / 800.0f);
			noParams.gravity = Gravity.TOP;
			buttonNo.setLayoutParams(noParams);
			try {

				Drawable noBG;
				if (currLang.equals("ja") || currLang.equals("ko")
						|| currLang.equals("zh_cn")
						|| currLang.equals("zh_tw"))
					noBG = Drawable.createFromStream(getAssets().open(
							currLang + "/overwrite_no_0_" + currLang + ".png"),
							null);
				else
					noBG = Drawable.createFromStream(getAssets().open(
							"en/overwrite_no_0.png"), null);
				buttonNo.setBackgroundDrawable(noBG);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Shows the pressed image and then only closes the dialog, so the game goes on.
			buttonNo.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					try {
						Drawable noBG;
						if (currLang.equals("ja") || currLang.equals("ko")
								|| currLang.equals("zh_cn")
								|| currLang.equals("zh_tw"))
							noBG = Drawable.createFromStream(
									getAssets().open(
											currLang + "/overwrite_no_1_"
													+ currLang + ".png"), null);
						else
							noBG = Drawable.createFromStream(getAssets().open(
									"en/overwrite_no_1.png"), null);
						buttonNo.setBackgroundDrawable(noBG);
					} catch (IOException e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			});

			dialog.show();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Destroys the banner before super.onDestroy, stops any recording, then ends the whole
	 * process, so static fields such as mLogoViewShowed start fresh on the next launch.
	 */
	public void onDestroy() {
		if (adView != null)
			adView.destroy();

		super.onDestroy();
		if (mRecMicToMp3 != null)
			mRecMicToMp3.stop();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private boolean detectOpenGLES20() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means GLES 2.0.
		return (info.reqGlEsVersion >= 0x20000);
	}

	/**
	 * Returns true as soon as any network reports itself connected, and false when mContext is
	 * null or no network is connected.
	 */
	public boolean dodoIsNetworkAvailable() {
		boolean outcome = false;

		if (mContext != null) {
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
			for (NetworkInfo tempNetworkInfo : networkInfos) {

				if (tempNetworkInfo.isConnected()) {
					outcome = true;
					break;
				}
			}
		}
		return outcome;
	}

}

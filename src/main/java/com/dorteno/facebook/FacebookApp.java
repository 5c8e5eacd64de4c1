/*
 * Links the game to a Facebook session. login authorizes with fixed permissions and, on success,
 * tells the listener and then fetches the user's id, name and email. fetchFriendList, uploadPhoto
 * and post each make one graph request and pass either its result or the thrown exception to the
 * listener. Results are kept in fields that the getters read back, and those fields change only
 * when a fetch succeeds. Every outcome goes to mListener without a null check, so setAppListener
 * must be called before any request.
 */
package com.dorteno.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.android.Facebook;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's link to Facebook. It keeps the session, the signed-in user and the friend list, and
 * reports each request to the listener on the calling thread.
 */
public class FacebookApp {
	private static final String[] PERMISSIONS = { "email", "publish_stream",
			"user_photos" };

	private final Facebook mFacebook;
	private FacebookAppListener mListener;
	private String mUserId, mUserName, mUserEmail, mFriendList;

	public FacebookApp(String appId, Context context) {
		mFacebook = new Facebook(appId);
	}

	public void setAppListener(FacebookAppListener listener) {
		mListener = listener;
	}

	public boolean isConnected() {
		return mFacebook.isSessionValid();
	}

	/**
	 * Signs in, then fetches the user.
	 */
	public void login(Activity activity) {
		mFacebook.authorize(activity, PERMISSIONS,
				new Facebook.DialogListener() {
					public void onComplete(Bundle values) {
						// Success is reported before the user is fetched, so inside onAuthSucceed
						// the user fields are not yet filled; onIdFetched or onIdFetchError
						// follows.
						mListener.onAuthSucceed();
						fetchUser();
					}

					public void onFacebookError(Facebook.FacebookError e) {
						mListener.onAuthFail(e.getMessage());
					}

					public void onError(Throwable e) {
						mListener.onLoginError(e);
					}

					public void onCancel() {
						mListener.onLoginCancel();
					}
				});
	}

	private void fetchUser() {
		Bundle params = new Bundle();
		params.putString("fields", "id,name,email");
		try {
			// The fields parameter asks for these three. A reply without id makes getString throw
			// and is reported as a fetch error, while a missing name or email becomes null.
			JSONObject me = new JSONObject(mFacebook.request("me", params, "GET"));
			mUserId = me.getString("id");
			mUserName = me.optString("name", null);
			mUserEmail = me.optString("email", null);
		} catch (Exception e) {
			mListener.onIdFetchError(e);
			return;
		}
		mListener.onIdFetched(mUserId, mUserName, mUserEmail);
	}

	public void fetchFriendList() {
		String[] ids;
		try {
			JSONArray data = new JSONObject(mFacebook.request("me/friends",
					new Bundle(), "GET")).getJSONArray("data");
			// There is one id per entry in data. An entry without an id throws, and then nothing
			// of the list is kept or reported as fetched.
			ids = new String[data.length()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = data.getJSONObject(i).getString("id");
			}
		} catch (Exception e) {
			mListener.onFriendListFetchError(e);
			return;
		}
		// For ids {"2002", "3003"} this gives "2002,3003"; no friends gives an empty string, not
		// null.
		mFriendList = TextUtils.join(",", ids);
		mListener.onFriendListFetched(ids);
	}

	/**
	 * The bitmap is encoded before this returns, so the caller may recycle it at once.
	 */
	public void uploadPhoto(String message, Bitmap photo) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect; the bytes become the upload's
		// source field.
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		Bundle params = new Bundle();
		params.putString("message", message);
		params.putByteArray("source", png.toByteArray());
		String id, postId;
		try {
			JSONObject answer = new JSONObject(mFacebook.request("me/photos",
					params, "POST"));
			id = answer.getString("id");
			// The reply must hold id, but post_id may be absent and is then passed on as null.
			postId = answer.optString("post_id", null);
		} catch (Exception e) {
			mListener.onPhotoUploadError(e);
			return;
		}
		mListener.onPhotoUploaded(id, postId);
	}

	/**
	 * Posts to the player's wall. Null fields are left out.
	 */
	public void post(String name, String caption, String picture,
			String message, String link, String description, String source) {
		String[] keys = { "name", "caption", "picture", "message", "link",
				"description", "source" };
		String[] values = { name, caption, picture, message, link,
				description, source };
		Bundle params = new Bundle();
		// keys and values pair up by index, so a new field goes at the same place in both arrays.
		for (int i = 0; i < keys.length; i++) {
			if (values[i] != null) {
				params.putString(keys[i], values[i]);
			}
		}
		String id;
		try {
			id = new JSONObject(mFacebook.request("me/feed", params, "POST"))
					.getString("id");
		} catch (Exception e) {
			mListener.onWallPostError(e);
			return;
		}
		mListener.onWallPosted(id);
	}

	public String getUserId() {
		return mUserId;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getUserEmail() {
		return mUserEmail;
	}

	/**
	 * The fetched friends' ids joined by commas.
	 */
	public String getUserFriendList() {
		return mFriendList;
	}
}

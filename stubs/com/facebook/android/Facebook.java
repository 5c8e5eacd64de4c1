/*
 * Stand-in for the Facebook SDK: no Facebook server is reached. It signs the player in at once
 * as its stand-in user and answers graph requests from what it holds: the user, the friends, and
 * each photo and wall post it was sent, kept with its fields under a new id. A run or a test sets
 * the user and the friends, and reads the posts, through its static calls.
 */
package com.facebook.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.os.Bundle;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(Throwable e);

		void onCancel();
	}

	public static class FacebookError extends Exception {
		public FacebookError(String message) {
			super(message);
		}
	}

	private static String userId, userName, userEmail;
	private static String[] friendIds;
	private static final List<Bundle> posts = new ArrayList<Bundle>();

	private String accessToken;

	/**
	 * The appId is ignored here; the SDK's constructor throws IllegalArgumentException when it is
	 * null.
	 */
	public Facebook(String appId) {
	}

	public static void setUser(String id, String name, String email) {
		userId = id;
		userName = name;
		userEmail = email;
	}

	/** Null leaves the stand-in without a friend list: the friends request then fails. */
	public static void setFriends(String... ids) {
		friendIds = ids;
	}

	/** Each photo and wall post received, with its graph path under "path". */
	public static List<Bundle> getPosts() {
		return posts;
	}

	public void authorize(Activity activity, String[] permissions,
			DialogListener listener) {
		accessToken = "token-" + System.nanoTime();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		// This completes before authorize returns; the SDK reports later, after its login dialog
		// or app.
		listener.onComplete(values);
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public String request(String graphPath, Bundle params, String httpMethod)
			throws FacebookError {
		if (accessToken == null || userId == null) {
			throw new FacebookError("no session");
		}
		try {
			JSONObject answer = new JSONObject();
			if ("GET".equals(httpMethod) && graphPath.equals("me")) {
				answer.put("id", userId).put("name", userName)
						.put("email", userEmail);
			} else if ("GET".equals(httpMethod)
					&& graphPath.equals("me/friends") && friendIds != null) {
				JSONArray data = new JSONArray();
				for (String id : friendIds) {
					data.put(new JSONObject().put("id", id));
				}
				answer.put("data", data);
			} else if ("POST".equals(httpMethod)
					&& (graphPath.equals("me/photos") || graphPath
							.equals("me/feed"))) {
				Bundle post = new Bundle(params);
				post.putString("path", graphPath);
				posts.add(post);
				String id = String.valueOf(posts.size());
				answer.put("id", id).put("post_id", userId + "_" + id);
			} else {
				// Any other request throws here; the SDK sends it and returns the server's reply,
				// errors included, as text.
				throw new FacebookError("cannot " + httpMethod + " " + graphPath);
			}
			return answer.toString();
		} catch (JSONException e) {
			throw new FacebookError(e.getMessage());
		}
	}
}

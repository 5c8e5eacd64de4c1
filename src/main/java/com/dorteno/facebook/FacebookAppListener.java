/*
 * Declares the callbacks through which FacebookApp reports each request: a success callback with
 * the result and a failure callback with the thrown error.
 */
package com.dorteno.facebook;

/**
 * Receives the outcome of each FacebookApp request.
 */
public interface FacebookAppListener {
	void onAuthSucceed();

	void onAuthFail(String error);

	void onIdFetched(String id, String name, String email);

	void onIdFetchError(Throwable error);

	void onLoginCancel();

	void onLoginError(Throwable error);

	void onLogout();

	void onWallPostError(Throwable error);

	void onWallPosted(String id);

	/**
	 * uploadKey receives the reply's post_id, or null when the reply has none.
	 */
	void onPhotoUploaded(String id, String uploadKey);

	void onPhotoUploadError(Throwable e);

	void onFriendListFetched(String[] friendList);

	void onFriendListFetchError(Throwable e);
}

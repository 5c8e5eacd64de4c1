package com.dorteno.amazingdodofree;

import static com.dorteno.amazingdodofree.DodoPuzzle.FACEBOOK_ACTION_FACEBOOKICON;
import static com.dorteno.amazingdodofree.DodoPuzzle.FACEBOOK_ACTION_FRIENDLIST_UPDATE;
import static com.dorteno.amazingdodofree.DodoPuzzle.FACEBOOK_ACTION_REGISTER;
import static com.dorteno.amazingdodofree.DodoPuzzle.FACEBOOK_ACTION_SAVELEVEL;
import static com.dorteno.amazingdodofree.DodoPuzzle.FACEBOOK_STATUS_FAIL;
import static com.dorteno.amazingdodofree.DodoPuzzle.FACEBOOK_STATUS_PENDING;
import static com.dorteno.amazingdodofree.DodoPuzzle.FACEBOOK_STATUS_SUCCESS;
import static com.dorteno.amazingdodofree.DodoPuzzle.getFacebookStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.facebook.android.Facebook;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class FacebookLinkTest {
	private DodoPuzzle game;
	private final List<Bundle> posts = Facebook.getPosts();

	@Before
	public void launchSignedOut() {
		Facebook.setUser("1001", "Ada Dodo", "ada@dodo.example");
		Facebook.setFriends("2002", "3003");
		// The list is static and would otherwise keep posts from earlier tests.
		posts.clear();
		game = DodoPuzzleTest.launch().get();
	}

	private void link(String level, String score, String imageFile, int action) {
		game.apFacebookLink(level, score, imageFile, action);
		DodoPuzzleTest.idle(10);
	}

	@Test
	public void registerSignsInAndFetchesTheUserAndFriends() {
		// Before register the getters give placeholders: "none" for the id, email and friends, and
		// "Guest" for the name.
		assertEquals("none", game.dodoGetFacebookID());
		assertEquals("Guest", game.dodoGetFacebookUserName());
		assertEquals("none", game.dodoGetFacebookEmail());
		assertEquals("none", game.dodoGetFacebookFriendList());
		link(null, null, null, FACEBOOK_ACTION_REGISTER);
		assertEquals(FACEBOOK_STATUS_SUCCESS, getFacebookStatus());
		assertNull(game.mProgressDialog);
		assertEquals("1001", game.dodoGetFacebookID());
		assertEquals("Ada Dodo", game.dodoGetFacebookUserName());
		assertEquals("ada@dodo.example", game.dodoGetFacebookEmail());
		assertEquals("2002,3003", game.dodoGetFacebookFriendList());
		// Register only reads from Facebook, so nothing is posted.
		assertEquals(0, posts.size());
	}

	private Bitmap uploadedPhoto() {
		byte[] png = posts.get(0).getByteArray("source");
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	@Test
	public void saveLevelUploadsTheSavedImageOrTheFallback() throws Exception {
		// The image is 12 pixels wide, so the upload's width tells this file apart from the
		// 240-wide fallback.
		Bitmap saved = Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888);
		// The game reads the image from the app's data directory, the parent of getFilesDir.
		FileOutputStream out = new FileOutputStream(new File(game.getFilesDir()
				.getParent(), "level5.png"));
		saved.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		link("5", null, "level5.png", FACEBOOK_ACTION_SAVELEVEL);
		assertEquals(FACEBOOK_STATUS_SUCCESS, getFacebookStatus());
		assertEquals("Dodo Puzzle: here is my picture of level 5 - can you solve it?",
				posts.get(0).getString("message"));
		assertEquals(12, uploadedPhoto().getWidth());

		// As on a device, a missing file decodes to no bitmap
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Cleared so that posts.get(0) is this level's upload.
		posts.clear();
		link("6", null, "missing.png", FACEBOOK_ACTION_SAVELEVEL);
		assertEquals(FACEBOOK_STATUS_SUCCESS, getFacebookStatus());
		// The missing file still gives a success, with the 240-pixel fallback image uploaded
		// instead.
		assertEquals(240, uploadedPhoto().getWidth());
		assertNull(game.mProgressDialog);
	}

	@Test
	public void facebookIconPostsTheScoreToTheWall() {
		link("8", "1200", null, FACEBOOK_ACTION_FACEBOOKICON);
		assertEquals(FACEBOOK_STATUS_SUCCESS, getFacebookStatus());
		Bundle post = posts.get(0);
		assertEquals("me/feed", post.getString("path"));
		assertEquals("Dodo Puzzle", post.getString("name"));
		assertEquals("I cleared level 8 of Dodo Puzzle with a score of 1200 points!",
				post.getString("message"));
		assertEquals("http://www.puzzlestudio.example/icon/facebookicon.png",
				post.getString("picture"));
		assertEquals("http://www.puzzlestudio.example/", post.getString("link"));
	}

	@Test
	public void friendListUpdateWhenConnected() {
		link(null, null, null, FACEBOOK_ACTION_REGISTER);
		Facebook.setFriends("4004");
		link(null, null, null, FACEBOOK_ACTION_FRIENDLIST_UPDATE);
		assertEquals(FACEBOOK_STATUS_SUCCESS, getFacebookStatus());
		// The update replaces the list, leaving only "4004".
		assertEquals("4004", game.dodoGetFacebookFriendList());
		assertNull(game.mProgressDialog);
	}

	@Test
	public void aLinkLeftWaitingFailsAfterSixtySeconds() {
		link(null, null, null, FACEBOOK_ACTION_REGISTER);
		// an earlier wait that ended well leaves no timeout behind
		link(null, null, null, FACEBOOK_ACTION_FRIENDLIST_UPDATE);
		// Had the update left its 60 s timeout running, it would fire 30 s after the next link,
		// and the pending check 59 s in would see a failure.
		DodoPuzzleTest.idle(30000);
		Facebook.setFriends((String[]) null);
		link(null, null, null, FACEBOOK_ACTION_FRIENDLIST_UPDATE);
		assertEquals(FACEBOOK_STATUS_PENDING, getFacebookStatus());
		DodoPuzzleTest.idle(59000);
		assertEquals(FACEBOOK_STATUS_PENDING, getFacebookStatus());
		DodoPuzzleTest.idle(1000);
		// 60 s after the link the wait fails and the progress dialog is gone.
		assertEquals(FACEBOOK_STATUS_FAIL, getFacebookStatus());
		assertNull(game.mProgressDialog);
	}
}

/*
 * Stand-in for the cocos2d-x engine's activity: the engine and the game's native library are not
 * part of this repository. It holds only the members the game's activity calls.
 */
package org.cocos2dx.lib;

import java.util.Locale;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	private static String packageName;

	protected void setPackageName(String packageName) {
		// This stores only the name; the engine also gives native code the APK path.
		Cocos2dxActivity.packageName = packageName;
	}

	/**
	 * The locale's language, with "zh_cn" or "zh_tw" for Chinese.
	 */
	public static String getCurrentLanguage() {
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		if (lang.equals("zh")) {
			return "TW".equals(locale.getCountry()) ? "zh_tw" : "zh_cn";
		}
		return lang;
	}

	/**
	 * The native game would stop here; the stand-in has no game to stop.
	 */
	public static void endGame() {
	}
}

/*
 * Finds the launcher activity from the package manager's launch intent rather than naming
 * DodoPuzzle, so it starts whatever the manifest declares. print then walks the decor view depth
 * first, one line per view with its class, position, size, a hidden mark and any text, indenting
 * two spaces per level.
 */
package com.dorteno.amazingdodofree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays a GLES 2.0 device, launches the game as the launcher would, lets it run a few
 * seconds and prints what the screen holds. Run it with mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		playGles20Device();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(
				app.getPackageName());
		// asSubclass makes a launcher class that is not an Activity fail here with
		// ClassCastException.
		Activity game = Robolectric.buildActivity(Class.forName(
				launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup().get();
		shadowOf(game.getMainLooper()).idleFor(Duration.ofSeconds(3));
		print(game.getWindow().getDecorView(), "");
	}

	/** Robolectric's ActivityManager reports no GLES version: the device gives 2.0. */
	static void playGles20Device() {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo gles20 = new ConfigurationInfo();
		// 0x20000 is GLES 2.0, with the major version in the upper 16 bits and the minor in the
		// lower.
		gles20.reqGlEsVersion = 0x20000;
		shadowOf(am).setDeviceConfigurationInfo(gles20);
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + " "
				+ view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x"
				+ view.getHeight() + (view.getVisibility() == View.VISIBLE ? "" : " hidden")
				+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}

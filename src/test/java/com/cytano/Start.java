/*
 * Starts the app from its launcher screen under Robolectric, lets the welcome screen hand over,
 * builds the login screen from the intent it started, and saves a picture of that screen as a PNG.
 * The native graphics mode is what makes drawing produce real pixels. Harness starts the server
 * first and stops it in finally, so the server is stopped even when a step throws.
 */
package com.cytano;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

/**
 * The start command (README): runs the app's launcher under Robolectric against the stand-in
 * server, lets the splash hand over to the login screen and writes target/start.png of it.
 * Not a test: its name is outside surefire's includes; run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Harness.startServer();
		try {
			Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			// Advances main-looper time by 1500 ms, so whatever the welcome screen posted before
			// starting its successor has run by the time the started intent is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			Intent next = shadowOf(welcome).getNextStartedActivity();
			Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
			File png = new File("target/start.png");
			screenshot(login, png);
			System.out.println("Login screen written to " + png.getAbsolutePath());
		} finally {
			Harness.stopServer();
		}
	}

	/**
	 * Draws the decor view into an ARGB_8888 bitmap of its laid-out size and writes it as a PNG. A
	 * zero width or height makes createBitmap throw. mkdirs creates the target directory when it
	 * is absent.
	 */
	static void screenshot(Activity activity, File png) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

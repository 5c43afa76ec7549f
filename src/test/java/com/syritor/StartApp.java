/*
 * Renders the main screen reached by the real launch path and writes it out as an image.
 */
package com.syritor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evvitor.helloandroid.main.HelloActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on this machine, with Robolectric as the Android host (README): it launches
 * Welcome as the launcher does, lets the splash hand over to HelloActivity and saves the main
 * screen as a PNG at the path that -Dscreen gives (default target/main-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		HelloActivity main = Host.launch();
		View screen = main.getWindow().getDecorView();
		// Under NATIVE graphics mode, drawing the decor view fills the bitmap with real pixels,
		// sized to the laid-out window.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("screen", "target/main-screen.png")).getAbsoluteFile();
		// The folder must already exist, or FileOutputStream throws; PNG is lossless, so the
		// quality of 100 below is ignored.
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("main screen saved to " + png);
	}
}

/*
 * Full-screen splash activity that records the display size in pixels into the static fields
 * currentX and currentY, then shows a MySurfaceView. gotomain opens HelloActivity and finishes the
 * splash. The no-title feature is requested before setContentView, since window features cannot be
 * requested after content is set.
 */
package com.evvitor.helloandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.evvitor.helloandroid.main.HelloActivity;

public class Welcome extends Activity {

	public static int currentX;
	public static int currentY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
         
		
		 Window window = this.getWindow();
		 window.requestFeature(Window.FEATURE_NO_TITLE);
		 DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    currentX = dm.widthPixels;
		currentY = dm.heightPixels;
		
	     MySurfaceView mview = new MySurfaceView(this);

	     this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	             WindowManager.LayoutParams.FLAG_FULLSCREEN);
	     setContentView(mview);
		
		
	}
	/**
	 * Finishing removes the splash from the back stack, so Back from the main screen does not
	 * return to it.
	 */
	void gotomain() {
		Intent mainIntent = new Intent(Welcome.this, HelloActivity.class);
		startActivity(mainIntent);
		this.finish(); // don't stay this activity.
	}
}

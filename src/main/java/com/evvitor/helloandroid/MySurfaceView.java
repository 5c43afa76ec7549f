/*
 * Shows a splash screen: each logo bitmap is drawn centred on a black background and faded from
 * opaque to transparent, then the Welcome activity's gotomain is called. The fade runs on its own
 * thread, started only by the first surfaceCreated callback, and draws each frame by calling
 * onDraw on a locked canvas.
 */
package com.evvitor.helloandroid;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syritor.R;

/**
 * The lint suppression covers the direct onDraw call made from the fade thread.
 */
@SuppressLint("WrongCall")
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	Welcome activity;
	Paint paint;
	int screenWidth;
	int screenHeight;
	Bitmap currentLogo;
	int currentX;
	int currentY;
	int currentAlpha = 0;
	int sleepSpan = 50;
	boolean started; // the splash runs once, even when the surface is created again

	Bitmap[] logos = new Bitmap[1]; // 要顯示的圖片 
	
	public MySurfaceView(Welcome activity) {
		super(activity);
		this.activity = activity;
		this.getHolder().addCallback(this);
		paint = new Paint();
		paint.setAntiAlias(true);
		// The screen size is read from Welcome's static fields at construction, so they must be
		// set before this view is built.
		screenWidth = Welcome.currentX;
		screenHeight = Welcome.currentY;
		logos[0] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.splash);
	}

	@Override
	public void onDraw(Canvas canvas) { 
		paint.setColor(Color.BLACK);
		paint.setAlpha(0xFF);
		canvas.drawRect(0, 0, screenWidth, screenHeight, paint);
		if (currentLogo != null) {
			paint.setAlpha(currentAlpha);
			canvas.drawBitmap(currentLogo, currentX, currentY, paint);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (started) {
			return;
		}
		started = true;
		new Thread(){
			public void run(){
				for(Bitmap bm:logos) {
					// 设置要显示的图片
					currentLogo = bm;
					// 设置图片显示位置
					int width = bm.getWidth();
					int height = bm.getHeight(); 
					currentX = screenWidth / 2 - width / 2;
					currentY = screenHeight / 2 - height / 2; 
					// Alpha steps 255, 245, …, 5, -5 (clamped to 0) give 27 frames, with the first
					// held an extra second, so one logo takes about 1000 + 27 × 50 = 2350 ms.
					for(int i = 0xFF; i > -0x0A; i-=10) {
						currentAlpha = i;
						if(currentAlpha < 0) {
							currentAlpha = 0;
						}
						SurfaceHolder myholder = getHolder();
						// lockCanvas can return null once the surface is gone; onDraw then throws,
						// the exception is printed, and the null check skips unlockCanvasAndPost.
						Canvas canvas = myholder.lockCanvas();
						try {
							synchronized (myholder) {
								onDraw(canvas);
							} 
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (canvas != null) {
								myholder.unlockCanvasAndPost(canvas);
							}
						}
						try {
							if (i == 255){
								Thread.sleep(1000);
							}
							Thread.sleep(sleepSpan);  
						} catch (Exception e) {
							e.printStackTrace();
						}
					}// end for
				}// end for

				activity.gotomain();
			}
		}.start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}

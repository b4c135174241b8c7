/*
 * Stores a port number and a playing flag for a surface view. Its SurfaceHolder callbacks log each
 * surface event.
 */
package com.hikvision.keyboards.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 实时预览和回放控件
 */
public class CustomSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	private String logTag = "CustomSurfaceView";
	/**
	 * -1 means no port has been set; surfaceCreated returns early in that case.
	 */
	private int port;
	private boolean playing;

	public CustomSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		port = -1;
		playing = false;
		initView();
	}

	private void initView() {
		// Lets the view take focus from touch.
		setFocusableInTouchMode(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setIsPlaying(boolean b) {
		playing = b;
	}

	public void setPort(int p) {
		port = p;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i(logTag, "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(logTag, "surfaceCreated");
		if (-1 == port) {
			return;
		}

		holder.getSurface();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(logTag, "surfaceDestroyed");
	}

}

/*
 * A GLSurfaceView set up with its own EGL context factory and config chooser, plus a GlRenderer
 * bound to the view, that draws only when asked. fcb reports through the registered
 * DecoderCallback and then requests a frame.
 */
package com.dji.video.widgets;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import com.dji.video.listener.DecoderCallback;

import javax.microedition.khronos.egl.EGL10;

public class SoftGLSurfaceView extends GLSurfaceView {

	static String TAG = "SoftGLSurfaceView";
	DecoderCallback dataCallback;

	public SoftGLSurfaceView(Context context) {
		super(context);
		configure(false, 0, 0);
	}

	public SoftGLSurfaceView(Context context, AttributeSet attr) {
		super(context, attr);
		configure(false, 0, 0);
	}

	public SoftGLSurfaceView(Context context, boolean translucent, int depth, int stencil) {
		super(context);
		configure(translucent, depth, stencil);
	}

	/**
	 * The translucent surface format is set before the config chooser. Translucent mode asks for 8
	 * bits per RGBA channel; otherwise it asks for 5-6-5 RGB with no alpha. Both use the given
	 * depth and stencil sizes.
	 */
	private void configure(boolean translucent, int depth, int stencil) {
		if (translucent) {
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		setEGLContextFactory(new EglContextFactory());
		if (translucent) {
			setEGLConfigChooser(new EglConfigChooser(8, 8, 8, 8, depth, stencil));
		} else {
			setEGLConfigChooser(new EglConfigChooser(5, 6, 5, 0, depth, stencil));
		}
		setRenderer(new GlRenderer(this));
		// It renders only on request, so frames appear only when requestRender is called, as
		// in fcb.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	// Drains and logs all pending EGL errors until EGL_SUCCESS
	static void logEglError(String where, EGL10 egl) {
		while (true) {
			int what = egl.eglGetError();
			if (what == EGL10.EGL_SUCCESS) {
				break;
			}
			Log.e(TAG, String.format("%s: EGL error: 0x%x", new Object[]{where, Integer.valueOf(what)}));
		}
	}

	/**
	 * setRecvDataCallBack must be called first, since dataCallback is used here without a check.
	 */
	public int fcb() {
		dataCallback.onError();
		requestRender();
		return 0;
	}

	public void setRecvDataCallBack(DecoderCallback recvCallback) {
		this.dataCallback = recvCallback;
	}
}

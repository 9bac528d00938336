/*
 * Renders by calling native CamController functions on the GL thread. On every surface size
 * change, the native GL state is torn down and rebuilt for the new width and height. Each frame
 * request draws through native_GLDrawFrame, and onSurfaceCreated does nothing.
 */
package com.dji.video.widgets;

import android.opengl.GLSurfaceView;

import com.dji.video.CamController;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands SoftGLSurfaceView's surface to the native software decoder, which draws each frame.
 */
class GlRenderer implements GLSurfaceView.Renderer {
    final SoftGLSurfaceView view;

    GlRenderer(SoftGLSurfaceView view) {
        this.view = view;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        CamController.native_GLUnInit();
        CamController.native_GLInit(width, height);
    }

    public void onDrawFrame(GL10 gl) {
        CamController.native_GLDrawFrame();
    }
}

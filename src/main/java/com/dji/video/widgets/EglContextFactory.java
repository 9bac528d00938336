/*
 * Creates and destroys EGL contexts for SoftGLSurfaceView, requesting client version 2 so that the
 * context runs OpenGL ES 2. EGL errors pending before and after eglCreateContext go to
 * SoftGLSurfaceView.logEglError. Whatever eglCreateContext returns is passed back unchanged.
 */
package com.dji.video.widgets;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Makes an OpenGL ES 2 context for SoftGLSurfaceView.
 */
class EglContextFactory implements GLSurfaceView.EGLContextFactory {
    // EGL_CONTEXT_CLIENT_VERSION
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        SoftGLSurfaceView.logEglError("before eglCreateContext", egl);
        int[] attribs = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        // EGL_NO_CONTEXT as the share context means this context shares no GL objects with any
        // other.
        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs);
        SoftGLSurfaceView.logEglError("after eglCreateContext", egl);
        return context;
    }

    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
    }
}

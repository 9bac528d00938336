/*
 * Selects an EGL configuration for OpenGL ES 2 in two eglChooseConfig calls. The first passes a
 * null array only to learn how many configs offer ES 2 and at least 4 bits per colour, and the
 * second fetches them. The first fetched config whose red, green, blue and alpha sizes equal the
 * requested ones and whose depth and stencil reach at least the requested ones is returned. If EGL
 * reports no such config at all, an IllegalArgumentException is thrown; if configs exist but none
 * passes the exact check, null is returned.
 */
package com.dji.video.widgets;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2 config with exactly the given colour sizes and at least the given depth
 * and stencil sizes.
 */
class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
    // EGL_RENDERABLE_TYPE value for OpenGL ES 2
    private static final int EGL_OPENGL_ES2_BIT = 4;
    final int red, green, blue, alpha, depth, stencil;

    EglConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        this.depth = depth;
        this.stencil = stencil;
    }

    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // EGL treats these sizes as minimums, so 5-6-5 and 8-8-8-8 configs both pass here; for
        // example, asking for 8,8,8,8 then rejects a 5-6-5 config at the red check in the loop.
        int[] attribs = {EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
        int[] count = new int[1];
        egl.eglChooseConfig(display, attribs, null, 0, count);
        if (count[0] <= 0) {
            throw new IllegalArgumentException("No OpenGL ES 2 configs match");
        }
        EGLConfig[] configs = new EGLConfig[count[0]];
        egl.eglChooseConfig(display, attribs, configs, count[0], count);
        for (EGLConfig config : configs) {
            if (value(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= depth
                    && value(egl, display, config, EGL10.EGL_STENCIL_SIZE) >= stencil
                    && value(egl, display, config, EGL10.EGL_RED_SIZE) == red
                    && value(egl, display, config, EGL10.EGL_GREEN_SIZE) == green
                    && value(egl, display, config, EGL10.EGL_BLUE_SIZE) == blue
                    && value(egl, display, config, EGL10.EGL_ALPHA_SIZE) == alpha) {
                return config;
            }
        }
        return null;
    }

    /**
     * Reads one attribute of a config. If EGL cannot report it, the value counts as 0, so such a
     * config passes a depth or stencil test only when 0 was requested.
     */
    private int value(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
        int[] value = new int[1];
        return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
    }
}

/*
 * Chooses an OpenGL ES 3 config with 8-bit RGBA, a depth buffer and the given number of samples;
 * when the display has no multisampled one it falls back to the same config without
 * multisampling, and throws when neither exists.
 */
package com.telsarix.app;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public final class MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser {

    /** EGL_OPENGL_ES3_BIT_KHR, which EGL10 does not define. */
    private static final int EGL_OPENGL_ES3_BIT = 0x40;

    public final int samples;

    public MultisampleConfigChooser(int samples) {
        this.samples = samples;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        EGLConfig config = choose(egl, display, samples);
        if (config == null) config = choose(egl, display, 0);
        if (config == null) {
            throw new IllegalArgumentException("No OpenGL ES 3 RGBA8888 config with depth");
        }
        return config;
    }

    private static EGLConfig choose(EGL10 egl, EGLDisplay display, int samples) {
        int[] attributes = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES3_BIT,
                EGL10.EGL_SAMPLE_BUFFERS, samples > 0 ? 1 : 0,
                EGL10.EGL_SAMPLES, samples,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
            return null;
        }
        return configs[0];
    }
}

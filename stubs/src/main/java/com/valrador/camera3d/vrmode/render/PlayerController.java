// Plain stand-in for the VR screens' GL renderer. The screens draw both eyes with ordinary views
// laid out side by side (setContentView replaces the Mojing surface the renderer is set on), so
// the renderer draws nothing.
package com.valrador.camera3d.vrmode.render;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PlayerController implements GLSurfaceView.Renderer {

	public PlayerController(Context context) {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
	}
}

// Stand-in for the Mojing VR SDK core's GL surface, which can't be had here. It is a plain
// SurfaceView that keeps the renderer and the settings it is given; it starts no GL thread and
// draws nothing.
package com.cyveto.mojing;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

public class MojingSurfaceView extends SurfaceView {
	private GLSurfaceView.Renderer renderer;
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private boolean timeWarp;
	private boolean multiThread;

	public MojingSurfaceView(Context context) {
		super(context);
	}

	public void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	public void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
	}

	public void setTimeWarp(boolean timeWarp) {
		this.timeWarp = timeWarp;
	}

	public void setMultiThread(boolean multiThread) {
		this.multiThread = multiThread;
	}
}

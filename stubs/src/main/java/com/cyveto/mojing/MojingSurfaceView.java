// Stand-in for the Mojing VR SDK core's GL surface, which can't be had here. It is a plain
// SurfaceView that takes the renderer and the settings it is given and leaves them unused; it
// starts no GL thread and draws nothing.
package com.cyveto.mojing;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

public class MojingSurfaceView extends SurfaceView {
	public MojingSurfaceView(Context context) {
		super(context);
	}

	public void setRenderer(GLSurfaceView.Renderer renderer) {
	}

	public void setRenderMode(int renderMode) {
	}

	public void setTimeWarp(boolean timeWarp) {
	}

	public void setMultiThread(boolean multiThread) {
	}
}

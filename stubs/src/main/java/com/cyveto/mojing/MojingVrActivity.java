// Stand-in for the Mojing VR SDK core's base activity, which can't be had here. It creates the
// (non-drawing) Mojing surface in onCreate and hands it out. It overrides no key handling, so
// every key event goes on to Activity and subclasses get their onKeyDown/onKeyUp as usual.
package com.cyveto.mojing;

import android.app.Activity;
import android.os.Bundle;

public class MojingVrActivity extends Activity {
	private MojingSurfaceView surfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		surfaceView = new MojingSurfaceView(this);
	}

	public MojingSurfaceView getSurfaceView() {
		return surfaceView;
	}
}

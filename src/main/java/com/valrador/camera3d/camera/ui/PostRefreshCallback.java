/*
 * Completion callback that posts the panel's refresh runnable to its handler, so the refresh runs
 * later rather than inside the draw call.
 */
package com.valrador.camera3d.camera.ui;

class PostRefreshCallback implements PieProgressView.OnCompleteListener {
	
	final  CameraPanel panel ; 
	PostRefreshCallback( CameraPanel cp){
		panel = cp;
	}
	@Override
	public void onComplete() {
		panel.handler.post (panel.refreshRunnable);
	}

}

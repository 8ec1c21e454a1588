/*
 * Runnable that captures a context, text and duration and, when run, passes them to
 * CommonUtils.showToastNow, so the toast appears wherever the runnable is executed.
 */
package com.valrador.camera3d.util;

import android.content.Context;

final class DeferredMediaCall implements Runnable {
	final Context context;
	final String path;
	final int duration; 
	
	DeferredMediaCall(Context context,String path,int duration){
		this.context = context;
		this.path = path;
		this.duration = duration;
	}
	@Override
	public void run() {
		CommonUtils.showToastNow(context,path, duration);
	}
   
}

/*
 * Consumes every key event sent to a dialog, Back included, by always returning true.
 */
package com.valrador.camera3d.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class KeyBlockingListener implements DialogInterface.OnKeyListener {
	@Override
	public boolean onKey(DialogInterface di,int keyCode,KeyEvent event) {
		return true; 
	}
}

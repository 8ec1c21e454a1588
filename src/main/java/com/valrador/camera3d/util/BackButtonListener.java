/*
 * Click handler for the share popup's back control; it only asks its ShareHelper to dismiss the
 * popup.
 */
package com.valrador.camera3d.util;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
	final ShareHelper host;
	BackButtonListener(ShareHelper hs){
		host = hs;
	}
	@Override
	public void onClick(View v) {
		host.dismissSharePopup();
	}
}

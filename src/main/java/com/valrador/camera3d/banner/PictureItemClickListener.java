/*
 * Stores the item at the captured position in the static CurrentPicture.item and sends message 291
 * to the adapter's handler; the field is set first, so it already holds the item when 291 is
 * handled.
 */
package com.valrador.camera3d.banner;

import android.view.View;

class PictureItemClickListener implements View.OnClickListener {
	
	final PictureAdapter adapter;
	final int position;
	
	PictureItemClickListener(PictureAdapter adapter,int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	public void onClick(View view)
    {
      CurrentPicture.item = this.adapter.items.get(this.position);
      this.adapter.handler.sendEmptyMessage(291);
    }

}

/*
 * Handles a click on one grid cell created by ImageGridAdapter.bindClickListener. In select mode
 * it hands the click back to the adapter's toggleSelection. Otherwise it starts an activity chosen
 * by the adapter's albumType, then isStereo, and passes along the item path or the preview list.
 */
package com.valrador.camera3d.manager.album;

import android.content.Intent;
import android.view.View;

import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.manager.imageitem.PreViewActivity;
import com.valrador.camera3d.manager.imageitem.StereoPreview2Activity;
import com.valrador.camera3d.manager.imageitem.StereoPreviewActivity;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.photoeditor.DynamicPhotosActivity;
import com.valrador.camera3d.photoeditor.PhotoEditorActivity;

import java.io.Serializable;
import java.util.List;

class ImageItemClickListener implements View.OnClickListener {
	final ImageGridAdapter adapter;
	final StereoImageItem item;
	/**
	 * The preview list sent whole to the preview screens; list is the adapter's item list, used
	 * only for toggling selection.
	 */
	final List imageList;
	final int index;
	final ImageGridAdapter.ViewHolder holder;
	final List list;

	ImageItemClickListener(ImageGridAdapter _adapter, StereoImageItem _item, List _list, int _index,
			ImageGridAdapter.ViewHolder _holder, List _data) {
		adapter = _adapter;
		item = _item;
		imageList = _list;
		index = _index;
		holder = _holder;
		list = _data;
	}

	@Override
	public void onClick(View v) {
		if (!adapter.isSelectMode()) {
			// albumType takes precedence over isStereo: either of these two values opens an
			// editor, whatever the stereo setting.
			if (adapter.albumType != null
					&& (adapter.albumType.equals("SpecialEffect") || adapter.albumType.equals("PhotoBeauty"))) {
				Intent it = null;
				if (adapter.albumType.equals("SpecialEffect")) {
					it = new Intent(adapter.context, DynamicPhotosActivity.class);
				} else if (adapter.albumType.equals("PhotoBeauty")) {
					it = new Intent(adapter.context, PhotoEditorActivity.class);
				}
				// Editors receive only the file path of the clicked item.
				it.putExtra("PIC_PATH", item.imagePath);
				adapter.context.startActivity(it);
			} else if (adapter.isStereo) {
				Intent it = null;
				if (Cam3dApp.getInstance().is3dPhone()) {
					it = new Intent(adapter.context, StereoPreviewActivity.class);
				} else {
					it = new Intent(adapter.context, StereoPreview2Activity.class);
				}
				// The cast needs the list's runtime type to be Serializable for the Intent extra.
				it.putExtra("imagelist", (Serializable) imageList);
				// The cell's index within this grid is offset by positionOffset, e.g. 12 plus 3
				// gives 15.
				it.putExtra("position", adapter.positionOffset + index);
				adapter.context.startActivity(it);
			} else {
				Intent it = new Intent(adapter.context, PreViewActivity.class);
				it.putExtra("imagelist", (Serializable) imageList);
				it.putExtra("position", adapter.positionOffset + index);
				it.putExtra("album", true);
				// The plain preview also receives the item's current selected flag.
				it.putExtra("selected", item.selected);
				adapter.context.startActivity(it);
			}
		} else {
			adapter.toggleSelection(index, holder, list);
		}

	}
}

/*
 * Reloads the item at the activity's current position whenever the bound compound button toggles,
 * so the shown media picks up the changed setting.
 */
package com.valrador.camera3d.manager.imageitem;

import android.widget.CompoundButton;

import com.valrador.camera3d.model.StereoImageItem;

class StereoPreview2CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final StereoPreview2Activity activity;

    StereoPreview2CheckedChangeListener(StereoPreview2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The new checked value is not passed on, and position must be a valid index into
        // imageList or get throws.
        this.activity.loadMedia((StereoImageItem) this.activity.imageList.get(this.activity.position));
    }
}

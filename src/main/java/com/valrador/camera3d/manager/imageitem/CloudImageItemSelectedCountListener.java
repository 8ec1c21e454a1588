/*
 * Keeps the cloud item page's delete button enabled only while the adapter reports a positive
 * selection count; zero or a negative count disables it.
 */
package com.valrador.camera3d.manager.imageitem;

class CloudImageItemSelectedCountListener implements ImageItemAdapter2.SelectedCountListener {

    final CloudImageItemActivity activity;

    CloudImageItemSelectedCountListener(CloudImageItemActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onCountChanged(int count) {
        if(count>0){
            activity.deleteImage.setEnabled(true);
        }else{
            activity.deleteImage.setEnabled(false);
        }
    }
}

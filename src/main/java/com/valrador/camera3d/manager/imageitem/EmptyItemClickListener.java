/*
 * Item-click listener for an adapter view whose handler ignores every click; it stores the
 * activity but never reads it.
 */
package com.valrador.camera3d.manager.imageitem;

import android.view.View;
import android.widget.AdapterView;

class EmptyItemClickListener implements AdapterView.OnItemClickListener {

    final ImageItemActivity activity;

    EmptyItemClickListener(ImageItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

}

/*
 * Handles taps on album grid cells. In selection mode it turns the tapped position into a path,
 * with position 0 as the stereo entry and later positions one ahead of activity.albums. It then
 * clears the radio marker on every visible cell and marks the tapped one. Outside selection mode
 * it opens an album according to activity.mode, then finishes the activity when activityInfo names
 * certain callers.
 */
package com.valrador.camera3d.manager.album;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrador.uo.vn.vrcamera.R;

class AlbumItemClickListener implements AdapterView.OnItemClickListener{
    final ImageAlbumActivity activity;
    
    AlbumItemClickListener(final ImageAlbumActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        String oldPath = activity.currentPath;
        if (activity.selectionMode) {
            // Position 0 is the stereo entry, so list positions run one ahead of album indices:
            // tapping position 3 selects albums.get(2).
            if (position == 0) {
                activity.currentPath = activity.stereoTag;
            } else {
                activity.currentPath = activity.albums.get(position - 1).name;
            }
            
            int first = parent.getFirstVisiblePosition();
            int last = parent.getLastVisiblePosition();

            ImageView imageView = null;
            // getChildAt takes an index relative to the first visible child, so the loop covers 0
            // to last - first; with positions 4 to 9 on screen it resets children 0 to 5.
            for ( int i = 0; i <= (last - first); i++) {

                View frontView = parent.getChildAt(i);
                if (frontView != null) {                    
                    imageView = (ImageView)frontView.findViewById(R.id.album_rt);
                    imageView.setImageResource(R.drawable.icon_circle_empty);
                    frontView.invalidate();
                }
            }
            // Both branches mark the tapped cell and store its position; they differ only in the
            // order of those two steps.
            if (activity.selectedIndex == -1) {
                activity.selectedIndex = position;
                ImageView img = (ImageView)view.findViewById(R.id.album_rt);
                img.setImageResource(R.drawable.icon_circle_slelected);
            }else {
                ImageView img = (ImageView)view.findViewById(R.id.album_rt);
                img.setImageResource(R.drawable.icon_circle_slelected);
                activity.selectedIndex = position;                
            }
            // Only the change from no selection to a selection relabels the button as delete and
            // shows the select area; later taps leave it unchanged.
            if ((oldPath == null) && (activity.currentPath != null)) {
                activity.selectText.setText(R.string.delete);
                activity.selectArea.setVisibility(View.VISIBLE);
            }
        }else {
            // START_2D has no stereo entry in front, so the position indexes the albums directly.
            if(activity.mode == AlbumGridAdapter.DisplayMode.START_2D){
                activity.openAlbum(position);
            }else if(activity.mode == AlbumGridAdapter.DisplayMode.START_3D_AND_2D){
                if(position == 0){
                    // With no stereo items the toast is shown and the method returns before the
                    // finish step, so the activity stays open.
                    if((activity.stereoItems == null) || (activity.stereoItems.size() == 0)){
                        Toast.makeText(activity, activity.getResources().getString(R.string.stereo_file_null), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    activity.openStereoAlbum();
                }else{
                    activity.openAlbum(position - 1);
                }
            }else if(activity.mode == AlbumGridAdapter.DisplayMode.START_3D){
                if((activity.stereoItems == null) || (activity.stereoItems.size() == 0)){
                    Toast.makeText(activity, activity.getResources().getString(R.string.stereo_file_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                activity.openStereoAlbum();
            }

            // activityInfo must not be null. For these callers the activity closes after opening an
            // album.
            if((activity.activityInfo.equals("vr_activity")) || (activity.activityInfo.equals("recommend_detail"))
                || (activity.activityInfo.equals("movie_maker"))){
                activity.finishAfterScan();
            }
        }
    }
}

/*
 * Sorts StereoImageItem objects newest first by timestamp, used when an album's image and video
 * items are merged.
 */
package com.valrador.camera3d.manager.album;

import com.valrador.camera3d.model.StereoImageItem;

import java.util.Comparator;

class DateDescComparator implements Comparator {

    final MediaAlbumLoader owner;

    DateDescComparator(MediaAlbumLoader owner) {
        this.owner = owner;
    }


    @Override
    public int compare(Object object, Object object1) {
        return compareByDateDesc((StereoImageItem) object, (StereoImageItem) object1);
    }

    public int compareByDateDesc(StereoImageItem i1, StereoImageItem i2) {
        // For i1 at 100 and i2 at 250 this yields 150, which places i1 after the newer i2.
        return (int) (i2.timestamp - i1.timestamp);
    }

}

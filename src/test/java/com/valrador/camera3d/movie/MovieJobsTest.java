/*
 * Drives the movie maker end to end under Robolectric. It writes flat-coloured side-by-side JPEGs,
 * picks them in the gallery opened from the home screen, and starts MovieMakerActivity with the
 * serialized pick list. It then steps the renderer frame by frame, checking zoom, pan, cross-fade
 * and wrap-around against the activity's frame constants, and picks a filter from the strip. setUp
 * clears the shared ImageItemState picks, which outlive a single test. The second test covers an
 * empty list and a single photo.
 */
package com.valrador.camera3d.movie;

import static com.valrador.camera3d.camera.CameraRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.valrador.camera3d.MainActivity;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.dialog.StickerRepository;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.manager.imageitem.ImageItemState;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.uo.vn.vrcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MovieJobsTest {
    /**
     * Frames one photo stays current; the fade window and the wrap-around checks count steps
     * against it.
     */
    private static final int PHOTO = MovieMakerActivity.FRAMES_PER_PHOTO;

    @Before
    public void setUp() {
        // Storage is marked mounted before each test, as the screens and the file writes below
        // expect.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the picks a movie keeps between screens (the homes clear them the same way)
        if (ImageItemState.getInstance().getItems() != null) {
            // The list can be null before anything was ever picked, so it is cleared only when
            // present.
            ImageItemState.getInstance().getItems().clear();
        }
    }

    /** A 3D photo (side by side) in the 3D folder. */
    private static File stereo(String name, int color) throws Exception {
        File dir = new File(FileUtils.DEFAULT_DIR);
        dir.mkdirs();
        // The .jps name puts the file among the 3D photos the gallery lists.
        File f = new File(dir, name + ".jps");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The same colour goes to both halves, so each photo is one flat colour and the photos
            // differ only by colour.
            halves(80, 30, color, color).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    @Test
    public void photosPickedInTheGalleryPlayAsAMovieWithAFilter() throws Exception {
        stereo("a", Color.RED);
        stereo("b", Color.GREEN);
        stereo("c", Color.BLUE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.pose).performClick();
        // The pose button opens the gallery in movie mode, told apart by the ActivityInfo extra.
        Intent pick = started(home, ImageItemActivity.class);
        assertEquals("movie_maker", pick.getStringExtra("ActivityInfo"));
        ImageItemActivity gallery = Robolectric.buildActivity(ImageItemActivity.class, pick).setup().get();
        // Posted work must run before the grid is read, or the adapter count may not reflect the
        // three files yet.
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) gallery.findViewById(R.id.gv_image_album);
        assertEquals(3, grid.getAdapter().getCount());
        View start = gallery.findViewById(R.id.start_make_image);
        for (int i = 0; i < 3; i++) {
            // Checked before each tap: the start button stays unclickable with zero, one or two
            // picks, so only the third pick lets the click after the loop start the movie.
            assertFalse(start.isClickable());
            grid.getChildAt(i).findViewById(R.id.item_grid_layout).performClick();
        }
        start.performClick();
        Intent movie = started(gallery, MovieMakerActivity.class);
        @SuppressWarnings("unchecked")
        List<StereoImageItem> picked = (List<StereoImageItem>) movie.getSerializableExtra("imagelist");
        assertEquals(3, picked.size());

        MovieMakerActivity maker = Robolectric.buildActivity(MovieMakerActivity.class, movie).setup().get();
        assertFalse(maker.isFinishing());
        // The renderer is driven by hand with step(), one call per frame, without any GL surface.
        MovieMakerActivity.MovieRenderer r = maker.renderer;
        // the first photo zooms in, then pans right, left, up and down
        r.step();
        // The first frame already scales by 0.99.
        assertEquals(0.99f, r.getTransform(0).getMaxScale(), 1e-4f);
        for (int i = 1; i < MovieMakerActivity.INTERVAL_FRAMES; i++) {
            r.step();
        }
        float zoomed = r.getTransform(0).getMaxScale();
        // The zoom compounds once per frame: after n frames the scale is 0.99^n, about 0.740 if n
        // were 30.
        assertEquals(Math.pow(0.99, MovieMakerActivity.INTERVAL_FRAMES), zoomed, 1e-3);
        // Cloned so the comparison still holds if getUvMatrix hands back the array the renderer
        // keeps updating.
        float[] before = r.getTransform(0).getUvMatrix().clone();
        for (int i = 0; i < MovieMakerActivity.INTERVAL_FRAMES; i++) {
            r.step();
        }
        float[] after = r.getTransform(0).getUvMatrix();
        assertEquals(zoomed, r.getTransform(0).getMaxScale(), 1e-6f);
        // Entries 12 and 13 of a column-major 4x4 matrix are the x and y translation: panning
        // right must move x while y stays put.
        assertNotEquals(before[12], after[12], 1e-4f);
        assertEquals(before[13], after[13], 1e-6f);
        // it fades into the next one over its last frames
        while (r.frameIndex < PHOTO - MovieMakerActivity.FADE_FRAMES) {
            assertEquals(0f, r.fade, 0f);
            r.step();
        }
        float fade = 0;
        while (r.frameIndex < PHOTO - 1) {
            r.step();
            // Inside the window fade rises strictly each frame, stays below 1, and the outgoing
            // photo is still current.
            assertTrue(r.fade > fade && r.fade < 1);
            fade = r.fade;
            assertEquals(0, r.current);
        }
        r.step();
        assertEquals(1, r.current);
        assertEquals(0f, r.fade, 0f);
        // On the last frame the next photo takes over, and the fade and transform 0's scale reset
        // for it.
        assertEquals(1f, r.getTransform(0).getMaxScale(), 0f);
        // and round the list
        for (int i = 0; i < 2 * PHOTO; i++) {
            r.step();
        }
        assertEquals(0, r.current);

        // the filter strip
        View selector = maker.findViewById(R.id.id_selector);
        View filterGroup = ((ViewGroup) maker.findViewById(R.id.id_category)).getChildAt(0);
        int shown = selector.getVisibility();
        // Tapping the category toggles the selector; if that tap hid it, a second tap shows it
        // again.
        filterGroup.performClick();
        assertNotEquals(shown, selector.getVisibility());
        if (selector.getVisibility() != View.VISIBLE) {
            filterGroup.performClick();
        }
        assertTrue(filterGroup.isSelected());
        ViewGroup strip = (ViewGroup) ((ViewGroup) maker.findViewById(R.id.id_selector_items)).getChildAt(0);
        // The strip has one child per filter type, in the repository's order.
        assertEquals(StickerRepository.getFilterTypes().size(), strip.getChildCount());
        strip.getChildAt(2).performClick();
        assertEquals(StickerRepository.getFilterTypes().get(2), maker.filterType);
        GPUImageFilter pending = ReflectionHelpers.getField(r, "pendingFilter");
        // The renderer keeps the chosen filter in a private field read by reflection. Only classes
        // are compared, as createBackFilter builds a fresh instance.
        assertEquals(StickerRepository.createBackFilter(maker, maker.filterType).getClass(), pending.getClass());
    }

    @Test
    public void emptyListIsTurnedAwayAndOnePhotoPlaysAlone() throws Exception {
        // An empty list must be turned away with the hint toast rather than played.
        Intent none = new Intent().putExtra("imagelist", new ArrayList<StereoImageItem>());
        MovieMakerActivity empty = Robolectric.buildActivity(MovieMakerActivity.class, none).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(empty.getString(R.string.select_movie_image_hint), ShadowToast.getTextOfLatestToast());

        StereoImageItem item = new StereoImageItem();
        item.imagePath = stereo("only", Color.RED).getAbsolutePath();
        ArrayList<StereoImageItem> one = new ArrayList<StereoImageItem>();
        one.add(item);
        MovieMakerActivity maker = Robolectric.buildActivity(MovieMakerActivity.class,
                new Intent().putExtra("imagelist", one)).setup().get();
        assertFalse(maker.isFinishing());
        MovieMakerActivity.MovieRenderer r = maker.renderer;
        // With one photo there is nothing to fade into, so fade stays 0 over every frame.
        for (int i = 0; i < PHOTO - 1; i++) {
            r.step();
            assertEquals(0f, r.fade, 0f);
        }
        r.step();
        // After a full photo's worth of frames the single photo stays current, and its zoom
        // restarts from 1 then 0.99.
        assertEquals(0, r.current);
        assertEquals(1f, r.getTransform(0).getMaxScale(), 0f);
        r.step();
        assertEquals(0.99f, r.getTransform(0).getMaxScale(), 1e-4f);
    }
}

/*
 * Runs the photo editor, the effect video screen and the album grid together under Robolectric,
 * opening the editors mostly with the intents the grid itself sends. Each test writes JPEG or .jps
 * files in flat colours or stripes, then drives tools through the selection bar, seek bar, buttons
 * and raw touch events. Results are measured with summed brightness and edge energy
 * (lightAndEdges) and with sampled pixel comparisons (near). idle flushes the main looper, await
 * polls a condition until background work such as a save lands, and saves are judged by the share
 * intent they start. setUp empties the picture folders and tearDown releases static editor state,
 * so the tests can run in any order.
 */
package com.valrador.camera3d.photoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.share.ShareActivity;
import com.valrador.camera3d.vralbum.VrKit;
import com.valrador.uo.vn.vrcamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.host.MediaStoreStandIn;

/**
 * The photo editor and the effect video, opened from the album grid the way the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest {

    /**
     * The folder the 2D album bucket points at; tests put ordinary JPEGs here.
     */
    static final File PICTURES = new File(FileUtils.SDCARD_DIR, "Pictures");
    /**
     * Base colour of every test picture; near(int, int) compares pixels with it to tell drawn
     * content from background.
     */
    static final int SKIN = Color.rgb(200, 120, 90);

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered before any album query, as album() inserts into and queries MediaStore
        // through the content resolver.
        MediaStoreStandIn.register();
        // The three folders are emptied of files, so checks such as an empty 2D folder or the
        // grid's cell count start from nothing, then recreated in case they were missing.
        for (String dir : new String[] { PICTURES.getPath(), FileUtils.PATH_2D, FileUtils.PATH_3D }) {
            File[] files = new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
            new File(dir).mkdirs();
        }
        // the loading dialog of an earlier test belongs to a window that is gone
        org.robolectric.util.ReflectionHelpers.setStaticField(com.valrador.camera3d.widget.LoadingDialog.class, "dialog", null);
    }

    @After
    public void tearDown() {
        // Static editor state lives past the activity, so it is released after every test.
        EditorActionReporter.release();
        com.valrador.camera3d.photoeditor.ui.ToolbarHelper.dismiss();
    }

    // ---- 2D photo ----

    @Test
    public void levelToolsShowCompareCancelCommitAndSave() throws Exception {
        // A 320x240 photo with dark stripes whose EXIF says "turn 90°": the editor shows and saves
        // it upright.
        Bitmap stripes = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // Dark 4-pixel stripes every 8 pixels give many sharp edges, so smoothing shows as a clear
        // drop in the edge sum.
        stripes.eraseColor(SKIN);
        Paint dark = new Paint();
        dark.setColor(Color.rgb(60, 30, 20));
        for (int x = 0; x < 320; x += 8) {
            new Canvas(stripes).drawRect(x, 0, x + 4, 240, dark);
        }
        // The EXIF orientation turns the 320x240 picture on its side: upright it is 240 wide and
        // 320 tall.
        File photo = write(PICTURES, "rotated.jpg", stripes, ExifInterface.ORIENTATION_ROTATE_90);
        ActivityController<PhotoEditorActivity> screen = Robolectric.buildActivity(PhotoEditorActivity.class,
                fromAlbum("PhotoBeauty", false, photo)).setup();
        PhotoEditorActivity editor = screen.get();
        idle();
        Bitmap source = shown(editor);
        assertEquals(240, source.getWidth());
        // A 2D photo offers eight tools; the 3D test expects one.
        assertEquals(8, bar(editor).getChildCount());

        // one-key beauty: a level shows a result; cancel drops it (main bar, photo, no undo step)
        tool(editor, 0);
        assertEquals(editor.getString(R.string.photoeditor_onekey), title(editor));
        long[] before = lightAndEdges(source);
        long[] beauty = lightAndEdges(level(editor, 60));
        // One-key beauty must both brighten (light sum up) and soften (edge sum down).
        assertTrue(beauty[0] > before[0] && beauty[1] < before[1]);
        editor.findViewById(R.id.cancel).performClick();
        idle();
        assertTrue(editor.editorController.getCurrentEditor() instanceof PhotoEditorHeader);
        // Cancel restores the very same bitmap object, not a copy, and greys the undo button
        // because no step was added.
        assertSame(source, shown(editor));
        assertNotNull(((ImageView) editor.findViewById(R.id.previous)).getColorFilter());

        // skin white, committed with ok
        tool(editor, 2);
        assertEquals(editor.getString(R.string.photoeditor_skinwhite), title(editor));
        level(editor, 40);
        editor.findViewById(R.id.ok).performClick();
        idle();
        Bitmap white = shown(editor);
        assertTrue(lightAndEdges(white)[0] > before[0]);
        // A committed edit adds an undo step, which clears the grey filter on the previous button.
        assertNull(((ImageView) editor.findViewById(R.id.previous)).getColorFilter());

        // buffing: level 0 shows the base and hides compare; pressing compare shows the base
        // until released; ok commits
        tool(editor, 3);
        assertEquals(editor.getString(R.string.photoeditor_buffing), title(editor));
        // Level 0 means no buffing: the committed picture shows and there is nothing to compare.
        slide(editor, 0);
        idle();
        View compare = editor.findViewById(R.id.textview_cmp);
        assertEquals(View.INVISIBLE, compare.getVisibility());
        assertSame(white, shown(editor));
        Bitmap buffed = level(editor, 80);
        // Buffing at 80 must cut the edge energy to under half of the skin-white result.
        assertTrue(lightAndEdges(buffed)[1] < lightAndEdges(white)[1] / 2);
        assertEquals(View.VISIBLE, compare.getVisibility());
        touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
        idle();
        assertSame(white, shown(editor));
        touch(compare, MotionEvent.ACTION_UP, 1, 1);
        // The release is followed by 250 ms of looper time so delayed work can switch back to the
        // buffed picture.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertSame(buffed, shown(editor));
        editor.findViewById(R.id.ok).performClick();
        idle();

        // save: a new JPEG in the 2D folder, upright, then the share screen on it
        editor.findViewById(R.id.textview_save).performClick();
        // The save runs off the main thread; await polls until the share screen is started.
        Intent share = await(editor);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("PIC_PATH"));
        assertEquals(new File(FileUtils.PATH_2D), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        BitmapFactory.Options bounds = decodeBounds(saved);
        assertEquals(240, bounds.outWidth);
        // The saved file keeps the upright size, 240x320, instead of the raw 320x240 with a
        // rotation tag.
        assertEquals(320, bounds.outHeight);
        long[] kept = lightAndEdges(BitmapFactory.decodeFile(saved.getPath()));
        // Both the skin-white brightening and the buffing survive into the file, allowing for JPEG
        // loss.
        assertTrue(kept[0] > before[0] && kept[1] < lightAndEdges(white)[1] / 2);
        // back from sharing, the edits count as kept: back leaves without asking
        back(screen, share);
        assertTrue(near(shown(editor), buffed));
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void pasterAndTextArePlacedMovedAndDrawnIntoThePhoto() throws Exception {
        PhotoEditorActivity editor = flatPhoto();
        Bitmap source = shown(editor);

        tool(editor, 4);
        assertEquals(editor.getString(R.string.photoeditor_paster), title(editor));
        // pick, scale with the handle, close
        item(editor, 2).performClick();
        idle();
        // The placed paster is wrapped in a container with id tiv; its inner view is the one that
        // moves and scales.
        View paster = editor.findViewById(R.id.tiv).findViewById(R.id.view);
        int width = paster.getWidth();
        // Dragging the push handle by (30, 30) must enlarge the paster.
        drag(editor.findViewById(R.id.push_view), 30, 30);
        assertTrue(paster.getWidth() > width);
        // Closing removes the container, so a later findViewById returns null.
        editor.findViewById(R.id.close_view).performClick();
        idle();
        assertNull(editor.findViewById(R.id.tiv));
        // pick another, drag it, apply: it is drawn where it stands over the photo
        item(editor, 0).performClick();
        idle();
        paster = editor.findViewById(R.id.tiv).findViewById(R.id.view);
        int left = paster.getLeft();
        drag(paster, 20, 15);
        // A drag moves the paster by exactly the finger offset.
        assertEquals(left + 20, paster.getLeft());
        View photoView = editor.findViewById(R.id.photo_view);
        int x = paster.getLeft() + paster.getWidth() / 2;
        // x is taken in view coordinates as is. y is shifted by the vertical margin of a centred
        // bitmap: a 480-tall view around a 240-tall bitmap has a margin of 120, so a paster top of
        // 200 gives 200 + 10 - 120 = 90.
        int y = paster.getTop() + 10 - (photoView.getHeight() - source.getHeight()) / 2;
        editor.findViewById(R.id.ok).performClick();
        idle();
        Bitmap withPaster = shown(editor);
        assertEquals(source.getWidth(), withPaster.getWidth());
        assertNull(editor.findViewById(R.id.tiv));
        // Inside the paster the pixel is not skin, while 6 pixels beyond either side it still is,
        // so the paster was drawn where it stood.
        assertFalse(near(withPaster.getPixel(x, y), SKIN));
        assertTrue(near(withPaster.getPixel(paster.getLeft() - 6, y), SKIN));
        assertTrue(near(withPaster.getPixel(paster.getRight() + 6, y), SKIN));

        // text: a tap on the box opens the input dialog; its text is drawn in on ok
        tool(editor, 7);
        assertEquals(editor.getString(R.string.photoeditor_text), title(editor));
        // Child 1 of the image layout is the text box the text tool adds.
        EditText box = (EditText) ((ViewGroup) editor.findViewById(R.id.image_layout)).getChildAt(1)
                .findViewById(R.id.view);
        // A tap (down then up) on the box opens the input dialog rather than placing a caret.
        touch(box, MotionEvent.ACTION_DOWN, 5, 5);
        touch(box, MotionEvent.ACTION_UP, 5, 5);
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.input_edit)).setText("Hello");
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        Thread.sleep(400); // the keyboard timer
        input.findViewById(R.id.input_ok).performClick();
        idle();
        assertFalse(input.isShowing());
        assertEquals("Hello", box.getText().toString());
        editor.findViewById(R.id.ok).performClick();
        idle();
        // The text is drawn into the picture on ok, so it differs from the paster step.
        assertFalse(shown(editor).sameAs(withPaster));
        assertTrue(editor.editorController.getCurrentEditor() instanceof PhotoEditorHeader);
    }

    @Test
    public void sceneFrameAndFilterThenUndoRedoAndLeaveWithUnsavedEdits() throws Exception {
        PhotoEditorActivity editor = flatPhoto();
        Bitmap source = shown(editor);
        List<Bitmap> steps = new ArrayList<Bitmap>(Arrays.asList(source));
        // Tool indices for scene, frame and filter, paired by position with their titles.
        int[] tools = { 5, 6, 1 };
        int[] titles = { R.string.photoeditor_scene, R.string.photoeditor_frame, R.string.photoeditor_filter };
        for (int i = 0; i < tools.length; i++) {
            tool(editor, tools[i]);
            assertEquals(editor.getString(titles[i]), title(editor));
            final Bitmap before = shown(editor);
            // Copied into final locals so the anonymous Callable can read them.
            final PhotoEditorActivity e = editor;
            item(editor, 1).performClick();
            // Applying an item runs in the background, so the test waits until the picture
            // changes.
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return !shown(e).sameAs(before);
                }
            });
            editor.findViewById(R.id.ok).performClick();
            idle();
            steps.add(shown(editor));
        }
        // The scene step must differ visibly from the photo, so the undo checks can tell them
        // apart.
        assertFalse(near(steps.get(1), source));

        // undo down to the photo, once more past the first step (nothing changes), then redo
        View previous = editor.findViewById(R.id.previous);
        View next = editor.findViewById(R.id.next);
        // One undo leaves the filter step and shows the frame step; two more reach the photo.
        previous.performClick();
        idle();
        assertTrue(near(shown(editor), steps.get(2)));
        previous.performClick();
        previous.performClick();
        idle();
        assertTrue(near(shown(editor), source));
        // At the oldest step the previous button is greyed.
        assertNotNull(((ImageView) previous).getColorFilter());
        // An undo at the oldest step changes nothing.
        previous.performClick();
        idle();
        assertTrue(near(shown(editor), source));
        next.performClick();
        idle();
        // Redo walks forward again, and the next button is no longer greyed.
        assertTrue(near(shown(editor), steps.get(1)));
        assertNull(((ImageView) next).getColorFilter());

        // back with unsaved edits asks first; cancel stays, ok leaves without writing a file
        editor.onBackPressed();
        // Back with unsaved edits asks first; cancel closes the question and keeps the editor
        // open.
        Dialog confirm = answer(R.id.dialog_cancel);
        assertFalse(confirm.isShowing());
        assertFalse(editor.isFinishing());
        // The on-screen back button asks the same question; ok leaves and writes nothing to the 2D
        // folder.
        editor.findViewById(R.id.textview_back).performClick();
        answer(R.id.dialog_ok);
        assertTrue(editor.isFinishing());
        assertEquals(0, new File(FileUtils.PATH_2D).list().length);
    }

    @Test
    public void aToolLeftWithBackIsDroppedAndAnUneditedPhotoLeavesAtOnce() throws Exception {
        PhotoEditorActivity editor = flatPhoto();
        Bitmap source = shown(editor);
        tool(editor, 0);
        level(editor, 50);
        // Back inside a tool drops the tool's uncommitted result and returns to the main bar with
        // the same bitmap.
        editor.onBackPressed();
        idle();
        assertTrue(editor.editorController.getCurrentEditor() instanceof PhotoEditorHeader);
        assertSame(source, shown(editor));
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        Dialog last = ShadowDialog.getLatestDialog();
        // With no edits kept, back leaves at once; the latest dialog may not exist at all, or must
        // not be showing.
        assertTrue(last == null || !last.isShowing());
    }

    // ---- 3D photo ----

    @Test
    public void threeDPhotoGetsTheFilterModeAndSavesAJps() throws Exception {
        // A 640x240 side-by-side pair whose right half is brighter.
        File jps = picture(new File(FileUtils.PATH_3D), "pair.jps", 640, 240, 0);
        PhotoEditorActivity editor = openEditor(fromAlbum("PhotoBeauty", true, jps));
        assertTrue(editor.findViewById(R.id.photo_view) instanceof PhotoView);
        // A 3D photo gets a PhotoView and a single tool.
        assertEquals(1, bar(editor).getChildCount());

        tool(editor, 0);
        assertTrue(editor.editorController.getCurrentEditor() instanceof EditorEffectView2);
        item(editor, 1).performClick();
        idle();
        // Choosing an effect adds one view to the animation layout; ok commits it and empties the
        // layout.
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.animation_layout)).getChildCount());
        editor.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.animation_layout)).getChildCount());

        editor.findViewById(R.id.textview_save).performClick();
        Intent share = await(editor);
        File saved = new File(share.getStringExtra("PIC_PATH"));
        assertEquals(new File(FileUtils.PATH_3D), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jps"));
        // The save writes a new .jps in the 3D folder at the pair's full 640x240 size, leaving the
        // original untouched.
        assertFalse(saved.equals(jps));
        assertEquals(640, decodeBounds(saved).outWidth);
        assertEquals(240, decodeBounds(saved).outHeight);
        // (the GL view's pause waits for a renderer that never runs here: no stop and restart)
        shadowOf(editor).receiveResult(share, Activity.RESULT_OK, null);
        idle();
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    // ---- effect video ----

    @Test
    public void effectVideoFromTheSelectionBarIsSavedRegisteredAndShared() throws Exception {
        File a = picture(PICTURES, "a.jpg", 320, 240, 0);
        // One landscape and one portrait picture, so the video gets pictures of both shapes.
        File b = picture(PICTURES, "b.jpg", 240, 320, 0);
        ImageItemActivity grid = album("SpecialEffect", false, a, b);
        tapCell(grid, 0);
        tapCell(grid, 1);
        grid.findViewById(R.id.start_make_image).performClick();
        Intent intent = shadowOf(grid).getNextStartedActivity();
        // In effect mode the grid collects the picks and sends them as one String array.
        assertEquals(2, intent.getStringArrayExtra("PIC_PATH").length);

        ActivityController<DynamicPhotosActivity> screen = Robolectric.buildActivity(DynamicPhotosActivity.class,
                intent).setup();
        DynamicPhotosActivity effects = screen.get();
        idle();
        item(effects, 1).performClick();
        idle();
        // With effect 1 applied, the image layout holds two children.
        assertEquals(2, ((ViewGroup) effects.findViewById(R.id.image_layout)).getChildCount());
        effects.findViewById(R.id.textview_save).performClick();
        Intent share = await(effects);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File video = new File(share.getStringExtra("PIC_PATH"));
        assertEquals(new File(FileUtils.VIDEO_DIR_2D), video.getParentFile());
        assertTrue(video.getName().endsWith(".mp4"));
        assertTrue(video.length() > 0);
        // The saved video must be registered in MediaStore with its MIME type and a date taken in
        // milliseconds, within a minute of now.
        Cursor c = effects.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATE_TAKEN },
                MediaStore.Video.Media.DATA + "=?", new String[] { video.getPath() }, null);
        assertTrue(c.moveToFirst());
        assertEquals("video/mp4", c.getString(0));
        assertTrue("taken now, in milliseconds", Math.abs(System.currentTimeMillis() - c.getLong(1)) < 60000);
        c.close();
        // back from sharing: the effect plays again, and leaving no longer asks
        back(screen, share);
        // Back from sharing, the effect plays again and leaving no longer asks.
        assertEquals(2, ((ViewGroup) effects.findViewById(R.id.image_layout)).getChildCount());
        effects.onBackPressed();
        assertTrue(effects.isFinishing());
    }

    @Test
    public void effectVideoOfThreeDPhotosGoesToThe3dFolder() throws Exception {
        picture(new File(FileUtils.PATH_3D), "one.jps", 640, 240, 0);
        picture(new File(FileUtils.PATH_3D), "two.jps", 640, 240, 0);
        // A 3D album lists the 3D folder directly, so no MediaStore rows are needed.
        ImageItemActivity grid = album("SpecialEffect", true);
        tapCell(grid, 0);
        tapCell(grid, 1);
        grid.findViewById(R.id.start_make_image).performClick();
        DynamicPhotosActivity effects = Robolectric.buildActivity(DynamicPhotosActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup().get();
        idle();
        // 3D pictures get a PhotoView, the effect goes to the animation layout, and the video is
        // saved to the 3D video folder.
        assertTrue(effects.findViewById(R.id.photo_view) instanceof PhotoView);
        item(effects, 1).performClick();
        idle();
        assertEquals(1, ((ViewGroup) effects.findViewById(R.id.animation_layout)).getChildCount());
        effects.findViewById(R.id.textview_save).performClick();
        File video = new File(await(effects).getStringExtra("PIC_PATH"));
        assertEquals(new File(FileUtils.VIDEO_DIR_3D), video.getParentFile());
        assertTrue(video.length() > 0);
    }

    @Test
    public void effectScreenTakesTheOnePathOfItsOtherOpenersAndAsksBeforeLeaving() throws Exception {
        File a = picture(PICTURES, "a.jpg", 320, 240, 0);
        // album/ImageItemClickListener and imageitem/ImageItemClickListener2 send one String
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicPhotosActivity.class)
                .putExtra("PIC_PATH", a.getPath());
        DynamicPhotosActivity effects = Robolectric.buildActivity(DynamicPhotosActivity.class, intent).setup().get();
        idle();
        assertFalse(effects.isFinishing());
        item(effects, 1).performClick();
        idle();
        // With an effect applied and not saved, back asks first; cancel keeps the screen open.
        effects.onBackPressed();
        Dialog confirm = answer(R.id.dialog_cancel);
        assertFalse(confirm.isShowing());
        assertFalse(effects.isFinishing());
        effects.findViewById(R.id.textview_save).performClick();
        Intent share = await(effects);
        assertTrue(new File(share.getStringExtra("PIC_PATH")).length() > 0);
    }

    @Test
    public void undoKeepsTheLastFiveStepsAndANewEditDropsTheStepsAhead() throws Exception {
        PhotoEditorActivity editor = flatPhoto();
        List<Bitmap> steps = new ArrayList<Bitmap>(Arrays.asList(shown(editor)));
        // Six frame edits make seven states in all (photo plus frames 0 to 5), one more than five
        // steps can hold.
        for (int i = 0; i < 6; i++) {
            steps.add(frame(editor, i));
        }
        // Six undos: with five steps kept, the oldest reachable is frame 1 (steps.get(2)), reached
        // after four undos, so the last two change nothing.
        for (int i = 0; i < 6; i++) {
            editor.findViewById(R.id.previous).performClick();
            idle();
        }
        // the photo and the first frame were dropped: the oldest step kept is the second frame
        assertTrue(near(shown(editor), steps.get(2)));
        editor.findViewById(R.id.next).performClick();
        idle();
        assertTrue(near(shown(editor), steps.get(3)));
        // a new edit here replaces the steps that were ahead of it
        Bitmap other = frame(editor, 10);
        // With no steps ahead, redo leaves the new edit showing.
        editor.findViewById(R.id.next).performClick();
        idle();
        assertSame(other, shown(editor));
        editor.findViewById(R.id.previous).performClick();
        idle();
        assertTrue(near(shown(editor), steps.get(3)));
    }

    @Test
    public void aSaveThatCannotBeWrittenSaysSoAndOpensNoShareScreen() throws Exception {
        PhotoEditorActivity editor = flatPhoto();
        File folder = new File(FileUtils.PATH_2D);
        folder.delete();
        assertTrue(folder.createNewFile()); // a file where the 2D folder should be
        try {
            editor.findViewById(R.id.textview_save).performClick();
            final String fail = editor.getString(R.string.save_fail);
            // The failure is reported by a toast posted from the save, so the test polls for its
            // text.
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return fail.equals(ShadowToast.getTextOfLatestToast());
                }
            });
            // A failed save must not open the share screen.
            assertNull(shadowOf(editor).getNextStartedActivity());
        } finally {
            // The folder is restored even when an assertion fails, so later tests can write into
            // it.
            folder.delete();
            folder.mkdirs();
        }
    }

    // ---- bad file ----

    @Test
    public void aFileThatDoesNotDecodeEndsBothScreensWithAToast() throws Exception {
        File broken = new File(PICTURES, "broken.jpg");
        FileOutputStream out = new FileOutputStream(broken);
        // Three bytes that no image decoder accepts.
        out.write(new byte[] { 1, 2, 3 });
        out.close();
        String bad = RuntimeEnvironment.getApplication().getString(R.string.photoeditor_bad_file);
        Class<?>[] screens = { PhotoEditorActivity.class, DynamicPhotosActivity.class };
        for (Class<?> screen : screens) {
            // Reset so the toast read below comes from this screen and not the previous one.
            ShadowToast.reset();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("PIC_PATH", broken.getPath());
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<Activity>) screen, intent).create();
            assertTrue(c.get().isFinishing());
            assertEquals(bad, ShadowToast.getTextOfLatestToast());
            c.destroy();
        }
        // no path at all
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<Activity>) screen,
                    new Intent(RuntimeEnvironment.getApplication(), screen)).create();
            assertTrue(c.get().isFinishing());
            c.destroy();
        }
    }

    // ---- helpers ----

    /** A flat skin-coloured JPEG (a .jps gets a brighter right half), with an EXIF orientation. */
    static File picture(File dir, String name, int w, int h, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(SKIN);
        // A .jps name gets a brighter right half, so the two halves of the pair differ.
        if (name.endsWith(".jps")) {
            Paint paint = new Paint();
            paint.setColor(Color.rgb(230, 160, 130));
            new Canvas(bitmap).drawRect(w / 2, 0, w, h, paint);
        }
        return write(dir, name, bitmap, orientation);
    }

    /** The bitmap as a JPEG, with an EXIF orientation. */
    static File write(File dir, String name, Bitmap bitmap, int orientation) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Orientation 0 writes no EXIF tag; any other value is stored after the JPEG is written.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /**
     * The album grid as ImageAlbumActivity opens it (openAlbum for a MediaStore bucket,
     * openStereoAlbum for the 3D folder), with the pictures in it.
     */
    static ImageItemActivity album(String mode, boolean stereo, File... pictures) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageItemActivity.class)
                .putExtra("ActivityInfo", mode).putExtra("start_in_3d_album", stereo);
        // For 2D, each picture is inserted into MediaStore and its BUCKET_ID read back. The tests
        // pass pictures from one folder, so the last bucket read serves for all.
        if (!stereo) {
            long bucket = 0;
            for (File picture : pictures) {
                ContentValues row = new ContentValues();
                row.put(MediaStore.Images.Media.DATA, picture.getPath());
                Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                        RuntimeEnvironment.getApplication().getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row),
                        new String[] { MediaStore.Images.Media.BUCKET_ID }, null, null, null);
                c.moveToFirst();
                bucket = c.getLong(0);
                c.close();
            }
            intent.putExtra("album_id", String.valueOf(bucket)).putExtra("albume_name", "Pictures");
        }
        // idle lets the grid load its cells before the caller taps them.
        ImageItemActivity grid = Robolectric.buildActivity(ImageItemActivity.class, intent).setup().get();
        idle();
        return grid;
    }

    static void tapCell(ImageItemActivity grid, int index) {
        GridView cells = (GridView) grid.findViewById(R.id.gv_image_album);
        // Cells are found by position among the grid's children, so the index counts from the
        // first visible cell.
        cells.getChildAt(index).findViewById(R.id.item_grid_layout).performClick();
        idle();
    }

    static Intent fromAlbum(String mode, boolean stereo, File picture) {
        ImageItemActivity grid = album(mode, stereo, picture);
        tapCell(grid, 0);
        // In beautify mode one tap opens the editor straight away with that picture's path.
        Intent intent = shadowOf(grid).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(picture.getPath(), intent.getStringExtra("PIC_PATH"));
        return intent;
    }

    /** A flat 320x240 photo, opened in the editor from the beautify album. */
    static PhotoEditorActivity flatPhoto() throws Exception {
        return openEditor(fromAlbum("PhotoBeauty", false, picture(PICTURES, "flat.jpg", 320, 240, 0)));
    }

    static PhotoEditorActivity openEditor(Intent intent) {
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    /** Frame tool, the frame of that index, ok: the committed picture. */
    static Bitmap frame(PhotoEditorActivity editor, int index) {
        // Tool 6 is the frame tool; index picks the frame, and ok commits it as one undo step.
        tool(editor, 6);
        item(editor, index).performClick();
        idle();
        editor.findViewById(R.id.ok).performClick();
        idle();
        return shown(editor);
    }

    /** The screen stops for the share screen and comes back with its result. */
    static void back(ActivityController<? extends Activity> screen, Intent share) {
        // Mimics leaving for the share screen and coming back. The result is delivered after start
        // and before resume, in the order Android uses.
        screen.pause().stop();
        screen.restart().start();
        shadowOf(screen.get()).receiveResult(share, Activity.RESULT_OK, null);
        screen.resume();
        idle();
    }

    static ViewGroup bar(Activity a) {
        // The selection bar's first child holds one view per tool or item.
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.id_selectionbar)).getChildAt(0);
    }

    static View item(Activity a, int index) {
        return bar(a).getChildAt(index);
    }

    static void tool(Activity a, int index) {
        item(a, index).performClick();
        idle();
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tile)).getText().toString();
    }

    static void slide(Activity a, int level) {
        SeekBar seekBar = (SeekBar) a.findViewById(R.id.id_seekbar);
        // Besides setProgress, the listener is called by hand with fromUser true and then
        // onStopTrackingTouch, so code that reacts only to user changes or to release runs too.
        SeekBar.OnSeekBarChangeListener l = shadowOf(seekBar).getOnSeekBarChangeListener();
        seekBar.setProgress(level);
        l.onProgressChanged(seekBar, level, true);
        l.onStopTrackingTouch(seekBar);
    }

    /** Moves the slider and waits for the processed picture. */
    static Bitmap level(final PhotoEditorActivity a, int level) throws Exception {
        final Bitmap before = shown(a);
        slide(a, level);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The test waits for a different bitmap object; a result equal in pixels but new
                // still counts.
                return shown(a) != before;
            }
        });
        return shown(a);
    }

    static Bitmap shown(Activity a) {
        // Only works while the photo view holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.photo_view)).getDrawable()).getBitmap();
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A bare event with meta state 0, recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void drag(View v, int dx, int dy) {
        // Each drag starts at (5, 5) inside the view and ends offset by (dx, dy).
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_MOVE, 5 + dx, 5 + dy);
        touch(v, MotionEvent.ACTION_UP, 5 + dx, 5 + dy);
        idle();
    }

    /** Same size, and the sampled pixels differ by no more than JPEG noise. */
    static boolean near(Bitmap x, Bitmap y) {
        if (x.getWidth() != y.getWidth() || x.getHeight() != y.getHeight()) {
            return false;
        }
        long d = 0;
        // Samples a 7x7 grid at the eighths of width and height, 49 points in all.
        for (int i = 1; i < 8; i++) {
            for (int j = 1; j < 8; j++) {
                int p = x.getPixel(x.getWidth() * i / 8, x.getHeight() * j / 8);
                int q = y.getPixel(x.getWidth() * i / 8, x.getHeight() * j / 8);
                d += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q));
            }
        }
        // The summed channel differences over the 49 points must stay under 800, about 16 per
        // point or 5 per channel.
        return d < 800;
    }

    /**
     * The summed brightness (r+g+b) of a picture and the summed squares of its jumps between
     * neighbours, in which sharp edges weigh most.
     */
    static long[] lightAndEdges(Bitmap b) {
        int w = b.getWidth();
        int[] px = new int[w * b.getHeight()];
        b.getPixels(px, 0, w, 0, 0, w, b.getHeight());
        long[] m = new long[2];
        for (int i = 0; i < px.length; i++) {
            int v = Color.red(px[i]) + Color.green(px[i]) + Color.blue(px[i]);
            m[0] += v;
            // Each pixel is compared with its right and lower neighbour. With w = 320, pixel 319
            // has j = 320 and 320 % 320 == 0, so the wrap to the next row is skipped, and the last
            // row has no lower neighbour since j passes the array end.
            for (int j : new int[] { i + 1, i + w }) {
                if (j < px.length && (j != i + 1 || j % w != 0)) {
                    int d = v - Color.red(px[j]) - Color.green(px[j]) - Color.blue(px[j]);
                    // A difference reaches at most 765, and the square is summed as a long so
                    // large pictures do not overflow.
                    m[1] += (long) d * d;
                }
            }
        }
        return m;
    }

    static boolean near(int p, int q) {
        // Two pixels count as near when their channel differences add up to under 40.
        return Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                + Math.abs(Color.blue(p) - Color.blue(q)) < 40;
    }

    static BitmapFactory.Options decodeBounds(File file) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Reads only the header, so outWidth and outHeight are filled without decoding pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), o);
        return o;
    }

    /** The leave question that shows now, answered with its button (ok or cancel). */
    static Dialog answer(int button) {
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(button).performClick();
        // 250 ms of looper time lets delayed work from the button run before the caller checks
        // isShowing or isFinishing.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        return confirm;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Polling is left to VrKit.await, which repeats the condition until it returns true.
        VrKit.await(condition);
    }

    /** Waits for the screen to start the next one (the share screen after a save). */
    static Intent await(final Activity a) throws Exception {
        // getNextStartedActivity consumes the intent it returns, so the first non-null one is kept
        // in a one-element array the anonymous class can write.
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(a).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }
}

/*
 * Robolectric tests that drive CameraActivity from a home screen's camera button through real
 * flows on a device that starts in landscape. The flows are 2D/3D switching, saving a 2D photo,
 * merging a 3D pair side by side, quick capture, open and write failures, hints, and the flash,
 * filter, focus and zoom controls. Camera is shadowed by FakeCamera, so a test sets
 * FakeCamera.jpeg before each shutter click and that is the picture the app receives. Background
 * saves and merges finish off the main thread, so results are waited for with CameraRig.await,
 * which keeps idling the main looper. CameraRig.setUp and tearDown bracket every test, so each
 * test starts with fresh cameras, storage and sensors.
 */
package com.valrador.camera3d.camera;

import static com.valrador.camera3d.camera.CameraRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrador.camera3d.camera.ui.CaptureDialog;
import com.valrador.camera3d.camera.ui.MoveMobileDialog;
import com.valrador.camera3d.camera.ui.RotateHintDialog;
import com.valrador.camera3d.camera.ui.RotateMobileDialog;
import com.valrador.camera3d.camera.ui.SmileDialog;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.manager.imageitem.PreViewActivity;
import com.valrador.camera3d.manager.imageitem.StereoPreview2Activity;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.photoeditor.PhotoEditorActivity;
import com.valrador.camera3d.settings.HelpActivity;
import com.valrador.camera3d.util.PrefsHelper;
import com.valrador.uo.vn.vrcamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * FakeCamera replaces Camera so opening can fail and takePicture returns chosen bytes. The "land"
 * qualifier starts the device in the landscape the 3D camera asks for; one test overrides it with
 * "port".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FakeCamera.class, qualifiers = "land")
public class CameraJobsTest {

    /**
     * Rebuilds the back and front cameras, free storage and the accelerometer, and clears
     * failOpen. FakeCamera.jpeg is not reset, so each test sets it before shooting.
     */
    @Before
    public void setUp() {
        CameraRig.setUp();
    }

    /**
     * Destroys every activity opened through CameraRig.open and releases the shared camera, so
     * delayed work from one test cannot show dialogs in the next.
     */
    @After
    public void tearDown() {
        CameraRig.tearDown();
    }

    /**
     * Storing false under the move-mobile key stops the 3D fragment from showing MoveMobileDialog,
     * as moveHintCanBeToldNotToWarnAgain shows. Otherwise that hint could be the dialog the 3D
     * tests find in f.dialog or getLatestDialog.
     */
    private static void noMoveHint() {
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), S3dPhotoFragment.PREF_MOVE_MOBILE_KEY, false);
    }

    @Test
    public void opensTheThreeDCameraAndSwitchesToTwoD() {
        ActivityController<CameraActivity> c = open(fromVrHome());
        CameraActivity a = c.get();
        assertTrue(a.isStereoMode());
        assertTrue(fragment(a) instanceof S3dPhotoFragment);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // The 200 ms that open idles is enough for the camera to open and start its preview, which
        // ShadowCamera records.
        assertTrue(((ShadowCamera) Shadow.extract(fragment(a).cameraDevice.getCamera())).isPreviewing());
        // switchTo2d clicks the mode switch and then turns the device upright, as 2D mode requests
        // portrait.
        switchTo2d(c);
        assertFalse(a.isStereoMode());
        assertTrue(fragment(a) instanceof PhotoFragment);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertNotNull(fragment(a).cameraDevice);
        a.findViewById(R.id.switch_mode).performClick();
        // Idling 200 ms of looper time lets work the click posts with a delay run before the
        // fragment is checked, as open and switchTo2d also do.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(fragment(a) instanceof S3dPhotoFragment);
        // The 3D camera asked for landscape again, so the device is turned back before leaving
        // with the home button.
        turn(c, "land");
        a.findViewById(R.id.back_home).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void cameraThatCannotOpenShowsTheErrorAndCloses() {
        // With failOpen set, FakeCamera.open throws instead of returning a camera.
        FakeCamera.failOpen = true;
        CameraActivity a = open(fromVrHome()).get();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(error);
        assertEquals(a.getString(R.string.cannot_connect_camera),
                shadowOf(error).getMessage().toString());
        assertEquals(a.getString(R.string.camera_error_title), shadowOf(error).getTitle().toString());
        // The activity stays open while the error shows and finishes only once its positive button
        // is pressed.
        assertFalse(a.isFinishing());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    @Test
    public void twoDPhotoIsSavedTurnedWithExifAndOpensInThePreview() throws Exception {
        ActivityController<CameraActivity> c = open(fromMainHome());
        CameraActivity a = c.get();
        switchTo2d(c);
        // the sensor lay on its side: the JPEG says "turn me a quarter clockwise"
        FakeCamera.jpeg = jpeg(64, 32, ExifInterface.ORIENTATION_ROTATE_90, Color.RED, Color.BLUE);
        a.findViewById(R.id.shutter_button).performClick();
        await("the photo", () -> a.getLastPhotoPath() != null);
        File photo = new File(a.getLastPhotoPath());
        assertEquals(new File(FileUtils.photoDir), photo.getParentFile());
        assertTrue(photo.getName().endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(photo.getAbsolutePath());
        // A quarter turn clockwise makes 64x32 into 32x64 and moves the left half to the top. So
        // (16,8) lies in red and (16,56) in blue; nearest snaps the JPEG-blurred pixel to a pure
        // colour.
        assertEquals(32, saved.getWidth());
        assertEquals(64, saved.getHeight());
        assertEquals(Color.RED, nearest(saved.getPixel(16, 8)));
        assertEquals(Color.BLUE, nearest(saved.getPixel(16, 56)));
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // The saved file carries its own EXIF: the make is written as "Orbicam" and the user
        // comment marks it as 2D.
        assertEquals("Orbicam", exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals("2D", exif.getAttribute(ExifInterface.TAG_USER_COMMENT));
        ImageView thumb = (ImageView) a.findViewById(R.id.preview_thumb);
        await("the thumbnail", () -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null);
        // The shutter is enabled again once the photo is saved.
        assertTrue(a.findViewById(R.id.shutter_button).isEnabled());
        thumb.performClick();
        await("the preview", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent preview = started(a, PreViewActivity.class);
        @SuppressWarnings("unchecked")
        List<StereoImageItem> items = (List<StereoImageItem>) preview.getSerializableExtra("imagelist");
        // The preview opens at the list index given by "position", and that entry must be the new
        // photo; a missing extra gives -1 and the get would throw.
        assertEquals(photo.getAbsolutePath(), items.get(preview.getIntExtra("position", -1)).imagePath);
        assertTrue(preview.getBooleanExtra("album", false));
    }

    @Test
    public void threeDPhotoIsMergedSideBySideAndOpensTheEditor() throws Exception {
        noMoveHint();
        CameraActivity a = open(fromVrHome()).get();
        S3dPhotoFragment f = (S3dPhotoFragment) fragment(a);
        // All gravity along x is the phone held level in landscape; later tilts are measured
        // against this pose.
        tilt(9.8f, 0, 0);
        // a grey preview frame: after the first shot it is the ghost that lines up the second
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, 0, 640 * 480, (byte) 200);
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        ((ShadowCamera) Shadow.extract(f.cameraDevice.getCamera())).invokePreviewCallback(frame);
        FakeCamera.jpeg = jpeg(64, 32, 0, Color.RED, Color.RED);
        a.findViewById(R.id.shutter_button).performClick();
        await("the first shot", () -> f.capturing);
        Bitmap ghost = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        f.shadowView.draw(new Canvas(ghost));
        // An alpha above 50 at (10,10) shows the ghost of the first frame is drawn visibly over
        // the preview.
        assertTrue(Color.alpha(ghost.getPixel(10, 10)) > 50);
        assertNotNull(f.blackShadowView.getDrawable());
        // The mode switch stays disabled between the two shots of a pair.
        assertFalse(a.findViewById(R.id.switch_mode).isEnabled());
        // the phone turns too far before the second shot: a hint asks to turn it back
        tilt(6.9f, 6.9f, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RotateHintDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tilt(9.8f, 0, 0);
        // Back at the level pose the hint closes by itself.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        FakeCamera.jpeg = jpeg(64, 32, 0, Color.BLUE, Color.BLUE);
        a.findViewById(R.id.shutter_button).performClick();
        await("the 3D photo", () -> a.getLastImagePath() != null);
        ShadowLooper.idleMainLooper();
        File jps = new File(a.getLastImagePath());
        // 3D pairs go to DEFAULT_DIR as .jps, while 2D photos go to photoDir as .jpg.
        assertEquals(new File(FileUtils.DEFAULT_DIR), jps.getParentFile());
        assertTrue(jps.getName().endsWith(".jps"));
        Bitmap sbs = BitmapFactory.decodeFile(jps.getAbsolutePath());
        // Two 64x32 shots side by side give 128x32. x=20 lies in the left (first, red) shot and
        // x=108 = 64+44 lies in the right (second, blue) one.
        assertEquals(128, sbs.getWidth());
        assertEquals(32, sbs.getHeight());
        assertEquals(Color.RED, nearest(sbs.getPixel(20, 16)));
        assertEquals(Color.BLUE, nearest(sbs.getPixel(108, 16)));
        // The mode switch is enabled again once the pair is saved.
        assertTrue(a.findViewById(R.id.switch_mode).isEnabled());
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof SmileDialog);
        // The check button of SmileDialog closes it and opens the editor with the .jps path as
        // PIC_PATH.
        result.findViewById(R.id.check).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(result.isShowing());
        Intent editor = started(a, PhotoEditorActivity.class);
        assertEquals(jps.getAbsolutePath(), editor.getStringExtra("PIC_PATH"));
    }

    @Test
    public void onceMoreStartsANewPair() throws Exception {
        noMoveHint();
        CameraActivity a = open(fromVrHome()).get();
        S3dPhotoFragment f = (S3dPhotoFragment) fragment(a);
        shootPair(a);
        Dialog result = f.dialog;
        assertTrue(result instanceof SmileDialog);
        // onceMore closes the result dialog, clears capturing and starts no activity.
        // getNextStartedActivity also consumes any pending intent, so the thumbnail's intent is
        // found alone below.
        result.findViewById(R.id.onceMore).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(result.isShowing());
        assertFalse(f.capturing);
        assertNull(shadowOf(a).getNextStartedActivity());
        // the thumbnail opens the photo in the 3D album (side by side on this phone)
        a.findViewById(R.id.preview_thumb).performClick();
        await("the 3D preview", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent preview = started(a, StereoPreview2Activity.class);
        @SuppressWarnings("unchecked")
        List<StereoImageItem> items = (List<StereoImageItem>) preview.getSerializableExtra("imagelist");
        assertEquals(a.getLastImagePath(), items.get(preview.getIntExtra("position", -1)).imagePath);
        // the next shot is the first of a new pair again
        FakeCamera.jpeg = jpeg(64, 32, 0, Color.GREEN, Color.GREEN);
        a.findViewById(R.id.shutter_button).performClick();
        // capturing set again and the switch disabled show the click began a fresh first shot
        // rather than finishing the old pair.
        await("a new first shot", () -> f.capturing);
        assertFalse(a.findViewById(R.id.switch_mode).isEnabled());
    }

    @Test
    public void quickCaptureShowsTheThreeDPhotoAndHandsItBack() throws Exception {
        noMoveHint();
        Intent intent = fromVrHome().putExtra(CameraActivity.EXTRA_QUICK_CAPTURE, true);
        CameraActivity a = open(intent).get();
        // In quick-capture mode the thumbnail container is hidden.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.preview_thumb_container).getVisibility());
        S3dPhotoFragment f = (S3dPhotoFragment) fragment(a);
        FakeCamera.jpeg = jpeg(64, 32, 0, Color.RED, Color.RED);
        a.findViewById(R.id.shutter_button).performClick();
        await("the first shot", () -> f.capturing);
        FakeCamera.jpeg = jpeg(64, 32, 0, Color.BLUE, Color.BLUE);
        a.findViewById(R.id.shutter_button).performClick();
        await("the quick show", () -> shadowOf(a).peekNextStartedActivity() != null);
        // The quick show is started for a result, so it is read as an IntentForResult.
        ShadowActivity.IntentForResult show = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(QuickShowActivity.class.getName(), show.intent.getComponent().getClassName());
        String path = show.intent.getStringExtra("image_file");
        assertEquals(a.getLastImagePath(), path);
        assertTrue(path.endsWith(".jps"));
        QuickShowActivity quick = Robolectric.buildActivity(QuickShowActivity.class, show.intent).setup().get();
        ImageView image = (ImageView) quick.findViewById(R.id.image_view);
        await("the photo shown", () -> image.getDrawable() instanceof BitmapDrawable);
        // A width of 128 shows the quick show displays the merged side-by-side pair, not a single
        // shot.
        assertEquals(128, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        quick.findViewById(R.id.ok).performClick();
        assertTrue(quick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(quick).getResultCode());
        // receiveResult passes the quick show's OK result to the camera as onActivityResult, since
        // the two activities were built separately.
        shadowOf(a).receiveResult(show.intent, Activity.RESULT_OK, shadowOf(quick).getResultIntent());
        ShadowLooper.idleMainLooper();
        // the camera hands the photo on to whoever asked for it
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(path, shadowOf(a).getResultIntent().getStringExtra("image_file"));
    }

    @Test
    public void pairThatCannotBeWrittenShowsTheCaptureFailedDialog() throws Exception {
        noMoveHint();
        // the 3D folder can't be made: a plain file stands where it should be
        File dir = new File(FileUtils.DEFAULT_DIR);
        deleteTree(dir);
        dir.getParentFile().mkdirs();
        assertTrue(dir.createNewFile());
        try {
            CameraActivity a = open(fromVrHome()).get();
            S3dPhotoFragment f = (S3dPhotoFragment) fragment(a);
            shootPair(a);
            // A failed write shows CaptureDialog instead of SmileDialog, and no last image path is
            // recorded.
            assertTrue(f.dialog instanceof CaptureDialog);
            assertNull(a.getLastImagePath());
            // The help button closes the dialog, opens HelpActivity and leaves the fragment ready
            // for a new first shot.
            f.dialog.findViewById(R.id.btn_help).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(f.dialog.isShowing());
            started(a, HelpActivity.class);
            assertFalse(f.capturing);
        } finally {
            // Removing the file lets later tests create the real folder.
            dir.delete();
        }
    }

    /**
     * Depth-first delete: children go before their folder, because a non-empty folder cannot be
     * deleted. listFiles gives null for a plain or missing file, and a failed delete is ignored,
     * so a path that does not exist is fine.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        f.delete();
    }

    /**
     * Starting upright, the 3D camera requests landscape and shows RotateMobileDialog until the
     * device turns.
     */
    @Test
    @Config(qualifiers = "port")
    public void threeDCameraHeldUprightAsksToTurnTheDevice() {
        noMoveHint();
        ActivityController<CameraActivity> c = open(fromVrHome());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RotateMobileDialog);
        assertTrue(dialog.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, c.get().getRequestedOrientation());
        // turned: the 3D controls come
        turn(c, "land");
        assertNotNull(c.get().findViewById(R.id.control_view_3d));
    }

    @Test
    public void moveHintCanBeToldNotToWarnAgain() {
        // noMoveHint is not called here, so the hint appears as it does on a first run.
        ActivityController<CameraActivity> c = open(fromVrHome());
        S3dPhotoFragment f = (S3dPhotoFragment) fragment(c.get());
        await("the move hint", () -> f.dialog instanceof MoveMobileDialog && f.dialog.isShowing());
        Dialog hint = f.dialog;
        // noWarn stores false under the move-mobile key and closes the hint.
        hint.findViewById(R.id.noWarn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(hint.isShowing());
        assertFalse(PrefsHelper.getBooleanWithDefault(c.get(), S3dPhotoFragment.PREF_MOVE_MOBILE_KEY, true));
        // the next time the camera opens, no hint comes
        CameraRig.tearDown();
        CameraActivity again = open(fromVrHome()).get();
        S3dPhotoFragment f2 = (S3dPhotoFragment) fragment(again);
        // await cannot prove something never happens, so the looper is idled for 1.5 s of wall
        // time, with the check repeated after each pass.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            assertFalse(f2.dialog instanceof MoveMobileDialog);
        }
    }

    @Test
    public void controlsSetFlashCameraFilterFocusAndZoom() throws Exception {
        // a camera that zooms
        Camera camera = Camera.open(0);
        Camera.Parameters p = camera.getParameters();
        p.set("zoom-supported", "true");
        p.set("max-zoom", "4");
        p.set("zoom-ratios", "100,150,200,250,300");
        p.set("zoom", "0");
        camera.setParameters(p);
        camera.release();
        ActivityController<CameraActivity> c = open(fromVrHome());
        CameraActivity a = c.get();
        switchTo2d(c);
        PhotoBaseFragment f = fragment(a);
        // flash: the panel's "on"
        a.findViewById(R.id.flash_mode).performClick();
        a.findViewById(R.id.flash_on_layout).performClick();
        // The flash preference reads 2 after choosing "on"; 1 is only the fallback when no value
        // is stored.
        assertEquals(2, PrefsHelper.getIntWithDefault(a, "pref_camera_flashmode_key", 1));
        assertEquals("on", f.cameraDevice.getParameters().getFlashMode());
        // filter strip: a filter, then the original again
        a.findViewById(R.id.filter).performClick();
        assertTrue(a.findViewById(R.id.id_filter_layout).isShown());
        ViewGroup strip = (ViewGroup)
                ((ViewGroup) a.findViewById(R.id.id_filter_list)).getChildAt(0);
        // The filter list holds one strip whose children follow filterItems in order: child 1 is
        // filterItems.get(1) and child 0 is the original.
        strip.getChildAt(1).performClick();
        assertEquals(f.filterItems.get(1).type, f.filterType);
        assertFalse(f.isOriginalFilter());
        strip.getChildAt(0).performClick();
        assertTrue(f.isOriginalFilter());
        // tap to focus there
        View overlay = a.findViewById(R.id.render_overlay);
        // A down and an up at the same point with no second finger (x2 = -1) is a tap at
        // (100,120).
        touch(overlay, 0, 100, 120, -1, 0);
        touch(overlay, 1, 100, 120, -1, 0);
        ShadowLooper.idleMainLooper();
        ShadowCamera device = Shadow.extract(f.cameraDevice.getCamera());
        assertTrue(device.hasRequestedAutoFocus());
        assertNotNull(f.cameraDevice.getParameters().getFocusAreas());
        assertEquals(PhotoBaseFragment.STATE_FOCUSING, cameraState(f));
        // A successful autofocus result returns the camera from focusing to preview.
        device.invokeAutoFocusCallback(true, f.cameraDevice.getCamera());
        ShadowLooper.idleMainLooper();
        assertEquals(PhotoBaseFragment.STATE_PREVIEW, cameraState(f));
        // pinch apart to zoom in
        touch(overlay, 0, 100, 200, -1, 0);
        touch(overlay, 5, 100, 200, 110, 210);
        for (int i = 1; i <= 10; i++) {
            touch(overlay, 2, 100 - 8 * i, 200 - 8 * i, 110 + 8 * i, 210 + 8 * i);
        }
        touch(overlay, 6, 20, 120, 190, 290);
        touch(overlay, 1, 20, 120, -1, 0);
        assertTrue(f.cameraDevice.getParameters().getZoom() > 0);
        // front camera: no flash
        a.findViewById(R.id.switch_camera).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(a.findViewById(R.id.flash_mode).isEnabled());
    }

    /**
     * Shared between touch calls: a gesture must begin with action 0, which resets both times for
     * the events after it.
     */
    private static long downTime;
    private static long eventTime;

    /**
     * One touch event, 10 ms after the last: action 0 down, 1 up, 2 move, 5 second finger down,
     * 6 second finger up; a second finger is at (x2, y2) when x2 >= 0.
     */
    private static void touch(View v, int action, float x1, float y1, float x2, float y2) {
        // Each later event is 10 ms after the one before, so moves arrive in time order within one
        // gesture.
        if (action == 0) {
            downTime = SystemClock.uptimeMillis();
            eventTime = downTime;
        } else {
            eventTime += 10;
        }
        int n = x2 >= 0 ? 2 : 1;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x1 : x2;
            coords[i].y = i == 0 ? y1 : y2;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // For second-finger down (5) and up (6), the pointer index goes in the bits from 8 up. 1
        // << 8 names index 1, so 5 becomes 261 and 6 becomes 262.
        int a = action == 5 || action == 6 ? action | (1 << 8) : action;
        // After the pointers come meta state 0, button state 0, x and y precision 1, device id 0,
        // edge flags 0, source 0 and flags 0.
        v.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, a, n, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void lowStorageTakesNoShot() throws Exception {
        // 1000 blocks of 4 kB is about 4 MB, against the 100000 blocks CameraRig.setUp gives. With
        // so little space the click saves no photo and the camera stays in preview.
        freeSpace(1000);
        ActivityController<CameraActivity> c = open(fromVrHome());
        CameraActivity a = c.get();
        switchTo2d(c);
        FakeCamera.jpeg = jpeg(64, 32, 0, Color.RED, Color.BLUE);
        a.findViewById(R.id.shutter_button).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertNull(a.getLastPhotoPath());
        assertEquals(PhotoBaseFragment.STATE_PREVIEW, cameraState(fragment(a)));
    }

    private static int cameraState(PhotoBaseFragment f) {
        // cameraState is private, so it is read by reflection and unboxed from Integer.
        return (Integer) ReflectionHelpers.getField(f, "cameraState");
    }
}

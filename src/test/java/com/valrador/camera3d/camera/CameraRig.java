package com.valrador.camera3d.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.os.Environment;

import com.valrador.camera3d.HomesKit;
import com.valrador.camera3d.MainActivity;
import com.valrador.camera3d.VRMainActivity;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.uo.vn.vrcamera.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The device the camera tests run on: a back and a front camera, storage, an accelerometer. */
public final class CameraRig {
    private CameraRig() {
    }

    /**
     * Runs before each test. The shadow camera list and FakeCamera's flag are static, so they are
     * cleared and set again here rather than carried over from the test before.
     */
    public static void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Cleared first, so ids 0 and 1 never stack on cameras left by an earlier test.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        FakeCamera.failOpen = false;
        // 100000 blocks of 4 kB is about 400 MB. A test that needs a full disk calls freeSpace
        // again with fewer.
        freeSpace(100000);
        // tilt looks this sensor up with getDefaultSensor, so it has to be added here.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** The cameras opened by a test are closed after it, so their timers show nothing later. */
    private static final List<ActivityController<CameraActivity>> opened = new ArrayList<>();

    /**
     * Destroys every camera screen the test opened that is still alive, then releases the shared
     * camera, so the next test's open starts from a closed camera.
     */
    public static void tearDown() {
        for (ActivityController<CameraActivity> c : opened) {
            // Skips screens the test already destroyed itself.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // The list is static, so it is emptied for the next test.
        opened.clear();
        CameraManager.instance().releaseCamera();
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Blocks of 4 kB free where the photos go. */
    public static void freeSpace(int blocks) {
        // Total, free and available counts are all the same, so the whole volume reads as free.
        ShadowStatFs.registerStats(FileUtils.photoDir, blocks, blocks, blocks);
    }

    /** The intent the VR home's camera button starts. */
    public static Intent fromVrHome() {
        VRMainActivity home = Robolectric.buildActivity(VRMainActivity.class).setup().get();
        home.findViewById(R.id.camera_img).performClick();
        return started(home, CameraActivity.class);
    }

    /** The intent the 2D home's camera button (on its first page) starts. */
    public static Intent fromMainHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.camera_img).performClick();
        return started(home, CameraActivity.class);
    }

    public static Intent started(Activity from, Class<?> to) {
        return HomesKit.started(from, to);
    }

    /** Opens the camera with the intent; it opens 100 ms after the screen shows. */
    public static ActivityController<CameraActivity> open(Intent intent) {
        ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        opened.add(c);
        // 200 ms covers the camera's 100 ms delayed open, so the screen returned already has its
        // camera.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return c;
    }

    public static PhotoBaseFragment fragment(Activity a) {
        return (PhotoBaseFragment) a.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The device turns as the screen asked ("port" or "land"). */
    public static void turn(ActivityController<? extends Activity> c, String qualifier) {
        RuntimeEnvironment.setQualifiers(qualifier);
        // The qualifiers alone don't reach the activity. The configuration change passes the new
        // orientation to it, and the idle lets the work it posts run.
        c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** From the 3D camera (landscape) to the 2D camera, held upright as it asks. */
    public static void switchTo2d(ActivityController<CameraActivity> c) {
        // Clicks first, then turns. The 2D camera asks for portrait after the switch, and the turn
        // answers it.
        c.get().findViewById(R.id.switch_mode).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        turn(c, "port");
    }

    /** The gravity the accelerometer reads. */
    public static void tilt(float x, float y, float z) {
        SensorManager sm = sensors();
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, z})
                .setTimestamp(System.nanoTime()).build());
        // Delivers whatever the listeners posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until done, while background work goes on. */
    public static void await(String what, BooleanSupplier done) {
        // Ten seconds of wall time, not looper time, since the work waited on runs on other
        // threads.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            // Each round advances the main looper 50 ms for posted callbacks, then sleeps 20 ms of
            // real time so background threads can move on.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** A JPEG of w x h, its left half one colour and its right half another, with an EXIF orientation. */
    public static byte[] jpeg(int w, int h, int exifOrientation, int left, int right) throws Exception {
        // A file, because ExifInterface writes the orientation into a file by path.
        File f = File.createTempFile("shot", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            halves(w, h, left, right).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // An orientation of 0 writes no tag at all, so the JPEG carries none.
        if (exifOrientation != 0) {
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        }
        return Files.readAllBytes(f.toPath());
    }

    public static Bitmap halves(int w, int h, int left, int right) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Paint p = new Paint();
        p.setColor(left);
        // Integer halves: for w = 5 the left rectangle is 2 pixels wide and the right one 3.
        canvas.drawRect(0, 0, w / 2, h, p);
        p.setColor(right);
        canvas.drawRect(w / 2, 0, w, h, p);
        return b;
    }

    /** The colour the pixel is closest to, of red, green, blue, white and black. */
    public static int nearest(int pixel) {
        // JPEG compression shifts colours, so pixels are matched to the closest of these rather
        // than compared exactly.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK};
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int color : colors) {
            long dr = Color.red(pixel) - Color.red(color);
            long dg = Color.green(pixel) - Color.green(color);
            long db = Color.blue(pixel) - Color.blue(color);
            // Squared RGB distance, with alpha ignored. The largest possible is 3 x 255 x 255 =
            // 195075.
            long d = dr * dr + dg * dg + db * db;
            // Strict less-than keeps the earlier colour of the list on a tie.
            if (d < bestDistance) {
                bestDistance = d;
                best = color;
            }
        }
        return best;
    }

    /** Takes the two shots of a 3D photo, red then blue, and waits for the merge (or its failure). */
    public static void shootPair(CameraActivity a) throws Exception {
        S3dPhotoFragment f = (S3dPhotoFragment) fragment(a);
        // FakeCamera hands out whatever bytes are set when the shutter fires, so each shot's
        // picture is set just before its click.
        FakeCamera.jpeg = jpeg(64, 32, 0, Color.RED, Color.RED);
        a.findViewById(R.id.shutter_button).performClick();
        // The second click waits until the fragment reports capturing after the first.
        await("the first shot", () -> f.capturing);
        FakeCamera.jpeg = jpeg(64, 32, 0, Color.BLUE, Color.BLUE);
        a.findViewById(R.id.shutter_button).performClick();
        // The dialog shows whether the merge worked or failed, so this returns in both cases.
        await("the pair", () -> f.dialog != null && f.dialog.isShowing());
    }
}

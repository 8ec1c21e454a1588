/*
 * Drives the pose overlay from the camera screen through the pose picker and back. The camera
 * starts CameraPoseActivity for a result; the test builds the picker from that intent, picks a
 * pose, and hands the picker's result intent back to the camera. It then checks that the overlay
 * is added and can be dragged. Finally it removes the overlay through the picker's "no pose" cell,
 * which also shows that the camera passes the last chosen group to the next picker.
 */
package com.valrador.camera3d.camera.pose;

import static com.valrador.camera3d.camera.CameraRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrador.camera3d.camera.CameraActivity;
import com.valrador.camera3d.camera.CameraRig;
import com.valrador.camera3d.camera.FakeCamera;
import com.valrador.camera3d.util.PrefsHelper;
import com.valrador.uo.vn.vrcamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FakeCamera.class, qualifiers = "land")
public class PoseJobsTest {

    @Before
    public void setUp() {
        CameraRig.setUp();
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), "pref_camera_3d_move_mobile_key", false);
    }

    @After
    public void tearDown() {
        CameraRig.tearDown();
    }

    @Test
    public void chosenPoseIsLaidOverThePreviewAndTheCameraStays() {
        CameraActivity a = open(fromVrHome()).get();
        a.findViewById(R.id.pose).performClick();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CameraPoseActivity.class.getName(), request.intent.getComponent().getClassName());
        assertTrue(request.intent.getBooleanExtra("isLand", false));
        // The default passed here is true, so the assertion needs the extra to be present and
        // false.
        assertFalse(request.intent.getBooleanExtra("CameraFace", true));
        CameraPoseActivity picker = Robolectric.buildActivity(CameraPoseActivity.class, request.intent).setup().get();
        // the second group of the back camera: boys
        picker.findViewById(1).performClick();
        assertEquals(1, picker.groupIndex);
        GridView grid = (GridView) picker.findViewById(R.id.gv_pose_list);
        // Lets the grid's adapter make its cells before an item is clicked.
        ShadowLooper.idleMainLooper();
        // Grid positions start with headerItemCount header cells, and the cell right after them is
        // the "no pose" cell used at the end, so headerItemCount + 1 is the group's first pose,
        // pose_boy_1.
        int cell = picker.headerItemCount + 1;
        grid.performItemClick(null, cell, cell);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(picker.getResources().getIdentifier("pose_boy_1", "drawable", picker.getPackageName()),
                result.getIntExtra("SOURCE", 0));
        assertEquals(1, result.getIntExtra("groupIndex", 0));

        // Delivers the picker's result intent to the camera's onActivityResult, as the framework
        // does after the picker finishes.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        assertFalse(a.isFinishing());
        ViewGroup effects = (ViewGroup) a.findViewById(R.id.camera_effect_container);
        // Exactly one overlay view is added to the effect container.
        assertEquals(1, effects.getChildCount());
        ImageView paster = (ImageView) a.findViewById(R.id.imagePaster);
        assertNotNull(paster.getDrawable());
        // it can be dragged over the preview
        float[] before = values(paster.getImageMatrix());
        long t = android.os.SystemClock.uptimeMillis();
        paster.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        paster.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 50, 0));
        paster.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 40, 50, 0));
        float[] after = values(paster.getImageMatrix());
        // The finger moves from (10,10) to (40,50), so the image matrix translation must grow by
        // 30 in x and 40 in y, within half a pixel.
        assertEquals(before[Matrix.MTRANS_X] + 30, after[Matrix.MTRANS_X], 0.5f);
        assertEquals(before[Matrix.MTRANS_Y] + 40, after[Matrix.MTRANS_Y], 0.5f);

        // "no pose" takes it away, and the picker opens again on the same group
        a.findViewById(R.id.pose).performClick();
        request = shadowOf(a).getNextStartedActivityForResult();
        // The camera sends the group chosen earlier (1) to the next picker.
        assertEquals(1, request.intent.getIntExtra("groupIndex", 0));
        picker = Robolectric.buildActivity(CameraPoseActivity.class, request.intent).setup().get();
        // The tab of the group that was sent (view id 1) is drawn in white.
        assertEquals(picker.getResources().getColor(R.color.white),
                ((TextView) picker.findViewById(1)).getCurrentTextColor());
        ((GridView) picker.findViewById(R.id.gv_pose_list)).performItemClick(null, picker.headerItemCount,
                picker.headerItemCount);
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(0, effects.getChildCount());
        assertFalse(a.isFinishing());
    }

    /**
     * Copies the nine matrix entries so the translation can be read at Matrix.MTRANS_X and
     * MTRANS_Y.
     */
    private static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }
}

/*
 * Shows a stereo menu of three albums drawn twice, in two rows of three VRImageItem views where
 * item i and item i+3 always show the same album. DPAD left and right move currentIndex within
 * 0..2, swapping the previous pair back to its small image and the new pair to its big image. DPAD
 * center opens VRAlbumItemActivity with the album type mapped from currentIndex, and BACK opens
 * VRMenuActivity for a result. A result code of 3 replaces both grids with a back warning and runs
 * a 4-second BackWarningTimer, which is cancelled in onPause and restarted from the full 4 seconds
 * in onResume.
 */
package com.valrador.camera3d.vralbum;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.util.HttpUtil;
import com.valrador.uo.vn.vrcamera.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class VRAlbumActivity extends BaseActivity {
    private static final String LOG_TAG = "VRAlbumActivity";
    /*
     * UI components
     */
    VRImageItem vrItem11, vrItem12, vrItem13, vrItem21, vrItem22, vrItem23;
    /**
     * Left and right copies of the same texts, so each view below is toggled in pairs.
     */
    TextView backWarnLeftText, backWarnRightText, toastLeftText, toastRightText;
    ImageView backWarnLeftImage, backWarnRightImage;
    /**
     * Hidden while the back warning is shown.
     */
    TableLayout tableLeft, tableRight;
    /*
     * model
     */
    private List<VRImageItem> albumItems;
    /**
     * Index of the selected album, kept within 0..2 by updateSelection and mapped to ALBUM_LOCAL,
     * ALBUM_RECOMMEND or ALBUM_APPRECIATE in openAlbumItem.
     */
    private int currentIndex = 0;
    /**
     * These values are sent as the albumType extra, and VRAlbumItemActivity compares its extra
     * against them.
     */
    public static final int ALBUM_LOCAL = 3;
    public static final int ALBUM_RECOMMEND = 4;
    public static final int ALBUM_APPRECIATE = 5;
    /**
     * One drawable per album in currentIndex order, so it must hold exactly as many entries as
     * there are items per row, three.
     */
    private int[] albumDrawables;
    /**
     * Non-null only while a countdown runs; onResume tests for null to decide whether to restart
     * it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Once true it stays true, so a second result code 3 does not restart the warning, and every
     * later resume restarts the countdown.
     */
    private boolean warningShown = false;

    @Override
    protected void onCreate(Bundle bundle) {
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(R.layout.vr_activity_album);
        int[] albumDrawables = { R.drawable.album_local,
                R.drawable.album_recommend, R.drawable.album_appreciate };
        // The local array fills the field, which initAlbumImages and updateSelection index by
        // currentIndex.
        this.albumDrawables = albumDrawables;
        bindViews();
        initAlbumImages();
    }

    private void bindViews() {
        vrItem11 = (VRImageItem) findViewById(R.id.vrItem11);
        vrItem12 = (VRImageItem) findViewById(R.id.vrItem12);
        vrItem13 = (VRImageItem) findViewById(R.id.vrItem13);
        vrItem21 = (VRImageItem) findViewById(R.id.vrItem21);
        vrItem22 = (VRImageItem) findViewById(R.id.vrItem22);
        vrItem23 = (VRImageItem) findViewById(R.id.vrItem23);

        toastLeftText = (TextView)findViewById(R.id.toastText_left);
        toastRightText = (TextView) findViewById(R.id.toastText_right);
        backWarnLeftText = (TextView) findViewById(R.id.backWarnLeft);
        backWarnRightText = (TextView) findViewById(R.id.backWarnRight);
        backWarnLeftImage = (ImageView) findViewById(R.id.backWarnLeftImg);
        backWarnRightImage = (ImageView) findViewById(R.id.backWarnRightImg);

        tableLeft = (TableLayout) findViewById(R.id.table_left);
        tableRight = (TableLayout) findViewById(R.id.table_right);

        // The order sets the index rule: positions 0..2 are the first row, 3..5 the second, and
        // i+3 is always the mirror of i.
        albumItems = new ArrayList<VRImageItem>();
        albumItems.add(vrItem11);
        albumItems.add(vrItem12);
        albumItems.add(vrItem13);
        albumItems.add(vrItem21);
        albumItems.add(vrItem22);
        albumItems.add(vrItem23);

    }

    private void initAlbumImages() {

        // Gives each album its small image in both rows, for example drawable 1 goes to items 1
        // and 4.
        for (int i = 0; i < albumDrawables.length; i++) {
            albumItems.get(i).setSmallImage(albumDrawables[i]);
            albumItems.get(i + 3).setSmallImage(albumDrawables[i]);
        }
        // Matches the initial currentIndex of 0, so the first album starts enlarged in both rows.
        albumItems.get(0).setBigImage(albumDrawables[0]);
        albumItems.get(3).setBigImage(albumDrawables[0]);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A warning interrupted by a pause has its timer cleared, so on return the countdown
        // starts again from 4 seconds.
        if (warningShown && null == countDownTimer) {
            startWarnCountdown(4);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only BACK reports the key as consumed; the DPAD keys are acted on but return false.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                moveLeft();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                moveRight();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                openAlbumItem();
                break;
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(getApplicationContext(),
                        VRMenuActivity.class);
                // Request code 291 is not checked in onActivityResult, which reacts to the result
                // code alone.
                intent.putExtra("operateType", 3);
                startActivityForResult(intent, 291);
                result = true;
                break;
            default:
        }
        return result;
    }

    private void moveLeft() {
        updateSelection(KeyEvent.KEYCODE_DPAD_LEFT);
    }

    private void moveRight() {
        updateSelection(KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    private void openAlbumItem() {
        // display warning text

        if (currentIndex !=0 && (HttpUtil.getActiveNetworkType(getApplicationContext()) == -1)) {

            toastLeftText.setVisibility(View.VISIBLE);
            toastRightText.setVisibility(View.VISIBLE);
            // A daemon Timer runs HideViewsTask after 2000 ms, and the activity is passed so the
            // task can reach the toast views.
            new Timer(true).schedule(new HideViewsTask(this), 2000);
        } else {
            toastLeftText.setVisibility(View.GONE);
            toastRightText.setVisibility(View.GONE);
            Intent intent = new Intent(getApplicationContext(),
                    VRAlbumItemActivity.class);
            // There is no default branch, which is safe only while currentIndex stays within 0..2.
            switch (currentIndex) {
                case 0:
                    intent.putExtra("albumType", ALBUM_LOCAL);
                    break;
                case 1:
                    intent.putExtra("albumType", ALBUM_RECOMMEND);
                    break;
                case 2:
                    intent.putExtra("albumType", ALBUM_APPRECIATE);
                    break;
            }
            startActivity(intent);
        }
    }

    /**
     * @param keyCode
     *            left or right
     */
    private void updateSelection(int keyCode) {
        // Restores the pair being left to its small image before the index moves, so only one pair
        // is enlarged at a time.
        albumItems.get(currentIndex).setSmallImage(
                albumDrawables[currentIndex]);
        albumItems.get(currentIndex + 3).setSmallImage(
                albumDrawables[currentIndex]);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Clamped at both ends: LEFT at 0 and RIGHT at 2 leave the index unchanged, and
                // the same pair is redrawn enlarged.
                if (currentIndex != 0) {
                    currentIndex--;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (currentIndex != 2) {
                    currentIndex++;
                }
                break;
        }
        albumItems.get(currentIndex).setBigImage(
                albumDrawables[currentIndex]);
        albumItems.get(currentIndex + 3).setBigImage(
                albumDrawables[currentIndex]);
    }

    private void startWarnCountdown(long seconds) {
        // The tick interval is 1000 ms, so a 4-second countdown becomes 4000 ms and about four
        // ticks in BackWarningTimer.
        countDownTimer = new BackWarningTimer(this, seconds * 1000, 1000);
        countDownTimer.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // The branch is chosen by the menu's result code, not by the request code.
        switch (resultCode) {
            case 3:
                if (!warningShown) {
                    warningShown = true;
                    backWarnLeftText.setVisibility(View.VISIBLE);
                    backWarnRightText.setVisibility(View.VISIBLE);
                    backWarnLeftImage.setVisibility(View.VISIBLE);
                    backWarnRightImage.setVisibility(View.VISIBLE);

                    tableLeft.setVisibility(View.INVISIBLE);
                    tableRight.setVisibility(View.INVISIBLE);
                    startWarnCountdown(4);
                }

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}

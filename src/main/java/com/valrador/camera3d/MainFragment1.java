/*
 * Builds the first home page: four image buttons (camera, photo beautify, pose and scene) and a
 * background image. Their positions come from screen and item sizes inherited from the base
 * fragment. Each click is forwarded as a PageTarget to a PageNavigator. That navigator is set by
 * setListener before attachment and replaced with the hosting activity in onActivityCreated.
 * Button images are chosen by the resource locale's country.
 */
package com.valrador.camera3d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrador.camera3d.base.BaseFragmentV4;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.uo.vn.vrcamera.R;

import java.util.Locale;

public class MainFragment1 extends BaseFragmentV4 implements View.OnClickListener {

    private PressedImageView cameraButton;
    private PressedImageView poseButton;
    private PressedImageView sceneButton;
    private PressedImageView photoBeautifyButton;
    private ImageView background;
    private View rootView;
    /**
     * While this is null, button clicks are ignored.
     */
    private PageNavigator listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container,
                savedInstanceState);

        // Inflating with a null parent means the root view's XML layout_ attributes are not
        // applied when it is created.
        rootView = inflater.inflate(R.layout.fragment_main_1, null);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hosting activity must implement PageNavigator, or this cast throws
        // ClassCastException.
        listener = (PageNavigator) getActivity();
    }

    public void setListener(PageNavigator listener) {
        this.listener = listener;
    }

    private void initViews() {
        cameraButton = (PressedImageView) rootView.findViewById(R.id.camera_img);
        photoBeautifyButton = (PressedImageView) rootView.findViewById(R.id.photo_beautify);
        poseButton = (PressedImageView) rootView.findViewById(R.id.pose);
        sceneButton = (PressedImageView) rootView.findViewById(R.id.scene);
        background = (ImageView) rootView.findViewById(R.id.fragmentBg);
        // Margins are set before listeners and images, right after the views are found, so they
        // are in place before the first layout pass.
        layoutViews();
        cameraButton.setOnClickListener(this);
        photoBeautifyButton.setOnClickListener(this);
        poseButton.setOnClickListener(this);
        sceneButton.setOnClickListener(this);
        setButtonImages();
    }

    /**
     * Each button id maps to one target: pose to OPEN_POSE, camera to OPEN_CAMERA, photo beautify
     * to OPEN_PHOTO_BEAUTIFY, and scene to OPEN_SCENE.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.pose:
                if (listener != null) {
                    listener.navigate(PageNavigator.PageTarget.OPEN_POSE);
                }
                break;
            case R.id.camera_img:
                if (listener != null) {
                    listener.navigate(PageNavigator.PageTarget.OPEN_CAMERA);
                }
                break;
            case R.id.photo_beautify:
                if (listener != null) {
                    listener.navigate(PageNavigator.PageTarget.OPEN_PHOTO_BEAUTIFY);
                }
                break;
            case R.id.scene:
                if (listener != null) {
                    listener.navigate(PageNavigator.PageTarget.OPEN_SCENE);
                }
                break;
            default:
                break;
        }

    }

    private void layoutViews() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraButton.getLayoutParams();
        // For example, with screenHeight 1920, itemSize 400 and itemOffset 200, the camera top
        // margin is (1920-400)/2-200 = 560. The side buttons' top margin is 760.
        params.topMargin = (screenHeight - itemSize) / 2 - itemOffset;
        cameraButton.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) photoBeautifyButton.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.topMargin = (screenHeight - itemSize) / 2;
        // With screenWidth 1080 and the same sizes, the left margin is (1080-400)/2-200 = 140. The
        // right button mirrors it with a right margin of 140.
        params.leftMargin = (screenWidth - itemSize) / 2 - itemOffset;
        photoBeautifyButton.setLayoutParams(params);

        // These right-aligned params end up on the scene button, while the pose button gets the
        // below-camera params built next.
        RelativeLayout.LayoutParams poseParams = (RelativeLayout.LayoutParams) poseButton.getLayoutParams();
        poseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        poseParams.topMargin = (screenHeight - itemSize) / 2;
        poseParams.rightMargin = (screenWidth - itemSize) / 2 - itemOffset;

        params = (RelativeLayout.LayoutParams) sceneButton.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.camera_img);
        // With itemOffset 200 and itemSize 400 this gives 2*200-400+30 = 30 pixels below the
        // camera button. Other sizes can make it negative.
        params.topMargin = 2 * itemOffset - itemSize + 30;
        // the pose and scene buttons take each other's layout params
        poseButton.setLayoutParams(params);
        sceneButton.setLayoutParams(poseParams);

        params = (RelativeLayout.LayoutParams) background.getLayoutParams();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no bitmap is allocated. outHeight is filled with the
        // density-scaled height.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        BitmapFactory.decodeResource(getResources(), R.drawable.main_fragment_bg, options);
        // This centres the background vertically. An image taller than the screen gives a negative
        // margin.
        params.topMargin = (screenHeight - options.outHeight) / 2;
        background.setLayoutParams(params);
    }

    private void setButtonImages(){
        // China and Taiwan get their own camera, beautify and pose images, and any other country
        // gets the _us/_en set. The scene image is the same everywhere.
        String country = getResources().getConfiguration().locale.getCountry();
        if (!TextUtils.isEmpty(country)) {
            if (country.equals(Locale.CHINA.getCountry())) {
                cameraButton.setImageResource(R.drawable.camera_big);
                photoBeautifyButton.setImageResource(R.drawable.photo_beautify);
                poseButton.setImageResource(R.drawable.photo_movie_cn);
                sceneButton.setImageResource(R.drawable.vr_mode);
            } else if (country.equals(Locale.TAIWAN.getCountry())) {
                cameraButton.setImageResource(R.drawable.camera_big_tw);
                photoBeautifyButton.setImageResource(R.drawable.photo_beautify_tw);
                poseButton.setImageResource(R.drawable.photo_movie_tw);
                sceneButton.setImageResource(R.drawable.vr_mode);
            } else {
                cameraButton.setImageResource(R.drawable.camera_big_us);
                photoBeautifyButton.setImageResource(R.drawable.photo_beautify_us);
                poseButton.setImageResource(R.drawable.photo_movie_en);
                sceneButton.setImageResource(R.drawable.vr_mode);
            }
        } else {
            // An empty country uses pose_us for the pose button, unlike the photo_movie_en image
            // used for other countries.
            cameraButton.setImageResource(R.drawable.camera_big_us);
            photoBeautifyButton.setImageResource(R.drawable.photo_beautify_us);
            poseButton.setImageResource(R.drawable.pose_us);
            sceneButton.setImageResource(R.drawable.vr_mode);
        }
    }
}

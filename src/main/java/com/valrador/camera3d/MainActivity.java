/*
 * Runs the home screen, a two-page pager of fragments whose buttons call back into navigate.
 * navigate turns each PageTarget into an activity launch or a toast. onResume reloads the saved
 * user avatar each time the screen returns, resets shared image, bitmap and cloud-client state,
 * and registers a wifi broadcast receiver. onPause unregisters that receiver. The logo image
 * depends on the resource locale's country.
 */
package com.valrador.camera3d;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.banner.PictureWeeklyActivity;
import com.valrador.camera3d.base.BaseFragmentActivity;
import com.valrador.camera3d.camera.CameraActivity;
import com.valrador.camera3d.manager.album.FileScanner;
import com.valrador.camera3d.manager.album.ImageAlbumActivity;
import com.valrador.camera3d.manager.bitmap.BitmapManager;
import com.valrador.camera3d.manager.imageitem.CloudImageItemActivity;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.manager.imageitem.ImageItemState;
import com.valrador.camera3d.manager.thrift.CloudClientManager;
import com.valrador.camera3d.manager.thrift.WifiapBroadcast;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.util.HttpUtil;
import com.valrador.camera3d.widget.GuideViewPager;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.loginsdk.api.PrefsUtil;
import com.valrador.loginsdk.widget.CircleImageView;
import com.valrador.loginsdk.widget.ToastUtils;
import com.valrador.uo.vn.vrcamera.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements PageNavigator {

    private GuideViewPager viewPager;
    private PressedImageView settingButton;
    private CircleImageView loginIcon;
    private MainFragment1 fragment1;
    private MainFragment2 fragment2;
    /**
     * The pager shows pages in list order: the first fragment, then the second.
     */
    private ArrayList<Fragment> fragments;
    ImageView dot1;
    ImageView dot2;
    private ImageView logoImage;
    /**
     * These hold the raw "userInfo" preference, its parsed form and the avatar URI, all refreshed
     * on each onResume.
     */
    String userInfoJson;
    private JSONObject userInfo;
    private String headPoster;

    @Override
    protected void onCreate(Bundle state) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(state);
        setContentView(R.layout.activity_main);
        initViews();
        // initPager uses the pager, setting button and login icon found in initViews, so initViews
        // must run first.
        initPager();
        FileUtils.init(getApplicationContext());
    }

    private void initViews() {
        viewPager = (GuideViewPager) findViewById(R.id.viewpager);
        settingButton = (PressedImageView) findViewById(R.id.setting);
        loginIcon = (CircleImageView) findViewById(R.id.loginIcon);
        dot1 = (ImageView) findViewById(R.id.dot1);
        dot2 = (ImageView) findViewById(R.id.dot2);
        logoImage = (ImageView) findViewById(R.id.iconLogo);
        // China uses the plain logo and Taiwan the _tw logo. Any other country, or an empty
        // country, uses the _us logo.
        String country = getResources().getConfiguration().locale.getCountry();
        if (!TextUtils.isEmpty(country)) {
            if (country.equals(Locale.CHINA.getCountry())) {
                logoImage.setImageResource(R.drawable.icon_deep_single);
            } else if (country.equals(Locale.TAIWAN.getCountry())) {
                logoImage.setImageResource(R.drawable.icon_deep_single_tw);
            } else {
                logoImage.setImageResource(R.drawable.icon_deep_single_us);
            }
        } else {
            logoImage.setImageResource(R.drawable.icon_deep_single_us);
        }
        loadBackground();
    }

    private void initPager() {
        fragment1 = new MainFragment1();
        // Both fragments get this activity as navigator before they are attached. Each also sets
        // it again from its own lifecycle.
        fragment1.setListener(this);
        fragment2 = new MainFragment2();
        fragment2.setListener(this);
        fragments = new ArrayList<Fragment>();
        fragments.add(fragment1);
        fragments.add(fragment2);
        viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new MainPageChangeListener(this));
        settingButton.setOnClickListener(clickListener);
        loginIcon.setOnClickListener(clickListener);
    }

    @Override
    public void navigate(PageTarget target) {
        switch (target) {
            // The album opens in its 2D/3D mode tagged as a plain album. OPEN_PHOTO_BEAUTIFY uses
            // the same screen tagged "PhotoBeauty".
            case OPEN_ALUBM: {
                Intent intent = new Intent(this, ImageAlbumActivity.class);
                intent.putExtra("ActivityInfo", "album");
                intent.putExtra("ActivityAlbumType", "start_2d_3d_album");
                startActivity(intent);
            }
            break;
            // The connection-box target only shows a toast and opens nothing.
            case OPEN_CONECTION_BOX:
                Toast.makeText(getApplicationContext(), R.string.look_forward, Toast.LENGTH_SHORT).show();
                break;
            case OPEN_CLOUD:
                startActivity(new Intent(this, CloudImageItemActivity.class));
                break;
            case OPEN_CAMERA:
                launchActivity(CameraActivity.class);
                break;
            case OPEN_BANNER:
                int type = HttpUtil.getNetworkType(getApplicationContext());
                // A network type of -1 is treated as no connection: instead of the weekly picture
                // list, the banner page opens with the links the second page fetched.
                if(type != -1){
                    startActivity(new Intent(this, PictureWeeklyActivity.class));
                } else {
                    // The extras are read from the second page at tap time. If both are null or
                    // empty, BannerActivity fetches the banner data itself.
                    startActivity(new Intent(this, BannerActivity.class).putExtra("linkout", fragment2.getLinkOut()).putExtra("bigImgUrl", fragment2.getBigImageUrl()));
                }
                break;
            case OPEN_POSE:
                openMoviePose();
                break;
            case OPEN_SCENE:
                openSceneMode();
                break;
            case OPEN_PHOTO_BEAUTIFY: {
                Intent intent = new Intent(this, ImageAlbumActivity.class);
                intent.putExtra("ActivityInfo", "PhotoBeauty");
                intent.putExtra("ActivityAlbumType", "start_2d_3d_album");
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Page count and pages come straight from the fragments list built in initPager.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    void launchActivity(Class<?> theClass) {
        Intent intent = new Intent(this, theClass);
        startActivity(intent);
    }

    /**
     * One listener instance serves both the setting button and the login icon.
     */
    private View.OnClickListener clickListener = new MainClickListener(this);

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with registerWifiReceiver in onResume, so the receiver is registered only
        // while the screen is in the foreground.
        unregisterWifiReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing preference gives the placeholder avatar. A stored JSON object without
        // "headposter" throws, and the avatar is left as it was.
        userInfoJson = PrefsUtil.getString4(getApplicationContext(), "userInfo");
        if (userInfoJson != null) {
            try {
                userInfo = new JSONObject(userInfoJson);
                headPoster = userInfo.getString("headposter");
                // A literal "null" string becomes "" so the image loader shows the empty-URI
                // placeholder rather than trying to load it.
                headPoster = headPoster.equals("null") ? "" : userInfo.getString("headposter");
                loadAvatar(headPoster, loginIcon);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loadAvatar(null, loginIcon);
        }

        // Each return to the home screen clears shared state left by other screens. It resets
        // bitmaps, drops the busy flag, releases the cloud client, empties the image memory cache
        // and clears the shared item list.
        BitmapManager.getInstance().reset();
        Cam3dApp.getInstance().setBusy(false);
        CloudClientManager.release();
        ImageLoader.getInstance().clearMemoryCache();
        if (ImageItemState.getInstance().getItems() != null) {
            ImageItemState.getInstance().getItems().clear();
        }

        registerWifiReceiver();
    }

    private void loadBackground() {
        // 创建图片配置选项
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 使用字节数较小的颜色模式
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        // 创建位图
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.main_page_bg_default, options);
        // The background is decoded once at creation and handed to the pager's own setBackGroud.
        viewPager.setBackGroud(bitmap);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The superclass writes into a fresh bundle instead of outState, so the fragment and view
        // state it saves is not placed in the bundle the system keeps.
        super.onSaveInstanceState(new Bundle());
    }

    /**
     * Null or empty URIs and failed loads both show login_consumer. Loaded images are cached in
     * memory and on disk as RGB_565.
     */
    private void loadAvatar(String uri, ImageView imageView) {
        ImageLoader imageLoader = null;
        DisplayImageOptions options = null;
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.login_consumer)
                .showImageOnFail(R.drawable.login_consumer).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        ImageLoaderConfiguration configuration = ImageLoaderConfiguration
                .createDefault(this);
        // The loader is initialised with the default configuration on every avatar load, before
        // displayImage is called.
        imageLoader.init(configuration);

        imageLoader.displayImage(uri, imageView, options);

    }

    /**
     * A new receiver and filter are created on each registerWifiReceiver call. The field always
     * holds the latest one, which unregisterWifiReceiver removes.
     */
    private WifiapBroadcast wifiapReceiver;
    private IntentFilter wifiFilter;

    public void registerWifiReceiver() {
        wifiapReceiver = new WifiapBroadcast(new WifiapListener(this));
        wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Maximum priority puts this receiver first when these actions are delivered as ordered
        // broadcasts.
        wifiFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(wifiapReceiver, wifiFilter);
    }

    private void unregisterWifiReceiver() {
        if (wifiapReceiver != null) {
            unregisterReceiver(wifiapReceiver);
        }
    }

    /**
     * Opens the item list in movie-maker mode only when the default directory holds JPS files.
     * Otherwise it shows a hint toast.
     */
    private void openMoviePose() {
        if (FileScanner.hasJpsInDefaultDir()) {
            Intent intent = new Intent(this, ImageItemActivity.class);
            intent.putExtra("ActivityInfo", "movie_maker");
            intent.putExtra("start_in_3d_album", true);
            startActivity(intent);
        } else {
            // The hint toast is created once and shared with openSceneMode. Text-size adjustment
            // is applied only if this method creates the toast first.
            if (hintToast == null) {
                hintToast = ToastUtils.makeToast(this, R.string.photo_hint, Toast.LENGTH_SHORT);
                adjustTextSize(ToastUtils.messageView);
            }
            hintToast.show();
        }
    }

    private Toast hintToast;

    /**
     * Only a default locale of language "zh" with country "cn" changes the text, to at most 19 ems
     * at size 14. Every other locale leaves the toast text unchanged.
     */
    private void adjustTextSize(TextView textView) {
        Locale locale = Locale.getDefault();
        String lan = locale.getLanguage();
        String country = locale.getCountry().toLowerCase();
        if ("zh".equals(lan)) {
            if ("cn".equals(country)) {
                textView.setMaxEms(19);
                textView.setTextSize(14);
            } else if ("en".equals(lan)) {
                textView.setMaxEms(29);
                textView.setTextSize(14);
            }
        }
    }


    /**
     * Mirrors openMoviePose but starts the item list in VR mode, and reuses the same hint toast
     * without adjusting its text size.
     */
    private void openSceneMode() {
        if (FileScanner.hasJpsInDefaultDir()) {
            Intent intent = new Intent(this, ImageItemActivity.class);
            intent.putExtra("ActivityInfo", "vr_activity");
            intent.putExtra("start_in_3d_album", true);
            startActivity(intent);
        } else {
            if (hintToast == null) {
                hintToast = ToastUtils.makeToast(this, R.string.photo_hint, Toast.LENGTH_SHORT);
            }
            hintToast.show();
        }
    }

}

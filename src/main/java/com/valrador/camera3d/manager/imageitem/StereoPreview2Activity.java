/*
 * Shows one photo or video from a list full-screen in landscape, either as a single 2D image or
 * split into left and right halves for 3D viewing. initViews reads the list and start index from
 * the launching Intent, falling back to a shared static list. onResume checks that the current
 * item still exists, then hands it to LoadBitmapTask, whose callback passes the decoded bitmap on
 * for display. Tapping an image toggles the control overlay, and previous and next move the index
 * and reload. Upload progress arrives as messages to PreviewMessageHandler, which opens and closes
 * the loading and result dialogs on the main thread.
 */
package com.valrador.camera3d.manager.imageitem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.gartalia.superdcloud.entity.thrift.UserDataEntity;
import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.gartalia.superdcloud.service.thrift.FileAPIService;
import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.widget.ShadowImg;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StereoPreview2Activity extends BaseActivity  implements View.OnClickListener{
	
	private LinearLayout previousButton=null;
	private LinearLayout nextButton=null;
	private ImageView backButton=null;
	ImageView playButton=null;
	private ImageView editButton=null;
	private ImageView  deleteButton=null;
	private ImageView shareButton;
	ImageView uploadButton=null;
	private ImageView contributeButton = null;
	private ImageView vrShowButton = null;
	private TextView guideButton;
	private ImageView leftImageView;
	private ShadowImg rightImageView;
	private ToggleButton modeToggle;
	private com.valrador.camera3d.manager.services.MediaObserver mediaService;
	/**
	 * Cleared in initViews and in onPause when finishing; when true on a later resume, onResume
	 * finishes the activity unless returningFromChild is set.
	 */
	private  boolean pendingFinish;
	private boolean showGuideOverlay;
	private View previewLayout;
	com.valrador.camera3d.manager.uploadfail.UploadFailDialog progressDialog = null;
	/**
	 * Starts true after hideControls. A tap on either image shows the controls when it is true and
	 * hides them when false, then flips it, so true means the overlay is currently hidden.
	 */
	boolean controlsVisible = true;
	private boolean pendingRefresh =  true ;
	List<com.valrador.camera3d.model.StereoImageItem> imageList=null;
	/**
	 * Index into imageList of the item on screen; showNext and showPrevious keep it between 0 and
	 * size-1.
	 */
	int position=0;
	private final int STATE_LEFT =1 ;
	private final int STATE_RIGHT = 2;
	Toast toast;
	RequestQueue requestQueue;
	/**
	 * Halves cut from a side-by-side bitmap in 3D mode; both are recycled when a later bitmap is
	 * shown in 2D mode.
	 */
	Bitmap leftBitmap, rightBitmap;
	private boolean firstResume = false;
	protected final String TAG = "StereoPreview2Activity";
	/**
	 * Set and cleared only by the main-thread paths of showLoading and hideLoading, so repeated
	 * calls neither stack nor over-dismiss the loading dialog.
	 */
	boolean loadingShown;
	boolean returningFromChild = false;
	private LinearLayout shareContainer = null;
	com.valrador.camera3d.util.ShareHelper shareHelper;
	TextView uploaderText;
	private PreviewMessageHandler messageHandler = new PreviewMessageHandler();
	private UserEntity userEntity = null;
	String currentFileName = "";
	/**
	 * Set by onResume when the current path is an http or https URL; it lets loadMedia skip the
	 * local-file check, stops showBitmap from recycling the full bitmap and shows the contribute
	 * button.
	 */
	boolean isRemote = false;
	/**
	 * The upload and contribute buttons save this bitmap, and show a toast instead when it is
	 * null.
	 */
	Bitmap currentBitmap = null;
	boolean isRecommendFolder = false;;
	/**
	 * Handler tied to this activity; PreviewMessageHandler below is the one handed to the cloud
	 * client and upload task.
	 */
	final Handler uiHandler = new PreviewHandler(this);

	/**
	 * The field initializer leaves firstResume false; setting it here makes the first onResume
	 * load the current item.
	 */
	public StereoPreview2Activity(){
		super();
		 firstResume =true;
	}

	// Bridges used by the listener classes of this package.
	static void access$6200(StereoPreview2Activity activity, com.valrador.camera3d.model.StereoImageItem item) {
		activity.loadMedia(item);
	}

	static void access$7700(StereoPreview2Activity activity, com.valrador.camera3d.model.StereoImageItem item) {
		activity.deleteMedia(item);
	}

	static void access$8300(StereoPreview2Activity activity, String response) {
		activity.postUploadInfo(response);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate (savedInstanceState);
		setContentView(com.valrador.uo.vn.vrcamera.R.layout.gallery_stereo_preview2);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// One queue per activity, used by requestUploadInfo and postUploadInfo; their requests
		// carry TAG.
		requestQueue = Volley.newRequestQueue(this);
		shareHelper = new com.valrador.camera3d.util.ShareHelper(this);
		
		// initViews fills imageList and position, which onResume depends on, so it has to run
		// during onCreate.
		initViews();
		com.valrador.camera3d.widget.LoadingDialog.show(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Observers are released only when the activity is really finishing, not on every pause.
		if(isFinishing()){
			mediaService .unregisterObservers();
			pendingFinish = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null list or an index past its end leaves nothing to show, so the activity closes.
		if((imageList!=null)&&position<imageList.size()){
			String path = imageList.get(position).imagePath;
			// remote items are never present on local storage
			if(path.contains("http://")||path.contains("https://")){
				isRemote=true;
			}
			// A local file deleted while the activity was in the background closes it; remote
			// items skip this check.
			if((!new File(path).exists())&&!isRemote){
				finish();
				return;
			}
		}else {
			finish();
       return;
		}
		// Only the first resume loads a bitmap; later resumes keep the image already on screen.
		if(firstResume){
			firstResume=false;
			loadMedia(imageList.get(position));
		}else{
			// returningFromChild cancels one pending finish and is cleared in the process.
			if(pendingFinish){
				pendingFinish=false;
				if(!returningFromChild){
					finish();
					return;
				}else{
					returningFromChild=false;
				}
			}
		}
	}
	private void initViews(){
		previewLayout = findViewById(com.valrador.uo.vn.vrcamera.R.id.stereo_preview_layout);
		leftImageView = (ImageView) findViewById(com.valrador.uo.vn.vrcamera.R.id.leftImage);
		rightImageView = (ShadowImg) findViewById(com.valrador.uo.vn.vrcamera.R.id.rightImage);
		previousButton = (LinearLayout) findViewById(com.valrador.uo.vn.vrcamera.R.id.previous);
		nextButton = (LinearLayout) findViewById(com.valrador.uo.vn.vrcamera.R.id.next);
		backButton = (ImageView) findViewById(com.valrador.uo.vn.vrcamera.R.id.back);
		modeToggle = (ToggleButton) findViewById(com.valrador.uo.vn.vrcamera.R.id.toggleButton);
		playButton = (ImageView) findViewById(com.valrador.uo.vn.vrcamera.R.id.iv_video_paly);
		
		 shareButton = (ImageView) findViewById(com.valrador.uo.vn.vrcamera.R.id.single_share);
		editButton = (ImageView) findViewById(com.valrador.uo.vn.vrcamera.R.id.edit);
		deleteButton = (ImageView) findViewById(com.valrador.uo.vn.vrcamera.R.id.single_delete);
		guideButton = (TextView) findViewById(com.valrador.uo.vn.vrcamera.R.id.guide_3d);
		uploadButton = (ImageView) findViewById(com.valrador.uo.vn.vrcamera.R.id.single_upload);
		contributeButton = (ImageView) findViewById(com.valrador.uo.vn.vrcamera.R.id.contribute);
		shareContainer =(LinearLayout) findViewById(com.valrador.uo.vn.vrcamera.R.id.share_container);
		shareContainer.setVisibility(View.GONE);
		uploaderText = (TextView) findViewById(com.valrador.uo.vn.vrcamera.R.id.uploader);

		playButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		shareButton .setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		guideButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		contributeButton.setOnClickListener(this);


		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		leftImageView.setOnClickListener(this);
		rightImageView.setOnClickListener(this);
		vrShowButton = (ImageView) findViewById(com.valrador.uo.vn.vrcamera.R.id.vr_show);
		vrShowButton.setOnClickListener(new StereoPreview2ViewImageClickListener(this));
		modeToggle.setOnCheckedChangeListener(new StereoPreview2CheckedChangeListener(this));
		progressDialog = new com.valrador.camera3d.manager.uploadfail.UploadFailDialog( this ,com.valrador.uo.vn.vrcamera.R.style.MyDialog, null );
		// The item list comes from the "imagelist" extra, or from BitmapUtil.items when the extra
		// is absent; the index defaults to 0.
		imageList = (ArrayList<com.valrador.camera3d.model.StereoImageItem>) getIntent().getSerializableExtra("imagelist");
		if(imageList == null){
			imageList = com.valrador.camera3d.util.BitmapUtil.items;
		}
		position = getIntent().getIntExtra("position", 0);
		isRecommendFolder=getIntent().getBooleanExtra("isRecomendFolder", false);
		// For the recommend folder the uploader label shows the current item's name.
		if(isRecommendFolder){
			uploaderText.setText(imageList.get(position).name+"   上传");
		}
		// Controls start hidden, and controlsVisible true makes the first image tap show them.
		hideControls();
		controlsVisible = true;
		mediaService = new com.valrador.camera3d.manager.services.MediaObserver(this, new StereoPreview2Handler(this));
		pendingFinish = false;
		// With showGuideOverlay false the guide container is emptied and hidden. When it is true,
		// the first-launch flag is cleared and the three guide panels are chained through their
		// click listeners.
		showGuideOverlay=false;
		FrameLayout container = (FrameLayout) findViewById(com.valrador.uo.vn.vrcamera.R.id.container);
		if(showGuideOverlay){
			com.valrador.camera3d.util.PrefsHelper.putBoolean(this, "is_first_launch", false);
			container.setVisibility(View.VISIBLE);
			RelativeLayout leftGuide = (RelativeLayout) findViewById(com.valrador.uo.vn.vrcamera.R.id.guide1);
			RelativeLayout rightGuide = (RelativeLayout) findViewById(com.valrador.uo.vn.vrcamera.R.id.guide2);
			RelativeLayout upGuide = (RelativeLayout) findViewById(com.valrador.uo.vn.vrcamera.R.id.guide3);
			leftGuide .setOnClickListener(new StereoPreview2ShowFirstPanelListener(this, leftGuide, rightGuide, upGuide));
			rightGuide.setOnClickListener(new StereoPreview2ShowThirdPanelListener(this, leftGuide, rightGuide, upGuide));
			upGuide  .setOnClickListener(new StereoPreview2HideAllPanelsListener(this, leftGuide, rightGuide, upGuide, container));
		}else{
			container.removeAllViews();
			container.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
        
		switch (id ){
			case com.valrador.uo.vn.vrcamera.R.id.back:
				closeActivity();
				break;
			case com.valrador.uo.vn.vrcamera.R.id.previous:
				playButton.setVisibility(View.INVISIBLE);
				showPrevious();
				break;
			case com.valrador.uo.vn.vrcamera.R.id.next:
				playButton.setVisibility(View.INVISIBLE);
				showNext();
				break;
			case com.valrador.uo.vn.vrcamera.R.id.iv_video_paly:
				String filename = imageList.get(position).imagePath;
				// An external player is tried first; playVideo runs only when launchExternalPlayer
				// returns false.
				if(com.valrador.camera3d.util.ExternalPlayerLauncher.launchExternalPlayer(this, filename)==false){
					playVideo(filename,this);
				}
				
				break;
			case com.valrador.uo.vn.vrcamera.R.id.single_share:

				// checked marks a video item throughout this class (decodeMedia makes a thumbnail
				// for it), so the share screen receives mediatype 1 for videos and 0 for photos.
				ArrayList<Uri> uris = new ArrayList<Uri>();
				String filepath = imageList.get(position).imagePath;
				uris.add(Uri.fromFile(new File(filepath)));
				if(!uris.isEmpty()){
					Intent intent = new Intent(context,GalleryLandShareActivity.class);
					intent.putExtra("urilist", uris);
					if(!imageList.get(position).checked){
						intent.putExtra("mediatype", 0);
					}else{
						intent.putExtra("mediatype", 1);
					}

					((Activity) context).startActivity(intent);
				}
				break;
			case com.valrador.uo.vn.vrcamera.R.id.single_delete:
				// The dialog's cancel and confirm listeners receive the dialog so they can close
				// it.
				com.valrador.camera3d.widget.ConfirmDialog mDialog = new com.valrador.camera3d.widget.ConfirmDialog(this);
				mDialog.show(new StereoPreview2DialogCancelListener(this, mDialog),new StereoPreview2DialogConfirmListener(this, mDialog));
				break;
			case com.valrador.uo.vn.vrcamera.R.id.edit:
				showPopupMenu(editButton);
				break;
			case com.valrador.uo.vn.vrcamera.R.id.single_upload:
				// Upload and contribute both save the current bitmap as a UGC copy named after the
				// item's path.
				if(currentBitmap!=null){
					savePicture(currentBitmap,true, imageList.get(position).imagePath);
				}else
				{
					Toast.makeText(this, "图片为空，不能保存！", Toast.LENGTH_SHORT).show();
				}
				break;
			case com.valrador.uo.vn.vrcamera.R.id.guide_3d:
				startActivity(new Intent(this, StereoPreviewGuideActivity.class));
				break;
			case com.valrador.uo.vn.vrcamera.R.id.leftImage:
				// The same toggle runs for both eye images, so a tap on either side shows or hides
				// the overlay.
				if(controlsVisible){
					showControls();
					controlsVisible = false;
				}else{
					hideControls();
					controlsVisible = true;
				}
				break;
			case com.valrador.uo.vn.vrcamera.R.id.rightImage:
				if(controlsVisible){
					showControls();
					controlsVisible = false;
				}else{
					hideControls();
					controlsVisible = true;
				}
			 break;
			case com.valrador.uo.vn.vrcamera.R.id.contribute:
				if(currentBitmap!=null){
					savePicture(currentBitmap,true, imageList.get(position).imagePath);
				}else
				{
					Toast.makeText(this, "图片为空，不能保存！", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	private void savePicture(Bitmap content,boolean isUgc,String origin) {
		// A null bitmap is only logged; the method carries on with it.
		if(content == null){
			com.valrador.camera3d.util.DebugLog.logDebug(TAG, "savePic bmp is null");
		}
		String path, fileName;
		if(isUgc){
			// The UGC name is the origin's last path segment without its extension, e.g.
			// "/sdcard/DCIM/pic.jpg" gives "pic.jps" in FILE_UGC_DIR_NEW. Other saves get a
			// generated name ending in ".jpg" in FILE_DIR_NEW.
			String name=origin.substring(origin.lastIndexOf("/")+1,origin.lastIndexOf("."));
			fileName = name+".jps";
			path =  com.valrador.camera3d.common.FileUtils.FILE_UGC_DIR_NEW;
		}else{
			fileName = com.valrador.camera3d.util.DisplayUtil.createFileName() + ".jpg";

			path =  com.valrador.camera3d.common.FileUtils.FILE_DIR_NEW;
		}
		String savepath = path + "/" + fileName;
		com.valrador.camera3d.util.DebugLog.logDebug(TAG," save pic path = "+savepath);

		// A file already saved under that name is not written again; the user just gets a toast.
		if(com.valrador.camera3d.util.FileUtils.fileExists(path+"/"+fileName)){
			Toast.makeText(this,"图片已保存到本地相册!",Toast.LENGTH_SHORT).show();
			return;
		}
		jp.co.cyberagent.android.gpuimage.a_2 saver = new jp.co.cyberagent.android.gpuimage.a_2(this);
		// The loading dialog is opened before the saver is started, and SaveResultListener
		// receives the outcome.
		com.valrador.camera3d.widget.LoadingDialog.show(this, com.valrador.camera3d.util.EffectResources.LOADING_RES, false);
		saver.a(content, path, fileName, new SaveResultListener(this));
	}
	

	private void showPopupMenu(View v){
		 PopupMenu popupMenu = new PopupMenu(this, v);
		 popupMenu.getMenuInflater().inflate(com.valrador.uo.vn.vrcamera.R.menu.popmenu, popupMenu.getMenu());
		 // Menu item taps are handled by MenuItemClickListener.
		 popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(this));
		 popupMenu.show();
		 
	}
	private void hideControls(){
		previousButton.setVisibility(View.INVISIBLE);
		nextButton.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.INVISIBLE);
		editButton.setVisibility(View.INVISIBLE);
		deleteButton.setVisibility(View.INVISIBLE);
		guideButton.setVisibility(View.INVISIBLE);
		shareButton.setVisibility(View.INVISIBLE);
		uploadButton.setVisibility(View.INVISIBLE);
		contributeButton.setVisibility(View.INVISIBLE);
		vrShowButton.setVisibility(View.INVISIBLE);
		uploaderText.setVisibility(View.INVISIBLE);
	}
	final void showControls(){
		// The size-1 case is tested first because index 0 is then also the last index. With five
		// items, index 4 shows only previous, index 0 only next, and 2 both.
		if(imageList.size()==1){
			nextButton.setVisibility(View.INVISIBLE);
			previousButton.setVisibility(View.INVISIBLE);
		}else if(position>=imageList.size()-1){
			nextButton.setVisibility(View.INVISIBLE);
			previousButton.setVisibility(View.VISIBLE);
		}else if(position==0){
			previousButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.VISIBLE);
		}else{
			nextButton.setVisibility(View.VISIBLE);
			previousButton.setVisibility(View.VISIBLE);
		}
		
		backButton.setVisibility(View.VISIBLE);
		// Edit is offered only for photos; remote items show contribute and hide edit whatever
		// their type.
		if(!imageList.get(position).checked){

			editButton.setVisibility(View.VISIBLE);
		}else{
			editButton.setVisibility(View.INVISIBLE);
		}
		if(isRemote){
			contributeButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.INVISIBLE);
		}
		vrShowButton.setVisibility(View.VISIBLE);
		uploaderText.setVisibility(View.VISIBLE);
		// Guide, upload and share stay hidden even while the overlay is shown.
		guideButton.setVisibility(View.INVISIBLE);
        uploadButton.setVisibility(View.INVISIBLE);
		shareButton.setVisibility(View.INVISIBLE);
	}
	void loadMedia(com.valrador.camera3d.model.StereoImageItem image){

		String path = image.imagePath;
		// A null path, or a missing local file for a non-remote item, returns without loading.
		if(path==null||(!new File(path).exists()&&!isRemote))
			return;

		LoadBitmapTask.Callback callback =new BitmapLoadCallback(this);
		LoadBitmapTask task = new LoadBitmapTask(this,callback);
		// setMaxSize writes static fields, so the screen size becomes the limit for every
		// LoadBitmapTask created afterwards.
		task.setMaxSize(com.valrador.camera3d.util.DeviceUtil.getScreenWidth(this),com.valrador.camera3d.util.DeviceUtil.getScreenHeight(this));
		task.execute(image);
	}

	public void showBitmap(Bitmap bmp){
		Resources r = this.getResources();
		// A null bitmap leaves the current image in place and only shows a toast.
		if(bmp == null){
			Toast.makeText(this, r.getString(com.valrador.uo.vn.vrcamera.R.string.stereo_file_fail), Toast.LENGTH_SHORT).show();
		}else{
			if(modeToggle.isChecked()){
				// 2D
				leftImageView.setImageBitmap(bmp);
				// In 2D mode the whole bitmap fills the left view and the halves from a previous
				// 3D display are recycled.
				rightImageView.setVisibility(View.GONE);
				if(leftBitmap!=null)leftBitmap.recycle();
				if(rightBitmap!=null)rightBitmap.recycle();

			}else{
				// 3D
				rightImageView.setVisibility(View.VISIBLE);
				// The halves are new bitmaps made from the side-by-side image, so the full bitmap
				// is recycled once both halves exist, unless it is remote and may be shared by
				// the image loader's memory cache.
				leftBitmap = com.valrador.camera3d.util.BitmapUtil.getLeftHalf(bmp);
				rightBitmap = com.valrador.camera3d.util.BitmapUtil.getRightHalf(bmp);
				leftImageView.setImageBitmap(leftBitmap);  
				rightImageView.setShadow(rightBitmap);
				rightImageView.postInvalidate();
				if(!isRemote){
					bmp.recycle();
				}
			}}
	}
	
	/**
	 * Decodes one item on a background thread, shrinks it to the maximum size and hands it to the
	 * Callback on the main thread.
	 */
	public static class LoadBitmapTask extends AsyncTask<StereoImageItem, Integer, Bitmap>{

		/**
		 * Static limits shared by all tasks; they stay 1280x960 until setMaxSize is called.
		 */
		private static int MAX_WIDTH=1280;
		private static int MAX_HEIGHT=960;
		private final Context context;
		private final Callback callback;

		public interface Callback{
			void onBitmapReady(Bitmap bmp);
		}

		public LoadBitmapTask(Context context,Callback callback) {
			super();
			this.context = context;
			this.callback = callback;
		}

		public void setMaxSize(int width,int height){
			MAX_WIDTH=width;
			MAX_HEIGHT=height;
		}

		@Override
		protected Bitmap doInBackground(StereoImageItem... items) {
			return decodeMedia(items);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			deliverResult(result);
		}

		protected Bitmap decodeMedia(StereoImageItem... items) {
			Bitmap bitmap = null;
			// Only the first item of the varargs is used.
			StereoImageItem item = items[0];
			if(item == null)
				return bitmap;
			if(!item.checked){
				// Remote photos are loaded synchronously through the image loader with memory and
				// disk caching and ImageScaleType.NONE, so they arrive at full size and are shrunk
				// below.
				if(item.imagePath.contains("http://") || item.imagePath.contains("https://")){
					ImageLoader imageLoader = ImageLoader.getInstance();
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(com.valrador.uo.vn.vrcamera.R.drawable.recommend_upload_default)
					.showImageForEmptyUri(com.valrador.uo.vn.vrcamera.R.drawable.recommend_upload_default)
					.showImageOnFail(com.valrador.uo.vn.vrcamera.R.drawable.recommend_upload_default)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.imageScaleType(ImageScaleType.NONE)
					.build();
					bitmap = imageLoader.loadImageSync(item.imagePath, options);
				}else{
					BitmapFactory.Options opt = new BitmapFactory.Options();
					// inScaled false keeps the pixel size of the file instead of scaling it for
					// screen density.
					opt.inScaled = false;
					opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
					FileInputStream inputstream;
					try {
						inputstream = new FileInputStream(item.imagePath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// A missing file yields a null bitmap, which deliverResult reports.
						return bitmap;
					}
					if (inputstream != null){
						bitmap = BitmapFactory.decodeStream(inputstream, null, opt);
					}
				}
				
		
			}else{
				// For videos the app's own thumbnail is tried first, then a full-screen thumbnail
				// from ThumbnailUtils.
				Uri uri = Uri.parse(item.imagePath);
				bitmap = com.valrador.camera3d.util.BitmapUtil.getVideoThumbnailBitmap(
						context, uri);
				if(bitmap == null){
					bitmap = ThumbnailUtils.createVideoThumbnail(
							item.imagePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
				}
			}
			if(bitmap!=null){
				// A bitmap larger than the limit is copied at the fitted scale and the original
				// recycled. With limits 1280x960, a 2560x1440 image gets min(0.5, 0.667) = 0.5 and
				// becomes 1280x720.
				if(!Cam3dApp.getInstance().is3dPhone()){
					if(bitmap.getWidth()>MAX_WIDTH||bitmap.getHeight()>MAX_HEIGHT){
						float scale = widthScale(bitmap);
						Matrix matrix = new Matrix();
						matrix.setScale(scale,scale);
						Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
						bitmap.recycle();
						bitmap = scaledBitmap;
					}
				}else{
					// side-by-side image: each eye's half has to fit the maximum size
					if(bitmap.getWidth()/2>MAX_WIDTH||bitmap.getHeight()>MAX_HEIGHT){
						float scale = halfWidthScale(bitmap);
						Matrix matrix = new Matrix();
						matrix.setScale(scale,scale);
						Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
						bitmap.recycle();
						bitmap = scaledBitmap;
					}
				}
			}
			return bitmap;
		}

		protected void deliverResult(Bitmap result) {
			// The callback still runs with a null result after the centered toast.
			if(result == null){
				Toast toast = Toast.makeText(context, "load fail", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			callback.onBitmapReady(result);
		}
		private float widthScale(Bitmap bitmap){
			float width = bitmap.getWidth();
			float height = bitmap.getHeight();
			// Taking the smaller ratio keeps the aspect ratio while fitting both bounds.
			return Math.min(MAX_WIDTH/width, MAX_HEIGHT/height);
		}
		private float halfWidthScale(Bitmap bitmap){
			// Integer division halves the width, so an odd width of 3841 counts as 1920.
			float width = bitmap.getWidth()/2;
			float height = bitmap.getHeight();
			return Math.min(MAX_WIDTH/width, MAX_HEIGHT/height);
		}
	}

	private void showNext(){


		// At the last index nothing happens.
		if(position<imageList.size()-1){
			// While remote items are viewed and the network type is -1, the index stays unchanged
			// and a toast is shown.
			if(com.valrador.camera3d.util.HttpUtil.getActiveNetworkType(this)==-1&&isRemote){
				Toast.makeText(this, "网络不可用，请检查网络连接！",Toast.LENGTH_SHORT).show();
				return;
			}
			position+=1;
			// The loading dialog is opened before the asynchronous load of the new item.
			com.valrador.camera3d.widget.LoadingDialog.show(this);
			loadMedia(imageList.get(position));
		}
	}

	private void showPrevious(){
		if(position>0){
			if(com.valrador.camera3d.util.HttpUtil.getActiveNetworkType(this)==-1&&isRemote){
				Toast.makeText(this, "网络不可用，请检查网络连接！",Toast.LENGTH_SHORT).show();
				return;
			}

			position-=1;
			com.valrador.camera3d.widget.LoadingDialog.show(this);
			loadMedia(imageList.get(position));
		}
	}

	private void closeActivity(){
		finish();
	}
	
	public static void playVideo(String path,Context context){
		// Nothing happens for a null path or context or a missing file; otherwise the file is
		// offered to any viewer of video/mp4.
		if(path == null||context==null)
			return;
		File file = new File(path);
		if(file.exists()){
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "video/mp4");
			context.startActivity(intent);
		}
	}
	
	void deleteMedia(com.valrador.camera3d.model.StereoImageItem scanItem){
		File thumb;
		final File photo = new File(scanItem.imagePath);
		// Video thumbnails are found by name, which is looked up from the path when the item lacks
		// one.
		if(scanItem.checked){
			if(scanItem.name == null){
				scanItem.name = ((com.valrador.camera3d.util.BitmapUtil.getVideoIdByPath(this, scanItem.imagePath)));
			}
			if(scanItem.name != null){
				com.valrador.camera3d.util.BitmapUtil.deleteVideoThumbnailFile(this,scanItem.name);
			}
		}else{
			// A photo's explicit thumbnail is removed if present; otherwise the thumbnail is
			// located from the image path. The media scanner is then told about the file.
			if(scanItem.thumbPath!=null){
				thumb = new File(scanItem.thumbPath);
				if(thumb.exists() && thumb.isFile())
					thumb.delete();
			}else{
				com.valrador.camera3d.common.FileUtils.deleteThumbnail(scanItem.imagePath);
			}
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(photo));
			context.sendBroadcast(intent);
		}
		// The media file itself is deleted last, only if it is a regular file, and only then is
		// success reported.
		if(photo.isFile()){
			photo.delete();
			Toast.makeText(this, "已删除！", Toast.LENGTH_SHORT).show();
		}
	}



	private void  showConnectFailed(){
		// Dialogs need the main thread, so calls from other threads repost through a runnable on
		// the main looper; nothing is shown once the activity is finishing.
		if(!isFinishing()){
			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {

				progressDialog.show();
				progressDialog.setMessage(com.valrador.uo.vn.vrcamera.R.string.connect_failed);
			} else {
				new Handler(getMainLooper()).post(new com.valrador.camera3d.manager.imageitem.StereoPreview2ShowConnectFailed(this));
			}
		}

	}

	private void showUploadSuccess(){
		if(!isFinishing()){
			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {

				progressDialog.show();
				progressDialog.setMessage(com.valrador.uo.vn.vrcamera.R.string.upload_success);
			} else {
				new Handler(getMainLooper()).post(new com.valrador.camera3d.manager.imageitem.StereoPreview2ShowUploadSuccess(this));
			}
		}

	}

	private void showUploadFailed() {
		// Unlike the other dialogs, this one is newly built for each failure rather than reusing
		// progressDialog.
		if ( Thread.currentThread() == Looper.getMainLooper().getThread()) {
			com.valrador.camera3d.manager.uploadfail.UploadFailDialog dialog = new com.valrador.camera3d.manager.uploadfail.UploadFailDialog( this ,com.valrador.uo.vn.vrcamera.R.style.MyDialog, null );
			dialog .show();
			dialog.setMessage( com.valrador.uo.vn.vrcamera.R.string.upload_failed );
		} else {
			new Handler(getMainLooper() ).post(new  com.valrador.camera3d.manager.imageitem.StereoPreview2ShowUploadSuccessDialog (this ));
		}

	}

	private void showLoading(final Context context ) {
		// The flag is set only on the main thread; calls from other threads are reposted so the
		// check runs where the dialog lives.
		if(!isFinishing() &&!loadingShown){
			if(Thread.currentThread() == Looper.getMainLooper().getThread()){
				com.valrador.camera3d.widget.LoadingDialog.show(context, com.valrador.camera3d.util.EffectResources.LOADING_RES, false);
				loadingShown = true;
			} else {
				new Handler(context .getMainLooper() ).post(new StereoPreview2ShowLoadingRunnable(this, context ));
			}
		}
	}
	private void hideLoading ( final Context context ) {
		if(!isFinishing() &&loadingShown){
			if (Thread.currentThread() == Looper.getMainLooper().getThread ()) {
				com.valrador.camera3d.widget.LoadingDialog.dismiss();
				loadingShown = false ;
			} else {
				new Handler(context .getMainLooper() ).post(new StereoPreview2HideLoadingRunnable(this));
			}
		}
	}

	/**
	 * The upload is started on the main thread; calls from other threads are reposted to it.
	 */
	private void startUploadOnUiThread( final Context context ) {
		if (Thread. currentThread() == Looper.getMainLooper().getThread ()) {
			startUpload();
		} else {
			new Handler(context .getMainLooper() ).post(new StereoPreview2ReloadRunnable(this));
		}
	}

	/**
	 * Every step uses the CloudClientManager instance; the upload sends the file at the current
	 * position, with its file name as the url.
	 */
	final void startUpload() {
        FileAPIService. Client fileService = com.valrador.camera3d.manager.thrift.CloudClientManager.getInstance(this, null,messageHandler, false).getFileService();
		UserDataEntity userData = com.valrador.camera3d.manager.thrift.CloudClientManager.getInstance(this, null,messageHandler, false).getUserData();
		userEntity = com.valrador.camera3d.manager.thrift.CloudClientManager.getInstance(this, null,messageHandler, false).getUserEntity();
		// This call passes the user entity just read, while the earlier calls pass null.
		int appid = com.valrador.camera3d.manager.thrift.CloudClientManager.getInstance(this, userEntity, messageHandler,
				false).getAppId();
		 com.valrador.camera3d.manager.thrift.UploadTask task = new  com.valrador.camera3d.manager.thrift.UploadTask(this ,
				fileService, userData, userEntity, appid ,messageHandler ) ;
		com.valrador.camera3d.model.ItemInfo info = new  com.valrador.camera3d.model.ItemInfo();
		String path = imageList.get(position).imagePath;
		File file = new File(path);
		info.setTitle( "");
		// Only the file name is sent as the url, e.g. "/sdcard/ugc/pic.jps" gives "pic.jps".
		info.setUrl( file.getName());
		info.setPath( path );
		task.execute(info );
	}

	private void requestUploadInfo() {
		// GET to the upload URL; the response goes to StereoPreview2UploadUrlListener and failures
		// to its error listener.
		JsonObjectRequest jsonObjectRequest = new  StereoPreview2JsonRequest(this,
				Request.Method.GET , com.valrador.camera3d.banner.WeeklyHttpUtil.getUploadUrl(), null , new  StereoPreview2UploadUrlListener(this),
				new StereoPreview2UploadUrlErrorListener(this));
		jsonObjectRequest .setTag(TAG);
		requestQueue.add(jsonObjectRequest );
	}

	final void startBackgroundTask() {
		Thread t1 = new Thread(new StereoPreview2UploadPictureRunnable(this));
		t1.start();
	}

	void postUploadInfo(String response){
		// The POST body is the parameter map built from the earlier response, sent to the submit
		// URL.
		JSONObject jsonObject=new JSONObject(buildUploadParams(response));
		JsonObjectRequest jsonRequest = new StereoPreview2JsonRequest(this, Request.Method.POST, com.valrador.camera3d.banner.WeeklyHttpUtil.getSubmitUrl(), jsonObject, new StereoPreview2ContributeListener(this), new StereoPreview2ContributeErrorListener(this));
		jsonRequest.setTag(TAG);
		requestQueue.add(jsonRequest);
	}

	private Map<String, String> buildUploadParams(String response) {
		Map<String,String> params = new HashMap<String,String>();
		try{
			// The response needs a "fileKey" string and an "image" field holding JSON with width,
			// height and format. If parsing fails, the loading dialog is dismissed and the map
			// keeps what was put so far, e.g. only userId, userName, title and description when
			// fileKey is missing.
			JSONObject object = new JSONObject(response);
			params.put("userId", "");
			params.put("userName", "Tom");
			params.put("title", getFileName(imageList.get(position).imagePath));
			params.put("description", "description");
			params.put("fileKey", object.getString("fileKey"));
			params.put("topicId", "");
			object= new JSONObject(object.getString("image"));
			params.put("width", object.getString("width"));
			params.put("height", object.getString("height"));
			params.put("format", object.getString("format"));
		}catch (JSONException e) {
			e.printStackTrace();
			com.valrador.camera3d.widget.LoadingDialog.dismiss();
		}

		return params;
	}
	
	public String getFileName(String pathandname){

		// "/a/b/c.jps" gives "c.jps"; a string without "/" is returned unchanged.
		int start=pathandname.lastIndexOf("/");
		if(start!=-1){
			pathandname=pathandname.substring(start+1,pathandname.length());
		}
		return pathandname;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		com.valrador.camera3d.util.DebugLog.logDebug(TAG, "onActivityResult resultCode "+resultCode);

		// Results are forwarded to the share SDK so share flows started here receive them.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Non-static so it can reach the activity's dialogs and state; the field initializer creates
	 * it on the thread that builds the activity, whose looper it uses.
	 */
	public class PreviewMessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg. what) {

				case 0: {
					com.valrador.camera3d.util.DebugLog.logDebug(TAG, "Constants.RTN_CODE_OK   " + msg.obj.toString());
					// msg.obj is parsed as JSON with userInfo.userid and token; the new user
					// entity is passed back to the cloud client with true.
					com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject. parseObject(msg. obj.toString());
					userEntity = new UserEntity();
					userEntity.setId(result.getJSONObject( "userInfo").getIntValue( "userid"));
					userEntity.setToken(result. getString("token") );
					com.valrador.camera3d.manager.thrift.CloudClientManager.getInstance(context, userEntity, this, true).isConnected();
					break;

				}
				case 100: {
					hideLoading(StereoPreview2Activity.this);
					showUploadSuccess();

					break;
				}
				case 101: {

					hideLoading(StereoPreview2Activity.this);
					// The app is marked busy before the upload starts; case 106 clears the flag.
					Cam3dApp.getInstance().setBusy( true);
					startUploadOnUiThread(StereoPreview2Activity.this);
					break;
				}
				case 102:
					showLoading(StereoPreview2Activity.this);
					break;
				case 103:
					hideLoading(StereoPreview2Activity.this);
					break;
				case 106: {
					if(Cam3dApp.getInstance().isBusy()){
						Cam3dApp.getInstance().setBusy( false);
					}
					hideLoading(StereoPreview2Activity.this);
					showUploadFailed();

					break;
				}
				case 200: {
					hideLoading(StereoPreview2Activity.this);
					showConnectFailed();
					break;
				}
				case 292:
					showLoading(StereoPreview2Activity.this);
					break;
				case 293:
					hideLoading(StereoPreview2Activity.this);
					break;

				default:
					hideLoading(StereoPreview2Activity.this);
					// Any other code shows msg.obj as a long toast, so such messages need a
					// non-null obj.
					com.valrador.loginsdk.widget.ToastUtils.makeText(context, msg.obj.toString() ,com.valrador.uo.vn.vrcamera.R.drawable. login_icon_cry,Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

}

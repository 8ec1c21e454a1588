/*
 * Takes the serialized item list from the intent and hands its paths to MovieRenderer, which a
 * GLSurfaceView calls once per frame on the GL thread. Filter choices cross from the UI thread to
 * the GL thread through one volatile field, and the GL thread builds them at its next frame. Each
 * frame, the renderer advances the current photo's camera move and keeps GL textures only for the
 * current photo and the next one. It draws straight to the screen, or into an offscreen
 * framebuffer that the chosen filter then draws to the screen.
 */
package com.valrador.camera3d.movie;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.dialog.StickerRepository;
import com.valrador.camera3d.dialog.StickerRepository.StickerInfo;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.movie.ui.FilterSelector;
import com.valrador.camera3d.movie.ui.SelectorGroupItem;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.widget.S3dHorizontalScrollView;
import com.valrador.uo.vn.vrcamera.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Plays the photos picked in the gallery ("imagelist") as a movie: each photo goes through the
 * camera moves of UVFrameAnimation and fades into the next one. The filter strip changes the
 * movie's filter. A 3D (side by side) photo is shown by its left half.
 */
public class MovieMakerActivity extends BaseActivity implements
		S3dHorizontalScrollView.OnItemClickListener {

	/** Frames of each camera move; a photo plays every move once. */
	static final int INTERVAL_FRAMES = 40;
	/**
	 * One interval per MotionMode value, so adding a mode lengthens every photo by
	 * INTERVAL_FRAMES.
	 */
	static final int MOTION_COUNT = UVFrameAnimation.MotionMode.values().length;
	/**
	 * step() switches to the next photo when frameIndex reaches this, and the fade starts
	 * FADE_FRAMES before it.
	 */
	static final int FRAMES_PER_PHOTO = INTERVAL_FRAMES * MOTION_COUNT;
	/** The last frames of a photo fade into the next photo. */
	static final int FADE_FRAMES = 20;
	/** Photos are decoded at most this wide or high. */
	private static final int MAX_TEXTURE_SIZE = 1024;

	/**
	 * Only imagePath is read, in list order, so renderer indices match positions here.
	 */
	ArrayList<StereoImageItem> images;
	/**
	 * Written only by onItemClick.
	 */
	StickerInfo filterType = StickerInfo.ORIGINAL;
	/**
	 * setFilter is called on the UI thread, and every other method runs on the GL thread.
	 */
	MovieRenderer renderer;
	private GLSurfaceView movieView;
	private View selectorView;
	private SelectorGroupItem filterGroup;
	private FilterSelector filterSelector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		images = (ArrayList<StereoImageItem>) getIntent().getSerializableExtra("imagelist");
		// With nothing to play, the method returns before setContentView, so movieView stays null;
		// this is why onResume and onPause check it.
		if (images == null || images.isEmpty()) {
			Toast.makeText(this, R.string.select_movie_image_hint, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(R.layout.movie_maker_activity);

		List<String> paths = new ArrayList<String>();
		for (StereoImageItem item : images) {
			paths.add(item.imagePath);
		}
		renderer = new MovieRenderer(paths);
		movieView = (GLSurfaceView) findViewById(R.id.id_movie_view);
		// The renderer uses only GLES20 calls, so a version 2 context is needed, and it must be
		// chosen before setRenderer.
		movieView.setEGLContextClientVersion(2);
		movieView.setRenderer(renderer);
		// Each redraw calls step(), so the movie advances once per displayed frame and its speed
		// follows the frame rate.
		movieView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

		selectorView = findViewById(R.id.id_selector);
		ViewGroup category = (ViewGroup) findViewById(R.id.id_category);
		filterGroup = (SelectorGroupItem) LayoutInflater.from(this).inflate(
				R.layout.movie_maker_group_item, category, false);
		((ImageView) filterGroup.findViewById(R.id.id_index_item_image))
				.setImageResource(R.drawable.ic_editor_filter);
		((TextView) filterGroup.findViewById(R.id.id_index_item_text))
				.setText(R.string.photoeditor_filter);
		filterGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle reads the strip's real visibility, not the group's selected state, so
				// the two cannot drift apart.
				boolean show = selectorView.getVisibility() != View.VISIBLE;
				selectorView.setVisibility(show ? View.VISIBLE : View.GONE);
				filterGroup.setSelected(show);
			}
		});
		category.addView(filterGroup);
		// The group is marked selected at start.
		filterGroup.setSelected(true);

		S3dHorizontalScrollView items = (S3dHorizontalScrollView) findViewById(R.id.id_selector_items);
		filterSelector = new FilterSelector(this);
		filterSelector.attachTo(items);
		// Strip positions arrive in onItemClick.
		items.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (movieView != null) {
			// Pausing the view may release its GL context; onSurfaceCreated then runs again on
			// resume, and the renderer rebuilds its GL objects.
			movieView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (movieView != null) {
			movieView.onPause();
		}
	}

	/**
	 * A filter of the strip, in the order of StickerRepository's filter types.
	 */
	@Override
	public void onItemClick(View view, int pos) {
		// pos indexes the filter type list directly, so the strip must list filters in the same
		// order.
		filterType = StickerRepository.getFilterTypes().get(pos);
		// The filter is created here on the UI thread, but its GL setup waits for the renderer's
		// next frame.
		renderer.setFilter(StickerRepository.createBackFilter(this, filterType));
	}

	/**
	 * Draws the movie. step() moves it on by one frame; the GL thread calls it once per frame.
	 */
	static class MovieRenderer implements GLSurfaceView.Renderer {
		/**
		 * drawPhoto feeds this one array to both the position and the texture-coordinate
		 * attributes.
		 */
		private static final float[] QUAD = { -1, -1, 1, -1, -1, 1, 1, 1 };

		private final List<String> paths;
		/**
		 * The per-photo arrays are indexed like paths. A texture is NO_TEXTURE while it is not
		 * loaded, and an aspect is 0 until its photo is decoded.
		 */
		private final ViewTransform[] transforms;
		private final UVFrameAnimation[] animations;
		private final int[] textures;
		private final float[] aspects;
		/**
		 * After step(), frameIndex never equals FRAMES_PER_PHOTO, and fade stays in [0, 1).
		 */
		int current;
		int frameIndex;
		float fade;

		private final FadeProgram fadeProgram = new FadeProgram();
		private final FloatBuffer quadBuffer;
		private final FloatBuffer cubeBuffer;
		private final FloatBuffer textureBuffer;
		private int width;
		private int height;
		private GPUImageFilter filter;
		/**
		 * A second setFilter before the GL thread's next frame replaces the first one, so only the
		 * latest choice is built.
		 */
		private volatile GPUImageFilter pendingFilter;
		/**
		 * -1 means no offscreen framebuffer; one is made at the first filtered frame after start
		 * or after a size change.
		 */
		private int frameBuffer = -1;
		private int frameTexture = OpenGlUtils.NO_TEXTURE;

		MovieRenderer(List<String> paths) {
			this.paths = paths;
			int count = paths.size();
			transforms = new ViewTransform[count];
			animations = new UVFrameAnimation[count];
			textures = new int[count];
			aspects = new float[count];
			for (int i = 0; i < count; i++) {
				transforms[i] = new ViewTransform();
				animations[i] = new UVFrameAnimation(transforms[i]);
				textures[i] = OpenGlUtils.NO_TEXTURE;
			}
			quadBuffer = toBuffer(QUAD);
			// This full-screen quad is what the filter draws frameTexture onto.
			cubeBuffer = toBuffer(GPUImageRenderer.CUBE);
			// The filter reads the frame drawn off screen, whose first row is the bottom one.
			textureBuffer = toBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
		}

		private static FloatBuffer toBuffer(float[] values) {
			// GL reads client arrays from direct, native-order memory, 4 bytes per float; the
			// position is reset so reading starts at the first value.
			FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			buffer.put(values).position(0);
			return buffer;
		}

		/**
		 * The next photo after the current one, round the list.
		 */
		int next() {
			// With 3 photos, photo 2 is followed by photo 0; with a single photo, next() is
			// current itself.
			return (current + 1) % paths.size();
		}

		/**
		 * Moves the movie on by one frame: the current photo takes its next camera move step;
		 * after its last frame the next photo starts from its whole view. In the last FADE_FRAMES
		 * frames of a photo, fade goes from 0 towards 1.
		 */
		void step() {
			frameIndex = animations[current].nextFrame(frameIndex, INTERVAL_FRAMES, MOTION_COUNT);
			if (frameIndex == FRAMES_PER_PHOTO) {
				// The finished photo goes back to its whole view, so it starts fresh when the list
				// comes round again.
				transforms[current].reset();
				current = next();
				frameIndex = 0;
			}
			int fadeStart = FRAMES_PER_PHOTO - FADE_FRAMES;
			// Worked example: at fadeStart + 10, fade is 10/20 = 0.5; at the last frame before the
			// switch it is 19/20. It never reaches 1 because that index wraps to 0. With one photo
			// there is no other picture to fade into, so fade stays 0.
			fade = frameIndex > fadeStart && paths.size() > 1
					? (frameIndex - fadeStart) / (float) FADE_FRAMES : 0;
		}

		ViewTransform getTransform(int index) {
			return transforms[index];
		}

		/**
		 * The filter is taken up by the GL thread at its next frame.
		 */
		void setFilter(GPUImageFilter filter) {
			// Passing a filter whose class is exactly GPUImageFilter removes filtering; see
			// onDrawFrame.
			pendingFilter = filter;
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Black shows in the bands that fitPhoto leaves, and wherever a photo has no texture.
			GLES20.glClearColor(0, 0, 0, 1);
			fadeProgram.linkProgram();
			// Old ids belonged to the lost context, so they are forgotten rather than deleted;
			// loadTexture uploads the photos again.
			for (int i = 0; i < textures.length; i++) {
				textures[i] = OpenGlUtils.NO_TEXTURE;
			}
			frameBuffer = -1;
			// A new surface has a new GL context, where the filter's program is built again.
			if (filter != null) {
				filter.destroy();
				filter.ifNeedInit();
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			this.width = width;
			this.height = height;
			GLES20.glViewport(0, 0, width, height);
			// A new view aspect changes every known photo's fit; photos not yet decoded are
			// skipped and fitted when they load.
			for (int i = 0; i < aspects.length; i++) {
				fitPhoto(i);
			}
			// The offscreen texture has the old size, so it is dropped and rebuilt at the next
			// filtered frame.
			deleteFrameBuffer();
			if (filter != null) {
				filter.onOutputSizeChanged(width, height);
			}
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			// The volatile field is read once, so the same object is checked, cleared and used.
			GPUImageFilter newFilter = pendingFilter;
			if (newFilter != null) {
				pendingFilter = null;
				if (filter != null) {
					filter.destroy();
				}
				// The old filter is destroyed in every case; a plain GPUImageFilter is not kept,
				// and frames then go straight to the screen.
				filter = newFilter.getClass() == GPUImageFilter.class ? null : newFilter;
				if (filter != null) {
					filter.ifNeedInit();
					filter.onOutputSizeChanged(width, height);
				}
			}
			step();
			// The current photo is loaded every frame, and the next photo only while fading, so
			// the next decode happens when the fade begins.
			loadTexture(current);
			if (fade > 0) {
				loadTexture(next());
			}
			if (filter != null) {
				prepareFrameBuffer();
				// While a filter is set, the photos are drawn offscreen, and the filter's output
				// is what reaches the screen.
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
			}
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			if (fade > 0) {
				// The next photo is drawn opaque first, and the current one goes over it at 1 -
				// fade; at fade 0.25 the current photo is drawn at 0.75 alpha.
				drawPhoto(next(), 1);
				drawPhoto(current, 1 - fade);
			} else {
				drawPhoto(current, 1);
			}
			GLES20.glDisable(GLES20.GL_BLEND);
			if (filter != null) {
				// Back on the default framebuffer, the filter samples the frame just drawn, using
				// the flipped texture coordinates.
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
				filter.onDraw(frameTexture, cubeBuffer, textureBuffer);
			}
		}

		private void drawPhoto(int index, float alpha) {
			// A photo that failed to decode draws nothing, leaving the clear colour.
			if (textures[index] == OpenGlUtils.NO_TEXTURE) {
				return;
			}
			GLES20.glUseProgram(fadeProgram.program);
			fadeProgram.enableAttribs();
			quadBuffer.position(0);
			GLES20.glVertexAttribPointer(fadeProgram.positionLoc, 2, GLES20.GL_FLOAT, false, 0,
					quadBuffer);
			// Both attributes read from the same buffer, and each pointer call starts at its
			// position 0.
			quadBuffer.position(0);
			GLES20.glVertexAttribPointer(fadeProgram.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0,
					quadBuffer);
			// The quad always fills the view; every zoom, pan and fit comes through the photo's UV
			// matrix.
			GLES20.glUniformMatrix4fv(fadeProgram.mvpMatrixLoc, 1, false, Matrices.IDENTITY, 0);
			GLES20.glUniformMatrix4fv(fadeProgram.uvMatrixLoc, 1, false,
					transforms[index].getUvMatrix(), 0);
			GLES20.glUniform1f(fadeProgram.fadeLoc, alpha);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[index]);
			// Unit 0, matching the texture unit activated above.
			GLES20.glUniform1i(fadeProgram.samplerLoc, 0);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			fadeProgram.disableAttribs();
		}

		/**
		 * Keeps the textures of the photos on screen and lets go of the others.
		 */
		private void loadTexture(int index) {
			for (int i = 0; i < textures.length; i++) {
				// Textures other than current and next are deleted before any decode, so at most
				// two photo textures exist at once.
				if (i != current && i != next() && textures[i] != OpenGlUtils.NO_TEXTURE) {
					GLES20.glDeleteTextures(1, new int[] { textures[i] }, 0);
					textures[i] = OpenGlUtils.NO_TEXTURE;
				}
			}
			if (textures[index] != OpenGlUtils.NO_TEXTURE) {
				return;
			}
			// On failure the slot stays NO_TEXTURE, so the decode is tried again at each call
			// while the photo is on screen.
			Bitmap bitmap = decode(paths.get(index));
			if (bitmap == null) {
				return;
			}
			// For a .jps file this is the aspect of the left half.
			aspects[index] = bitmap.getWidth() / (float) bitmap.getHeight();
			fitPhoto(index);
			// The last argument asks OpenGlUtils to recycle the bitmap once it is uploaded.
			textures[index] = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, true);
		}

		/**
		 * The whole photo fits the view; the bands beside it stay empty.
		 */
		private void fitPhoto(int index) {
			// This runs from both loadTexture and onSurfaceChanged, so it waits for whichever of
			// the photo aspect and the view size is known last.
			if (aspects[index] == 0 || width == 0 || height == 0) {
				return;
			}
			float viewAspect = width / (float) height;
			// Worked example: with a 1080x1920 view (0.5625) and a 4:3 photo (1.333), the extra
			// scale is (1, 1.333 / 0.5625 ≈ 2.37). A 0.5 photo gets (0.5625 / 0.5 = 1.125, 1).
			if (aspects[index] > viewAspect) {
				transforms[index].setExtraScale(1, aspects[index] / viewAspect);
			} else {
				transforms[index].setExtraScale(viewAspect / aspects[index], 1);
			}
		}

		private Bitmap decode(String path) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This pass reads only the size; an unreadable file gives a non-positive size and
			// null.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			// Locale.US keeps lowercasing independent of the device language.
			boolean stereo = path.toLowerCase(Locale.US).endsWith(".jps");
			int width = stereo ? options.outWidth / 2 : options.outWidth;
			int sample = 1;
			// The sample size doubles until both sides fit. A 4000x1500 .jps has a 2000-wide half,
			// so the sample becomes 2: it decodes at 2000x750, and the left half is 1000x750.
			while (width / sample > MAX_TEXTURE_SIZE || options.outHeight / sample > MAX_TEXTURE_SIZE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap != null && stereo) {
				Bitmap left = BitmapUtil.getLeftHalf(bitmap);
				// The original is recycled only when getLeftHalf returned a different bitmap.
				if (left != bitmap) {
					bitmap.recycle();
				}
				bitmap = left;
			}
			return bitmap;
		}

		private void prepareFrameBuffer() {
			if (frameBuffer != -1) {
				return;
			}
			int[] ids = new int[1];
			GLES20.glGenFramebuffers(1, ids, 0);
			frameBuffer = ids[0];
			GLES20.glGenTextures(1, ids, 0);
			frameTexture = ids[0];
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
			// Null data allocates empty RGBA storage at the view size.
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
					GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			// GLES 2 allows non-power-of-two textures only with edge clamping.
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
					GLES20.GL_TEXTURE_2D, frameTexture, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			// Unbinding keeps later draws on the screen until onDrawFrame binds this framebuffer.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		}

		private void deleteFrameBuffer() {
			if (frameBuffer == -1) {
				return;
			}
			GLES20.glDeleteTextures(1, new int[] { frameTexture }, 0);
			GLES20.glDeleteFramebuffers(1, new int[] { frameBuffer }, 0);
			// Resetting the ids makes prepareFrameBuffer build a new pair at the next filtered
			// frame.
			frameBuffer = -1;
			frameTexture = OpenGlUtils.NO_TEXTURE;
		}
	}
}

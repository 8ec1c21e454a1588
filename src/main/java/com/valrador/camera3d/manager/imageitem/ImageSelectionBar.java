/*
 * Bottom selection strip for multi-image modes: an ImageGridAdapter of chosen items shown in an
 * ImageSelectorView, plus a start button with a count. Images arrive through addImage and leave
 * through removeImage, which the close listener calls. Each change updates selectedCount and the
 * button, which is enabled only once the count reaches source.getPageSize(). ImageItemState
 * supplies the limits, hint, initial items and mode, and startMaking hands the chosen items to the
 * dynamic-photo or movie-maker screen.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.movie.MovieMakerActivity;
import com.valrador.camera3d.photoeditor.DynamicPhotosActivity;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.loginsdk.widget.ToastUtils;
import com.valrador.uo.vn.vrcamera.R;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectionBar implements View.OnClickListener {
    private RelativeLayout parentLayout;
    private ImageItemState source;
    private ImageSelectorView imageSelector;
    private LinearLayout selectionBar;
    private TextView startMakeText;
    private PressedImageView startMakeImage;
    private FrameLayout startMakeLayout;
    /**
     * Mirrors the selector adapter's item count; addImage and removeImage adjust it by one.
     */
    private int selectedCount;
    private int pendingCount;
    private TextView hintNumber;
    private Context context;
    private Toast toast;
    private List<StereoImageItem> selectedList = new ArrayList<StereoImageItem>();
    private final String logTag = ImageSelectionBar.class.getSimpleName();

    private ImageGridAdapter selectorAdapter;
    private DisplayImageOptions displayOptions;

    /**
     * initViews must run before the adapter is built, because it inflates the layout that holds
     * imageSelector.
     */
    public ImageSelectionBar(Context context, RelativeLayout layout, DisplayImageOptions options,
                             ImageItemState source) {
        this.context = context;
        parentLayout = layout;
        this.source = source;
        displayOptions = options;

        initViews();
        selectorAdapter = new ImageGridAdapter(context, this.source.getItems(), displayOptions,
                new SelectionRemoveListener(this));
        imageSelector.setAdapter(selectorAdapter);
        selectedCount = selectorAdapter.getCount();
    }

    /**
     * Replaces the state and items, then recomputes the count. Below the page size the button is
     * disabled; otherwise it is enabled and shows the count.
     */
    public void updateSource(ImageItemState source) {
        this.source = source;
        hintNumber.setText(this.source.getRowCount());
        selectorAdapter.setItems(source.getItems());
        selectedCount = selectorAdapter.getCount();
        if (selectedCount < this.source.getPageSize()) {
            updateStartButton(true, 0);
        } else {
            updateCount(selectedCount);
            updateStartButton(false, selectedCount);
        }
        imageSelector.setAdapter(selectorAdapter);
    }

    /**
     * Inflates the strip into parentLayout and finds its views there. The button is enabled at
     * start only if the initial items already reach the page size.
     */
    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.gallery_selector_container, parentLayout);

        selectionBar = (LinearLayout) parentLayout.findViewById(R.id.id_gallery_image_selectionbar);
        startMakeLayout = (FrameLayout) selectionBar.findViewById(R.id.start_make);
        startMakeImage = (PressedImageView) selectionBar.findViewById(R.id.start_make_image);
        startMakeText = (TextView) selectionBar.findViewById(R.id.start_make_text);
        hintNumber = (TextView) selectionBar.findViewById(R.id.hint_number);
        hintNumber.setText(source.getRowCount());
        imageSelector = (ImageSelectorView) selectionBar.findViewById(R.id.id_selectionbar);

        int count = source.getItems().size();
        if (count >= source.getPageSize()) {
            updateStartButton(false, count);
        }
    }

    /**
     * Disabling clears the listener on the outer layout. Enabling attaches this object to the
     * image, so clicks arrive through onClick by id.
     */
    private void updateStartButton(boolean disable, int count) {
        if (disable) {
            startMakeImage.setImageResource(R.drawable.select_image_init);
            startMakeText.setText(R.string.start_make);
            startMakeImage.setClickable(false);
            startMakeLayout.setOnClickListener(null);
            startMakeLayout.setClickable(false);
        } else {
            startMakeImage.setImageResource(R.drawable.select_image_start);
            String text = context.getString(R.string.start_make);
            startMakeText.setText(text + "(" + Integer.valueOf(count).toString() + ")");
            startMakeImage.setClickable(true);
            startMakeImage.setOnClickListener(this);
        }
    }

    private void updateCount(int count) {
        String text = context.getString(R.string.start_make);
        startMakeText.setText(text + "(" + Integer.valueOf(count).toString() + ")");
        startMakeText.invalidate();
    }

    public void addImage(StereoImageItem item) {
        // Once the count reaches source.getPageIndex(), further adds only show a toast, which is
        // built once and then reused.
        if (selectedCount >= ((source.getPageIndex()))) {
            if (toast == null) {
                toast = ToastUtils.makeText(context, source.getColumnCount(), Toast.LENGTH_SHORT);
            }
            toast.show();
        } else {
            selectorAdapter.addItem(item);
            // The new item sits at the last adapter position, so the view is told of an add there.
            imageSelector.notifyChange(selectorAdapter, ImageSelectorView.ChangeType.ADD,
                    selectorAdapter.getCount() - 1, null);
            imageSelector.invalidate();

            selectedCount++;
            // With a page size of 2: the first add keeps the button disabled, the second enables
            // it showing "(2)", and a third only updates the text to "(3)".
            if (selectedCount == source.getPageSize()) {
                updateStartButton(false, selectedCount);
            } else if (selectedCount > (source.getPageSize())) {
                updateCount(selectedCount);
            } else {
                updateStartButton(true, selectedCount);

            }
        }
    }

    /**
     * Tells the selector view to remove the entry at position, with the close button as the
     * changed view. Dropping below the page size disables the button again.
     */
    public void removeImage(View closeButton, int position) {
        imageSelector.notifyChange(selectorAdapter, ImageSelectorView.ChangeType.REMOVE, position, closeButton);
        selectedCount--;
        if (selectedCount < source.getPageSize()) {
            updateStartButton(true, 0);
        } else {
            updateCount(selectedCount);
        }
        imageSelector.invalidate();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.start_make_image:
                startMaking();
                break;
        }

    }

    /**
     * Special effect sends all chosen paths as a String array under PIC_PATH; movie maker sends
     * the items as an ArrayList under imagelist. Any other mode does nothing.
     */
    private void startMaking() {
        if (source.getMode() == ImageItemState.EditMode.SPECIAL_EFFECT) {
            List<String> pathList = new ArrayList<String>();
            for (int i = 0; i < selectorAdapter.getCount(); i++) {
                pathList.add(((StereoImageItem) selectorAdapter.getItem(i)).imagePath);
            }
            String[] imgs = pathList.toArray(new String[pathList.size()]);

            for (String img : imgs) {
                Log.d("ImageSelector", "the value is:" + img);
            }
            Intent intent = new Intent(context, DynamicPhotosActivity.class);
            intent.putExtra("PIC_PATH", imgs);
            context.startActivity(intent);
        } else if (source.getMode() == ImageItemState.EditMode.MOVIE_MAKER) {
            List<StereoImageItem> list = new ArrayList<StereoImageItem>();
            for (int i = 0; i < selectorAdapter.getCount(); i++) {
                list.add((StereoImageItem) selectorAdapter.getItem(i));
            }
            Intent intent = new Intent(context, MovieMakerActivity.class);
            intent.putExtra("imagelist", (ArrayList<StereoImageItem>) list);
            context.startActivity(intent);
        }
    }

}

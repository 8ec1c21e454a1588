/*
 * List adapter that builds one card per PictureItem, showing the item's image through the shared
 * ImageLoader, its title, and a status area. The item id chooses one of three card kinds (0, 1 or
 * 2). The getDaysBetween value then picks the schedule text, the remaining-time text and the label
 * of the action text, or hides them. Clicking the action text records the item in CurrentPicture
 * and sends message 291 to the handler given to the constructor.
 */
package com.valrador.camera3d.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.uo.vn.vrcamera.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class PictureAdapter extends BaseAdapter {

	String logTag = "PictureAdatper";
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	private Context context;
	List<PictureItem> items;
	Handler handler;

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * These fields hold the views of the row built most recently; every getView call overwrites
	 * them, so they are only meaningful within that call.
	 */
	private TextView scheduleView;
	private TextView remainTimeView;
	private TextView typeView;
	private TextView descriptionView;
	private ImageView pictureView;
	private LinearLayout remainTimeLayout;
	

	public int getCount() {
		return this.items.size();
	}

	public PictureItem getPictureItem(int position) {
		return this.items.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart; use the position instead.
	 */
	public long getItemId(int position) {
		return 0L;
	}

	public Object getItem(int position) {
		return getPictureItem(position);
	}

	public PictureAdapter(Context context, List<PictureItem> items,Handler handler) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.context = context;
		this.handler = handler;
		imageLoader = ImageLoader.getInstance();
		// Loading, an empty URI and a failure all show the same default drawable; images are
		// cached in memory only and decoded as RGB_565, which uses 2 bytes per pixel instead of
		// the 4 of ARGB_8888.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.recommend_adpter_default)
				.showImageForEmptyUri(R.drawable.recommend_adpter_default)
				.showImageOnFail(R.drawable.recommend_adpter_default).cacheInMemory(true)
				.cacheOnDisk(false).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so GONE
		// visibilities and the gray background set below never carry over into another item's row.
		convertView = inflater.inflate(R.layout.banner_item_picture_weekly, null);
		scheduleView = (TextView) convertView.findViewById(R.id.mSchedule);
		remainTimeView = (TextView) convertView.findViewById(R.id.mRemainTime);
		typeView = (TextView) convertView.findViewById(R.id.mType);
		descriptionView = (TextView) convertView.findViewById(R.id.mDiscription);
		pictureView = (ImageView) convertView.findViewById(R.id.mPicture);
		remainTimeLayout = (LinearLayout) convertView.findViewById(R.id.remainTimeLayout);
		// The listener captures this position, so a click always refers to the item this row was
		// built for.
		typeView.setOnClickListener(new PictureItemClickListener(this,position));
		// build switch: case 3 loads images from a local test server
		switch (1) {
		case 1:
			imageLoader.displayImage(this.items.get(position).getImageUrl(),
					pictureView, displayOptions);
			break;
		case 2:
			imageLoader.displayImage(this.items.get(position).getImageUrl(),
					pictureView, displayOptions);
			break;
		case 3:
			String str = this.items.get(position).getImageUrl();
			imageLoader.displayImage(str.replace("images.test-server.example",
					"192.168.20.121"), pictureView, displayOptions);
			break;
		}
		descriptionView.setText(this.items.get(position).getTitle());
		// itemId must be a decimal integer string; parseInt throws NumberFormatException for
		// anything else and fails the whole getView.
		int itemId = Integer.parseInt(this.items.get(position).getItemId());
		// 距离截止时间
		int remainDays = this.items.get(position).getDaysBetween();

		// Ids other than 0, 1 and 2 match no case and leave the status views as the layout defines
		// them.
		switch (itemId) {
		case 0:
			// Kind 0 with, say, 5 remaining days shows soliciting, the remainTime text formatted
			// with 5, and contribute on the action text.
			if (remainDays > 0) {
				// 征稿期间
				scheduleView.setText(this.context.getResources().getString(
						R.string.soliciting));
				remainTimeView.setText(String.format(this.context.getResources()
						.getString(R.string.remainTime), remainDays));
				typeView.setText(this.context.getResources().getString(
						R.string.contribute));

			} else {
				// At exactly 0 days it shows toBeEnd with contribute, and the remaining-time text
				// keeps its layout value.
				if (remainDays == 0) {
					// 即将截止
					scheduleView.setText(this.context.getResources().getString(
							R.string.toBeEnd));
					typeView.setText(this.context.getResources().getString(
							R.string.contribute));
				} else {
					// remainDay == -1
					if (remainDays == -1) {
						scheduleView.setText(this.context.getResources()
								.getString(R.string.appraising));
						remainTimeView.setVisibility(View.GONE);
						typeView.setVisibility(View.GONE);
					} else if (remainDays == -2) {
						// remainDay == -2
						scheduleView.setText(this.context.getResources()
								.getString(R.string.complete));
						remainTimeLayout.setBackgroundColor(this.context.getResources().getColor(R.color.gray));
						remainTimeView.setVisibility(View.GONE);
						typeView.setText(this.context.getResources().getString(
								R.string.sample));
					}
				}
			}
			break;
		case 1:
			// Kind 1 never offers contribute: positive days show soliciting with the count, 0
			// shows toBeEnd, and both hide the action text.
			if (remainDays > 0) {
				scheduleView.setText(this.context.getResources().getString(
						R.string.soliciting));
				remainTimeView.setText(String.format(this.context.getResources()
						.getString(R.string.remainTime), remainDays));
				typeView.setVisibility(View.GONE);
			} else {
				if (remainDays == 0) {
					// 即将截止
					scheduleView.setText(this.context.getResources().getString(
							R.string.toBeEnd));
					typeView.setVisibility(View.GONE);
				} else {
					// Any negative value for kind 1, not only -1 or -2, shows complete, hides the
					// whole remaining-time area and labels the action sample.
					scheduleView.setText(this.context.getResources().getString(
							R.string.complete));
					remainTimeView.setVisibility(View.GONE);
					remainTimeLayout.setVisibility(View.GONE);
					typeView.setText(this.context.getResources().getString(
							R.string.sample));
				}
			}
			break;
		case 2:
			// 都不显示
			scheduleView.setVisibility(View.GONE);
			remainTimeView.setVisibility(View.GONE);
			typeView.setVisibility(View.GONE);
			remainTimeLayout.setVisibility(View.GONE);
			break;
		}

		return convertView;
	}

}

/*
 * Holds one weekly picture topic, filled from the topics JSON by Gson and passed between
 * activities as a Serializable extra. Most accessors read and write the fields directly. The four
 * time getters instead return the stored text reformatted through formatDate, while their setters
 * store the raw text. The daysBetween code decides which action the detail and list screens offer
 * for the item.
 */
package com.valrador.camera3d.banner;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PictureItem implements Serializable{
	
	private static final long serialVersionUID = -7570686605171814060L;
	
	private String title;
	private String description;
	private String category;
	private String startTime;
	private String endTime;
	/**
	 * Read elsewhere as a code: zero or more offers the picture-from screen, -2 offers the
	 * delicate sample screen, and -1 and other negative values offer neither.
	 */
	private int daysBetween;
	private boolean enabled;
	
	private String publishTime;
	private String itemId;
	private String imageUrl;
	private String contentUrl;
	private String thumbUrl;
	private boolean sticky;
	
	private String deadline;
	
	/**
	 * These per-instance fields are not part of the item's JSON or serialized form; SimpleDateFormat
	 * is not thread-safe, so one item should not be formatted from several threads.
	 */
	transient SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	transient Calendar calendar = Calendar.getInstance();
	
	public PictureItem() {
		
	}
	
	/**
	 * Sets every field except description, category and sticky, which stay null or false until
	 * their setters run.
	 */
	public PictureItem(String title, String startTime, String endTime,int daysBetween, 
			String itemId, String imageUrl, String contentUrl,
			String thumbUrl, String publishTime, String deadline, boolean enabled) {
		this.title = title;
		this.startTime = startTime;
		this.endTime = endTime;
		this.daysBetween = daysBetween;
		this.itemId = itemId;
		this.imageUrl = imageUrl;
		this.contentUrl = contentUrl;
		this.thumbUrl = thumbUrl;
		this.publishTime = publishTime;
		this.deadline = deadline;
		this.enabled = enabled;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the start time normalised by formatDate, or null when it is empty or unparsable; the
	 * raw text is reachable only through the field.
	 */
	public String getStartTime() {
		return formatDate(startTime);
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return formatDate(endTime);
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getDaysBetween() {
		return daysBetween;
	}

	public void setDaysBetween(int daysBetween) {
		this.daysBetween = daysBetween;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getPublishTime() {
		return formatDate(publishTime);
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getDeadline() {
		return formatDate(deadline);
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isSticky() {
		return sticky;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	/**
	 * Normalises a server time string to the yyyy-MM-dd HH:mm:ss pattern. Every T becomes a space
	 * and every Z is removed, then the text is parsed and formatted back. DateFormat.parse(String)
	 * may stop before the end of its input, so trailing text after the seconds is dropped. An
	 * input shaped yyyy-MM-ddTHH:mm:ss.SSSZ comes out as yyyy-MM-dd HH:mm:ss.
	 */
	public String formatDate(String stringDate){
		if(!TextUtils.isEmpty(stringDate)){
			String date = stringDate.replaceAll("T", " ").replaceAll("Z", "");
			// Java deserialization runs no field initializers of this class, so a transient
			// dateFormat arrives null and is rebuilt here before use.
			if (dateFormat == null) {
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			}
			try {
				// A parse failure is only logged, and the method then falls through to return
				// null.
				return dateFormat.format(dateFormat.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// Null also results from null or empty input, which TextUtils.isEmpty treats alike.
		return null;
	}
	
}

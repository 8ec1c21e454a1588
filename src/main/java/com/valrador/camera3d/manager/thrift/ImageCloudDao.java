/*
 * Stores uploaded item records in CloudDbHelper's item table and reads them back. A single shared
 * instance opens a writable database when first requested and keeps it until close, which also
 * clears the instance so that the next getInstance reopens the database. Writes take
 * StereoImageItem values and reads return CloudItem objects. The data methods are synchronized on
 * the instance, so their calls run one at a time.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrador.camera3d.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class ImageCloudDao {
	/**
	 * 云端id
	 */
	private String cloudIdColumn = "imageCloudId";
	/**
	 * 图片路径
	 */
	private String pathColumn = "imagePath";
	/**
	 * 缩略图路径
	 */
	private String thumbColumn = "imageThum";
	/**
	 * 上传时间
	 */
	private String uploadTimeColumn = "uploadtime";
	/**
	 * 是否选择
	 */
	private String selectedColumn = "selected";
	/**
	 * 是否是视频
	 */
	private String videoColumn = "video";

	private static ImageCloudDao instance;
	private SQLiteDatabase database;
	private CloudDbHelper dbHelper;
	private Logger2 logger = new Logger2(ImageCloudDao.class);

	/**
	 * Opens the writable database right away, so creating the instance can run
	 * CloudDbHelper.onCreate on first use.
	 */
	private ImageCloudDao(Context context) {
		dbHelper = new CloudDbHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	public static ImageCloudDao getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCloudDao(context);
		}
		return instance;
	}

	public void close() {
		dbHelper.close();
		database.close();
		instance = null;
	}

	public synchronized void saveItem(StereoImageItem item) {
		ContentValues cv = new ContentValues();
		cv.put(cloudIdColumn, item.cloudId);
		cv.put(pathColumn, item.imagePath);
		cv.put(thumbColumn, item.thumbPath);
		cv.put(uploadTimeColumn, item.uploadTime);
		if (item.selected) {
			cv.put(selectedColumn, 1);
		} else {
			cv.put(selectedColumn, 0);
		}
		if (item.video) {
			cv.put(videoColumn, 1);
		} else {
			cv.put(videoColumn, 0);
		}
		// Passing the path column as the null-column hack lets SQLite accept the insert even if
		// every value were null.
		database.insert(dbHelper.getTableName(), pathColumn, cv);
	}

	/**
	 * Returns true when at least one row had this cloud id; the id is an int, so it is written
	 * straight into the where clause.
	 */
	public synchronized boolean deleteByCloudId(int cloudId) {
		return database.delete(dbHelper.getTableName(),
				cloudIdColumn + "=" + cloudId, null) > 0;
	}

	public synchronized void deleteByCloudIds(Integer... cloudIds) {
		// An empty call does nothing; otherwise one placeholder is built per id, e.g. ids 4, 7 and
		// 9 give "imageCloudId in (?,?,?)" with arguments "4", "7" and "9".
		if (cloudIds.length > 0) {
			StringBuffer realQuestion = new StringBuffer();
			String[] temArgs = new String[cloudIds.length];

			for (int i = 0; i < cloudIds.length; i++) {
				realQuestion.append('?').append(',');
				temArgs[i] = String.valueOf(cloudIds[i]);
			}
			// 删除最后的一个','
			realQuestion.deleteCharAt(realQuestion.length() - 1);

			database.delete(dbHelper.getTableName(), cloudIdColumn + " in ("
					+ realQuestion + ")", temArgs);
		}

	}

	public synchronized List<CloudItem> getAllItems() {

		List<CloudItem> items = new ArrayList<CloudItem>();
		// Newest upload time first, with ties broken by ascending cloud id; uploadtime is a text
		// column, so the order comes from string comparison.
		String orderBy = uploadTimeColumn + " DESC, " + cloudIdColumn
				+ " ASC";
		Cursor cursor = database
				.query(dbHelper.getTableName(), new String[] { cloudIdColumn,
						pathColumn, thumbColumn, uploadTimeColumn,
						selectedColumn, videoColumn }, null, null, null, null,
						orderBy);
		try {
			// Column indexes are looked up once before the loop; an empty table goes straight to
			// the close and returns an empty list.
			if (cursor.moveToFirst()) {
				int idColIdx = cursor.getColumnIndexOrThrow(cloudIdColumn);
				int imagePathColIdx = cursor
						.getColumnIndexOrThrow(pathColumn);
				int thumbpathColIdx = cursor
						.getColumnIndexOrThrow(thumbColumn);
				int uploadTimeIdx = cursor
						.getColumnIndexOrThrow(uploadTimeColumn);
				int selectIdx = cursor.getColumnIndexOrThrow(selectedColumn);
				int videoIdx = cursor.getColumnIndexOrThrow(videoColumn);

				do {
					int cloudId = cursor.getInt(idColIdx);
					String imagePath = cursor.getString(imagePathColIdx);
					String thumbPath = cursor.getString(thumbpathColIdx);
					String uploadTime = cursor.getString(uploadTimeIdx);
					boolean selected = cursor.getInt(selectIdx) == 1;
					boolean video = cursor.getInt(videoIdx) == 1;
					CloudItem item = new CloudItem();
					item.cloudId = cloudId;
					item.thumbPath = thumbPath;
					item.imagePath = imagePath;
					item.uploadTime = uploadTime;
					item.video = video;
					item.selected = selected;
					items.add(item);
					logger.log("the cloud id is:"
							+ cloudId
							+ " the upload time is:"
							+ uploadTime);
				} while (cursor.moveToNext());
			}

		} finally {
			cursor.close();
		}
		return items;
	}

	public synchronized boolean existsByPath(String path) {
		Cursor cursor = database.query(dbHelper.getTableName(),
				new String[] { cloudIdColumn }, pathColumn + "=?",
				new String[] { path }, null, null, null);
		// True if any row has exactly this path; only the cloud id column is fetched because its
		// value is not needed.
		boolean exists = cursor.moveToNext();
		cursor.close();
		return exists;
	}
}

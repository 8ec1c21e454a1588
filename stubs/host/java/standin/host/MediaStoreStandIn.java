// Stand-in for the device's MediaStore content provider (authority "media"), which Robolectric does
// not have. It is part of the host, not of the app: the app does not register it; tests and the
// start call MediaStoreStandIn.register().
//
// It keeps the external volume's images, videos and their thumbnails in SQLite tables that have
// the MediaStore column names, and serves these URIs:
//   content://media/external/images/media[/#]       MediaStore.Images.Media
//   content://media/external/video/media[/#]        MediaStore.Video.Media
//   content://media/external/images/thumbnails[/#]  MediaStore.Images.Thumbnails
//   content://media/external/video/thumbnails[/#]   MediaStore.Video.Thumbnails
// A query is run as the SQL "SELECT <projection> FROM <table> WHERE (<selection>) ORDER BY <sort>"
// with the selection args bound, so the caller's column expressions (count(_id),
// date(date_modified,'unixepoch')) and a selection that closes the WHERE clause to add its own
// GROUP BY ("1=1) GROUP BY ... -- (") work as they do on a device. An item URI adds "(_id=?)".
// Inserting a row with a file path (_data) fills the name, title, bucket, MIME type, size and
// dates from the path and the file; a row inserted without one gets a path under the public
// Pictures or Movies folder, which openFile then writes. Inserts, updates and deletes notify the
// table's URI. Deleting a row leaves the file alone.
package standin.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreStandIn extends ContentProvider {

	/** Creates the provider and registers it for the "media" authority in the running test. */
	public static MediaStoreStandIn register() {
		return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	private static final String[] TABLES = { "images", "video", "thumbnails", "videothumbnails" };
	private static final Uri[] TABLE_URIS = {
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
			MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
			MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI };
	private static final int IMAGES = 0;
	private static final int VIDEO = 1;

	// Columns of both media tables.
	private static final String MEDIA_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
			+ " _display_name TEXT, title TEXT, _size INTEGER, mime_type TEXT, date_added INTEGER,"
			+ " date_modified INTEGER, datetaken INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
			+ " width INTEGER, height INTEGER, is_pending INTEGER NOT NULL DEFAULT 0";
	private static final String THUMB_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
			+ " kind INTEGER, width INTEGER, height INTEGER";

	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteOpenHelper helper;

	public MediaStoreStandIn() {
		// Match codes: table index * 2 for the table, + 1 for one row of it.
		String[] paths = { "images/media", "video/media", "images/thumbnails", "video/thumbnails" };
		for (int i = 0; i < paths.length; i++) {
			matcher.addURI(MediaStore.AUTHORITY, "external/" + paths[i], i * 2);
			matcher.addURI(MediaStore.AUTHORITY, "external/" + paths[i] + "/#", i * 2 + 1);
		}
	}

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "mediastore-standin.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE images (" + MEDIA_COLUMNS + ", orientation INTEGER, picasa_id TEXT)");
				db.execSQL("CREATE TABLE video (" + MEDIA_COLUMNS + ", duration INTEGER)");
				db.execSQL("CREATE TABLE thumbnails (" + THUMB_COLUMNS + ", image_id INTEGER)");
				db.execSQL("CREATE TABLE videothumbnails (" + THUMB_COLUMNS + ", video_id INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private int match(Uri uri) {
		int code = matcher.match(uri);
		if (code == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return code;
	}

	// The WHERE clause for a URI and a selection: "(_id=?) AND (selection)", either part optional.
	private static String where(int code, String selection) {
		List<String> parts = new ArrayList<String>();
		if (code % 2 == 1) {
			parts.add("(_id=?)");
		}
		if (!TextUtils.isEmpty(selection)) {
			parts.add("(" + selection + ")");
		}
		return parts.isEmpty() ? null : TextUtils.join(" AND ", parts);
	}

	// The bind args for where(): the row id first, then the caller's args.
	private static String[] whereArgs(int code, Uri uri, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		if (code % 2 == 1) {
			args.add(uri.getLastPathSegment());
		}
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		return args.toArray(new String[args.size()]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int code = match(uri);
		StringBuilder sql = new StringBuilder("SELECT ");
		sql.append(projection == null ? "*" : TextUtils.join(", ", projection));
		sql.append(" FROM ").append(TABLES[code / 2]);
		String where = where(code, selection);
		if (where != null) {
			sql.append(" WHERE ").append(where);
		}
		if (!TextUtils.isEmpty(sortOrder)) {
			sql.append(" ORDER BY ").append(sortOrder);
		}
		return helper.getReadableDatabase().rawQuery(sql.toString(), whereArgs(code, uri, selectionArgs));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int code = match(uri);
		if (code % 2 == 1) {
			throw new IllegalArgumentException("Insert into a row URI " + uri);
		}
		int table = code / 2;
		ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
		if (table == IMAGES || table == VIDEO) {
			fillFromPath(table, row);
		}
		long id = helper.getWritableDatabase().insertOrThrow(TABLES[table], "_data", row);
		notifyChange(table);
		return ContentUris.withAppendedId(TABLE_URIS[table], id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int code = match(uri);
		int count = helper.getWritableDatabase().update(TABLES[code / 2], values, where(code, selection),
				whereArgs(code, uri, selectionArgs));
		if (count > 0) {
			notifyChange(code / 2);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = match(uri);
		int count = helper.getWritableDatabase().delete(TABLES[code / 2], where(code, selection),
				whereArgs(code, uri, selectionArgs));
		if (count > 0) {
			notifyChange(code / 2);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		int code = match(uri);
		if (code % 2 == 0) {
			return "vnd.android.cursor.dir/" + TABLES[code / 2];
		}
		if (code / 2 != IMAGES && code / 2 != VIDEO) {
			return "image/jpeg";
		}
		return readColumn(code, uri, "mime_type");
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		int code = match(uri);
		String path = code % 2 == 1 ? readColumn(code, uri, "_data") : null;
		if (path == null) {
			throw new FileNotFoundException("No file for " + uri);
		}
		File file = new File(path);
		if (mode.contains("w") && file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	private String readColumn(int code, Uri uri, String column) {
		Cursor c = helper.getReadableDatabase().rawQuery(
				"SELECT " + column + " FROM " + TABLES[code / 2] + " WHERE _id=?",
				new String[] { uri.getLastPathSegment() });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private void notifyChange(int table) {
		Context context = getContext();
		if (context != null) {
			context.getContentResolver().notifyChange(TABLE_URIS[table], null);
		}
	}

	// Fills the columns a media scanner would take from the file path and the file itself, keeping
	// any value the caller gave. Without a path, the row gets one in the public Pictures or Movies
	// folder, named after its display name.
	private static void fillFromPath(int table, ContentValues row) {
		long now = System.currentTimeMillis();
		String path = row.getAsString("_data");
		if (path == null) {
			String mime = row.getAsString("mime_type");
			String name = row.getAsString("_display_name");
			if (name == null) {
				name = (table == IMAGES ? "IMG_" : "VID_") + now;
			}
			if (name.indexOf('.') < 0) {
				name += table == VIDEO ? ".mp4" : "image/png".equals(mime) ? ".png" : ".jpg";
			}
			File dir = Environment.getExternalStoragePublicDirectory(
					table == IMAGES ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES);
			path = new File(dir, name).getAbsolutePath();
			row.put("_data", path);
		}
		File file = new File(path);
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		File parent = file.getParentFile();
		long modified = file.exists() ? file.lastModified() / 1000 : now / 1000;

		putIfAbsent(row, "_display_name", name);
		putIfAbsent(row, "title", dot > 0 ? name.substring(0, dot) : name);
		putIfAbsent(row, "mime_type", mimeType(dot > 0 ? name.substring(dot + 1) : ""));
		if (parent != null) {
			putIfAbsent(row, "bucket_id", (long) parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
			putIfAbsent(row, "bucket_display_name", parent.getName());
		}
		if (file.exists()) {
			putIfAbsent(row, "_size", file.length());
		}
		putIfAbsent(row, "date_added", now / 1000);
		putIfAbsent(row, "date_modified", modified);
		Long modifiedSeconds = row.getAsLong("date_modified");
		if (modifiedSeconds != null) {
			putIfAbsent(row, "datetaken", modifiedSeconds * 1000);
		}
	}

	private static void putIfAbsent(ContentValues row, String key, Object value) {
		if (row.containsKey(key) || value == null) {
			return;
		}
		if (value instanceof Long) {
			row.put(key, (Long) value);
		} else {
			row.put(key, value.toString());
		}
	}

	private static String mimeType(String extension) {
		switch (extension.toLowerCase(Locale.ROOT)) {
		case "jpg":
		case "jpeg":
		case "jps":
			return "image/jpeg";
		case "png":
			return "image/png";
		case "gif":
			return "image/gif";
		case "bmp":
			return "image/bmp";
		case "webp":
			return "image/webp";
		case "mp4":
			return "video/mp4";
		case "3gp":
			return "video/3gpp";
		default:
			return null;
		}
	}
}

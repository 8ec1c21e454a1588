/*
 * Shows three album entries (local, original and enjoy) with their item counts and new markers,
 * and sends one request for the cloud album list. onCreate seeds default view dates, sends the
 * request and binds the click listeners. onResume rescans local media and calls updateViews. The
 * count, url and date fields are package-visible so other classes here can read and set them; the
 * click listeners read the urls and counts. Two helpers convert date strings between time zones.
 */
package com.valrador.camera3d.vralbum;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.manager.album.FileScanner;
import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.util.PrefsHelper;
import com.valrador.uo.vn.vrcamera.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class VRCloudAlbumActivity extends BaseActivity {

    /**
     * Also the tag whose requests onStop cancels from the queue.
     */
    private final static String TAG = "VRCloudAlbumActivity";

    private final static String ALBUMS_URL = "http://api.albums.example/v1/albums";
    private RequestQueue requestQueue;

    String originalUrl;
    String enjoyUrl;
    String originalDate;
    String enjoyDate;
    /**
     * -1 means the count is not known yet: the click listeners then refuse to open the album, and
     * updateViews shows 0.
     */
    int originalCount = -1;
    int enjoyCount = -1;

    /**
     * Shared by formatDate, which changes its time zone, and by the click listeners that write
     * view dates. The fixed-width, zero-padded pattern makes string order match time order, which
     * updateViews relies on.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Seeded as the first view date; it sorts before any later timestamp, so a new marker shows
     * until that album is first opened.
     */
    private String defaultDate = "1880-01-01 00:00:00";


    boolean initialized = false;
    private int localAlbumCount = 0;
    private FileScanner localAlbumManager = new FileScanner();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vr_cloud_album);
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // Seeding both keys ensures updateViews never calls compareTo on a null stored date.
        if (PrefsHelper.getString(this, "original_album_view_date") == null)
            PrefsHelper.putString(this,
                    "original_album_view_date", defaultDate);
        if (PrefsHelper.getString(this, "enjoy_album_view_date") == null)
            PrefsHelper.putString(this, "enjoy_album_view_date", defaultDate);
        requestAlbums();
        bindClickListeners();
        initialized = true;
    }

    private void bindClickListeners() {
        findViewById(R.id.local_album).setOnClickListener(new LocalAlbumClickListener(this));
        findViewById(R.id.original_album).setOnClickListener(new OriginalAlbumClickListener(this));
        findViewById(R.id.enjoy_album).setOnClickListener(new EnjoyAlbumClickListener(this));
        findViewById(R.id.back_area).setOnClickListener(new BackClickListener(this));
    }

    private void doNothing() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescanning on every resume keeps the local count current after returning from another
        // screen.
        localAlbumCount = localAlbumManager.scanMediaFiles().size();
        updateViews();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }

    private void requestAlbums() {
        // The null body makes this a GET with no payload; the result goes to AlbumInfoListener and
        // failures go to AlbumErrorListener, each given this activity.
        JsonObjectRequest albumsRequest = new JsonObjectRequest(Request.Method.GET, ALBUMS_URL, (JSONObject) null,
                new AlbumInfoListener(this), new AlbumErrorListener(this));
        requestQueue.add(albumsRequest);
    }

    final void updateViews() {
        // Until both album dates are known, the new markers keep their current visibility and only
        // the titles are updated.
        if (originalDate == null || enjoyDate == null) {
            DebugLog.logDebug(TAG, "error!!! mOriginalDate or mEnjoyDate is null");
        } else {
            String dateString = PrefsHelper.getString(this,
                    "original_album_view_date");
            DebugLog.logDebug(TAG, " originalDate " + dateString + " mOriginalDate " + originalDate);
            // compareTo is lexicographic; with both strings in the same fixed pattern, a stored
            // view date earlier than originalDate gives a negative result and shows the marker.
            if (dateString.compareTo(originalDate) < 0) {
                findViewById(R.id.original_new).setVisibility(View.VISIBLE);
                DebugLog.logDebug(TAG, "show original new icon");
            } else {
                findViewById(R.id.original_new).setVisibility(View.INVISIBLE);
                DebugLog.logDebug(TAG, "hide original new icon");
            }
            dateString = PrefsHelper.getString(this,
                    "enjoy_album_view_date");
            DebugLog.logDebug(TAG, " enjoyDate " + dateString + " mEnjoyDate " + enjoyDate);
            if (dateString.compareTo(enjoyDate) < 0) {
                findViewById(R.id.enjoy_new).setVisibility(View.VISIBLE);
                DebugLog.logDebug(TAG, "show enjoy new icon");
            } else {
                findViewById(R.id.enjoy_new).setVisibility(View.INVISIBLE);
                DebugLog.logDebug(TAG, "hide enjoy new icon");
            }
        }
        // Unknown counts (-1) appear as 0 in the titles.
        int shownOriginalCount = originalCount == -1 ? 0 : originalCount;
        int shownEnjoyCount = enjoyCount == -1 ? 0 : enjoyCount;
        ((TextView) findViewById(R.id.local_album_title)).setText(String.format(getResources()
                .getString(R.string.local_album_title), localAlbumCount));
        ((TextView) findViewById(R.id.original_album_title)).setText(String.format(getResources()
                .getString(R.string.original_album_title), shownOriginalCount));
        ((TextView) findViewById(R.id.enjoy_album_title)).setText(String.format(getResources()
                .getString(R.string.enjoy_album_title), shownEnjoyCount));
    }

    /**
     * Parses date in dateFormat's pattern at a zero offset and returns it formatted in oTZ. A null
     * date yields the current time in oTZ. A parse failure yields the current time in the device's
     * default zone, ignoring oTZ.
     */
    public String formatDate(String date, TimeZone oTZ) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time = 0;
        if (date == null) {
            time = System.currentTimeMillis();
        } else {
            try {
                // This changes the zone of the shared dateFormat, which also affects later view
                // dates written by the click listeners.
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
                Date sd = dateFormat.parse(date);
                time = sd.getTime();
            } catch (Exception e) {
                time = System.currentTimeMillis();
                df.setTimeZone(TimeZone.getDefault());
                return df.format(time);
            }
        }
        df.setTimeZone(oTZ);
        return df.format(time);
    }

    /**
     * Converts a UTC timestamp with T and Z markers into a GMT+8 string: a time of 10:00:00 with
     * both markers stripped is parsed at a zero offset and printed as 18:00:00. A null or empty
     * input leaves time at 0, so the epoch is returned shown at GMT+8. A parse failure returns the
     * current time in the default zone.
     */
    public String formatUtcToLocal(String utc) {
        SimpleDateFormat utcDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat localDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time = 0;
        if (!TextUtils.isEmpty(utc)) {
            utc = utc.replaceAll("T", " ");
            utc = utc.replaceAll("Z", "");
            try {
                utcDf.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
                Date sd = utcDf.parse(utc);
                time = sd.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                time = System.currentTimeMillis();
                localDf.setTimeZone(TimeZone.getDefault());
                return localDf.format(time);
            }
        }
        localDf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return localDf.format(time);
    }


}

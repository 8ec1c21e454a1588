package com.valrador.camera3d.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.Toast;

import com.valrador.camera3d.application.Cam3dApp;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CommonUtils {

    public static final boolean DEBUG = true;

    private static final long BYTE_SIZE = 1;
	
	private static final long KILOBYTE = BYTE_SIZE * 1024;

	private static final long MEGABYTE = KILOBYTE * 1024;

	private static final long GIGABYTE = MEGABYTE * 1024;

	private static final long TERABYTE = GIGABYTE * 1024;

	private static final String UNIT_BYTE = "B";

	private static final String UNIT_KILO = "K";

	private static final String UNIT_MEGA = "M";

	private static final String UNIT_GIGA = "G";

	private static final String UNIT_TERA = "T";

	private static final String UNIT_PETA = "P";
    
    /**
     * Placeholder that always returns null.
     * @return null.
     */
    public static Bitmap emptyBitmap() {
        return null;
    }

    public static boolean deleteFile(String path) {
        boolean result = false;
        if (null == path) {
            result = false;
        } else {
            File file = new File(path);
            if (!file.exists()) {
                result = true;
            } else {
                result = file.delete();
            }
        }

        return result;
    }

    /**
     * Return true if the device runs KitKat or later (api>=19).
     */
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Return true if device has no permanent menu key (API >= 14) or is a K860 device.
     */
    @SuppressLint("NewApi")
    public static boolean hasSoftKeys(Context context) {
        boolean hasSoftwareKeys = Build.VERSION.SDK_INT >= 14
                && !ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean k860 = isK860Device();

        return hasSoftwareKeys || k860;
    }

    /**
     * check if it is K860 device.
     * @return true if it is K860 device, other wise false.
     */
    public static boolean isK860Device() {
        boolean k860 = false;
        if (Build.MODEL != null && Build.MODEL.contains("K860")) {
            k860 = true;
        }
        return k860;
    }

    /**
     * Return true if the device runs ICS or later (api>=14).
     */
    public static boolean isIcsOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Return true if the device runs Honeycomb or later (api>=11).
     */
    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Return true if the device runs Honeycomb-MR1 or later (api>=12).
     */
    public static boolean isHoneycombMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * Return true if the device runs Jelly Bean or later (api>=16).
     */
    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

	/**
	 * get the sdcard dir, or the app cache dir if no sdcard is mounted.
	 * 
	 * @return the sdcard path. For example: /mnt/sdcard/
	 */
	public static String getSdCardDir() {
		String dir = "";

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			dir = Environment.getExternalStorageDirectory().getPath();
		} else {
			dir = Cam3dApp.getInstance().getCacheDir().getPath();
		}

		dir = dir + File.separator;
        Log.d("getSDCardDir", "getSDCardDir=" + dir);
		return dir;
	}

    /**
     * check if sdcard is present.
     * @return true if sdcard is present. Otherwise false.
     */
    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState());
    }

    /**
     * Returns the bytes available on the partition mounted at path.
     * @param path the mount path.
     * @return long The number of bytes available, or 0 on error.
     */
    public static long getAvailableBytes(String path) {
        try {
            StatFs stat = new StatFs(path);
            long size = stat.getBlockSize();
            long availableSize = stat.getAvailableBlocks() * size;
            return availableSize;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * get total bytes.
     * @param path the mount path.
     * @return total byte, or 0 on error.
     */
    public static long getTotalBytes(String path) {
        try {
            StatFs stat = new StatFs(path);
            long size = stat.getBlockSize();
            long totalSize = stat.getBlockCount() * size;
            return totalSize;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** 
     * Convert milliseconds to String format like 02:01:01.
     * @param millSecond time in millisecond.
     * @return formatted time.
     */
    public static String formatDuration(int millSecond) {
        int second = millSecond / 1000;
        int hour = second / 3600;
        int minute = (second - hour * 3600) / 60;
        second = second % 60;
        String showTime = String.format("%02d:%02d:%02d", hour, minute, second);
        return showTime;
    }

    /** 
     * Show toast.
     * @param context use given context to show toast.
     * @param text text content to show in toast.
     * @param duration the duration for toast to display.
     */
    public static void showToast(Context context, String text, int duration) {
        if (null == context) {
            context = Cam3dApp.getInstance();
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showToastNow(context, text, duration);
        } else {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new DeferredMediaCall(context, text, duration));
        }
    }
    
    /**
	 * Check whether service is running.
	 * 
	 * @param context
	 *            context
	 * @param serviceClass
	 *            the service will be checked.
	 * @return true if the service is running.
	 */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(100)) {
            if (service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }

    /** 
     * Use given context to show toast.
     * @param context use given context to show toast.
     * @param text text content to show in toast.
     * @param duration the duration for toast to display.
     */
    static final void showToastNow(Context context, String text, int duration) {
        if (null == toast) {
            toast = Toast.makeText(context, text, duration);
        }
        toast.setText(text);
        toast.setDuration(duration);
        toast.show();
    }

    private static Toast toast = null;

    /**
     * Get colored text.
     * @param _resourcesId the text resources id.
     * @param _color the color for the text, only BLUE and WHITE supported now. Defaults to
     *            WHITE.
     * @return spanned text, or null on error.
     */
    public static Spanned getColoredText(Context context, int _resourcesId, TextColor _color) {
        Spanned _result = null;
        try {
            switch (_color) {
            case BLUE:
                _result = Html.fromHtml("<font color='#1e91eb'>" + context.getString(_resourcesId)
                        + "</font>");
                break;
            case WHITE:
                _result = Html.fromHtml("<font color='#FFFFFF'>" + context.getString(_resourcesId)
                        + "</font>");
                break;
            default:
                _result = Html.fromHtml("<font color='#FFFFFF'>" + context.getString(_resourcesId)
                        + "</font>");
                break;
            }
        } catch (Exception e) {
        }
        return _result;
    }

    /**
     * Colors supported by getColoredText.
     */
    public enum TextColor {
        BLUE, WHITE;
    }

    /**
     * Return a string with given seconds like "10:23:24", which normally used in the play bar.
     * @param second given seconds.
     * @return the converted string.
     */
    public static String formatClock(int second) {
        String _result = "00:00:00";
        if (second == 0) {
            return _result;
        }
        int _hour = second / 60 / 60;
        int _min = (second % (60 * 60)) / 60;
        int _seconds = (second % (60 * 60)) % 60;

        String _hourStr = String.format("%d", _hour);
        String _minStr = String.format("%d", _min);
        String _secondsStr = String.format("%d", _seconds);

        if (_hour < 10) {
            _hourStr = "0" + _hour;
        }
        if (_min < 10) {
            _minStr = "0" + _min;
        }

        if (_seconds < 10) {
            _secondsStr = "0" + _seconds;
        }

        _result = _hourStr + ":" + _minStr + ":" + _secondsStr;
        return _result;
    }
    
    /**
     * Return a signed GMT offset string with the seconds like "[+00:00]".
     * @param seconds GMT offset seconds.
     * @return the converted string.
     */
    public static String formatSignedOffset(int seconds) {
        String _result = "[+00:00]";
        if (seconds == 0) {
            return _result;
        }
        int valueSec = Math.abs(seconds);
        
        int hour = valueSec / 60 / 60;
        int min = (valueSec % (60 * 60)) / 60;
        int sec = (valueSec % (60 * 60)) % 60;

        String hourStr = String.format("%d", hour);
        String minStr = String.format("%d", min);
        String secondsStr = String.format("%d", sec);

        if (min < 10) {
            minStr = "0" + min;
        }
        if (sec < 10) {
            secondsStr = "0" + sec;
        }
        
        if (hour > 0) {
            if (hour < 10) {
                hourStr = "0" + hour;
            }
            if (seconds < 0) {
                _result = "[-" + hourStr + ":" + minStr + ":" + secondsStr + "]";
            } else {
                _result = "[+" + hourStr + ":" + minStr + ":" + secondsStr + "]";
            }            
        } else {
            if (seconds < 0) {
                _result = "[-" + minStr + ":" + secondsStr + "]";
            } else {
                _result = "[+" + minStr + ":" + secondsStr + "]";
            }                        
        }
        return _result;
    }
    
    /**
     * Parse digits from a string.
     * @param str source string
     * @return digits
     */
    public static int parseDigits(String str) {
        int res = 0;
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) >= '0' && str.charAt(i) <= '9') {
                    res = res * 10 + (str.charAt(i) - '0');

                }
            }
        }

        return res;
    }

    /**
     * Get bitmap from the url.
     * @param url the url.
     * @return bitmap
     */
    public static Bitmap downloadBitmap(String url) {
        URL url1 = null;
        try {
            url1 = new URL(url);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return null;
        }
        HttpURLConnection urlConn = null;
        InputStream in = null;
        try {
            urlConn = (HttpURLConnection) url1.openConnection();
            urlConn.setDoInput(true);
            urlConn.connect();
            in = urlConn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Format byte to Giga byte string format.
     * @param size the size.
     * @return the formatted Giga byte string.
     */
    public static String formatGigabytes(long size) {
        DecimalFormat decimalFormat = new DecimalFormat("0.000");
        return decimalFormat.format((double) size / GIGABYTE);
    }

    /**
	 * Format disk size.
	 * 
	 * @param _size
	 *            the real size will be formatted.
	 * @param _floatCount
	 *            the float count.
	 * @return the format size string.
	 */
    public static String formatSize(long _size, int _floatCount) {
        String _finalUnit = "";
        double _finalSize = 0;
        long _tempSize = _size;
        int _step = 0;
        // B 的起始值为 1（ 2 的 0 次幂）， K 为 1024（ 2 的 10 次幂）， M 为 1048576（ 2 的 20 次幂） ，
        // G 为 1073741824（ 2 的 30 次幂）， T 为 1099511627776（ 2 的 40 次幂）， P 为 1125899906842624
        // （2 的 50 次幂）。
        while ((_tempSize / KILOBYTE) > 0) {
            _tempSize = _tempSize / KILOBYTE;
            _step++;
        }

        switch (_step) {
        case 0:
            _finalUnit = UNIT_BYTE;
            _finalSize = (double) _size / BYTE_SIZE;
            break;
        case 1:
            _finalUnit = UNIT_KILO;
            _finalSize = (double) _size / KILOBYTE;
            break;
        case 2:
            _finalUnit = UNIT_MEGA;
            _finalSize = (double) _size / MEGABYTE;
            break;
        case 3:
            _finalUnit = UNIT_GIGA;
            _finalSize = (double) _size / GIGABYTE;
            break;
        case 4:
            _finalUnit = UNIT_TERA;
            _finalSize = (double) _size / TERABYTE;
            break;
        // Sizes of 1024 T or more still print in T, so the number before the unit can exceed 1024.
        default:
            _finalUnit = UNIT_TERA;
            _finalSize = (double) _size / TERABYTE;
            break;
        }

        // The value is rounded to two decimals first, for example 1.456789 becomes 1.46.
        // Double.toString then trims trailing zeros, so 1.50 prints as "1.5".
        BigDecimal bd = new BigDecimal(_finalSize);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        String value = Double.toString(bd.doubleValue());

        String sizeStr;

        // With _floatCount 0 everything after the decimal point is dropped without rounding, so
        // 1.99 K prints as "1K".
        if (_floatCount == 0) {
            int index = value.indexOf('.');
            if (-1 == index) {
                sizeStr = value + _finalUnit;
            } else {
                sizeStr = value.substring(0, index) + _finalUnit;
            }
        } else {
            int index = value.indexOf('.');
            if (-1 == index) { // Not float.
                sizeStr = value + _finalUnit;
            } else if (value.length() <= (index + _floatCount + 1)) {
                sizeStr = value + _finalUnit;
            } else {
                // Digits are cut by position rather than rounded. With index 1, "1.4567" and
                // _floatCount 2, index goes to 2 and then 4, giving "1.45". A cut point of 6 or
                // more is not extended, so large values keep fewer decimals.
                if (index < 3) {
                    // Keep front three digit.
                    index++;
                }
                if ((index + _floatCount) < 6) {
                    index += _floatCount;
                }
                sizeStr = value.substring(0, index) + _finalUnit;
            }
        }
        return sizeStr;
    }

    /**
     * Format disk size.
     * 
     * @param _size
     *            the real size will be formatted.
     * @param _floatCount
     *            the float count.
     * @param _longFormat
     *            if it is long format Or short format .
     * @return the format size string.
     */
    public static String formatSizeAdaptive(long _size, int _floatCount, boolean _longFormat) {
        String _finalUnit = "";
        double _finalSize = 0;
        long _tempSize = _size;
        int _step = 0;
        // B 的起始值为 1（ 2 的 0 次幂）， K 为 1024（ 2 的 10 次幂）， M 为 1048576（ 2 的 20 次幂） ，
        // G 为 1073741824（ 2 的 30 次幂）， T 为 1099511627776（ 2 的 40 次幂）， P 为 1125899906842624
        // （2 的 50 次幂）。
        while ((_tempSize / KILOBYTE) > 0) {
            _tempSize = _tempSize / KILOBYTE;
            _step++;
        }

        switch (_step) {
        case 0:
            _finalUnit = UNIT_BYTE;
            _finalSize = (double) _size / BYTE_SIZE;
            break;
        case 1:
            _finalUnit = UNIT_KILO;
            _finalSize = (double) _size / KILOBYTE;
            break;
        case 2:
            _finalUnit = UNIT_MEGA;
            _finalSize = (double) _size / MEGABYTE;
            break;
        case 3:
            _finalUnit = UNIT_GIGA;
            _finalSize = (double) _size / GIGABYTE;
            break;
        case 4:
            _finalUnit = UNIT_TERA;
            // Dividing in two steps gives the same result as dividing by TERABYTE, for example
            // 2^41 bytes gives 2.0 T.
            _finalSize = (double) _size / GIGABYTE / KILOBYTE;
            break;
        case 5:
            _finalUnit = UNIT_PETA;
            _finalSize = (double) _size / GIGABYTE / MEGABYTE;
            break;
        // Steps above 5 leave _finalSize at 0 with unit M, so sizes of 1024 P or more print as
        // "0.0M" style strings.
        default:
            _finalUnit = UNIT_MEGA;
            break;
        }

        String sizeStr;
        String _sizeStr = Double.toString(_finalSize);
        int index;
        // In long format, units below G (B, K and M) are always printed as whole numbers whatever
        // _floatCount is.
        if (_floatCount == 0 ||
                (_longFormat && _step < 3)) { // 长格式时，G 以下的单位不带小数。
            index = _sizeStr.indexOf('.');
            if (-1 == index) {
                sizeStr = _sizeStr + _finalUnit;
            } else {
                sizeStr = _sizeStr.substring(0, index) + _finalUnit;
            }
        } else {
            try {
                // BigDecimal is built from the string form of the double, so it rounds the printed
                // decimal value rather than its binary expansion. For example 2.675 with two
                // places gives 2.68.
                BigDecimal b = new BigDecimal(Double.toString(_finalSize));
                BigDecimal one = new BigDecimal("1");
                double f = b.divide(one, _floatCount, BigDecimal.ROUND_HALF_UP).doubleValue();
                sizeStr = f + _finalUnit;
            } catch (Exception e) {
                index = _sizeStr.indexOf('.');
                if (-1 == index) { // Not float.
                    sizeStr = _sizeStr + _finalUnit;
                } else if (_sizeStr.length() <= (index + _floatCount + 1)) {
                    // String end.
                    sizeStr = _sizeStr + _finalUnit;
                } else {
                    if (index < 3) {
                        // Keep front three digit.
                        index++;
                    }
                    if ((index + _floatCount) < 6) {
                        index += _floatCount;
                    }
                    sizeStr = _sizeStr.substring(0, index) + _finalUnit;
                }
            }
        }
        return sizeStr;
    }

    /**
     * Parse a size string like "1.5MB" or "20K" into bytes.
     *
     * @param sizeStr
     *            the size string.
     * @return the size in bytes, or 0 if no known unit is found.
     */
    public static long parseSize(String sizeStr) {
        // Upper-casing means "kb", "Kb" and "KB" are all parsed alike. The number must be the only
        // text before the unit letter, otherwise Double.valueOf throws NumberFormatException. A
        // null input throws NullPointerException.
        String value = sizeStr.trim().toUpperCase();
        // "B" is checked first so that "1.5MB" is read as mega and not as bytes. A string without
        // a unit letter, such as "100", returns 0. "T" is not recognized.
        if (value.contains(UNIT_BYTE)) {
            if (value.contains(UNIT_KILO)) {
                return (long) (Double.valueOf(value.substring(0, value.indexOf(UNIT_KILO))).doubleValue() * KILOBYTE);
            } else if (value.contains(UNIT_MEGA)) {
                return (long) (Double.valueOf(value.substring(0, value.indexOf(UNIT_MEGA))).doubleValue() * MEGABYTE);
            } else if (value.contains(UNIT_GIGA)) {
                return (long) (Double.valueOf(value.substring(0, value.indexOf(UNIT_GIGA))).doubleValue() * GIGABYTE);
            } else {
                // Plain bytes, for example "512B" gives 512. Any fraction is dropped by the long
                // cast.
                return (long) (Double.valueOf(value.substring(0, value.indexOf(UNIT_BYTE))).doubleValue() * BYTE_SIZE);
            }
        } else if (value.contains(UNIT_KILO)) {
            return (long) (Double.valueOf(value.substring(0, value.indexOf(UNIT_KILO))).doubleValue() * KILOBYTE);
        } else if (value.contains(UNIT_MEGA)) {
            return (long) (Double.valueOf(value.substring(0, value.indexOf(UNIT_MEGA))).doubleValue() * MEGABYTE);
        } else if (value.contains(UNIT_GIGA)) {
            return (long) (Double.valueOf(value.substring(0, value.indexOf(UNIT_GIGA))).doubleValue() * GIGABYTE);
        }
        return 0;
    }

    /**
     * Return true if the wifi network is connected or connecting.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Return true if the mobile network is connected or connecting.
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnectedOrConnecting();
    }
    
    /**
     * 返回两个时间点之间相差的天数。
     * @param smdate 起始时间点
     * @param date 结束时间点
     * @return 相差多少天
     */
    public static long daysBetween(Date smdate, Date date) {
        long to = date.getTime();
        long from = smdate.getTime();
        // The division truncates toward zero, so 47 hours gives 1 and -47 hours gives -1. When end
        // comes before start, the result is negative.
        return (to - from) / (1000 * 60 * 60 * 24);
    }

    /**
     * returns an upper-case hex string.
     *
     * @param bytes
     *            bytes array to be converted to upper-case hex string.
     * @return the converted string.
     */
    public static String toUpperHex(byte[] bytes) {
        String tmp;
        String str = "";
        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1. This
            // keeps the zero padding: byte 0x0A gives "10a", which becomes "0a".
            tmp = Integer.toString((bytes[i] & 0x000000FF) + 0x100, 16).substring(1);
            str += tmp;
        }
        return str.toUpperCase();
    }

    /**
     * Decodes the Base64-encoded data in String (using UTF-8) with the default Base64 scheme
     * and returns it as an upper-case hex string.
     * @param s the string.
     * @return the decoded hex string, or null if decoding fails.
     */
    public static String decodeBase64ToHex(String s) {
        String result = null;
        try {
            // Base64.DEFAULT accepts line breaks in the input. Malformed input raises
            // IllegalArgumentException, which becomes a null result.
            byte[] data = Base64.decode(s.getBytes("UTF-8"), Base64.DEFAULT);
            result = CommonUtils.toUpperHex(data);
        } catch (IllegalArgumentException e) {
            result = null;
        } catch (UnsupportedEncodingException e) {
            result = null;
        }
        return result;
    }

    /**
     * extracts "fid" item's value from the fid url.
     *
     * @param fidUrl
     *            fid url; the 47 characters after "?fid=" are Base64-decoded.
     * @return fid, or null if fidUrl is invalid.
     */
    public static String extractFid(String fidUrl) {
        String fid = null;
        int begin = fidUrl.lastIndexOf("?fid=");
        // The substring runs from begin+5 to begin+52, which is 47 Base64 characters. Inputs
        // shorter than that after "?fid=" return null. The part "begin + 5 + 0 >= 0" is always
        // true once begin is not -1.
        if (begin != -1 && begin + 5 + 0 >= 0 && begin + 4 + 48 <= fidUrl.length()) {
            fid = decodeBase64ToHex(fidUrl.substring(begin + 5, begin + 4 + 48));
            // Only the first 40 hex characters, that is 20 bytes, are kept. A decode that yields
            // fewer than 20 bytes gives null.
            if (null != fid && fid.length() >= 40) {
                fid = fid.substring(0, 40);
            } else {
                fid = null;
            }
        }
        return fid;
    }

    /**
     * Format time stamp to date time pattern yyyy-MM-dd HH:mm:ss.
     * @param timeInMilliSecond time in second.
     * @return the formatted time.
     */
    public static String formatDateTime(long timeInMilliSecond) {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        // The argument is treated as seconds despite its name, so 1 becomes 1000 ms, which is one
        // second past the epoch. The output uses the default locale and time zone.
        Date date = new Date(timeInMilliSecond * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }


    /**
     * gzip compress byte[].
     *
     * @param data
     *            the content to be compressed.
     * @return the compressed content.
     * @throws IOException
     *             if failed to compress.
     */
    public static byte[] gzipCompress(byte[] data) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Null or empty input is returned unchanged rather than being wrapped in a gzip header.
        if (data != null && data.length != 0) {
            GZIPOutputStream gzipos = new GZIPOutputStream(baos);
            gzipos.write(data);
            gzipos.flush();
            // close() writes the gzip trailer. baos must be read only after this call, or the
            // output is truncated.
            gzipos.close();
            data = baos.toByteArray();
        }
        return data;
    }

    /**
     * digest data with MessageDigest MD5.
     * @param data data.
     * @return md5 digested value of input parameter data.
     * @throws NoSuchAlgorithmException if failed to create MD5 MessageDigest.
     */
    public static byte[] md5Digest(byte[] data) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(data);
        return digest.digest();
    }

    public static void gunzipStream(InputStream in, OutputStream out) throws IOException {
        GZIPInputStream gunzip = new GZIPInputStream(in);
        byte[] _buffer = new byte[1024];

        int len;
        while ((len = gunzip.read(_buffer, 0, _buffer.length)) != -1) {
            out.write(_buffer, 0, len);
        }
        gunzip.close();
    }
    
    /**
     * gunzip compressed byte[], return uncompressed string.
     *
     * @param compressedData
     *            the compressed content, must be the format compressed by gzipCompress.
     * @return the uncompressed string, encoded using UTF-8.
     * @throws IOException
     *             if failed to uncompress.
     */
    public static String gunzipToString(byte[] compressedData) throws IOException {
        String result = null;

        ByteArrayInputStream bais = new ByteArrayInputStream(compressedData);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        gunzipStream(bais, baos);
        result = baos.toString("utf-8");

        baos.flush();
        baos.close();
        bais.close();
        return result;
    }
    
    /**
     * Format time stamp to standard date pattern yyyy-MM-dd.
     * @param timeInMilliSecond time in second.
     * @return the formatted date.
     */
    public static String formatDate(long timeInMilliSecond) {
        // Seconds, as in formatDateTime.
        String d = new SimpleDateFormat("yyyy-MM-dd").format(new java.sql.Date(timeInMilliSecond
                * 1000));
        return d;
    }
    
    /**
     * 以中文区域格式化成yyyy-MM-dd格式.
     */
    public static String formatDateChinese(long timeInMillisecond) {
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);    	
    	// Seconds, as in formatDate. The Chinese locale only affects locale-sensitive fields, and
    	// yyyy-MM-dd has none, so the digits come out the same.
    	String displayDate = simpleDateFormat.format(new java.sql.Date(timeInMillisecond*1000));
    	return displayDate;
    }
    
    /**
     * Given an image, this will draw a rounded border and return a Bitmap with the right rounded
     * corner effect.
     * 
     * @param bitmap
     *            The image to apply rounded corner effect.
     * @return Bitmap with rounded corner.
     */
    public static Bitmap roundBitmapWithBorder(Bitmap bitmap) {
        try {
            final int radius = 6;
            // Create a new mutable bitmap with the size of the source
            Bitmap canvasBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);

            // Get a new canvas instance to work with that Bitmap
            Canvas frameCanvas = new Canvas(canvasBitmap);

            final Paint paint = new Paint();
            final Rect imageRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF sourceRectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));

            // Using antialias option to smooth the borders
            paint.setAntiAlias(true);

            // Clear the canvas to transparent
            frameCanvas.drawARGB(0, 0, 0, 0);

            // The opaque round rect is the mask. SRC_IN then keeps source pixels only where this
            // shape was drawn, so the corners outside it stay transparent.
            paint.setColor(0xff000000);
            frameCanvas.drawRoundRect(sourceRectF, radius, radius, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            frameCanvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    imageRect, paint);

            // From here on the paint still carries the SRC_IN mode. The strokes therefore only
            // recolor pixels that are already opaque and never extend beyond the rounded shape.
            final int strokeWidth = 10; // Border's width

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            frameCanvas.drawRoundRect(sourceRectF, radius, radius, paint);

            paint.setColor(Color.GRAY);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0.5f);
            frameCanvas.drawRoundRect(sourceRectF, 10, 10, paint);

            // The input bitmap is recycled on success, so callers must use only the returned
            // bitmap. On any exception the original bitmap is returned and is not recycled.
            bitmap.recycle();
            bitmap = canvasBitmap;
        } catch (Exception e) {
        }
        return bitmap;
    }
    
    /**
     * Given an image, this will return a Bitmap with the right rounded corner effect.
     * 
     * @param bitmap
     *            The image to apply rounded corner effect.
     * @return Bitmap with rounded corner.
     */
    public static Bitmap roundBitmap(Bitmap bitmap) {
        try {
            final int radius = 6;
            // Create a new mutable bitmap with the size of the source
            Bitmap canvasBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);

            // Get a new canvas instance to work with that Bitmap
            Canvas frameCanvas = new Canvas(canvasBitmap);

            final Paint paint = new Paint();
            final Rect imageRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF sourceRectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));

            // Using antialias option to smooth the borders
            paint.setAntiAlias(true);

            // Clear the canvas to transparent
            frameCanvas.drawARGB(0, 0, 0, 0);

            paint.setColor(0xff000000);
            frameCanvas.drawRoundRect(sourceRectF, radius, radius, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            frameCanvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    imageRect, paint);

            // The input is recycled on success; callers must switch to the returned bitmap.
            bitmap.recycle();
            bitmap = canvasBitmap;
        } catch (Exception e) {
        }
        return bitmap;
    }
    
    /**
     * format G unit or T unit.
     * 
     * @param value
     *            the value need be format.
     * */
    public static String formatLargeSize(long value) {
        String result = null;
        double giga = (double) value / GIGABYTE;
        if (giga - 1024 > 0) { // T unit.
            DecimalFormat df = new DecimalFormat("0.00");
            result = df.format(giga / 1024) + "T";
        } else { // G unit.
            DecimalFormat df = new DecimalFormat("0.0");
            result = df.format(giga) + "G";
        }
        return result;
    }
    
    /**
     * format MB unit or G unit.
     *
     * @param value
     *            the value need be format.
     * */
    public static String formatMediumSize(long value) {
        String result = null;
        double giga = (double) value / MEGABYTE;
        if (giga - 1024 > 0) { // G unit.
            DecimalFormat df = new DecimalFormat("0.00");
            result = df.format(giga / 1024) + "G";
        } else { // MB unit.
            DecimalFormat df = new DecimalFormat("0.0");
            result = df.format(giga) + "MB";
        }
        return result;
    }

    /**
     * Copy an asset file to the given path to access it via java.io.File.
     * @param context context used to get context.assets().
     * @param src the src file.
     * @param destDir the destination file path.
     */
    public static boolean copyAsset(Context context, String src, String destDir) {
        InputStream in = null;
        OutputStream out = null;
        boolean flag = false;
        try {
            AssetManager assets = context.getAssets();
            in = assets.open(src);
            if (in != null) {
                File destFile = new File(destDir);
                if (!destFile.exists()) {
                    destFile.createNewFile();
                }
                out = new FileOutputStream(destFile);
                byte[] buf = new byte[1024];
                int len;

                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
                flag = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
                if (out != null) {
                    out.close();
                    out = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }
    
	/**
     * Splits the file name and it's extension.
     * 
     * @param mainPath
     *            the file name like 001.jpg.
     * @return a two items array. where first is the file name, the second is the file extension.
     */

    public static String[] splitExtension(String mainPath) {
        String name = null;
        String extension = null;

        if (mainPath.contains(".")) {
            name = mainPath.substring(0, mainPath.indexOf("."));
            extension = mainPath.substring(mainPath.indexOf("."), mainPath.length());
        } else {
            name = mainPath;
        }

        return new String[] {
                name, extension
        };
    }

    /**
     * Return the number of days between two objects.
     * @param begin the begin date.
     * @param end the end date.
     * @return number of days between two objects.
     * @throws ParseException if the pattern is invalid.
     */
    public static int calendarDaysBetween(Date begin, Date end) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting and parsing back truncates both dates to local midnight, so only calendar
        // days count. Across a daylight saving change the millisecond gap can be an hour short,
        // and truncating division then reports one day less.
        begin = sdf.parse(sdf.format(begin));
        end = sdf.parse(sdf.format(end));
        Calendar cal = Calendar.getInstance();
        cal.setTime(begin);

        long beginTime = cal.getTimeInMillis();
        cal.setTime(end);

        long endTime = cal.getTimeInMillis();
        // The result goes through long and then String before parseInt. Gaps beyond the int range
        // throw NumberFormatException.
        return Integer.parseInt(String.valueOf((endTime - beginTime) / (1000 * 3600 * 24)));
    }
    
    /**
     * Return the number of days between two dates, in String format.
     * @param begin the begin date.
     * @param end the end date.
     * @return number of days between two dates.
     * @throws ParseException if the pattern is invalid.
     */
    public static int daysBetweenStrings(String begin, String end) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // Input must match yyyy-MM-dd, otherwise ParseException is thrown. The same daylight
        // saving truncation applies as in calendarDaysBetween.
        cal.setTime(sdf.parse(begin));

        long beginTime = cal.getTimeInMillis();
        cal.setTime(sdf.parse(end));

        long endTime = cal.getTimeInMillis();
        return Integer.parseInt(String.valueOf((endTime - beginTime) / (1000 * 3600 * 24)));
    }
    
    /**
     * Create MD5 encrypted string.
     * 
     * @param _param
     *            the input string.
     * @return MD5 encrypted string.
     */
    public static String md5Hex(String _param) {
        String _result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes the same way
            // only on platforms with the same default.
            digest.update(_param.getBytes());
            byte[] bytes = digest.digest();
            _result = toHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            // When MD5 is unavailable the result is a decimal hashCode, not 32 hex characters, so
            // callers cannot rely on the length.
            _result = String.valueOf(_param.hashCode());
        }
        return _result;
    }

    /**
     * Convert an byte array into a hex string.
     * @param bytes the byte array to convert.
     * @return the hex string.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i) {
            // The & 0xFF keeps negative bytes from sign-extending into "ffffff..". Unlike
            // toUpperHex, the output here is lower-case.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
    
    /**
     * Transform bitmap to PNG format stream.
     * 
     * @param bitmap
     *            bitmap.
     * @param recycle
     *            recycle bitmap after compression.
     * @return stream.
     */
    public static byte[] bitmapToPng(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        if (recycle) {
            bitmap.recycle();
        }
        byte[] stream = bos.toByteArray();
        try {
            bos.close();
            bos = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }
    
    public static boolean isFeatureDisabled(Context context) {
        return false;
    }
    
    private static int blockSize = 7;
    
    /**
     * Mosaic the given bitmap.
     * @param source
     *            the source picture.
     * @return Mosaic pictures
     */
    public static Bitmap pixelate(Bitmap source) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // This one buffer is reused for every block. Edge blocks use fewer entries, and the stride
        // passed equals blockWidth so rows stay packed.
        int[] colors = new int[blockSize * blockSize];

        // Process a block at a time.
        for (int outerY = 0; outerY < height; outerY += blockSize) {
            for (int outerX = 0; outerX < width; outerX += blockSize) {
                // Read the source pixels
                int blockWidth = Math.min(blockSize, width - outerX);
                int blockHeight = Math.min(blockSize, height - outerY);
                int pixelsRead = blockWidth * blockHeight;
                source.getPixels(colors, 0, blockWidth, outerX, outerY, blockWidth, blockHeight);

                // Average the color components
                int r = 0, g = 0, b = 0;
                for (int i = 0; i < pixelsRead; ++i) {
                    r += (colors[i] >> 16) & 0xFF;
                    g += (colors[i] >> 8) & 0xFF;
                    b += colors[i] & 0xFF;
                }
                // Set every pixel in this block to the average color, keeping its alpha
                int aColor = ((r / pixelsRead) << 16) + ((g / pixelsRead) << 8) + ((b / pixelsRead));
                for (int i = 0; i < pixelsRead; ++i) {
                    colors[i] = (colors[i] & 0xFF000000) | aColor;
                }

                // Write the pixels back to the bitmap
                outputBitmap.setPixels(colors, 0, blockWidth, outerX, outerY, blockWidth, blockHeight);
            }
        }

        return outputBitmap;
    }
    
    /**
     * Given an image, this will draw a rounded border and return a Bitmap with the right rounded
     * corner effect.
     * 
     * @param source
     *            The image to apply rounded corner effect.
     * @return Bitmap with rounded corner.
     */
    public static Bitmap roundCornersLowQuality(Bitmap source) {
        try {
            int srcWidth = source.getWidth();
            int srcHeight = source.getHeight();
            Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
            RectF rectF = new RectF(srcRect);
            int roundPx = 20;
            int dstWidth = srcWidth;
            int dstHeight = srcHeight;

            // the output bitmap
            Bitmap outputBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(outputBitmap);

            final int color = 0xff000000;
            final Paint paint = new Paint();

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, srcRect, srcRect, paint);

            // As in roundBitmapWithBorder, SRC_IN is still set, so the grey stroke is clipped to
            // the rounded area.
            paint.setColor(Color.LTGRAY);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3.0f);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            source.recycle();
            source = outputBitmap;
        } catch (Exception e) {
        }

        return source;
    }
    
    /**
     * keeps a value to be between minVal and maxVal, inclusively.
     *
     * @param val
     *            the original value.
     * @param minVal
     *            minimum value.
     * @param maxVal
     *            maximum value.
     * @return val within [minVal, maxVal].
     */
    public static int clampValue(int val, int minVal, int maxVal) {
        // If minVal is greater than maxVal, any value below minVal returns minVal and all others
        // return maxVal.
        return val < minVal ? minVal : (val > maxVal ? maxVal : val);
    }
    
    /**
     * Return Wifi MAC address.
     */
    public static String getWifiMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * Return the required item in the url, or null if it don't exist.
     * @param url the url.
     * @param itemName the item you want.
     * @return value of the item.
     */
    public static String getUrlParam(String url, String itemName) {
        String result = null;
        URL aURL = null;
        try {
            aURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return result;
        }
        String query = aURL.getQuery();
        if (!TextUtils.isEmpty(query)) {
            String[] params = query.split("&");
            Map<String, String> map = new HashMap<String, String>();
            for (String param : params) {
                // A bare key such as "a&b=1", or an empty value, maps to an empty string. Values
                // are not URL-decoded, and for a repeated key the last one wins.
                String[] pair = param.split("=");
                String name = pair[0];
                String value = pair.length > 1 ? pair[1] : "";
                map.put(name, value);
            }
            result = map.get(itemName);
        }
        return result;
    }
    
    /**
     * 删除某个字符串中的 空格、换行符、制表符、回车键。
     * @param string 要处理的字符串
     * @return 清除掉无用字符的字符串
     */
    public static String removeWhitespace(String string) {
        if (string != null) {
            // "\\s*" already matches tab, CR and LF, and it also matches empty strings. The net
            // effect is that every whitespace character is removed.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(string);
            string = m.replaceAll("");
        } else {
            string = "";
        }
        return string;
    }
    
    /**
     * Clear all letters.
     */
    public static String removeLetters(String string) {
        if (string != null) {
            // The "|" inside the class is a literal character, so pipe characters are removed
            // along with ASCII letters.
            string = string.replaceAll("[a-z|A-Z]", "");
        } else {
            string = "";
        }
        return string;
    }
    
    /**
     * Pixel to dp.
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 then casting rounds half up for non-negative values, for example 3 px at
        // density 2.0 gives 2 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Dp to pixel.
     */
    public static int dpToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
    
    /**
     * Get the height of status bar.
     * @param context The context.
     * @return height of status bar.
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c;
        Object obj;
        Field field;
        int x;
        int statusBarHeight = 0;
        try {
            // Reads the framework's internal dimen id by reflection. The result is 0 when that
            // class or field is not accessible.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }


    
    /**
     * Get version name.
     *
     * @param context
     *            context.
     * @return version name.
     */
    public static String getVersionName(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            Log.e("Util", e.getMessage(), e);
            return "版本号未知";
        }
    }

    public static boolean showProgressDialog(ProgressDialog progressDialog, String hint) {
        return showProgressDialogWithCancel(progressDialog, hint, false);
    }
    
    public static boolean showProgressDialogWithCancel(ProgressDialog progressDialog,
            String hint, boolean blockKeys) {
        boolean result = false;
        if (null != progressDialog) {
            // Any showing instance is dismissed first, so calling this again just refreshes the
            // message.
            dismissProgressDialog(progressDialog);
            progressDialog.setMessage(hint);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            if (blockKeys) {
                progressDialog.setOnKeyListener(new KeyBlockingListener());
            }
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true even if show() threw, such as for a dialog whose window is gone. The
            // value only means the dialog was not null.
            result = true;
        }
        return result;
    }
    
    public static void updateProgressMessage(ProgressDialog progressDialog, String message) {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        } else {
            showProgressDialog(progressDialog, message);
        }
    }
    
    public static void dismissProgressDialog(ProgressDialog progressDialog) {
        if (null != progressDialog) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void clearButtonAnimation(ImageButton button) {
        button.clearAnimation();
    }

	public static boolean createDirectory(String dirPath) {
		boolean result = false;
		if (null != dirPath) {
			File fileDir = new File(dirPath);
			// Returns false when the directory already exists, so false does not by itself mean
			// failure.
			if (!fileDir.exists() || !fileDir.isDirectory()) {
				try {
					result = fileDir.mkdirs();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Return the sdk version, falling back to Build.VERSION.SDK when
	 * Build.VERSION.SDK_INT is 0.
	 * 
	 * @return android sdk version.
	 */
	public static int getSdkVersion() {
		int sdkVersion = 0;
		try {
			sdkVersion = Build.VERSION.SDK_INT;
		} catch (Exception e) {
			/* nothing to do */
		}
		try {
			if (sdkVersion == 0) {
				// Build.VERSION.SDK is a decimal string. A non-numeric value leaves 0.
				sdkVersion = Integer.valueOf(Build.VERSION.SDK).intValue();
			}
		} catch (NumberFormatException e) {
			/* nothing to do */
		}
		return sdkVersion;
	}
	
	public static boolean networkDetection = true; // cleared once no network is found; getNetworkType then returns networkType
	
	public static  String networkType = "other";

    private static String savedValue = null;

    /**
     * get the network type of current network.
     *
     * @param context
     * @return "wifi", "2g_wap", "2g_net", "3g", "4g", "other" or "none".
     */
    public static String getNetworkType(Context context) {
        // Once "none" has been recorded, this returns networkType on every call until another part
        // of the program sets networkDetection back to true. The state is static and shared across
        // all callers.
        if(!networkDetection){
            return networkType;
        }
        String netWorkTypeName = "other";
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (null == info || !info.isAvailable()) {
            networkDetection = false;
            networkType = "none";
            return networkType;
        }
        int generation = getNetworkGeneration(info.getSubtype());
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            netWorkTypeName = "wifi";
        } else if (generation == 1){
            // There are two cases for 2G, one of them is wap, so need further check.
            try {
                String apn = info.getExtraInfo();
                // here apn may be empty in some os as it is meaningless.
                if (apn.equals("cmwap") || apn.equals("3gwap") || apn.equals("uniwap")) {
                    // This early return skips the wifi and generation branches below, and the
                    // static networkType is not updated on this path.
                    return "2g_wap";
                }
                Cursor c = context.getContentResolver().
                query(Uri.parse("content://telephony/carriers/preferapn"), null, null, null, null);
                String proxyStr = null;
                if (null != c) {
                    // If the cursor is empty, the moveToFirst result is ignored. The getString
                    // call then throws, and the outer catch falls through to "2g_net".
                    c.moveToFirst();
                    proxyStr = c.getString(c.getColumnIndex("user"));
                    c.close();
                }
                // A null or empty APN throws at equals above, which is also caught and becomes
                // "2g_net".
                if (!TextUtils.isEmpty(proxyStr) && proxyStr.startsWith("ctwap")) {
                    return "2g_wap";
                }
            }
            catch (Exception e) {
            	e.printStackTrace();
            }
            netWorkTypeName = "2g_net";
        } else if (generation == 2) {
            netWorkTypeName = "3g";
        } else if (generation == 3) {
            netWorkTypeName = "4g";
        } else {
            netWorkTypeName = "other";
        }
        return netWorkTypeName;
    }
    
    /**
     * Get buffer size according to the network environment.
     */
    public static int getBufferSizeForNetwork(Context context) {
        int size = 0;
        String networkType = getNetworkType(context);
        // Sizes in bytes: wifi 512 KiB, 3g 256 KiB, 2g_net 128 KiB, 2g_wap 64 KiB, and 4g or other
        // 32 KiB. "none" gives 0.
        if (!networkType.equalsIgnoreCase("none")) {
            if (networkType.equalsIgnoreCase("wifi")) {
                size = 524288;
            } else if (networkType.equalsIgnoreCase("2g_net")) {
                size = 131072;
            } else if (networkType.equalsIgnoreCase("2g_wap")) {
                size = 65536;
            } else if (networkType.equalsIgnoreCase("3g")) {
                size = 262144;
            } else if (networkType.equalsIgnoreCase("other") ||
            		networkType.equalsIgnoreCase("4g")) {
                size = 32768;
            }
        }
        return size;
    }

    private static int getNetworkGeneration(int networkType) {
        // 0 when the generation is unknown.
        int generation = 0;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                generation = 1;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                generation = 2;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                generation = 3;
                break;
            default:
                break;
        }
        return generation;
    }

    /**
     * Get related system information of CPU.
     * @return system information String.
     */
    public static String readCpuInfo() {
        StringBuffer sb = new StringBuffer();
        try {
            FileReader fstream = new FileReader("/proc/cpuinfo");
            BufferedReader in = new BufferedReader(fstream, 8192);
            String line;
            do {
                line = in.readLine();
                if (line != null) {
                    // Lines are appended without separators, so line boundaries are lost in the
                    // result.
                    sb.append(line);
                }
            } while (line != null);
            in.close();
            fstream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

}

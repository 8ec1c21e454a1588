/*
 * Keeps a registry of HID device configurations and picks the one to use for a named input device
 * and device type. Entries come from three sources: user entries in configures_ (addConfigure,
 * removeConfigure, loadConfigurationFromInputStream), default entries parsed from an application
 * asset, and entries parsed from a shared settings file, each file set stored with its file
 * version. loadDefaultConfiguration must run before lookups can see the two file sets.
 * findForInputDeviceName checks user entries first, then chooses between the shared and default
 * match by version and override flag. All XML goes through one pull-parser loop that checks
 * element nesting by depth and builds _OverridableHidEventConfigure objects.
 */
package com.ixrilia.zc.hid.android;

import android.app.Application;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.KeyEvent;

import com.ixrilia.internal.AndroidLibUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * <p>
 * Manager for HID event configuration.
 * </p>
 */

public class HidEventConfigureManager {
    private static final String TAG = HidEventConfigureManager.class.getSimpleName();

    /**
     * Entries parsed from the asset settings file. The field stays null until
     * _loadDefaultConfigurationFromSettingFile succeeds, and it is set back to null on failure, so
     * lookups skip this source and the next loadDefaultConfiguration call tries again.
     */
    private static Set<HidEventConfigure> defaultConfigures_ = null;
    /**
     * FileVersionNumber of the asset file: 0 while nothing is loaded, -1 when the file has no
     * FileVersionNumber element, otherwise at least 1. findForInputDeviceName compares it with
     * qsappConfiguresFileVersionNumber_.
     */
    private static int defaultConfiguresFileVersionNumber_ = 0;
    /**
     * Entries parsed from the shared file returned by AndroidLibUtil.getSharedInputFile. It
     * follows the same null-until-loaded rule as defaultConfigures_.
     */
    private static Set<HidEventConfigure> qsappConfigures_ = null;
    /**
     * Version of the shared file, with the same 0, -1 and positive conventions as
     * defaultConfiguresFileVersionNumber_.
     */
    private static int qsappConfiguresFileVersionNumber_ = 0;
	/**
	 * User entries. The synchronized wrapper makes single add and remove calls atomic, but
	 * iteration must hold the set's own lock, which findForInputDeviceName does with synchronized
	 * (configures_).
	 */
	private static final Set<HidEventConfigure> configures_ = Collections
			.synchronizedSet(new HashSet<HidEventConfigure>());
    /**
     * Read-only live view returned by getConfigures. Later adds and removes on configures_ show
     * through it, and callers cannot change the set through it.
     */
    private static final Set<HidEventConfigure> configuresProxy_ = Collections
            .unmodifiableSet(configures_);

    /**
     * Maps the deviceType attribute text of a HIDDeviceConfig element to the integer type stored
     * in the parsed entry. Text that is not a key here becomes -1, and such an entry is dropped at
     * its end tag.
     */
    static private Map<String, Integer> _DevTypeMap = new HashMap<String, Integer>();

    static {
        _DevTypeMap.put("gamepad", 0);
        _DevTypeMap.put("keyboard", 1);
        _DevTypeMap.put("arcade", 2);
    }

    /*
     * Configuration name for default configuration.
     */
    public static final String DEFAULT_CONFIG_NAME = "default";

    /**
     * The asset and the shared file use the same name and are read by the same parser, so both
     * must follow the same XML format.
     */
    static final String _DEFAULT_SETTINGS_FILENAME = "IxriliaHIDDefaultSettings.xml";

    /**
     * Add HidEventConfigure to the manager.
     *
     * @throws IllegalArgumentException
     *             if the configure argument is null, if the deviceType is
     *             DEVICE_TYPE_GAMEPAD or DEVICE_TYPE_KEYBOARD and the button list
     *             contains an ArcadeButton, if the deviceType is
     *             DEVICE_TYPE_ARCADE and the button list contains a button that
     *             is not an ArcadeButton, if the deviceType is invalid, or if the
     *             configure is already in the manager.
     */
    public static void addConfigure(HidEventConfigure configure) {
        if (configure == null) {
            throw new IllegalArgumentException("configure is null.");
        }
        // Every button must match the device type. Gamepad and keyboard entries may hold only
        // plain HidButton objects, and arcade entries only ArcadeButton objects. Any other type
        // value is rejected. A single wrong button rejects the whole configure, and nothing is
        // added.
        List<HidButton> buttonList = configure.getButtonList();
        switch (configure.getDeviceType()){
            case HidEventConfigure.DEVICE_TYPE_GAMEPAD:
            case HidEventConfigure.DEVICE_TYPE_KEYBOARD:
                for(short i = 0; i < buttonList.size(); i++) {
                    HidButton button = buttonList.get(i);
                    if(button instanceof  ArcadeButton) {
                        throw new IllegalArgumentException("ArcadeButton class can not be used when " +
                                                            "deviceType is DEVICE_TYPE_GAMEPAD or " +
                                                            "DEVICE_TYPE_KEYBOARD.");
                    }
                }
                break;
            case HidEventConfigure.DEVICE_TYPE_ARCADE:
                for(short i = 0; i < buttonList.size(); i++) {
                    HidButton button = buttonList.get(i);
                    if(! (button instanceof  ArcadeButton)) {
                        throw new IllegalArgumentException("HidButton class can not be used when deviceType is DEVICE_TYPE_ARCADE.");
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Device type is invalid.");
        }

        // Set.add returns false when an equal configure is already present, so HidEventConfigure
        // equality decides what counts as a duplicate. The type checks run first, so a rejected
        // configure never reaches the set.
        if (configures_.add(configure) == false) {
			throw new IllegalArgumentException(configure.toString()
					+ " already exists in manager");
		}

    }

	/**
	 * Remove HidEventConfigure from the manager.
	 * 
	 * @throws IllegalArgumentException
	 *             if the configure argument is null.
	 */
	public static void removeConfigure(HidEventConfigure configure) {
		if (configure == null) {
			throw new IllegalArgumentException("configure is null.");
		}
		// Removing a configure that is not present does nothing. Only the user set is changed
		// here, so entries loaded from the asset or the shared file cannot be removed through this
		// method.
		configures_.remove(configure);

	}

    /**
     * Get all HidEventConfigure objects in the manager.
     *
     * @return An unmodifiable Set collection.
     */
    public static Set<HidEventConfigure> getConfigures() {
        // Returns the same view object on every call. It reflects the current contents of the user
        // set rather than a copy taken at call time.
        return configuresProxy_;
    }

    /**
     * Find HidEventConfigure instance for input device name. If the correct
     * HidEventConfigure instance is not found, it returns null.<br/>
     * <br/>
     * This method searches the following sources:<br/>
     * <li>1. user-created entry (returned at once when found)</li>
     * <li>2. a Ixrilia Controller setting file (if exist)</li>
     * <li>3. default entry (read from &quot;IxriliaHIDDefaultSettings.xml&quot;
     * in the application assets)</li>
     * If both 2 and 3 match, the entry of 2 is used only when its file version
     * is newer and the entry of 3 allows override.
     *
     * @param inputDeviceName
     *            The input device name.
     * @param deviceType  device type. valid values are DEVICE_TYPE_GAMEPAD,
     *                    DEVICE_TYPE_KEYBOARD and DEVICE_TYPE_ARCADE
     * @return HidEventConfigure instance, or null if not found.
     */
    public static HidEventConfigure findForInputDeviceName(
            String inputDeviceName, int deviceType) {

        // ret ends up as the chosen entry. The other two locals hold the first match found in each
        // file-loaded set until the version rule below picks one of them.
        HidEventConfigure ret = null;
        HidEventConfigure qsApplevelRet = null;
        HidEventConfigure defaultApplevelRet = null;

        Log.i(TAG, "findForInputDeviceName(" + inputDeviceName + "," + deviceType + ")");

        // Both arguments are checked before any search runs. A null name or a type other than the
        // three known constants throws IllegalArgumentException, not a null result.
        if (inputDeviceName == null) {
            throw new IllegalArgumentException("name is null.");
        }

        if (deviceType != HidEventConfigure.DEVICE_TYPE_GAMEPAD &&
            deviceType != HidEventConfigure.DEVICE_TYPE_KEYBOARD &&
            deviceType != HidEventConfigure.DEVICE_TYPE_ARCADE) {
            throw new IllegalArgumentException("deviceType is a invalid value.");
        }

        /*
         * Finding inputDeviceName in user-created entries.
         */
        synchronized (configures_) {
            // A user entry wins outright. The first entry whose type matches and whose name set
            // holds exactly the given name is returned without looking at the file sets. When
            // several user entries share a name and type, the HashSet iteration order decides
            // which one is returned.
            for (HidEventConfigure config : configures_) {
                if (config.getDeviceType() == deviceType) {
                    Log.i(TAG, "configure devicename set = " + config.getInputDeviceNameSet());
                    for (String configDeviceName : config.getInputDeviceNameSet()) {
                        Log.i(TAG, "configure devicename = " + configDeviceName);
                        if (inputDeviceName.equals(configDeviceName)) {
                            ret = config;
                            Log.i(TAG, "return user configure devicename = " + configDeviceName);
                            return ret;
                        }
                    }
                }
            }
        }

        /*
         * Finding inputDeviceName in a Ixrilia Controller setting file
         */
        if (qsappConfigures_ != null) {
            // This search is skipped when loadDefaultConfiguration was never called or the shared
            // file failed to load, because the set is null then. The inner break only leaves the
            // name loop, and the check after it also leaves the outer loop, so the first matching
            // entry is kept.
            synchronized (qsappConfigures_) {
                for (HidEventConfigure config : qsappConfigures_) {
                    if (config.getDeviceType() == deviceType) {
                        Log.i(TAG, "qsappConfigure devicename set = " + config.getInputDeviceNameSet());
                        for (String configDeviceName : config.getInputDeviceNameSet()) {
                            Log.i(TAG, "qsappConfigure devicename = " + configDeviceName);
                            if (inputDeviceName.equals(configDeviceName)) {
                                qsApplevelRet = config;
                                Log.i(TAG, "match qsappConfigure devicename = " + configDeviceName);
                                break;
                            }
                        }
                        // Stops scanning the remaining shared entries once one has matched, so
                        // later entries with the same name and type are never seen.
                        if (qsApplevelRet != null) {
                            break;
                        }
                    }
                }
            }
        }

        /*
         * Finding inputDeviceName in a default entries
         */
        if (defaultConfigures_ != null) {
            // Same first-match search over the asset entries, again skipped while the set is null
            // because it is not loaded or its load failed.
            synchronized (defaultConfigures_) {
                for (HidEventConfigure config : defaultConfigures_) {
                    if (config.getDeviceType() == deviceType) {
                        Log.i(TAG, "defaultConfigure devicename set = " + config.getInputDeviceNameSet());
                        for (String configDeviceName : config.getInputDeviceNameSet()) {
                            Log.i(TAG, "defaultConfigure devicename = " + configDeviceName);
                            if (inputDeviceName.equals(configDeviceName)) {
                                defaultApplevelRet = config;
                                Log.i(TAG, "match defaultConfigure devicename = " + configDeviceName);
                                break;
                            }
                        }
                        if (defaultApplevelRet != null) {
                            break;
                        }
                    }
                }
            }
        }

        // When both file sets match, the shared entry replaces the default one only if its file
        // version is strictly higher and the default entry allows override. Example: default
        // version 3 with EnableOverride true and shared version 5 gives the shared entry. Versions
        // 5 and 5, or EnableOverride false, give the default entry. An asset file without
        // FileVersionNumber is stored as -1, so any shared version beats it.
        if ((qsApplevelRet != null) && (defaultApplevelRet != null)) {
            if ((qsappConfiguresFileVersionNumber_ > defaultConfiguresFileVersionNumber_)
                    && (defaultApplevelRet instanceof _OverridableHidEventConfigure)) {
                // Entries in defaultConfigures_ are created only at a HIDDeviceConfig end tag, as
                // _OverridableHidEventConfigure, so the instanceof test above holds for all of
                // them and this cast cannot fail.
                _OverridableHidEventConfigure configure = (_OverridableHidEventConfigure)defaultApplevelRet;
                if (configure.isEnableOverride() == true) {
                    ret = qsApplevelRet;
                    Log.i(TAG, "return QSApp configure because QSApp's version is new and override is enabled");
                } else {
                    ret = defaultApplevelRet;
                    Log.i(TAG, "return default configure because QSApp's version is old or override is disabled.");
                }
            } else {
                ret = defaultApplevelRet;
                Log.i(TAG, "return default configure because QSApp's version is old or override is disabled.");
            }
        } else {
            // When only one file set matches, its entry is used regardless of versions or override
            // flag. When neither matches, the method returns null.
            if (qsApplevelRet != null) {
                ret = qsApplevelRet;
                Log.i(TAG, "return QSApp configure.");
            } else if (defaultApplevelRet != null) {
                ret = defaultApplevelRet;
                Log.i(TAG, "return default configure.");
            } else {
                ret = null;
                Log.i(TAG, "DeviceName (" + inputDeviceName + "," + deviceType + ") not found. return null.");
            }
        }
        return ret;
    }

    /**
     * Shorthand that searches gamepad entries only. Keyboard and arcade entries are never returned
     * through it.
     */
    public static HidEventConfigure findForInputDeviceName(
            String inputDeviceName){
        return findForInputDeviceName(inputDeviceName, HidEventConfigure.DEVICE_TYPE_GAMEPAD);
    }

    /**
     * Load default settings from the application assets and the settings
     * shared by the Ixrilia Controller (IxriliaHIDDefaultSettings.xml file).
     *
     * @return false when load error occurs.
     */
    public static boolean loadDefaultConfiguration() {
        // Both loaders always run, even when the first one fails, so one bad source does not stop
        // the other. The result is true only when both succeed. Each loader does nothing and
        // returns true once its set is loaded, so repeated calls do not parse again.
        boolean ret1, ret2;
        ret1 = _loadDefaultConfigurationFromSettingFile();
        ret2 = _loadConfigurationFromQSApp();
        return ret1 && ret2;
    }

    /**
     * Load default setting from the application assets
     * (IxriliaHIDDefaultSettings.xml file).
     *
     * @return false when load error occurs.
     */
    private static boolean _loadDefaultConfigurationFromSettingFile() {
        boolean ret = true;
        InputStream instream = null;

        Log.i(TAG, "Load default configuration from setting file.");

        // Loading happens only while the set is null. A successful earlier load is kept, so a
        // changed asset is not read again in the same process.
        if (defaultConfigures_ == null) {
            // The set is created before parsing because the parser adds each finished entry
            // straight into it.
            defaultConfigures_ = Collections
                    .synchronizedSet(new HashSet<HidEventConfigure>());
            int versionNumber = 0;

            try {
                AssetManager am = null;
                // Assets are reached through the Application from AndroidLibUtil. Without it
                // nothing can be opened, so the set is cleared and false is returned at once.
                Application appcontext = AndroidLibUtil.getApplication();

                if (appcontext != null) {
                    am = appcontext.getResources().getAssets();
                } else {
                    Log.e(TAG, "appcontext is null");
                    defaultConfigures_ = null;
                    return false;
                }

                // AssetManager.open throws IOException when the asset does not exist. The catch
                // below turns that into a false result.
                instream = am.open(_DEFAULT_SETTINGS_FILENAME);
                // versionNumber is the parsed FileVersionNumber, or -1 when the file has none or
                // the parser could not be created.
                versionNumber = _loadConfigurationFromInputStream(
                    defaultConfigures_, instream);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                _outErr(_T_ERR, null, null, null,
                        "Default configuration file load error.");
                ret = false;
            } catch (IllegalArgumentException iae) {
                // IllegalArgumentException here comes from _loadConfigurationFromInputStream being
                // given a null set or stream.
                iae.printStackTrace();
                _outErr(_T_ERR, null, null, null,
                        "Default configuration file open error.");
                ret = false;
            } finally {
                // The stream is closed in finally, so it is released on success and on every
                // caught failure. A close error is only printed.
                if (instream != null) {
                    try {
                        instream.close();
                    } catch (IOException ioe2) {
                        ioe2.printStackTrace();
                    }
                }
            }
            // On any failure the partly filled set is discarded and the version is reset to 0, so
            // lookups see no default entries and a later call tries again.
            if (ret == false) {
                defaultConfigures_ = null;
                defaultConfiguresFileVersionNumber_ = 0;
            } else {
                defaultConfiguresFileVersionNumber_ = versionNumber;
            }
        }
        return ret;
    }

    /**
     * Load a setting read from Ixrilia Controller
     * (IxriliaHIDDefaultSettings.xml file) to the HidEventConfigure's list.
     *
     * @return false when load error occurs.
     */
    private static boolean _loadConfigurationFromQSApp() {
        boolean ret = true;
        Log.i(TAG, "Load configuration from QSApp.");

        // Same load-once pattern as the asset loader. The set is created first so the parser can
        // fill it, and it is set back to null if anything fails.
        if (qsappConfigures_ == null) {
            qsappConfigures_ = Collections
                    .synchronizedSet(new HashSet<HidEventConfigure>());

            int versionNumber = 0;
            InputStream instream = null;
            try {
                // A null stream from getSharedInputFile counts as a failure. It is logged and
                // handled like a read error, so the set ends up null.
                instream = AndroidLibUtil
                        .getSharedInputFile(_DEFAULT_SETTINGS_FILENAME);
                if (instream != null) {
                    versionNumber = _loadConfigurationFromInputStream(
                            qsappConfigures_, instream);
                } else {
                    _outErr(_T_ERR, null, null, null,
                            "loadConfigurationFromQSApp() Get InputStream failed.");
                    ret = false;
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                _outErr(_T_ERR, null, null, null,
                        "Configuration file of QSApp load error.");
                ret = false;
            } finally {
                if (instream != null) {
                    try {
                        instream.close();
                    } catch (IOException ioe2) {
                        ioe2.printStackTrace();
                    }
                }
            }
            // On failure the shared entries are dropped and the version is reset to 0. On success
            // the stored version may be -1 when the file has no FileVersionNumber.
            if (ret == false) {
                qsappConfigures_ = null;
                qsappConfiguresFileVersionNumber_ = 0;
            } else {
                qsappConfiguresFileVersionNumber_ = versionNumber;
            }

        }
        return ret;
    }

    /**
     * Load the configuration data to the HidEventConfigureManager from the
     * InputStream.
     *
     * @throws IOException
     *             if InputStream ends unexpectedly, InputStream error occurs or
     *             the XML data is invalid.
     * @throws IllegalArgumentException
     *             if inputStream is null.
     */
    public static void loadConfigurationFromInputStream(InputStream inputStream)
            throws IOException {

        try {
            // Parsed entries go straight into the user set, so lookups give them the same priority
            // as addConfigure entries. The parser's own deviceType and button rules apply instead
            // of addConfigure's checks, no duplicate exception is thrown, and the file version is
            // ignored. Entries whose end tag was reached before a failure stay in the set.
            _loadConfigurationFromInputStream(configures_, inputStream);

        } catch (IOException ioe) {
            throw ioe;
        } catch (IllegalArgumentException iae) {
            throw iae;
        }

    }

    /**
     * Load the configuration data to the HidEventConfigureManager from the
     * InputStream.
     *
     * @throws IOException
     *             if InputStream read error occurs or the XML data is invalid.
     * @throws IllegalArgumentException
     *             if inputStream is null.
     * @return FileVersionNumber, or -1 if it is not given or the parser
     *         cannot be created.
     */
    private static int _loadConfigurationFromInputStream(
        Set<HidEventConfigure> destSet, InputStream inputStream)
        throws IOException {

        // A version is reported only after a FileVersionNumber element has been read.
        // getVersionSuccess tells a real value apart from the -1 default.
        boolean getVersionSuccess = false;
        int returnVersionNumber = -1;

        // These null checks run outside the try block below, so the caller receives
        // IllegalArgumentException rather than the IOException that parse errors become.
        if ((destSet == null) || (inputStream == null)) {
            throw new IllegalArgumentException();
        }

        XmlPullParserFactory factory;
        XmlPullParser xmlparser;
        try {
            // If the parser cannot be created or given the stream, the method returns -1 instead
            // of throwing. getVersionSuccess is still false at that point, so the result is always
            // -1 there, and the file loaders treat it as success with an empty set. Passing a null
            // encoding to setInput lets the parser detect the encoding.
            factory = XmlPullParserFactory.newInstance();
            xmlparser = factory.newPullParser();
            xmlparser.setInput(inputStream, null);
        } catch (XmlPullParserException xppe) {
            return getVersionSuccess ? returnVersionNumber : -1;
        }

        // Per-entry state. It is reset at each HIDDeviceConfig start tag and again at its end tag.
        List<HidButton> buttonList = null;
        List<HidJoystick> joystickList = null;
        boolean enableOverride = true;

        // These flags record which element the parser is inside. Each start-tag branch checks the
        // matching flag plus an exact depth, so an element in the wrong place fails the whole
        // parse.
        boolean inConfigurations = false;
        boolean inDeviceConfig = false;
        boolean inButtonList = false;
        boolean inJoystickList = false;
        boolean inButton = false;
        boolean inJoysticck = false;
        // Depth of the current HIDDeviceConfig, which is always 2 because that element is accepted
        // only at depth 2. Its children are expected at +1, buttons and joysticks at +2, and axes
        // at +3.
        int deviceConfigNodeDepth = 0;
        boolean enableOverrideChecked = false;

        // Holds -1 for a deviceType text not in _DevTypeMap, and 0 when the attribute is missing.
        // A Button or ArcadeButton start tag checks it against the arcade type.
        int deviceType1 = 0;

        // -1 marks a code that could not be resolved
        int buttonCode = 0;
        // buttonKeyCode and arcadeKey also act as markers. When the button code fails to resolve
        // they are set to -1, and the later key lookup assigns a value only while they are not -1.
        int buttonKeyCode = 0;
        int arcadeKey = 0;

        // Axis defaults: id -1, range -1 to 1, flat 0. They are restored at every Joystick start
        // tag and apply only to an axis whose element is missing, because XAxis and YAxis each
        // require max, min and flat.
        float xAxisMax = 1.0F;
        float xAxisMin = -1.0F;
        float xAxisFlat = 0.0F;
        float yAxisMax = 1.0F;
        float yAxisMin = -1.0F;
        float yAxisFlat = 0.0F;

        int xAxisId = -1;
        int yAxisId = -1;
        String buttonLabel = null;
        int eventType;
        // These are set at the axis end tags and cleared at each Joystick start, so a second XAxis
        // or YAxis inside one joystick is reported as a duplicate.
        boolean xAxisLoaded = false;
        boolean yAxisLoaded = false;

        Set<String> deviceNameSet = null;

        // Keys combine name and type, for example "A;deviceType=0". The same name may appear once
        // per device type across all entries of one stream, and a later repeat is ignored with a
        // warning.
        Set<String> deviceNameDuplicateCheckSet = Collections.synchronizedSet(new HashSet<String>());

        // An unknown element is skipped together with its whole subtree. The name and depth of its
        // start tag are kept so that only its own end tag ends the skip.
        boolean skipUnknownTag = false;
        int skipUnknownTagDepth = 0;
        String skipTagName = null;

        // These number buttons and joysticks only for log output. Each is reset when its list
        // starts.
        int buttonId = 0;
        int joystickId = 0;

        try {
            eventType = xmlparser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String nodeName = xmlparser.getName();
                    // While skipping, nested start tags are only logged, and none of the element
                    // handling below runs.
                    if (skipUnknownTag == true) {
                        _outErr(_T_WRN, xmlparser.getPositionDescription(),
                            nodeName, null, "Element is skipped.");
                    } else if (nodeName.equals(_TAG_NAME_HIDCONFIGURATIONS)) {
                        // The root must sit at depth 1. Any rule failure throws a bare Exception,
                        // which the outer catch turns into IOException for the caller.
                        if (xmlparser.getDepth() != 1) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_HIDCONFIGURATIONS, null,
                                    "Element depth error.");
                            throw new Exception();
                        }
                        inConfigurations = true;
                    } else if (nodeName.equals(_TAG_NAME_FILEVERSIONNUMBER)) {
                        // FileVersionNumber must be a direct child of the root and may appear only
                        // once. A second one fails the parse.
                        if ((!inConfigurations)
                            || (xmlparser.getDepth() != 2)) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_FILEVERSIONNUMBER, null,
                                    "Element depth error.");
                            throw new Exception();
                        }
                        if (getVersionSuccess == true) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_FILEVERSIONNUMBER, null,
                                "Duplication.");
                            throw new Exception();
                        }
                        try {
                            // Integer.valueOf throws NumberFormatException for null too, so a
                            // missing value attribute is reported as "not a number" as well.
                            returnVersionNumber = Integer.valueOf(xmlparser
                                .getAttributeValue(null,
                                    _TAG_PROP_NAME_VALUE));
                        } catch (NumberFormatException nfe) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_FILEVERSIONNUMBER,
                                _TAG_PROP_NAME_VALUE,
                                        "\""
                                                + xmlparser.getAttributeValue(
                                                null,
                                                _TAG_PROP_NAME_VALUE)
                                                + "\" is not a number.");
                            throw new Exception();
                        }
                        // Zero and negative versions fail the parse, so a version that is returned
                        // is at least 1.
                        if (returnVersionNumber <= 0) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_FILEVERSIONNUMBER,
                                _TAG_PROP_NAME_VALUE,
                                        "\""
                                                + xmlparser.getAttributeValue(
                                                null,
                                                _TAG_PROP_NAME_VALUE)
                                                + "\" is less than 0.");
                            throw new Exception();
                        }
                        getVersionSuccess = true;
                    } else if (nodeName.equals(_TAG_NAME_HIDDEVICECONFIG)) {
                        if ((!inConfigurations)
                            || (xmlparser.getDepth() != 2)) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_HIDDEVICECONFIG, null,
                                    "Element depth error.");
                            throw new Exception();
                        }
                        // Entry state is reset here as well as at the end tag, so a new entry
                        // never takes lists, names or override settings from the previous one.
                        inDeviceConfig = true;
                        enableOverride = true;
                        enableOverrideChecked = false;
                        deviceNameSet = null;
                        buttonList = null;
                        joystickList = null;

                        deviceConfigNodeDepth = xmlparser.getDepth();

                        String deviceTypeStr = xmlparser.getAttributeValue(null,
                            _TAG_PROP_NAME_DEVICETYPE);

                        // Examples: deviceType="arcade" gives 2, text not in the map such as
                        // "joystick" gives -1, and a missing attribute gives 0, the value the map
                        // gives for "gamepad".
                        if (deviceTypeStr != null) {
                            deviceType1 = _DevTypeMap.get(deviceTypeStr)!=null?_DevTypeMap.get(deviceTypeStr):-1;
                        }
                        else {
                            deviceType1 = 0;
                        }

                    } else if (nodeName.equals(_TAG_NAME_ENABLEOVERRIDE)) {
                        // EnableOverride must be a direct child of the entry, at most once per
                        // entry, and it needs a value attribute. Without the element the entry
                        // keeps true.
                        if (!inDeviceConfig
                                || (xmlparser.getDepth() != (deviceConfigNodeDepth + 1))) {
                            _outErr(_T_ERR, xmlparser
                                    .getPositionDescription(),
                                    _TAG_NAME_ENABLEOVERRIDE, null,
                                    "Element depth error.");
                            throw new Exception();
                        }
                        if (enableOverrideChecked != false) {
                            _outErr(_T_ERR, xmlparser
                                    .getPositionDescription(),
                                    _TAG_NAME_ENABLEOVERRIDE, null,
                                    "Duplication.");
                            throw new Exception();
                        }

                        String boolString = xmlparser.getAttributeValue(null,
                                _TAG_PROP_NAME_VALUE);
                        if (boolString != null) {
                            // Boolean.valueOf gives true only for "true" in any letter case. Any
                            // other text, such as "yes" or "1", gives false.
                            enableOverride = Boolean.valueOf(boolString);
                        } else {
                            _outErr(_T_ERR, xmlparser
                                    .getPositionDescription(),
                                    _TAG_NAME_ENABLEOVERRIDE,
                                    _TAG_PROP_NAME_VALUE,
                                    "not found.");
                            throw new Exception();
                        }
                        enableOverrideChecked = true;

                    } else if (nodeName.equals(_TAG_NAME_DEVICENAME)) {
                        // DeviceName must be a direct child of the entry and needs a value
                        // attribute. Without it the whole parse fails instead of only this name
                        // being skipped.
                        if (!inDeviceConfig
                                || (xmlparser.getDepth() != (deviceConfigNodeDepth + 1))) {
                            _outErr(_T_ERR, xmlparser
                                    .getPositionDescription(),
                                    _TAG_NAME_DEVICENAME, null,
                                    "Element depth error.");
                            throw new Exception();
                        }

                        String deviceName = xmlparser.getAttributeValue(null,
                                _TAG_PROP_NAME_VALUE);
                        if (deviceName == null) {
                            _outErr(_T_ERR, xmlparser
                                    .getPositionDescription(),
                                    _TAG_NAME_DEVICENAME,
                                    _TAG_PROP_NAME_VALUE,
                                    "not found.");
                            throw new Exception();
                        } else {
                            // A name already seen with the same type in any earlier entry of this
                            // stream is dropped with a warning. The type used is the one read from
                            // this entry's start tag.
                            if (deviceNameDuplicateCheckSet.add(deviceName+";deviceType="+deviceType1)) {
                                /*
                                 * deviceNameDuplicateCheckSet holds name and device type over
                                 * all entries; deviceNameSet holds the names of this entry.
                                 */
                                if (deviceNameSet == null) {
                                    // The name set is created on the first accepted name. An entry
                                    // without any accepted name keeps it null and is dropped at
                                    // its end tag.
                                    deviceNameSet = new HashSet<String>();
                                }
                                if( ! deviceNameSet.add(deviceName) ) {
                                    _outErr(_T_WRN, xmlparser
                                            .getPositionDescription(),
                                            _TAG_NAME_DEVICENAME,
                                            _TAG_PROP_NAME_VALUE,
                                            "Device name \"" + deviceName
                                            + "\" repeated. Ignore."
                                    );
                                }
                            } else {
                                _outErr(_T_WRN, xmlparser
                                        .getPositionDescription(),
                                        _TAG_NAME_DEVICENAME,
                                        _TAG_PROP_NAME_VALUE,
                                        "Device name \"" + deviceName
                                        + "\" repeated. Ignore."
                                );

                            }

                        }

                    } else if (nodeName.equals(_TAG_NAME_BUTTONLIST)) {
                        if (!inDeviceConfig
                                || (xmlparser.getDepth() != (deviceConfigNodeDepth + 1))) {
                            _outErr(_T_ERR, xmlparser
                                    .getPositionDescription(),
                                    _TAG_NAME_BUTTONLIST, null,
                                    "Element depth error.");
                            throw new Exception();
                        }
                        // Only one ButtonList is allowed per entry. A non-null list means one was
                        // already opened in this entry.
                        if (buttonList != null) {
                            _outErr(_T_ERR, xmlparser
                                    .getPositionDescription(),
                                    _TAG_NAME_BUTTONLIST, null,
                                    "Duplication.");
                            throw new Exception();
                        }
                        buttonList = new ArrayList<HidButton>();
                        buttonId = 0;
                        inButtonList = true;
                    } else if (nodeName.equals(_TAG_NAME_BUTTON)) {
                        // A Button must sit directly inside ButtonList. An arcade entry fails the
                        // parse here, because it must use ArcadeButton.
                        if (!inButtonList
                                || (xmlparser.getDepth() != (deviceConfigNodeDepth + 2))) {
                            _outErr(_T_ERR, xmlparser
                                    .getPositionDescription(),
                                    _TAG_NAME_BUTTON, null,
                                    "Element depth error.");
                            throw new Exception();
                        }
                        if(deviceType1 == HidEventConfigure.DEVICE_TYPE_ARCADE) {
                            _outErr(_T_ERR, xmlparser.getPositionDescription(), _TAG_NAME_BUTTON, null, "This element cannot be used for this device type.");
                            throw (new Exception());
                        }
                        String eventCodeName = xmlparser
                                .getAttributeValue(null,
                                        _TAG_PROP_NAME_BUTTONCODE);
                        if (eventCodeName == null) {
                            _outErr(_T_ERR, xmlparser
                                    .getPositionDescription(),
                                    _TAG_NAME_BUTTON,
                                    _TAG_PROP_NAME_BUTTONCODE,
                                    "not found.");
                            throw new Exception();
                        }
                        try {
                            // The buttonCode attribute names a public static int field of
                            // com.ixrilia.zc.event.ButtonEvent, read by reflection. A name that is
                            // not such a field logs a warning and stores -1, which becomes 0 when
                            // the button is added. Other reflection failures abort the parse.
                            Class<?> clazz = Class
                                    .forName("com.ixrilia.zc.event.ButtonEvent");
                            Field field = clazz.getField(eventCodeName);
                            buttonCode = field.getInt(null);
                        } catch (ClassNotFoundException cnfe) {
                            cnfe.printStackTrace();
                            throw new Exception();
                        } catch (SecurityException se) {
                            se.printStackTrace();
                            throw new Exception();
                        } catch (NoSuchFieldException nsfe) {
                            _outErr(_T_WRN, xmlparser
                                    .getPositionDescription(),
                                    _TAG_NAME_BUTTON,
                                    _TAG_PROP_NAME_BUTTONCODE,
                                    "\"" + eventCodeName
                                            + "\" cannot be used. This button code is not valid on this Ixrilia SDK.");
                            buttonCode = -1;
                            buttonKeyCode = -1;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            throw new Exception();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            throw new Exception();
                        }

                        // androidKeyCode is required even when the button code has already failed
                        // to resolve. Without it the whole parse fails.
                        String keyCodeName = xmlparser
                                .getAttributeValue(null,
                                        _TAG_PROP_NAME_ANDROIDKEYCODE);
                        if (keyCodeName == null) {
                            _outErr(_T_ERR, xmlparser
                                    .getPositionDescription(),
                                    _TAG_NAME_BUTTON,
                                    _TAG_PROP_NAME_ANDROIDKEYCODE,
                                    "not found.");
                            throw new Exception();
                        }
                        try {
                            // androidKeyCode names a field of android.view.KeyEvent. An unknown
                            // name leaves -1, which becomes KeyEvent.getMaxKeyCode() + 1 at the
                            // end tag.
                            Class<?> clazz = Class
                                    .forName("android.view.KeyEvent");
                            Field field = clazz.getField(keyCodeName);
                            // The key code is skipped when the button code was not resolved
                            if (buttonKeyCode != -1) {
                                buttonKeyCode = field.getInt(null);
                            }
                        } catch (ClassNotFoundException cnfe) {
                            cnfe.printStackTrace();
                            throw new Exception();
                        } catch (SecurityException se) {
                            se.printStackTrace();
                            throw new Exception();
                        } catch (NoSuchFieldException nsfe) {
                            _outErr(_T_WRN, xmlparser
                                    .getPositionDescription(),
                                    _TAG_NAME_BUTTON,
                                    _TAG_PROP_NAME_ANDROIDKEYCODE,
                                    "\"" + keyCodeName
                                            + "\" cannot be used. This key code is not valid on this device.");
                            buttonKeyCode = -1;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            throw new Exception();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            throw new Exception();
                        }

                        // The label attribute may be absent, leaving null. Text inside the element
                        // replaces it later in the TEXT case.
                        buttonLabel = xmlparser.getAttributeValue(null,
                                _TAG_PROP_NAME_BUTTONLABEL);
                        inButton = true;
                    } else if (nodeName.equals(_TAG_NAME_ARCADEBUTTON)) {
                        // ArcadeButton follows the same placement rule as Button, but it is
                        // accepted only in arcade entries.
                        if (!inButtonList
                                || (xmlparser.getDepth() != (deviceConfigNodeDepth + 2))) {
                            _outErr(_T_ERR, xmlparser
                                    .getPositionDescription(),
                                    _TAG_NAME_ARCADEBUTTON, null,
                                    "Element depth error.");
                            throw new Exception();
                        }
                        if(deviceType1 != HidEventConfigure.DEVICE_TYPE_ARCADE) {
                            _outErr(_T_ERR, xmlparser.getPositionDescription(), _TAG_NAME_ARCADEBUTTON, null,"This element cannot be used for this device type.");
                            throw (new Exception());
                        }
                        String eventCodeName = xmlparser.getAttributeValue(null, _TAG_PROP_NAME_BUTTONCODE);
                        if (eventCodeName == null) {
                            _outErr(_T_ERR, xmlparser.getPositionDescription(), _TAG_NAME_ARCADEBUTTON, _TAG_PROP_NAME_BUTTONCODE, "not found.");
                            throw (new Exception());
                        }
                        try {
                            // Resolved against the same ButtonEvent constants as a plain Button.
                            // An unknown name sets both the button code and arcadeKey to -1 and
                            // lets the parse continue.
                            Class<?> clazz = Class.forName("com.ixrilia.zc.event.ButtonEvent");
                            Field field = clazz.getField(eventCodeName);
                            buttonCode = field.getInt(null);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            throw (new Exception());
                        } catch (SecurityException e) {
                            e.printStackTrace();
                            throw (new Exception());
                        } catch (NoSuchFieldException e) {
                            _outErr(_T_WRN, xmlparser.getPositionDescription(), _TAG_NAME_ARCADEBUTTON, _TAG_PROP_NAME_BUTTONCODE, "\"" + eventCodeName + "\" cannot be used. This button code is not valid on this Ixrilia SDK.");
                            buttonCode = -1;
                            arcadeKey = -1;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            throw (new Exception());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            throw (new Exception());
                        }

                        // The arcadeKey attribute is required and names a public static int field
                        // of ArcadeButton.
                        eventCodeName = xmlparser.getAttributeValue(null, _TAG_PROP_NAME_ARCADEKEY);
                        if (eventCodeName == null) {
                            _outErr(_T_ERR, xmlparser.getPositionDescription(), _TAG_NAME_ARCADEBUTTON, _TAG_PROP_NAME_ARCADEKEY, "not found.");
                            throw (new Exception());
                        }
                        try {
                            // An unresolved arcade key is stored as 0 at the end tag, unlike a
                            // plain Button, whose unresolved key code becomes one past the largest
                            // KeyEvent code.
                            Class<?> clazz = Class.forName("com.ixrilia.zc.hid.android.ArcadeButton");
                            Field field = clazz.getField(eventCodeName);
                            if (arcadeKey != -1) {
                                arcadeKey = field.getInt(null);
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            throw (new Exception());
                        } catch (SecurityException e) {
                            e.printStackTrace();
                            throw (new Exception());
                        } catch (NoSuchFieldException e) {
                            _outErr(_T_WRN, xmlparser.getPositionDescription(), _TAG_NAME_ARCADEBUTTON, _TAG_PROP_NAME_ARCADEKEY, "\"" + eventCodeName + "\" cannot be used. This Arcade Key code is not valid on this Ixrilia SDK.");
                            arcadeKey = -1;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            throw (new Exception());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            throw (new Exception());
                        }

                        buttonLabel = xmlparser.getAttributeValue(null, _TAG_PROP_NAME_BUTTONLABEL);
                        inButton = true;
                    } else if (nodeName.equals(_TAG_NAME_JOYSTICKLIST)) {
                        // Only one JoystickList is allowed per entry, and it must be a direct
                        // child of HIDDeviceConfig.
                        if (!inDeviceConfig
                                || (xmlparser.getDepth() != (deviceConfigNodeDepth + 1))) {
                            _outErr(_T_ERR, xmlparser
                                    .getPositionDescription(),
                                    _TAG_NAME_JOYSTICKLIST, null,
                                    "Element depth error.");
                            throw new Exception();
                        }
                        if (joystickList != null) {
                            _outErr(_T_ERR, xmlparser
                                    .getPositionDescription(),
                                    _TAG_NAME_JOYSTICKLIST, null,
                                    "Duplication.");
                            throw new Exception();
                        }
                        joystickList = new ArrayList<HidJoystick>();
                        joystickId = 0;
                        inJoystickList = true;
                    } else if (nodeName.equals(_TAG_NAME_JOYSTICK)) {
                        // Each Joystick starts from the default axis values, so values read for
                        // the previous joystick are never carried over.
                        if (!inJoystickList
                                || (xmlparser.getDepth() != (deviceConfigNodeDepth + 2))) {
                            _outErr(_T_ERR, xmlparser
                                    .getPositionDescription(),
                                    _TAG_NAME_JOYSTICK, null,
                                    "Element depth error.");
                            throw new Exception();
                        }
                        xAxisId = -1;
                        xAxisMax = 1.0F;
                        xAxisMin = -1.0F;
                        xAxisFlat = 0.0F;
                        yAxisId = -1;
                        yAxisMax = 1.0F;
                        yAxisMin = -1.0F;
                        yAxisFlat = 0.0F;
                        xAxisLoaded = false;
                        yAxisLoaded = false;
                        inJoysticck = true;
                    } else if (nodeName.equals(_TAG_NAME_XAXIS)) {
                        // XAxis must sit directly inside a Joystick and may appear once.
                        // xAxisLoaded becomes true only at its end tag, so the duplicate is caught
                        // at the second start tag.
                        if (!inJoysticck
                            || (xmlparser.getDepth() != (deviceConfigNodeDepth + 3))) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_XAXIS, null,
                                "Element depth error.");
                            throw new Exception();
                        }
                        if (xAxisLoaded == true) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_XAXIS, null, "Duplication.");
                            throw new Exception();
                        }
                        String axisNameValue1 = xmlparser.getAttributeValue(null,
                            _TAG_PROP_NAME_AXISID);
                        if (axisNameValue1 == null) {
                            _outErr(_T_ERR,
                                xmlparser.getPositionDescription(),
                                _TAG_NAME_XAXIS,
                                _TAG_PROP_NAME_AXISID,
                                "not found.");
                            throw new Exception();
                        }
                        try {
                            // axisId names a public static int field of android.view.MotionEvent,
                            // such as AXIS_X. An unknown name warns and keeps -1 without failing
                            // the parse.
                            Class<?> clazz = Class
                                .forName("android.view.MotionEvent");
                            Field field = clazz.getField(axisNameValue1);
                            xAxisId = field.getInt(null);
                        } catch (ClassNotFoundException cnfe) {
                            cnfe.printStackTrace();
                            throw new Exception();
                        } catch (SecurityException se) {
                            se.printStackTrace();
                            throw new Exception();
                        } catch (NoSuchFieldException nsfe) {
                            _outErr(_T_WRN, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_XAXIS,
                                _TAG_PROP_NAME_AXISID,
                                "\""
                                    + axisNameValue1
                                    + "\" cannot be used. This axis id is not valid on this device.");
                            xAxisId = -1;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            throw new Exception();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            throw new Exception();
                        }

                        // max, min and flat are each required and parsed with Float.valueOf, which
                        // accepts text such as "1", "-1.0" or "0.05". A missing or non-numeric
                        // value fails the whole parse.
                        String maxValue = xmlparser.getAttributeValue(
                            null, _TAG_PROP_NAME_MAX);
                        if (maxValue == null) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_XAXIS, _TAG_PROP_NAME_MAX,
                                "not found.");
                            throw new Exception();
                        }
                        try {
                            xAxisMax = Float.valueOf(maxValue);
                        } catch (NumberFormatException nfe) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_XAXIS, _TAG_PROP_NAME_MAX,
                                        "\""
                                                + xmlparser.getAttributeValue(
                                                null,
                                                _TAG_PROP_NAME_MAX)
                                                + "\" is not a number.");
                            throw new Exception();
                        }

                        String minValue = xmlparser.getAttributeValue(
                            null, _TAG_PROP_NAME_MIN);
                        if (minValue == null) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_XAXIS, _TAG_PROP_NAME_MIN,
                                "not found.");
                            throw new Exception();
                        }
                        try {
                            xAxisMin = Float.valueOf(minValue);
                        } catch (NumberFormatException nfe) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_XAXIS, _TAG_PROP_NAME_MIN,
                                        "\""
                                                + xmlparser.getAttributeValue(
                                                null,
                                                _TAG_PROP_NAME_MIN)
                                                + "\" is not a number.");
                            throw new Exception();
                        }

                        String flatValue = xmlparser.getAttributeValue(
                            null, _TAG_PROP_NAME_FLAT);
                        if (flatValue == null) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_XAXIS, _TAG_PROP_NAME_FLAT,
                                "not found.");
                            throw new Exception();
                        }
                        try {
                            xAxisFlat = Float.valueOf(flatValue);
                        } catch (NumberFormatException nfe) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_XAXIS, _TAG_PROP_NAME_FLAT,
                                        "\""
                                                + xmlparser.getAttributeValue(
                                                null,
                                                _TAG_PROP_NAME_FLAT)
                                                + "\" is not a number.");
                            throw new Exception();
                        }
                    } else if (nodeName.equals(_TAG_NAME_YAXIS)) {
                        // YAxis follows the same placement, duplicate, reflection and numeric
                        // rules as XAxis, filling the y-axis variables instead.
                        if (!inJoysticck
                            || (xmlparser.getDepth() != (deviceConfigNodeDepth + 3))) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_YAXIS, null,
                                "Element depth error.");
                            throw new Exception();
                        }
                        if (yAxisLoaded == true) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_YAXIS, null, "Duplication.");
                            throw new Exception();
                        }
                        String axisNameValue1 = xmlparser.getAttributeValue(null,
                            _TAG_PROP_NAME_AXISID);
                        if (axisNameValue1 == null) {
                            _outErr(_T_ERR,
                                xmlparser.getPositionDescription(),
                                _TAG_NAME_YAXIS,
                                _TAG_PROP_NAME_AXISID,
                                "not found.");
                            throw new Exception();
                        }
                        try {
                            Class<?> clazz = Class
                                .forName("android.view.MotionEvent");
                            // Looks up the MotionEvent constant by name. A missing field is
                            // handled below as a warning rather than a parse failure.
                            Field field = clazz.getField(axisNameValue1);
                            yAxisId = field.getInt(null);
                        } catch (ClassNotFoundException cnfe) {
                            cnfe.printStackTrace();
                            throw new Exception();
                        } catch (SecurityException se) {
                            se.printStackTrace();
                            throw new Exception();
                        } catch (NoSuchFieldException nsfe) {
                            _outErr(_T_WRN, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_YAXIS,
                                _TAG_PROP_NAME_AXISID,
                                "\""
                                    + axisNameValue1
                                    + "\" cannot be used. This axis id is not valid on this device.");
                            yAxisId = -1;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            throw new Exception();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            throw new Exception();
                        }

                        // max, min and flat for the y axis are required and parsed the same way as
                        // for the x axis.
                        String maxValue = xmlparser.getAttributeValue(
                            null, _TAG_PROP_NAME_MAX);
                        if (maxValue == null) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_YAXIS, _TAG_PROP_NAME_MAX,
                                "not found.");
                            throw new Exception();
                        }
                        try {
                            yAxisMax = Float.valueOf(maxValue);
                        } catch (NumberFormatException nfe) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_YAXIS, _TAG_PROP_NAME_MAX,
                                        "\""
                                                + xmlparser.getAttributeValue(
                                                null,
                                                _TAG_PROP_NAME_MAX)
                                                + "\" is not a number.");
                            throw new Exception();
                        }

                        String minValue = xmlparser.getAttributeValue(
                            null, _TAG_PROP_NAME_MIN);
                        if (minValue == null) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_YAXIS, _TAG_PROP_NAME_MIN,
                                "not found.");
                            throw new Exception();
                        }
                        try {
                            yAxisMin = Float.valueOf(minValue);
                        } catch (NumberFormatException nfe) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_YAXIS, _TAG_PROP_NAME_MIN,
                                        "\""
                                                + xmlparser.getAttributeValue(
                                                null,
                                                _TAG_PROP_NAME_MIN)
                                                + "\" is not a number.");
                            throw new Exception();
                        }

                        String flatValue = xmlparser.getAttributeValue(
                            null, _TAG_PROP_NAME_FLAT);
                        if (flatValue == null) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_YAXIS, _TAG_PROP_NAME_FLAT,
                                "not found.");
                            throw new Exception();
                        }
                        try {
                            yAxisFlat = Float.valueOf(flatValue);
                        } catch (NumberFormatException nfe) {
                            _outErr(_T_ERR, xmlparser
                                .getPositionDescription(),
                                _TAG_NAME_YAXIS, _TAG_PROP_NAME_FLAT,
                                        "\""
                                                + xmlparser.getAttributeValue(
                                                null,
                                                _TAG_PROP_NAME_FLAT)
                                                + "\" is not a number.");
                            throw new Exception();
                        }
                    } else {
                        // Any element name not listed above starts a skip. For example, an unknown
                        // element at depth 3 is ignored, with its contents, until its end tag at
                        // depth 3.
                        _outErr(_T_WRN, xmlparser
                            .getPositionDescription(), nodeName,
                            null, "Unknown tag name.");
                        skipUnknownTag = true;
                        skipUnknownTagDepth = xmlparser.getDepth();
                        skipTagName = nodeName;
                    }

                    break;
                }
                case XmlPullParser.END_TAG: {
                    String endTagName = xmlparser.getName();
                    if( skipUnknownTag == true ) {
                        // Only an end tag with the same name at the same depth ends the skip, so
                        // an unknown element nested inside another element of its own name is
                        // skipped completely.
                        if( endTagName.equals(skipTagName) && (xmlparser.getDepth() == skipUnknownTagDepth)) {
                            skipUnknownTag = false;
                            skipUnknownTagDepth = 0;
                            skipTagName = null;
                        }
                    } else if (endTagName.equals(_TAG_NAME_HIDCONFIGURATIONS)) {
                        if (!inConfigurations) {
                            _outErr(_T_ERR, xmlparser
                                    .getPositionDescription(),
                                    _TAG_NAME_HIDCONFIGURATIONS, null,
                                    "Element depth error.");
                            throw new Exception();
                        }
                        inConfigurations = false;
                    } else if (endTagName.equals(_TAG_NAME_HIDDEVICECONFIG)) {
                        // The end of an entry must match the depth recorded at its start tag. This
                        // is where a finished entry is stored or dropped.
                        if (!inDeviceConfig
                                || (xmlparser.getDepth() != deviceConfigNodeDepth)) {
                            _outErr(_T_ERR, xmlparser
                                    .getPositionDescription(),
                                    _TAG_NAME_HIDDEVICECONFIG, null,
                                    "Element depth error.");
                            throw new Exception();
                        }

                        // An entry is stored only when it has at least one accepted name and a
                        // known type. Missing lists become empty lists, so stored entries never
                        // return null from getButtonList or getJoystickList.
                        if (deviceNameSet != null && deviceNameSet.size() != 0) {

                            if(deviceType1 == -1) {
                                _outErr(_T_WRN, xmlparser.getPositionDescription(), _TAG_NAME_HIDDEVICECONFIG, null, "deviceType is invalid. Ignore this entry.");
                                deviceNameSet = null;
                                deviceType1 = 0;
                            }
                            else {
                                if (buttonList == null) {
                                    buttonList = new ArrayList<HidButton>();
                                }
                                if (joystickList == null) {
                                    joystickList = new ArrayList<HidJoystick>();
                                }
                                // The name set and the lists are handed to the new entry and the
                                // locals are cleared below, so each entry keeps its own
                                // collections.
                                destSet.add(new _OverridableHidEventConfigure(deviceNameSet,deviceType1, buttonList,
                                        joystickList, enableOverride));

                                Log.i(TAG, "<" + _TAG_NAME_HIDDEVICECONFIG
                                        + " " + _TAG_PROP_NAME_DEVICETYPE + "=" + deviceType1 + ">"
                                        + " <" + _TAG_NAME_DEVICENAME + "> = "
                                        + deviceNameSet + ", <" + _TAG_NAME_BUTTONLIST
                                        + "> size = " + buttonList.size() + ", <"
                                        + _TAG_NAME_JOYSTICKLIST + "> size = "
                                        + joystickList.size() + ", <"
                                        + _TAG_NAME_ENABLEOVERRIDE + "> = "
                                        + enableOverride);
                            }
                        } else {
                            _outErr(
                                _T_WRN,
                                xmlparser.getPositionDescription(),
                                _TAG_NAME_HIDDEVICECONFIG,
                                null,
                                "This <"
                                    + _TAG_NAME_HIDDEVICECONFIG
                                    + "> entry does not have a valid device name. Ignore this entry."
                            );
                        }
                        // Resetting the entry state here means stray child elements after this end
                        // tag fail their depth or flag checks instead of modifying a stored entry.
                        inDeviceConfig = false;
                        deviceConfigNodeDepth = 0;
                        enableOverrideChecked = false;
                        enableOverride = true;
                        deviceNameSet = null;
                        buttonList = null;
                        joystickList = null;
                        deviceType1 = 0;
                    } else if (endTagName.equals(_TAG_NAME_FILEVERSIONNUMBER)) {
                    } else if (endTagName.equals(_TAG_NAME_ENABLEOVERRIDE)) {
                    } else if (endTagName.equals(_TAG_NAME_DEVICENAME)) {
                    } else if (endTagName.equals(_TAG_NAME_BUTTONLIST)) {
                        // Closing ButtonList stops further Button and ArcadeButton elements from
                        // being accepted until a new ButtonList starts.
                        if (!inDeviceConfig
                                || (xmlparser.getDepth() != (deviceConfigNodeDepth + 1))) {
                            _outErr(_T_ERR, xmlparser
                                    .getPositionDescription(),
                                    _TAG_NAME_BUTTONLIST, null,
                                    "Element depth error.");
                            throw new Exception();
                        }
                        inButtonList = false;
                    } else if (endTagName.equals(_TAG_NAME_BUTTON)) {
                        // A button is added only if its start tag was accepted and the depth
                        // matches. Elements of the same name at other depths add nothing.
                        if (inButton && 
                            xmlparser.getDepth() == (deviceConfigNodeDepth + 2)) {
                            // Unresolved values are replaced before the button is built. The
                            // button code becomes 0, and the key code becomes
                            // KeyEvent.getMaxKeyCode() + 1, which lies outside the defined key
                            // codes.
                            if (buttonCode == -1) {
                                buttonCode = 0;
                            }
                            if (buttonKeyCode == -1) {
                                buttonKeyCode = KeyEvent.getMaxKeyCode() + 1;
                            }
                            buttonList.add(new HidButton(buttonCode,
                                    buttonLabel, buttonKeyCode));


                            Log.i(TAG, "<"
                                    + _TAG_NAME_BUTTON
                                    + " "
                                    + _TAG_PROP_NAME_BUTTONCODE
                                    + "="
                                    + buttonCode
                                    + " "
                                    + _TAG_PROP_NAME_BUTTONLABEL
                                    + "="
                                    + buttonLabel
                                    + " "
                                    + _TAG_PROP_NAME_ANDROIDKEYCODE
                                    + "=" + buttonKeyCode + ">" + "  buttonId=" + buttonId);
                            buttonId++;

                            inButton = false;
                        }
                    } else if (endTagName.equals(_TAG_NAME_ARCADEBUTTON)) {
                        if (inButton &&
                            xmlparser.getDepth() ==  (deviceConfigNodeDepth + 2)) {
                            // For arcade buttons both unresolved values fall back to 0.
                            if (buttonCode == -1) {
                                buttonCode = 0;
                            }
                            if (arcadeKey == -1) {
                                arcadeKey = 0;
                            }

                            buttonList.add(new ArcadeButton(buttonCode, buttonLabel, arcadeKey));

                            Log.i(TAG, "<" + _TAG_NAME_ARCADEBUTTON + " " +
                                _TAG_PROP_NAME_BUTTONCODE + "=" + buttonCode + " " +
                                _TAG_PROP_NAME_BUTTONLABEL + "=" + buttonLabel + " " +
                                _TAG_PROP_NAME_ARCADEKEY + "=" + arcadeKey + ">" +
                                "  buttonId=" + buttonId );
                            buttonId++;

                            inButton = false;
                        }
                    } else if (endTagName.equals(_TAG_NAME_JOYSTICKLIST)) {
                        if (!inDeviceConfig
                                || (xmlparser.getDepth() != (deviceConfigNodeDepth + 1))) {
                            _outErr(_T_ERR, xmlparser
                                    .getPositionDescription(),
                                    _TAG_NAME_JOYSTICKLIST, null,
                                    "Element depth error.");
                            throw new Exception();
                        }
                        inJoystickList = false;
                    } else if (endTagName.equals(_TAG_NAME_JOYSTICK)) {
                        // The joystick is built from whatever the axis elements set. A missing
                        // axis keeps its defaults, id -1, range -1 to 1 and flat 0.
                        if (inJoysticck
                            && xmlparser.getDepth() == (deviceConfigNodeDepth + 2)) {

                            joystickList.add(new HidJoystick(xAxisId,
                                xAxisMax, xAxisMin, xAxisFlat, yAxisId,
                                yAxisMax, yAxisMin, yAxisFlat));

                            Log.i(TAG, "<" + _TAG_NAME_JOYSTICK + ">  " + "joystickId="
                                + joystickId + ", " + "<" + _TAG_NAME_XAXIS + " "
                                + _TAG_PROP_NAME_AXISID + "=" + xAxisId + " "
                                + _TAG_PROP_NAME_MAX + "=" + xAxisMax + " "
                                + _TAG_PROP_NAME_MIN + "=" + xAxisMin + " "
                                + _TAG_PROP_NAME_FLAT + "=" + xAxisFlat + "> " + "<"
                                + _TAG_NAME_YAXIS + " " + _TAG_PROP_NAME_AXISID + "="
                                + yAxisId + " " + _TAG_PROP_NAME_MAX + "=" + yAxisMax
                                + " " + _TAG_PROP_NAME_MIN + "=" + yAxisMin + " "
                                + _TAG_PROP_NAME_FLAT + "=" + yAxisFlat + ">");
                            joystickId++;

                            inJoysticck = false;
                        }
                    } else if (endTagName.equals(_TAG_NAME_XAXIS)) {
                        // Marks the x axis as read for this joystick, so a second XAxis before the
                        // Joystick end tag fails as a duplicate.
                        xAxisLoaded = true;
                    } else if (endTagName.equals(_TAG_NAME_YAXIS)) {
                        yAxisLoaded = true;
                    }
                    break;
                }
                case XmlPullParser.TEXT:
                    // Text inside a Button or ArcadeButton replaces the label attribute. For
                    // example, <Button label="A">B</Button> gets label B, and whitespace between
                    // the tags would also replace the label.
                    if (skipUnknownTag == true) {
                        break;
                    }
                    if (inButton) {
                        buttonLabel = xmlparser.getText();
                    }
                    break;
                }
                // Advances to the next parser event. The loop ends at END_DOCUMENT, even when the
                // root element was never closed.
                eventType = xmlparser.next();
            }

        } catch (IOException ioe) {
            // Read errors are logged and rethrown unchanged. Parser errors and every rule failure
            // (the bare Exception throws above) become a plain IOException, so callers see one
            // exception type for bad XML.
            ioe.printStackTrace();
            _outErr(_T_ERR, null, null, null,
                "InputStream read error.");
            throw ioe;
        } catch (XmlPullParserException xppe) {
            xppe.printStackTrace();
            _outErr(_T_ERR, xmlparser.getPositionDescription(),
                    null, null, "XML Parser Error.");

            throw new IOException();
        } catch (Exception e) {
            // This also catches unchecked exceptions raised inside the loop and turns them into
            // IOException, so only the null-argument check escapes as IllegalArgumentException.
            throw new IOException();
        }

        // A file without FileVersionNumber parses successfully but reports -1, which
        // findForInputDeviceName treats as older than any real version.
        return getVersionSuccess ? returnVersionNumber : -1;
    }

    /**
     * Importance levels accepted by _outErr. Each maps to one Android log level.
     */
    private static final int _T_ERR = 0;
    private static final int _T_WRN = 1;
    private static final int _T_INF = 2;
    /**
     * Adds the parser position in brackets when one is given and logs the description at error,
     * warning or info level by importance. Any other importance value logs nothing.
     */
    private static void _outErr(int importance, String strPositionDesc,
            String strLocal, String strAttribute, String strDesc) {
        String strInf = "";
        if (strPositionDesc != null) {
            strInf = "[ " + strPositionDesc + " ] ";
        }
        switch (importance) {
        case _T_ERR:
            Log.e(TAG, "Error. " + strInf + ": " + strDesc);
            break;
        case _T_WRN:
            Log.w(TAG, "Warning. " + strInf + ": " + strDesc);
            break;
        case _T_INF:
            Log.i(TAG, "Info. " + strInf + ": " + strDesc);
            break;
        }
    }

    /**
     * Element names of the settings XML. Nesting is HIDConfigurations at the root, with
     * FileVersionNumber and HIDDeviceConfig as its children. HIDDeviceConfig holds DeviceName,
     * EnableOverride, ButtonList (Button or ArcadeButton) and JoystickList (Joystick with XAxis
     * and YAxis).
     */
    private static final String _TAG_NAME_HIDCONFIGURATIONS = "HIDConfigurations";
    private static final String _TAG_NAME_FILEVERSIONNUMBER = "FileVersionNumber";
    private static final String _TAG_NAME_HIDDEVICECONFIG = "HIDDeviceConfig";
    private static final String _TAG_NAME_DEVICENAME = "DeviceName";
    private static final String _TAG_NAME_ENABLEOVERRIDE = "EnableOverride";
    private static final String _TAG_NAME_BUTTONLIST = "ButtonList";
    private static final String _TAG_NAME_BUTTON = "Button";
    private static final String _TAG_NAME_ARCADEBUTTON = "ArcadeButton";
    private static final String _TAG_NAME_JOYSTICKLIST = "JoystickList";
    private static final String _TAG_NAME_JOYSTICK = "Joystick";
    private static final String _TAG_NAME_XAXIS = "XAxis";
    private static final String _TAG_NAME_YAXIS = "YAxis";
    /**
     * Attribute names read from those elements. "value" is shared by FileVersionNumber,
     * EnableOverride and DeviceName.
     */
    private static final String _TAG_PROP_NAME_VALUE = "value";
    private static final String _TAG_PROP_NAME_BUTTONCODE = "buttonCode";
    private static final String _TAG_PROP_NAME_BUTTONLABEL = "label";
    private static final String _TAG_PROP_NAME_ANDROIDKEYCODE = "androidKeyCode";
    private static final String _TAG_PROP_NAME_AXISID = "axisId";
    private static final String _TAG_PROP_NAME_MAX = "max";
    private static final String _TAG_PROP_NAME_MIN = "min";
    private static final String _TAG_PROP_NAME_FLAT = "flat";
    private static final String _TAG_PROP_NAME_ARCADEKEY = "arcadeKey";
    private static final String _TAG_PROP_NAME_DEVICETYPE = "deviceType";

    /**
     * Allows arbitrary value to be set for EnableOverride field.
     *
     */
    private static class _OverridableHidEventConfigure extends
            HidEventConfigure {

        /**
         * The getters below return these fields. The parser always sets every one of them through
         * the constructor.
         */
        private boolean EnableOverride = true;
        private Set<String> DeviceNameSet = null;
        private List<HidButton> ButtonList = null;
        private List<HidJoystick> JoystickList = null;
        private int DeviceType = DEVICE_TYPE_GAMEPAD;

        /**
         * @param inputDeviceNameSet
         *            set of input device name.
         * @param deviceType
         *            device type.
         * @param buttons
         *            list of buttons.
         * @param joysticks
         *            list of joysticks.
         * @param applevelOverride
         *            whether the HidEventConfigure object is allowed to be
         *            overrided by application level setting.
         */
        public _OverridableHidEventConfigure(Set<String> inputDeviceNameSet,
            int deviceType,
            List<HidButton> buttons, List<HidJoystick> joysticks,
            boolean applevelOverride) {
            // The name set and lists are stored as given, without copying. The parser stops using
            // its own references after construction.
            super();
            this.DeviceNameSet = inputDeviceNameSet;
            this.ButtonList = buttons;
            this.JoystickList = joysticks;
            this.EnableOverride = applevelOverride;
            this.DeviceType = deviceType;
        }

        /**
         * @return the inputDeviceSet
         */
        public Set<String> getInputDeviceNameSet() {
            return DeviceNameSet;
        }

        /**
         * @return List of button objects. Zero-based index.
         */
        public List<HidButton> getButtonList() {
            return ButtonList;
        }

        /**
         * @return List of joystick objects. Zero-based index.
         */
        public List<HidJoystick> getJoystickList() {
            return JoystickList;
        }

        /**
         * @return Device type given at construction.
         */
        public int getDeviceType() {
            return this.DeviceType;
        }

        /**
         * @return whether the HidEventConfigure object is allowed to be
         *         overrided by application level setting.
         */
        public boolean isEnableOverride() {
            // Read by findForInputDeviceName to decide whether a newer shared-file entry may
            // replace this default entry. It is true unless the file set EnableOverride to
            // something other than "true".
            return EnableOverride;
        }

    }

}

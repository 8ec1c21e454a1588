package com.valrador.camera3d.settings;

import java.io.Serializable;

/**
 * Feedback payload serialized by Gson. The field names become the JSON keys, so renaming a field
 * changes the wire format.
 */
public class FeedbackInfo implements Serializable {

	/**
	 * The serial UID is fixed so Java-serialized copies stay compatible when the class changes
	 * shape.
	 */
	private static final long serialVersionUID = 2696570287807280662L;

	private String name;

    private String subject;

    /**
     * The app type is an int code. FeedBackActivity sends 8.
     */
    private int appType;

    private String channel;

    private String extraInfo;

    private String remark;

    /**
     * The OS type is an int code. FeedBackActivity sends 1.
     */
    private int osType;

    private String osVersion;

    //1:phone,2:pad
    private int screenType;

    private String country;

    private String language;

    /**
     * The device ID may be null when the telephony service cannot provide one. Gson omits null
     * fields by default.
     */
    private String deviceId;

    /**
     * FeedBackActivity sends the account ID as an empty string.
     */
    private String accountId;

    private String packageName;

    private String appVersion;

    private String reserved;

    private String brand;

    private String device;

    private String model;

    private String hardware;

    private String buildId;

    private String serial;

    /**
     * The resolution has the form "height_width", as built in FeedBackActivity.
     */
    private String resolution;

    private String note;

    /**
     * The time is in epoch milliseconds, taken just before sending.
     */
    private long time;

    /**
     * The contact is free text typed by the user and may be empty.
     */
    private String contact;

    /**
     * The content is the feedback body. FeedBackActivity checks that it is non-empty before
     * building this object.
     */
    private String content;

    /**
     * The no-argument constructor lets Gson and the setter-based builder create an instance. Every
     * field starts at null or 0 until it is set.
     */
    public FeedbackInfo() {

    }

    /**
     * The arguments are positional and many share the String type. Swapping two arguments compiles
     * fine but sends the values under the wrong keys.
     */
    public FeedbackInfo(String name, String subject, int appType, String channel,
            String extraInfo, String remark, int osType, String osVersion,
            int screenType, String country, String language, String deviceId,
            String accountId, String packageName, String appVersion,
            String reserved, String brand, String device, String model,
            String hardware, String buildId, String serial, String resolution,
            String note, long time, String contact, String content) {
        super();
        this.name = name;
        this.subject = subject;
        this.appType = appType;
        this.channel = channel;
        this.extraInfo = extraInfo;
        this.remark = remark;
        this.osType = osType;
        this.osVersion = osVersion;
        this.screenType = screenType;
        this.country = country;
        this.language = language;
        this.deviceId = deviceId;
        this.accountId = accountId;
        this.packageName = packageName;
        this.appVersion = appVersion;
        this.reserved = reserved;
        this.brand = brand;
        this.device = device;
        this.model = model;
        this.hardware = hardware;
        this.buildId = buildId;
        this.serial = serial;
        this.resolution = resolution;
        this.note = note;
        this.time = time;
        this.contact = contact;
        this.content = content;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @param subject the subject to set
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * @return the appType
     */
    public int getAppType() {
        return appType;
    }

    /**
     * @param appType the appType to set
     */
    public void setAppType(int appType) {
        this.appType = appType;
    }

    /**
     * @return the channel
     */
    public String getChannel() {
        return channel;
    }

    /**
     * @param channel the channel to set
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * @return the extraInfo
     */
    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * @param extraInfo the extraInfo to set
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * @return the remark
     */
    public String getRemark() {
        return remark;
    }

    /**
     * @param remark the remark to set
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * @return the osType
     */
    public int getOsType() {
        return osType;
    }

    /**
     * @param osType the osType to set
     */
    public void setOsType(int osType) {
        this.osType = osType;
    }

    /**
     * @return the osVersion
     */
    public String getOsVersion() {
        return osVersion;
    }

    /**
     * @param osVersion the osVersion to set
     */
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * @return the screenType
     */
    public int getScreenType() {
        return screenType;
    }

    /**
     * @param screenType the screenType to set
     */
    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    /**
     * @return the country
     */
    public String getCountry() {
        return country;
    }

    /**
     * @param country the country to set
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * @return the language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @param language the language to set
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @return the deviceId
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * @param deviceId the deviceId to set
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * @return the accountId
     */
    public String getAccountId() {
        return accountId;
    }

    /**
     * @param accountId the accountId to set
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @param packageName the packageName to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * @return the appVersion
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * @param appVersion the appVersion to set
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * @return the reserved
     */
    public String getReserved() {
        return reserved;
    }

    /**
     * @param reserved the reserved to set
     */
    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    /**
     * @return the brand
     */
    public String getBrand() {
        return brand;
    }

    /**
     * @param brand the brand to set
     */
    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * @return the device
     */
    public String getDevice() {
        return device;
    }

    /**
     * @param device the device to set
     */
    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * @return the model
     */
    public String getModel() {
        return model;
    }

    /**
     * @param model the model to set
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * @return the hardware
     */
    public String getHardware() {
        return hardware;
    }

    /**
     * @param hardware the hardware to set
     */
    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    /**
     * @return the buildId
     */
    public String getBuildId() {
        return buildId;
    }

    /**
     * @param buildId the buildId to set
     */
    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    /**
     * @return the serial
     */
    public String getSerial() {
        return serial;
    }

    /**
     * @param serial the serial to set
     */
    public void setSerial(String serial) {
        this.serial = serial;
    }

    /**
     * @return the resolution
     */
    public String getResolution() {
        return resolution;
    }

    /**
     * @param resolution the resolution to set
     */
    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    /**
     * @return the note
     */
    public String getNote() {
        return note;
    }

    /**
     * @param note the note to set
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * @return the time
     */
    public long getTime() {
        return time;
    }

    /**
     * @param time the time to set
     */
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * @return the contact
     */
    public String getContact() {
        return contact;
    }

    /**
     * @param contact the contact to set
     */
    public void setContact(String contact) {
        this.contact = contact;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }
}

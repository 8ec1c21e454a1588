package com.ixrilia.zc.hid.android;

/**
 * A joystick of a HID device: its X and Y motion axes, each with the range it reports and the
 * flat (dead) zone around the centre.
 */
public class HidJoystick {

    /**
     * Each axis has its own range and flat zone, so X and Y may differ.
     */
    private final int xAxis;
    private final float xMax;
    private final float xMin;
    private final float xFlat;
    private final int yAxis;
    private final float yMax;
    private final float yMin;
    private final float yFlat;

    /**
     * Each axis takes max before min. Swapping them still compiles, since both are floats.
     */
    public HidJoystick(final int xAxis, final float xMax, final float xMin,
        final float xFlat, final int yAxis, final float yMax,
        final float yMin, final float yFlat) {
        this.xAxis = xAxis;
        this.xMax = xMax;
        this.xMin = xMin;
        this.xFlat = xFlat;
        this.yAxis = yAxis;
        this.yMax = yMax;
        this.yMin = yMin;
        this.yFlat = yFlat;
    }

    public int getXAxis() {
        return xAxis;
    }

    public float getXMax() {
        return xMax;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXFlat() {
        return xFlat;
    }

    public int getYAxis() {
        return yAxis;
    }

    public float getYMax() {
        return yMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYFlat() {
        return yFlat;
    }
}

package com.sb.sdk.aeroprobe.models;

public enum IntervalUnit {

    /**
     * factor converts to seconds: 5 Minute is 5 × 60 = 300 seconds.
     */
    Second("second", 1),
    Minute("minute", 60),
    ;

    String unit;
    int factor;

    IntervalUnit(String unit, int factor) {
        this.unit = unit;
        this.factor = factor;
    }

    public String getUnit() {
        return unit;
    }

    /*
     * The factor to use for converting this unit to seconds.
     */
    public int getFactor() {
        return factor;
    }
}

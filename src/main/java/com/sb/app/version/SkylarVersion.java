package com.sb.app.version;

/**
 * Indicates the version of application.
 */
public class SkylarVersion {
    /**
     * Every build reports LITE. Choosing another variant means editing this line.
     */
    public final static SkylarVersionType type = SkylarVersionType.LITE;
}

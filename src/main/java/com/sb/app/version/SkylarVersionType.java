package com.sb.app.version;

/**
 * Indicates the type of Skylar version
 */
public enum SkylarVersionType {
    /**
     * Declaration order fixes ordinal(), so add new types at the end to keep existing ordinals.
     */
    PRO,
    LITE,
    AVIATION,
    GODIRECT,
    SKYLARAS,
    FALCONTALK
}

package com.sb.sdk.messagemanager.entities;

/**
 * <h2>FileParams</h2>
 * <p>Size of the picture a message carries; width 0 means the message is plain text.</p>
 */
public class FileParams {

    public int width = 0;
    public int height = 0;
}

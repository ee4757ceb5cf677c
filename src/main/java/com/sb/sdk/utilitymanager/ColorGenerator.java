package com.sb.sdk.utilitymanager;

/**
 * <h2>ColorGenerator</h2>
 * <p>The colour source the contact and history adapters keep for their letter avatars. They only
 * hold the shared {@link #DEFAULT} instance; none of them asks it for a colour.</p>
 */
public class ColorGenerator {

    public static final ColorGenerator DEFAULT = new ColorGenerator();

    private ColorGenerator() {
    }
}

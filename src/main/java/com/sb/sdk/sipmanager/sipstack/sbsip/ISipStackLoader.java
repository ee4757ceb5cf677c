package com.sb.sdk.sipmanager.sipstack.sbsip;

/**
 * <h2>ISipStackLoader</h2>
 * <p>Told by {@link SbSIP#loadLibrary(ISipStackLoader)} whether the native SIP library was
 * loaded.</p>
 */
public interface ISipStackLoader {

    void onSipStackLoaded(boolean isLoaded);
}

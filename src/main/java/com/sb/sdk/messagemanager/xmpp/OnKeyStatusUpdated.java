package com.sb.sdk.messagemanager.xmpp;

import com.sb.sdk.messagemanager.crypto.axolotl.AxolotlService;

/**
 * <h2>OnKeyStatusUpdated</h2>
 * <p>Told when fetching the encryption keys of a buddy ends.</p>
 */
public interface OnKeyStatusUpdated {

    void onKeyStatusUpdated(AxolotlService.FetchStatus report);
}

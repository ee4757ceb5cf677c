package com.sb.sdk.sipmanager;

public enum SIPCallState {
    /**
     * Call is not in use.
     */
    NOT_IN_USE (0),

    /**
     * Call is calling.
     */
    CALLING(1),

    /**
     * Call is being ringing.
     */
    IN_COMING_CALL(2),

    /**
     * Call is being ringing.
     */
    REMOTE_RINGING(3),

    /**
     * Call is setting up.
     */
    CONNECTING(4),

    /**
     * Call is in progress.
     */
    IN_CALL(5),

    /**
     * Call is hanging up.
     */
    DISCONNECTED(6),

    /**
     * Call is hanging up.
     */
    FORCE_DISCONNECTED(6),

    /**
     * Call is being transferring.
     */
    TRANSFERRING(7),

    /**
     * Call transfer finished successfully.
     */
    TRANSFER_SUCCESS(8),

    /**
     * Call transfer failed.
     */
    TRANSFER_FAILED(9),

    /**
     * Call failed.
     */
    CALL_FAILED(10),

    /**
     * Call ended.
     */
    CALL_ENDED(11);

    /**
     * DISCONNECTED and FORCE_DISCONNECTED share value 6, so getValue cannot tell them apart. From
     * FORCE_DISCONNECTED on, value is one less than ordinal.
     */
    private int value;

    SIPCallState(int value) {
        this.value=value;
    }

    public int getValue() {
        return value;
    }

}

package com.evvilio.rtc.video;

/**
 * What VideoInstance reports about its peer connection set-up and tear-down.
 */
public interface ConnectionCallback {
    void onInitSuccess();

    /**
     * The error is named in text rather than given as a numeric code.
     */
    void onConnectionError(String errorName);

    void onConnectionClosed();
}

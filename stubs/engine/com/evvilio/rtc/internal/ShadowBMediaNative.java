// Stand-in for the native engine library maple-rtc-sdk-jni (media engine and its link to the RTC
// servers, not rebuilt): Robolectric shadow of BMediaNative's native methods.
package com.evvilio.rtc.internal;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BMediaNative.class)
public class ShadowBMediaNative {
    static int sdkStatus;
    static boolean echoCancellation;

    /** As a new process starts. */
    public static void reset() {
        sdkStatus = 0;
        echoCancellation = false;
    }

    /** Hands the event to the Java side as the engine does, in the JSON that CallbackEvent reads. */
    static void post(int eventType, int statusCode, String message, JSONObject content) {
        try {
            JSONObject event = new JSONObject().put("evtType", eventType).put("statusCode", statusCode)
                    .put("message", message);
            if (content != null) {
                event.put("content", content.toString());
            }
            BMediaNative.getInstance().onCallBackEvent(event.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void nativePostEvent(int eventType, String msgData) {
        ShadowBMediaImpl.log("nativePostEvent", null, eventType, msgData);
        post(eventType, 0, msgData, null);
    }

    @Implementation
    protected void nativeKCSetSdkStatus(int status) {
        ShadowBMediaImpl.log("nativeKCSetSdkStatus", null, status);
        sdkStatus = status;
    }

    @Implementation
    protected void callBackMainThread(int eventType, String msgData) {
        ShadowBMediaImpl.log("callBackMainThread", "undelivered", eventType, msgData);
    }

    @Implementation
    protected void nativeSetEchoCancellation(boolean enable) {
        ShadowBMediaImpl.log("nativeSetEchoCancellation", null, enable);
        echoCancellation = enable;
    }
}

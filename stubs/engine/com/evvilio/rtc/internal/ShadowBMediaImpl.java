// Stand-in for the native engine library maple-rtc-sdk-jni (media engine and its link to the RTC
// servers, not rebuilt): Robolectric shadow of BMediaImpl's native methods. It does towards the
// Java side what the engine does, through the BMediaNative methods the engine calls back, keeps
// what it is told so that later calls see it, and prints each call.
package com.evvilio.rtc.internal;

import android.content.Context;
import android.media.AudioManager;
import android.view.SurfaceView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.ContextUtils;

@Implements(BMediaImpl.class)
public class ShadowBMediaImpl {
    public static final int SDK_VERSION = 10000;
    public static final int PUBLISH_STARTED = 1;
    public static final int PUBLISH_STOPPED = 2;
    private static final int NOT_INITIALIZED = -1;
    private static final int NO_USER_ID = -2;
    private static final int NO_PERMISSION = -3;
    private static final int NOT_IN_CHANNEL = -4;
    private static final int INVALID_ARGUMENT = -5;
    private static final int UNKNOWN_MEDIA = -6;

    /** Everything the engine was told, by setting name, and the call's state. */
    public static final Map<String, Object> settings = new HashMap<>();
    public static final Map<Integer, Map<String, Object>> media = new HashMap<>();
    public static String appId;
    public static String channel;
    public static String userId;

    /** As a new process starts. */
    public static void reset() {
        settings.clear();
        media.clear();
        appId = channel = userId = null;
    }

    static <T> T log(String call, T result, Object... args) {
        List<String> shown = new ArrayList<>();
        for (Object arg : args) {
            shown.add(show(arg));
        }
        System.out.println("engine: " + call + "(" + String.join(", ", shown) + ")"
                + (result == null ? "" : " -> " + show(result)));
        return result;
    }

    private static String show(Object value) {
        return value instanceof String ? "\"" + value + "\""
                : value instanceof SurfaceView ? value.getClass().getSimpleName() : String.valueOf(value);
    }

    private static BMediaNative java() {
        return BMediaNative.getInstance();
    }

    private static int keep(String call, String name, Object value) {
        settings.put(name, value);
        return log(call, 1, value);
    }

    /** As the engine does when the user has not granted what the call needs. */
    private static boolean permitted(int type) {
        if (java().checkPermissions(type) == 0) {
            return true;
        }
        try {
            Method request = BMediaNative.class.getDeclaredMethod("requestPermissions");
            request.setAccessible(true);
            request.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    private static JSONObject content(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Implementation
    protected static int nativeGetSdkVersion() {
        return log("nativeGetSdkVersion", SDK_VERSION);
    }

    @Implementation
    protected void nativeRegisterAndroidObj(Context context) {
        log("nativeRegisterAndroidObj", null, context.getClass().getSimpleName());
        ContextUtils.initialize(context.getApplicationContext());
    }

    @Implementation
    protected int nativeKCMediaInit(String id) {
        if (id == null || id.isEmpty()) {
            return log("nativeKCMediaInit", 0, id);
        }
        appId = id;
        java().initializeVideo();
        return log("nativeKCMediaInit", 1, id);
    }

    @Implementation
    protected static void nativeEnableDebugLog(boolean enable) {
        keep("nativeEnableDebugLog", "debugLog", enable);
    }

    @Implementation
    protected int nativeSetChannelProfile(int value) {
        return keep("nativeSetChannelProfile", "channelProfile", value);
    }

    @Implementation
    protected int nativeSetMediaProfile(int audioProfile, int videoProfile) {
        settings.put("audioProfile", audioProfile);
        settings.put("videoProfile", videoProfile);
        return log("nativeSetMediaProfile", 1, audioProfile, videoProfile);
    }

    @Implementation
    protected int nativeSetVideoConferenceProfile(int value) {
        return keep("nativeSetVideoConferenceProfile", "videoConferenceProfile", value);
    }

    @Implementation
    protected int nativeSetAudioConferenceProfile(int value) {
        return keep("nativeSetAudioConferenceProfile", "audioConferenceProfile", value);
    }

    @Implementation
    protected int nativeSetVideoLayout(int value) {
        return keep("nativeSetVideoLayout", "videoLayout", value);
    }

    @Implementation
    protected int nativeSetJoinChannelUserId(String value) {
        return keep("nativeSetJoinChannelUserId", "joinUserId", value);
    }

    @Implementation
    protected void nativeSetParameters(String parameters) {
        keep("nativeSetParameters", "parameters", parameters);
    }

    @Implementation
    protected void nativeSetParameter(String key, String jsonValue) {
        settings.put("parameter." + key, jsonValue);
        log("nativeSetParameter", null, key, jsonValue);
    }

    @Implementation
    protected int nativeAdjustPlaybackSignalVolume(int volume) {
        return keep("nativeAdjustPlaybackSignalVolume", "playbackVolume", volume);
    }

    @Implementation
    protected int nativeAdjustRecordingSignalVolume(int volume) {
        return keep("nativeAdjustRecordingSignalVolume", "recordingVolume", volume);
    }

    @Implementation
    protected int nativeEnableAudioVolumeIndication(int interval) {
        return keep("nativeEnableAudioVolumeIndication", "volumeIndication", interval);
    }

    @Implementation
    protected int nativeMuteLocalAudioStream(boolean mute) {
        return keep("nativeMuteLocalAudioStream", "localAudioMuted", mute);
    }

    @Implementation
    protected int nativeMuteRemoteAudioStream(String uid, boolean mute) {
        settings.put("remoteAudioMuted." + uid, mute);
        return log("nativeMuteRemoteAudioStream", 1, uid, mute);
    }

    @Implementation
    protected int nativeMuteRemoteVideoStream(boolean mute, String uid) {
        settings.put("remoteVideoMuted." + uid, mute);
        return log("nativeMuteRemoteVideoStream", 1, mute, uid);
    }

    @Implementation
    protected int nativeMuteRemoteVideoStream2(boolean mute, String uid) {
        settings.put("remoteVideoMuted2." + uid, mute);
        return log("nativeMuteRemoteVideoStream2", 1, mute, uid);
    }

    @Implementation
    protected int nativeSwitchLocalVideoStream(int index) {
        return keep("nativeSwitchLocalVideoStream", "localVideoStream", index);
    }

    @Implementation
    protected int nativeJoinChannel(String channelId) {
        return join("nativeJoinChannel", channelId, null, true);
    }

    @Implementation
    protected int nativeJoinChannel2(String channelId, String uid) {
        return join("nativeJoinChannel2", channelId, uid, true);
    }

    @Implementation
    protected int nativeJoinChannel3(String channelId, String uid, boolean enabledMic) {
        return join("nativeJoinChannel3", channelId, uid, enabledMic);
    }

    private static int join(String call, String channelId, String uid, boolean enabledMic) {
        if (uid == null || uid.isEmpty()) {
            uid = (String) settings.get("joinUserId");
        }
        if (appId == null) {
            return log(call, NOT_INITIALIZED, channelId, uid, enabledMic);
        }
        if (uid == null || uid.isEmpty()) {
            return log(call, NO_USER_ID, channelId, uid, enabledMic);
        }
        // A voice-only channel needs only the microphone.
        if (!permitted(Integer.valueOf(0).equals(settings.get("channelProfile")) ? 1 : 2)) {
            return log(call, NO_PERMISSION, channelId, uid, enabledMic);
        }
        channel = channelId;
        userId = uid;
        if (enabledMic) {
            java().startAudioMonitoring(AudioManager.MODE_IN_COMMUNICATION);
        }
        int ret = log(call, 1, channelId, uid, enabledMic);
        ShadowBMediaNative.post(10006, 0, "join channel success", content("channelid", channelId, "userid", uid));
        return ret;
    }

    @Implementation
    protected int nativeLeaveChannel() {
        if (channel == null) {
            return log("nativeLeaveChannel", NOT_IN_CHANNEL);
        }
        channel = null;
        java().stopAudioMonitoring();
        java().stopSendLocalVideo();
        ShadowBMediaNative.post(10008, 0, "leave channel", null);
        return log("nativeLeaveChannel", 1);
    }

    @Implementation
    protected int nativeStartLocalAudio() {
        java().startAudioMonitoring(AudioManager.MODE_IN_COMMUNICATION);
        return log("nativeStartLocalAudio", 1);
    }

    @Implementation
    protected int nativeStopLocalAudio() {
        java().stopAudioMonitoring();
        return log("nativeStopLocalAudio", 1);
    }

    @Implementation
    public int nativeSetSpeakerphone(boolean enable) {
        return log("nativeSetSpeakerphone", java().setSpeakerphoneOn(enable, -2) ? 1 : 0, enable);
    }

    @Implementation
    protected SurfaceView nativeCreateRenderView() {
        return log("nativeCreateRenderView", java().createRenderView());
    }

    @Implementation
    protected void nativeDestroyRenderView(SurfaceView renderer) {
        log("nativeDestroyRenderView", null, renderer);
        java().destroyRenderView(renderer);
    }

    @Implementation
    protected void nativeSetupLocalVideo(SurfaceView view, int renderMode) {
        log("nativeSetupLocalVideo", null, view, renderMode);
        java().setupLocalVideo(view, renderMode);
    }

    @Implementation
    protected void nativeSetupRemoteVideo(SurfaceView view, String uid, int renderMode) {
        log("nativeSetupRemoteVideo", null, view, uid, renderMode);
        java().setupRemoteVideo(view, uid, renderMode);
        if (view != null) {
            java().startRemoteVideoStream(uid, renderMode);
        }
    }

    @Implementation
    protected int nativeSetLocalRenderMode(int value) {
        return log("nativeSetLocalRenderMode", java().setLocalRenderMode(value) ? 1 : 0, value);
    }

    @Implementation
    protected int nativeSetRemoteRenderMode(String uid, int value) {
        return log("nativeSetRemoteRenderMode", java().setRemoteRenderMode(uid, value) ? 1 : 0, uid, value);
    }

    @Implementation
    protected int nativeStartPreview() {
        if (!permitted(2)) {
            return log("nativeStartPreview", NO_PERMISSION);
        }
        java().startPreview();
        return log("nativeStartPreview", 1);
    }

    @Implementation
    protected int nativeStopPreview() {
        java().stopPreview();
        return log("nativeStopPreview", 1);
    }

    @Implementation
    protected int nativeMuteLocalVideoStream(boolean mute) {
        if (mute) {
            java().stopSendLocalVideo();
        } else {
            java().startSendLocalVideo();
        }
        return keep("nativeMuteLocalVideoStream", "localVideoMuted", mute);
    }

    @Implementation
    protected int nativeSwitchCamera() {
        java().switchCamera(!java().isFront);
        return log("nativeSwitchCamera", 1);
    }

    @Implementation
    protected int nativeEnableCameraTorchOn(boolean enable) {
        return log("nativeEnableCameraTorchOn", java().enableCameraTorchOn(enable) ? 1 : 0, enable);
    }

    @Implementation
    protected int nativeEnableBeautify(boolean enable) {
        java().enableBeautify(enable);
        return log("nativeEnableBeautify", 1, enable);
    }

    @Implementation
    protected int nativeSetBeautifyLevel(float level) {
        java().setBeautify(level);
        return log("nativeSetBeautifyLevel", 1, level);
    }

    @Implementation
    protected int nativeEnableFrontOutputMirror(boolean enable) {
        java().enableFrontOutputMirror(enable);
        return log("nativeEnableFrontOutputMirror", 1, enable);
    }

    @Implementation
    protected int nativeStartPublishing(String url) {
        if (url == null || url.isEmpty()) {
            return log("nativeStartPublishing", INVALID_ARGUMENT, url);
        }
        settings.put("publishUrl", url);
        java().startSendLocalVideo();
        ShadowBMediaNative.post(10019, PUBLISH_STARTED, "publish started", null);
        return log("nativeStartPublishing", 1, url);
    }

    @Implementation
    protected int nativeStopPublishing() {
        settings.remove("publishUrl");
        java().stopSendLocalVideo();
        ShadowBMediaNative.post(10019, PUBLISH_STOPPED, "publish stopped", null);
        return log("nativeStopPublishing", 1);
    }

    @Implementation
    protected int nativeStartScreenCapture(SurfaceView renderer) {
        java().enableScreenCapture(true);
        return log("nativeStartScreenCapture", 1, renderer);
    }

    @Implementation
    protected int nativeStopScreenCapture() {
        java().enableScreenCapture(false);
        return log("nativeStopScreenCapture", 1);
    }

    @Implementation
    protected int nativeStartPlayMedia(String path, int loops, int audioTrack, SurfaceView renderer, int renderMode, int index) {
        if (path == null || !new File(path).isFile()) {
            return log("nativeStartPlayMedia", INVALID_ARGUMENT, path, loops, audioTrack, renderer, renderMode, index);
        }
        Map<String, Object> entry = new HashMap<>();
        entry.put("path", path);
        entry.put("loops", loops);
        entry.put("position", 0);
        entry.put("track", 0);
        int duration = wavDurationMs(path);
        entry.put("duration", duration);
        // A PCM WAV file carries one audio track; of anything else nothing can be read.
        entry.put("tracks", duration > 0 ? 1 : 0);
        media.put(index, entry);
        if (renderer != null) {
            java().startMovieVideo(true, renderMode, renderer);
        }
        ShadowBMediaNative.post(10018, 0, "media started", content("filePath", path, "soundId", index));
        return log("nativeStartPlayMedia", 1, path, loops, audioTrack, renderer, renderMode, index);
    }

    @Implementation
    protected int nativeStopPlayMedia(int index) {
        Map<String, Object> entry = media.remove(index);
        if (entry == null) {
            return log("nativeStopPlayMedia", UNKNOWN_MEDIA, index);
        }
        ShadowBMediaNative.post(10017, 0, "media stopped", content("filePath", entry.get("path"), "soundId", index));
        return log("nativeStopPlayMedia", 1, index);
    }

    private static int setMedia(String call, int index, String name, Object value) {
        Map<String, Object> entry = media.get(index);
        if (entry == null) {
            return log(call, UNKNOWN_MEDIA, value, index);
        }
        entry.put(name, value);
        return log(call, 1, value, index);
    }

    private static int getMedia(String call, int index, String name) {
        Map<String, Object> entry = media.get(index);
        return log(call, entry == null ? UNKNOWN_MEDIA : (Integer) entry.get(name), index);
    }

    @Implementation
    protected int nativeMutePlayMedia(boolean mute, int index) {
        return setMedia("nativeMutePlayMedia", index, "muted", mute);
    }

    @Implementation
    protected int nativePausePlayMedia(boolean pause, int index) {
        return setMedia("nativePausePlayMedia", index, "paused", pause);
    }

    @Implementation
    protected int nativeAdjustPlayMediaVolume(int volume, int index) {
        return setMedia("nativeAdjustPlayMediaVolume", index, "volume", volume);
    }

    @Implementation
    protected int nativeSetPlayMediaPosition(int position, int index) {
        return setMedia("nativeSetPlayMediaPosition", index, "position", position);
    }

    @Implementation
    protected int nativeSetAudioTrackId(int track, int index) {
        return setMedia("nativeSetAudioTrackId", index, "track", track);
    }

    @Implementation
    protected int nativeGetPlayMediaCurrentPosition(int index) {
        return getMedia("nativeGetPlayMediaCurrentPosition", index, "position");
    }

    @Implementation
    protected int nativeGetPlayingAudioTrackId(int index) {
        return getMedia("nativeGetPlayingAudioTrackId", index, "track");
    }

    @Implementation
    protected int nativeGetPlayMediaTotalDuration(int index) {
        return getMedia("nativeGetPlayMediaTotalDuration", index, "duration");
    }

    /** A mask with bit i set for each track the file has. */
    @Implementation
    protected int nativeGetAvailableAudioTrackIds(int index) {
        return getMedia("nativeGetAvailableAudioTrackIds", index, "tracks");
    }

    /** The duration in ms that a PCM WAV header gives, or 0 for any other file. */
    static int wavDurationMs(String path) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            int riff = in.readInt();
            in.readInt(); // RIFF size
            if (riff != 0x52494646 || in.readInt() != 0x57415645) {
                return 0; // not "RIFF" .... "WAVE"
            }
            int byteRate = 0;
            while (true) {
                int chunk = in.readInt();
                int size = Integer.reverseBytes(in.readInt());
                if (chunk == 0x666d7420) { // "fmt "
                    if (Short.reverseBytes(in.readShort()) != 1) {
                        return 0; // compressed, not PCM
                    }
                    in.readShort(); // channels
                    in.readInt(); // sample rate
                    byteRate = Integer.reverseBytes(in.readInt());
                    in.skipBytes(size - 12 + (size & 1));
                } else if (chunk == 0x64617461) { // "data"
                    return byteRate > 0 ? (int) ((size & 0xffffffffL) * 1000 / byteRate) : 0;
                } else {
                    in.skipBytes(size + (size & 1));
                }
            }
        } catch (IOException e) {
            return 0; // unreadable, or no data chunk before the end
        }
    }
}

/*
 * Java front of a native media engine. Each overridden BMediaKit method forwards its arguments to
 * a matching native method and returns that method's result. Because of this, every call needs the
 * native library loaded first, which loadNativeLibrary does. The constructors and
 * attachEventHandler first give the context to native code. Where an appId is given they then run
 * native init, logging a warning when it returns zero or less but carrying on. Each then registers
 * either an event handler or an activity with the BMediaNative singleton. Video canvases are split
 * into view, uid and render mode before reaching native code, except screen capture, which gives
 * its view to VideoInstance instead.
 */
package com.evvilio.rtc.internal;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceView;

import com.evvilio.rtc.BMediaKit;
import com.evvilio.rtc.IBMediaEventHandler;
import com.evvilio.rtc.video.BMVideoCanvas;

import java.util.LinkedList;
import java.util.List;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

/**
 * Holds no state beyond the context; all engine state lives on the native side reached through the
 * native methods below.
 */
public class BMediaImpl extends BMediaKit {
    /**
     * Kept as set by the latest constructor or attachEventHandler call, after which it is passed
     * to nativeRegisterAndroidObj.
     */
    private Context context = null;

    /**
     * Takes the new context and appId the way the constructor does, then registers the handler.
     */
    public void attachEventHandler(Context context, String appId, IBMediaEventHandler handler) {
        this.context = context;
        nativeRegisterAndroidObj(this.context);
        // Unlike the constructor, the warning is logged before the handler is registered; in both,
        // the handler is registered whether or not init succeeded.
        if (nativeKCMediaInit(appId) <= 0) {
            Logging.w("BMediaImpl", "init error!");
        }
        BMediaNative.getInstance().registerEventHandler(handler);
    }

    public BMediaImpl(Context ctx, String appId, IBMediaEventHandler handler) {
        this.context = ctx;
        nativeRegisterAndroidObj(this.context);
        final int ret = nativeKCMediaInit(appId);
        BMediaNative.getInstance().registerEventHandler(handler);
        if(ret <= 0) {
            Logging.w("BMediaImpl", "init error!");
        }
    }

    /**
     * Skips native init because no appId is given, and registers the activity rather than an event
     * handler.
     */
    public  BMediaImpl(Activity activity) {
        this.context = activity;
        nativeRegisterAndroidObj(this.context);
        BMediaNative.getInstance().registerActivity(activity);
    }

    /**
     * Runs init like the handler constructor, but registers the activity with BMediaNative in
     * place of an event handler.
     */
    public  BMediaImpl(Activity activity, String appId) {
        this.context = activity;
        nativeRegisterAndroidObj(this.context);
        final int ret = nativeKCMediaInit(appId);
        BMediaNative.getInstance().registerActivity(activity);
        if(ret <= 0) {
            Logging.w("BMediaImpl", "init error!");
        }
    }

    /**
     * Synchronized so concurrent callers load the library one at a time. Returns false when the
     * library cannot be loaded.
     */
    static public synchronized boolean loadNativeLibrary() {
        try {
            // The platform maps this name to its shared-library file; a failed load is reported
            // through the false return value instead of the thrown error.
            System.loadLibrary("maple-rtc-sdk-jni");
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
        return true;
    }

    @Override
    public int setChannelProfile(int profile) {
        return nativeSetChannelProfile(profile);
    }

    @Override
    public int setMediaProfile(int audioprofile, int videoprofile) {
        return nativeSetMediaProfile(audioprofile, videoprofile);
    }

    @Override
    public int setVideoConferenceProfile(int profile) {
        return nativeSetVideoConferenceProfile(profile);
    }

    @Override
    public int setAudioConferenceProfile(int profile) {
        return nativeSetAudioConferenceProfile(profile);
    }

    @Override
    public int setVideoLayout(int value) {
        return nativeSetVideoLayout(value);
    }

    @Override
    public int joinChannel(String channelId, String uid) {
        // The three joinChannel overloads reach three distinct native entry points, chosen by how
        // many arguments the caller supplies.
        return nativeJoinChannel2(channelId, uid);
    }

    @Override
    public int joinChannel(String channelId, String uid, boolean enabled_mic) {
        return nativeJoinChannel3(channelId, uid, enabled_mic);
    }

    @Override
    public int joinChannel(String channelId) {
        return nativeJoinChannel(channelId);
    }

    @Override
    public int leaveChannel(){
        return nativeLeaveChannel();
    }

    @Override
    public int setJoinChannelUserId(String value) {
        return nativeSetJoinChannelUserId(value);
    }

    @Override
    public int adjustPlaybackSignalVolume(int volume) {
        return nativeAdjustPlaybackSignalVolume(volume);
    }

    @Override
    public int adjustRecordingSignalVolume(int volume) {
        return nativeAdjustRecordingSignalVolume(volume);
    }

    @Override
    public int enableAudioVolumeIndication(int interval){
        return nativeEnableAudioVolumeIndication(interval);
    }

    @Override
    public int muteRemoteAudioStream(String uid, boolean mute) {
        return nativeMuteRemoteAudioStream(uid, mute);
    }

    @Override
    public int muteLocalAudioStream(boolean mute) {
        return nativeMuteLocalAudioStream(mute);
    }

    @Override
    public int startLocalAudio() {
        return nativeStartLocalAudio();
    }

    @Override
    public int stopLocalAudio() {
        return nativeStopLocalAudio();
    }

    @Override
    public int setEnableSpeakerphone(boolean enable) {
        return  nativeSetSpeakerphone(enable);
    }

    @Override
    public SurfaceView createRenderView() {
        return nativeCreateRenderView();
    }

    @Override
    public int setLocalRenderMode(int value) {
        return nativeSetLocalRenderMode(value);
    }

    @Override
    public int setRemoteRenderMode(String uid, int value) {
        return nativeSetRemoteRenderMode(uid, value);
    }

    @Override
    public void destroyRenderView(SurfaceView renderer) {
        nativeDestroyRenderView(renderer);
    }

    @Override
    public int setupLocalVideo(BMVideoCanvas canvas) {
        // Returns 1 for any non-null canvas, because the native call returns nothing; a null
        // canvas returns 0 and never reaches native code.
        if (canvas != null) {
            nativeSetupLocalVideo(canvas.view, canvas.renderMode);
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int setupRemoteVideo(BMVideoCanvas canvas) {
        if (canvas != null) {
            // Same pattern as setupLocalVideo, adding the canvas uid so native code can attach the
            // view to that remote stream.
            nativeSetupRemoteVideo(canvas.view, canvas.uid, canvas.renderMode);
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int startPreview() {
        return nativeStartPreview();
    }

    @Override
    public int stopPreview() {
        return nativeStopPreview();
    }

    @Override
    public int muteLocalVideoStream(boolean mute) {
        return nativeMuteLocalVideoStream(mute);
    }

    @Override
    public int switchCamera() {
        return nativeSwitchCamera();
    }

    @Override
    public int muteRemoteVideoStream(boolean mute, String uid) {
        return nativeMuteRemoteVideoStream(mute, uid);
    }

    @Override
    public int muteRemoteVideoStream2(boolean mute, String uid) {
        return nativeMuteRemoteVideoStream2(mute, uid);
    }

    @Override
    public int enableCameraTorchOn(boolean enable) {
        return nativeEnableCameraTorchOn(enable);
    }

    @Override
    public int enableBeautify(boolean enable) {
        return  nativeEnableBeautify(enable);
    }

    @Override
    public int enableFrontOutputMirror(boolean enable) {
        return  nativeEnableFrontOutputMirror(enable);
    }

    @Override
    public int setBeautifyLevel(float level) {
        return  nativeSetBeautifyLevel(level);
    }

    @Override
    public void setParameters(String parameters) {
        nativeSetParameters(parameters);
    }

    @Override
    public void setParameter(String key, String json_value) {
        nativeSetParameter(key, json_value);
    }

    @Override
    public void enableNativeDebugLog(boolean enable){
        // Java-side logging is switched before the native log, so Java messages follow the new
        // setting first.
        Logging.init(enable);
        BMediaImpl.nativeEnableDebugLog(enable);
    }

    @Override
    public int startPlayMedia(String file_path, int loops, int audio_track, BMVideoCanvas canvas, int callbackid) {
        // Without a canvas, native playback gets a null view and render mode 1.
        if(canvas != null) {
            return nativeStartPlayMedia(file_path, loops, audio_track, canvas.view, canvas.renderMode, callbackid);
        } else {
            return nativeStartPlayMedia(file_path, loops, audio_track, null, 1, callbackid);
        }
    }

    @Override
    public int stopPlayMedia(int callbackid) {
        // Each play-media call passes on the caller's callbackid unchanged, the same kind of id
        // given to startPlayMedia.
        return nativeStopPlayMedia(callbackid);
    }

    @Override
    public int mutePlayMedia(boolean mute, int callbackid) {
        return nativeMutePlayMedia(mute, callbackid);
    }

    @Override
    public int pausePlayMedia(boolean pause, int callbackid) {
        return nativePausePlayMedia(pause, callbackid);
    }

    @Override
    public int adjustPlayMediaVolume(int volume, int callbackid) {
        return nativeAdjustPlayMediaVolume(volume, callbackid);
    }

    @Override
    public int setPlayMediaPosition(int pos, int callbackid){
        return nativeSetPlayMediaPosition(pos, callbackid);
    }

    @Override
    public int getPlayMediaTotalDuration(int callbackid){
        return nativeGetPlayMediaTotalDuration(callbackid);
    }

    @Override
    public int getPlayMediaCurrentPosition(int callbackid) {
        return nativeGetPlayMediaCurrentPosition(callbackid);
    }

    @Override
    public int getPlayingAudioTrackId(int callbackid) {
        return nativeGetPlayingAudioTrackId(callbackid);
    }

    @Override
    public int setAudioTrackId(int audio_track, int callbackid) {
        return nativeSetAudioTrackId(audio_track, callbackid);
    }

    @Override
    public List<Integer> getAvailableAudioTrackIds(int callbackid) {
        // Reads the low four bits of the native bitmask and adds (1 << i) >> 1 for each set bit i.
        // For example, tracks = 0b0110 adds 1 for bit 1 and 2 for bit 2, giving [1, 2]. Bits above
        // bit 3 are ignored, and an empty mask gives an empty list.
        List<Integer> lst = new LinkedList<Integer>();
        int tracks = nativeGetAvailableAudioTrackIds(callbackid);
        for(int i = 0; i < 4; ++i) {
            int track_id = tracks & (1 << i);
            if (track_id > 0) {
                lst.add(track_id >> 1);
            }
        }
        return lst;
    }

    @Override
    public int startPublish(String publish_path){
        return nativeStartPublishing(publish_path);
    }

    @Override
    public int stopPublish(){
        return nativeStopPublishing();
    }

    @Override
    public int switchLocalVideoStream(int index){
        return nativeSwitchLocalVideoStream(index);
    }

    @Override
    public int startScreenCapture(BMVideoCanvas canvas)
    {
        // Needs a non-null canvas whose view is a SurfaceViewRenderer and whose renderMode is a
        // valid ScalingType ordinal. Otherwise the cast or the array index throws before native
        // capture starts.
        com.evvilio.rtc.video.VideoInstance.getInstance().setScreenRenderer((SurfaceViewRenderer)canvas.view, RendererCommon.ScalingType.values()[canvas.renderMode]);
        // The renderer was already handed to VideoInstance above, so the native side gets null
        // here.
        return nativeStartScreenCapture(null);
    }

    @Override
    public int stopScreenCapture()
    {
        // The screen renderer is cleared before native capture stops, with SCALE_ASPECT_FIT as a
        // placeholder.
        com.evvilio.rtc.video.VideoInstance.getInstance().setScreenRenderer(null, RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        return nativeStopScreenCapture();
    }

    /**
     * Public and static, so it can be called without an instance, though it still needs the native
     * library loaded.
     */
    public native static int nativeGetSdkVersion();
    private native int nativeKCMediaInit(String appId);
    private native int nativeSetChannelProfile(int value);
    private native int nativeSetMediaProfile(int audioprofile, int videoprofile);
    private native int nativeSetVideoConferenceProfile(int value);
    private native int nativeSetAudioConferenceProfile(int value);
    private native int nativeSetVideoLayout(int value);
    private native int nativeJoinChannel(String joinChannelName);
    private native int nativeJoinChannel2(String channelId, String userid);
    private native int nativeJoinChannel3(String channelId, String userid, boolean enabled_mic);
    private native int nativeLeaveChannel();
    private native int nativeSetJoinChannelUserId(String value);
    private native int nativeAdjustPlaybackSignalVolume(int volume);
    private native int nativeAdjustRecordingSignalVolume(int volume);
    private native int nativeEnableAudioVolumeIndication(int interval);
    private native int nativeMuteRemoteAudioStream(String uid, boolean mute);
    private native int nativeMuteLocalAudioStream(boolean mute);
    private native int nativeStartLocalAudio();
    private native int nativeStopLocalAudio();
    private native SurfaceView nativeCreateRenderView();
    private native int nativeSetLocalRenderMode(int value);
    private native int nativeSetRemoteRenderMode(String uid, int value);
    private native void nativeDestroyRenderView(SurfaceView renderer);
    private native void nativeSetupLocalVideo(SurfaceView view, int renderMode);
    private native void nativeSetupRemoteVideo(SurfaceView view, String uid, int renderMode);
    private native int  nativeStartPreview();
    private native int  nativeStopPreview();
    private native int  nativeMuteLocalVideoStream(boolean mute);
    private native int  nativeSwitchCamera();
    private native int  nativeMuteRemoteVideoStream(boolean mute, String uid);
    private native int  nativeMuteRemoteVideoStream2(boolean mute, String uid);
    private native int  nativeEnableCameraTorchOn(boolean enable);
    private native int  nativeEnableBeautify(boolean enable);
    private native int  nativeEnableFrontOutputMirror(boolean enable);
    private native int  nativeSetBeautifyLevel(float level);
    private native void nativeSetParameters(String parameters);
    private native void nativeSetParameter(String key, String json_value);
    /**
     * Public, unlike most native methods here, so callers can reach it directly as well as through
     * setEnableSpeakerphone.
     */
    public native int nativeSetSpeakerphone(boolean enable);
    /**
     * Static because enableNativeDebugLog calls it through the class name.
     */
    static native void nativeEnableDebugLog(boolean enable);
    private native void nativeRegisterAndroidObj(Context context);
    private native int nativeStartPlayMedia(String file_path, int loops, int audio_track, SurfaceView renderer, int renderMode, int callbackid);
    private native int nativeStopPlayMedia(int callbackid);
    private native int nativeMutePlayMedia(boolean mute, int callbackid);
    private native int nativePausePlayMedia(boolean pause, int callbackid);
    private native int nativeAdjustPlayMediaVolume(int volume, int callbackid);
    private native int nativeSetPlayMediaPosition(int pos, int callbackid);
    private native int nativeGetPlayMediaTotalDuration(int callbackid);
    private native int nativeGetPlayMediaCurrentPosition(int callbackid);
    private native int nativeGetPlayingAudioTrackId(int callbackid);
    private native int nativeSetAudioTrackId(int audio_track, int callbackid);
    private native int nativeGetAvailableAudioTrackIds(int callbackid);

    private native int  nativeStartPublishing(String rtmp_url);
    private native int  nativeStopPublishing();
    private native int  nativeSwitchLocalVideoStream(int index);

    /**
     * Only ever called with null from startScreenCapture in this class.
     */
    private native int nativeStartScreenCapture(SurfaceView renderer);
    private native int nativeStopScreenCapture();
}

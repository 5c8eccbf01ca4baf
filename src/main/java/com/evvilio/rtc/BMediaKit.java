/*
 * Entry point to a media engine backed by a native library. The static factories check the native
 * library, then create or reuse one shared BMediaImpl kept in a private static field and hand it
 * back typed as this abstract class. The abstract methods declare the channel, preview, publish,
 * playback, volume and capture operations, and their behaviour lives in the implementation. The
 * factories are synchronized on the class, so concurrent callers still end up with a single
 * instance.
 */
package com.evvilio.rtc;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceView;

import com.evvilio.rtc.internal.BMediaImpl;
import com.evvilio.rtc.video.BMVideoCanvas;

import java.util.List;

public abstract class BMediaKit {
    public static synchronized BMediaKit create(Context context, String appID, IBMediaEventHandler eventHandler) {
        // Returns null rather than an instance when the context is null or loadNativeLibrary
        // reports false, so callers must check the result. The library check is made on every call
        // that has a non-null context.
        if (context == null || !BMediaImpl.loadNativeLibrary())
            return null;
        // The first successful call builds the shared instance from all three arguments; later
        // calls take the else branch instead.
        if (mMediaImp == null) {
            mMediaImp = new BMediaImpl(context, appID, eventHandler);
        } else {
            // Reuse path: no new instance is built, and attachEventHandler is handed the new
            // context, app ID and handler.
            mMediaImp.attachEventHandler(context, appID, eventHandler);
        }
        return mMediaImp;
    }

    /**
     * Builds the shared instance from an Activity alone, with no app ID or handler, and only when
     * none exists yet. It returns nothing and does nothing further if an instance is already
     * present.
     */
    public static synchronized void registerActivity(Activity activity) {
        if (activity == null || !BMediaImpl.loadNativeLibrary())
            return;
        if (mMediaImp == null) {
            mMediaImp = new BMediaImpl(activity);
        }
    }

    /**
     * Activity form of create with the same null and library checks. An existing instance is
     * returned as it is, and appID is not passed to it, so appID reaches only a newly built
     * instance.
     */
    public static synchronized BMediaKit create(Activity activity, String appID) {
        if (activity == null || !BMediaImpl.loadNativeLibrary())
            return null;
        if (mMediaImp == null) {
            mMediaImp = new BMediaImpl(activity, appID);
        }
        return mMediaImp;
    }

    public static int getSdkVersion() {
        // Returns 0 instead of calling native code when the library is unavailable.
        if (!BMediaImpl.loadNativeLibrary())
            return 0;
        return BMediaImpl.nativeGetSdkVersion();
    }

    public abstract void enableNativeDebugLog(boolean enabled);

    public abstract int joinChannel(String channel);

    public abstract int joinChannel(String channel, String uid);

    public abstract int joinChannel(String channel, String uid, boolean rtcMode);

    public abstract int setChannelProfile(int profile);

    public abstract int setAudioConferenceProfile(int profile);

    public abstract int setVideoConferenceProfile(int profile);

    public abstract int leaveChannel();

    public abstract int setupLocalVideo(BMVideoCanvas videoCanvas);

    public abstract int setupRemoteVideo(BMVideoCanvas videoCanvas);

    public abstract int startPreview();

    public abstract int stopPreview();

    public abstract int startPublish(String streamId);

    public abstract int stopPublish();

    public abstract int switchCamera();

    public abstract int enableFrontOutputMirror(boolean enabled);

    public abstract int startLocalAudio();

    public abstract int setJoinChannelUserId(String userId);

    public abstract int stopLocalAudio();

    public abstract int setMediaProfile(int audioProfile, int videoProfile);

    public abstract int muteLocalAudioStream(boolean mute);

    public abstract int muteLocalVideoStream(boolean mute);

    public abstract int muteRemoteAudioStream(String uid, boolean mute);

    /**
     * Parameter order differs from muteRemoteAudioStream: the flag comes first, then the uid.
     */
    public abstract int muteRemoteVideoStream(boolean mute, String uid);

    public abstract int muteRemoteVideoStream2(boolean mute, String uid);

    public abstract int setLocalRenderMode(int mode);

    public abstract int setRemoteRenderMode(String uid, int mode);

    public abstract int enableAudioVolumeIndication(int interval);

    public abstract SurfaceView createRenderView();

    public abstract void destroyRenderView(SurfaceView sv);

    public abstract int startPlayMedia(String url, int mediaIndex, int loopTimes, BMVideoCanvas videoCanvas, int enableCache);

    public abstract int pausePlayMedia(boolean pause, int mediaIndex);

    public abstract int stopPlayMedia(int mediaIndex);

    public abstract int setPlayMediaPosition(int positionMs, int mediaIndex);

    public abstract int getPlayMediaCurrentPosition(int mediaIndex);

    public abstract int getPlayMediaTotalDuration(int mediaIndex);

    public abstract int adjustPlayMediaVolume(int volume, int mediaIndex);

    public abstract int adjustRecordingSignalVolume(int volume);

    public abstract int setEnableSpeakerphone(boolean speakerOn);

    public abstract int adjustPlaybackSignalVolume(int volume);

    public abstract int mutePlayMedia(boolean mute, int mediaIndex);

    public abstract void setParameter(String key, String value);

    public abstract void setParameters(String options);

    public abstract int enableBeautify(boolean beautified);

    public abstract int setBeautifyLevel(float level);

    public abstract int enableCameraTorchOn(boolean enable);

    public abstract int startScreenCapture(final BMVideoCanvas videoCanvas);

    public abstract int stopScreenCapture();

    public abstract int switchLocalVideoStream(int stream);

    public abstract int getPlayingAudioTrackId(int mediaIndex);

    public abstract int setAudioTrackId(int trackId, int mediaIndex);

    public abstract List<Integer> getAvailableAudioTrackIds(int mediaIndex);

    public abstract int setVideoLayout(int layout);

    /**
     * Set by the first successful factory call, and nothing in this class resets it, so every
     * later create returns the same object.
     */
    private static BMediaImpl mMediaImp;
}

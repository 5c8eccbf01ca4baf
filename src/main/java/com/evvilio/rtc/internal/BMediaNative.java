/*
 * Singleton bridge between the native media engine and the Android layer. It checks and requests
 * camera and microphone permissions, owns the EGL context and video instance that all render views
 * and camera controls go through, and chooses between speaker, earpiece and headsets through an
 * audio device manager. Native events arrive as JSON strings in onCallBackEvent, are parsed on the
 * main thread, and are dispatched to the registered handler by event number, or handed back to
 * native code when no handler is registered. Video calls do nothing, or return false or null,
 * until initializeVideo has created the EGL context, and releaseVideo tears it down. Audio device
 * work and the screen-capture launch are posted to a main-looper handler, so they run after the
 * calling method returns and in the order posted.
 */
package com.evvilio.rtc.internal;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceView;

import com.evvilio.rtc.IBMediaEventHandler;
import com.evvilio.rtc.ScreenCaptureAssistantActivity;
import com.evvilio.rtc.audio.AudioDeviceManager;
import com.evvilio.rtc.beauty.filter.VideoFilter;
import com.evvilio.rtc.video.ConnectionCallback;
import com.evvilio.rtc.video.VideoInstance;

import java.lang.reflect.Method;
import java.util.Set;

import org.webrtc.ContextUtils;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class BMediaNative implements ConnectionCallback {

    /**
     * Created eagerly when the class loads; getInstance always returns this one object, so its
     * instance fields are shared by every caller.
     */
    private static final BMediaNative instance = new BMediaNative();
    /**
     * Receives parsed native events in onCallBackEvent; while it is null, events go back to native
     * code instead.
     */
    private IBMediaEventHandler eventHandler = null;
    /**
     * Static and touched only inside tasks posted to MainHandler, so its creation, use and
     * teardown all run on the main thread in post order.
     */
    private static AudioDeviceManager audioDeviceManager = null;
    /**
     * Only requestPermissions reads this; without a registered activity no permission dialog is
     * shown.
     */
    private static Activity activity = null; //context(for activity, like: permission)
    private static AudioDeviceManager.AudioDevice selectedAudioDevice = AudioDeviceManager.AudioDevice.EARPIECE;
    /**
     * Holds the last speaker request; the task posted by setSpeakerphoneOn may later reset it to
     * false when a headset is present.
     */
    private static boolean speakerphoneOn = false;

    public void registerEventHandler(IBMediaEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void registerActivity(Activity activity) {
        BMediaNative.activity = activity;
    }

    public static BMediaNative getInstance() {
        return instance;
    }

    /**
     * Cached by checkPermissions; requestPermissions skips the dialog while it is true.
     */
    private static boolean permissionsGranted = false;
    private static final String[] requiredPermissions = new String[]
            {
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA};
    private static final String[] audioPermissions = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * Matched in onKCRequestPermissionsResult; results that carry any other code are ignored.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 100001;

    /**
     * Returns without asking when the flag is already set or no activity was registered. The
     * result comes back through onKCRequestPermissionsResult with PERMISSIONS_REQUEST_CODE as its
     * request code.
     */
    private static void requestPermissions() {
        if (permissionsGranted) {
            return;
        }
        if (activity == null) {
            return;
        }
        ActivityCompat.requestPermissions(activity, requiredPermissions, PERMISSIONS_REQUEST_CODE);
    }

    //1 - audio only, otherwise audio and camera
    public int checkPermissions(int type) {
        // RECORD_AUDIO alone for type 1, both permissions for any other value; returns 0 and sets
        // the cached flag when all are held, otherwise returns -1 and clears it, so
        // requestPermissions only sees a change after another call here.
        if ((type == 1 && PermissionHelper.hasPermissions(ContextUtils.getApplicationContext(), audioPermissions)) || (type != 1 && PermissionHelper.hasPermissions(ContextUtils.getApplicationContext(), requiredPermissions))) {
            permissionsGranted = true;
            return 0;
        }
        permissionsGranted = false;
        return -1;
    }

    /**
     * Set by initializeVideo and left set by releaseVideo; createRenderView needs both this and
     * eglBase.
     */
    private static Context applicationContext = null;
    /**
     * Default mode; startAudioMonitoring overwrites it, and the posted start and stop tasks read
     * it when they run, not when they are posted.
     */
    private int audioMode = AudioManager.MODE_IN_COMMUNICATION;
    private VideoInstance videoManager = null;
    /**
     * Non-null from a successful initializeVideo until releaseVideo, and so doubles as the marker
     * that video is initialized.
     */
    private EglBase eglBase = null;

    public int initializeVideo() {
        // Below API 18 nothing is created and 0 is returned, so every video method here stays a
        // no-op.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logging.e("BMediaNative", "Current sdk version is " + android.os.Build.VERSION.SDK_INT + ", sdk support minimum version is " + android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 + ".");
            return 0;
        } else if (eglBase == null) {
            applicationContext = ContextUtils.getApplicationContext();
            eglBase = EglBase.create();
            videoManager = VideoInstance.getInstance();
            videoManager.init(applicationContext, this, eglBase.getEglBaseContext());
        }

        // Runs on every successful call, even when the context already existed, so re-initializing
        // drops any filter chosen earlier; clearing mCurrentFilterParams makes setFilter rebuild
        // its default values.
        mCurrentFilterType = mNewFilterType = VideoFilter.FilterType.Normal;
        mNewFilterParams = null;
        mCurrentFilterParams = null;
        return 1;
    }

    public void releaseVideo() {
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
        if (videoManager != null) {
            videoManager.release();
            videoManager = null;
        }
        // Resets the stored camera side to front; applicationContext stays set.
        isFront = true;
    }

    public SurfaceView createRenderView() {
        // Returns null before initializeVideo or after releaseVideo, because each renderer must be
        // bound to the shared EGL context.
        if (applicationContext == null || eglBase == null) {
            return null;
        }
        SurfaceViewRenderer vsr = new SurfaceViewRenderer(applicationContext);
        // Every renderer shares eglBase's context; no render event listener is attached.
        vsr.init(eglBase.getEglBaseContext(), null);
        vsr.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        return vsr;
    }

    public void destroyRenderView(SurfaceView surfaceView) {
        if (surfaceView != null) {
            // The view must come from createRenderView; any other SurfaceView throws
            // ClassCastException here.
            SurfaceViewRenderer vsr = (SurfaceViewRenderer) surfaceView;
            vsr.release();
        }
    }

    public void setupLocalVideo(SurfaceView surfaceView, int scalingType) {
        if (videoManager != null) {
            // scalingType indexes RendererCommon.ScalingType values in declaration order; a value
            // outside that range throws ArrayIndexOutOfBoundsException, and the other int render
            // modes here follow the same rule.
            videoManager.setLocalRenderer((SurfaceViewRenderer) surfaceView, RendererCommon.ScalingType.values()[scalingType]);
        }
    }

    public void setupRemoteVideo(SurfaceView surfaceView, String userId, int scalingType) {
        if (videoManager != null) {
            videoManager.setRemoteRenderer((SurfaceViewRenderer) surfaceView, userId, RendererCommon.ScalingType.values()[scalingType]);
        }
    }

    /**
     * Returns true only when video is initialized.
     */
    public boolean setLocalRenderMode(int renderWindow) {
        boolean val = false;
        if (videoManager != null) {
            videoManager.setLocalScalingType(RendererCommon.ScalingType.values()[renderWindow]);
            val = true;
        }
        return val;
    }

    public boolean setRemoteRenderMode(String userId, int renderId) {
        boolean val = false;
        if (videoManager != null) {
            videoManager.setRemoteScalingType(userId, RendererCommon.ScalingType.values()[renderId]);
            val = true;
        }
        return val;
    }

    public void startPreview() {
        // Starting the preview goes through switchToFrontCamera and does not consult isFront.
        if (videoManager != null) {
            videoManager.switchToFrontCamera();
        }
    }

    public void stopPreview() {
        if (videoManager != null) {
            videoManager.stopCameraPreview();
        }
    }

    public void startSendLocalVideo() {
        if (videoManager != null) {
            videoManager.startSendVideo();
        }
    }

    public void stopSendLocalVideo() {
        if (videoManager != null) {
            videoManager.stopSendVideo();
        }
    }

    public boolean startRemoteVideoStream(String userId, int scaleStatus) {
        boolean val = false;
        if (videoManager != null) {
            // False when video is not initialized; otherwise the result comes from
            // addRemoteRenderer.
            val = videoManager.addRemoteRenderer(userId, scaleStatus);
        }
        return val;
    }

    public void startAudioMonitoring(int audioMode) {
        // The mode is stored before posting, and the posted task reads the field when it runs.
        this.audioMode = audioMode;
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A second start without a stop in between keeps the existing manager and its
                // original mode.
                if (audioDeviceManager == null) {
                    audioDeviceManager = AudioDeviceManager.create(ContextUtils.getApplicationContext());
                    audioDeviceManager.start(new AudioDeviceManager.AudioDeviceListener() {
                        @Override
                        public void onAudioDeviceChanged(AudioDeviceManager.AudioDevice device, Set<AudioDeviceManager.AudioDevice> availableDevices) {
                            if (eventHandler != null) {
                            }
                        }
                    }, BMediaNative.this.audioMode);
                }
            }
        });
    }

    public void stopAudioMonitoring() {
        // Posted to the same handler as the start task, so a start followed by a stop runs in that
        // order on the main thread.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (audioDeviceManager != null) {
                    // Uses the mode from the latest startAudioMonitoring call.
                    audioDeviceManager.stop(audioMode);
                    audioDeviceManager = null;
                }
            }
        });
    }

    // Calls the hidden android.media.AudioSystem.setForceUse through reflection
    private void setAudioForceUse(int forUsage, int config) {
        // Any failure, such as the class or method being absent, is only printed; the caller's
        // return value does not reflect it.
        try {
            Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
            Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
            // setForceUse is static, so the invoke target is null.
            setForceUse.invoke(null, forUsage, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean setSpeakerphoneOn(boolean onOff, int audioMode) {
        // Stays 0 when the audio service is unavailable, so the method then returns false.
        int forceUseMode = 0;
        AudioManager audioManager = (AudioManager) ContextUtils.getApplicationContext().getSystemService(
                Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // -2 stands for MODE_IN_COMMUNICATION; any other value is passed to
            // AudioManager.setMode as is.
            if (audioMode != -2) {
                audioManager.setMode(audioMode);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            speakerphoneOn = onOff;

            // Without a running monitor no device is selected; only the AudioManager calls below
            // take effect.
            if (audioDeviceManager != null) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // A stopAudioMonitoring posted before this has cleared the manager.
                        if (audioDeviceManager == null) {
                            return;
                        }
                        Set<AudioDeviceManager.AudioDevice> audioDevices = audioDeviceManager.getAvailableAudioDevices();
                        // A wired headset or Bluetooth device overrides the request: the flag is
                        // cleared, and Bluetooth is selected when it is present.
                        if (audioDevices.contains(AudioDeviceManager.AudioDevice.WIRED_HEADSET) || audioDevices.contains(AudioDeviceManager.AudioDevice.BLUETOOTH)) {
                            speakerphoneOn = false;
                            if (audioDevices.contains(AudioDeviceManager.AudioDevice.BLUETOOTH)) {
                                audioDeviceManager.selectAudioDevice(AudioDeviceManager.AudioDevice.BLUETOOTH);
                            }
                        }

                        // Only when exactly earpiece and speaker are available does the flag pick
                        // between them; e.g. {EARPIECE, SPEAKER_PHONE} with the flag true selects
                        // the speaker, while a three-device set selects nothing in this block.
                        if (audioDevices.size() == 2 && audioDevices.contains(AudioDeviceManager.AudioDevice.EARPIECE) && audioDevices.contains(AudioDeviceManager.AudioDevice.SPEAKER_PHONE)) {
                            if (speakerphoneOn) {
                                audioDeviceManager.selectAudioDevice(AudioDeviceManager.AudioDevice.SPEAKER_PHONE);
                            } else {
                                audioDeviceManager.selectAudioDevice(AudioDeviceManager.AudioDevice.EARPIECE);
                            }
                        }
                    }
                });
            }

            // Runs before the posted task, so it applies the caller's value; the headset check in
            // that task does not reach this call.
            audioManager.setSpeakerphoneOn(speakerphoneOn);

            // E.g. speaker on gives config 1 and speaker off gives 0 for usage 1.
            if (speakerphoneOn) {
                forceUseMode = 1;
            }
            // usage 1: media
            setAudioForceUse(1, forceUseMode);
            // After the force-use call this becomes 1, so the method returns true whenever the
            // audio service was obtained, whatever onOff was.
            forceUseMode = 1;
        }
        return forceUseMode != 0;
    }


    public void enableScreenCapture(boolean enable) {
        if (enable) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Started from the application context, which is not an activity, so
                    // FLAG_ACTIVITY_NEW_TASK is required.
                    Intent intent = new Intent(ContextUtils.getApplicationContext(), ScreenCaptureAssistantActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ContextUtils.getApplicationContext().startActivity(intent);
                }
            });
        } else {
            // Disabling goes straight to the VideoInstance singleton, not through the videoManager
            // field.
            VideoInstance.getInstance().stopScreenShare();
        }
    }

    public void onKCRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array counts as denied; otherwise a single denial fails the whole
        // request.
        boolean hasPermissions = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                hasPermissions = false;
                break;
            }
        }
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // permissionsGranted is not updated here; only checkPermissions sets it.
                if (hasPermissions) {
                    String msg = "get permission success.";
                    // These event numbers match the 10014 and 10015 cases in onCallBackEvent.
                    nativePostEvent(10014, msg);
                } else {
                    // On denial the native SDK status is set to 0 before the failure event is
                    // posted.
                    nativeKCSetSdkStatus(0);
                    String msg = "get permission failed";
                    nativePostEvent(10015, msg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onInitSuccess() {
    }

    @Override
    public void onConnectionError(String errorName) {
    }

    @Override
    public void onConnectionClosed() {
    }

    /**
     * Handler bound to the main looper; every task this class posts runs on the UI thread in FIFO
     * order.
     */
    public static class MainHandler extends Handler {
        /**
         * volatile lets the double-checked locking in getInstance hand a fully built handler to
         * other threads.
         */
        private static volatile MainHandler instance;

        public static MainHandler getInstance() {
            if (instance == null) {
                synchronized (MainHandler.class) {
                    if (instance == null) {
                        instance = new MainHandler();
                    }
                }
            }
            return instance;
        }

        private MainHandler() {
            super(Looper.getMainLooper());
        }
    }

    private native void nativePostEvent(int eventType, String msgData);

    public void onCallBackEvent(final String msgData) {
        // Parsing and dispatch both happen in the posted task, so handler callbacks always run on
        // the main thread.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                CallbackEvent event = new CallbackEvent();
                // If parse throws, the event keeps whatever fields were set before the failure;
                // when the JSON itself is unreadable the type stays 0, which matches no case
                // below.
                try {
                    event.parse(msgData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (eventHandler != null) {
                    // Event numbers not listed here are dropped silently.
                    switch (event.getEventType()) {
                        case 10001: // error
                            eventHandler.onError(event.getStatusCode());
                            break;
                        case 10002: // warning
                            eventHandler.onWarning(event.getStatusCode());
                            break;
                        case 10006: // join channel success
                            eventHandler.onJoinChannelSuccess(event.getChannelId(), event.getUserId());
                            break;
                        case 10007: // join channel failed
                            eventHandler.onJoinChannelFailed(event.getStatusCode());
                            break;
                        case 10008: // leave channel
                            eventHandler.onLeaveChannel(event.getStatusCode());
                            break;
                        case 10009: // remote users joined
                            eventHandler.onUserJoinedNotice(event.getJoinedUsers());
                            break;
                        case 10010: // remote users offline
                            eventHandler.onUserOfflineNotice(event.getOfflineUsers());
                            break;
                        case 10011: // audio volume indication
                            eventHandler.onAudioVolumeIndication(event.getVolumeUsers(), event.getTotalVolume());
                            break;
                        case 10012: // kicked out of channel
                            eventHandler.onForceKickOutChannel(event.getStatusCode());
                            break;
                        case 10013: // first remote video frame
                            eventHandler.onFirstRemoteVideoFrameSizeChanged(event.getVideoUserId(), event.getWidth(), event.getHeight());
                            break;
                        case 10014: // permission granted
                            eventHandler.onPermissionGranted();
                            break;
                        case 10015: // permission denied
                            eventHandler.onPermissionDenied();
                            break;
                        case 10016: // connection lost
                            eventHandler.onConnectionLost();
                            break;
                        case 10017: // media playback stopped
                            eventHandler.onMediaStop(event.getSoundId(), event.getFilePath());
                            break;
                        case 10018: // media playback started
                            eventHandler.onMediaStart(event.getSoundId(), event.getFilePath());
                            break;
                        case 10019: // live publish status
                            eventHandler.onLivePublishStatus(event.getStatusCode());
                            break;
                        case 10020: // live play status
                            eventHandler.onLivePlayStatus(event.getStatusCode());
                            break;
                        case 10021: // local video source status
                            eventHandler.onLocalVideoSourceChanged(event.getSourceType(), event.getStatus());
                            break;
                        case 10022: // remote sub stream status
                            eventHandler.onUserSubStreamNotice(event.getSubStreamUserId(), event.getFlag());
                            break;
                    }
                } else {
                    // With no handler, the event type and the unparsed string go back to native
                    // code.
                    BMediaNative.getInstance().callBackMainThread(event.getEventType(), msgData);
                }
            }
        });
    }

    private native void nativeKCSetSdkStatus(int status);

    public native void callBackMainThread(int eventType, String msgData);

    /**
     * Public; switchCamera updates it only when video is initialized, and releaseVideo resets it
     * to true.
     */
    public boolean isFront = true;


    public void switchCamera(boolean isFront) {
        if (videoManager != null) {
            // The local preview is mirrored exactly when the front camera is chosen.
            this.isFront = isFront;
            videoManager.switchCamera(isFront);
            videoManager.setLocalMirror(isFront);
        }
    }

    public boolean enableCameraTorchOn(boolean onOff) {
        boolean val = false;
        if (videoManager != null) {
            val = videoManager.enableTorch(onOff);
        }
        return val;
    }

    public boolean startMovieVideo(boolean enabled, int scaleType, SurfaceView pView) {
        boolean val = false;
        if (videoManager != null) {
            // Uses the same ScalingType index rule as setupLocalVideo; pView must be a
            // SurfaceViewRenderer.
            val = videoManager.setMediaFileRenderer(enabled, RendererCommon.ScalingType.values()[scaleType], (SurfaceViewRenderer) pView);
        }
        return val;
    }

    public void setBeautify(float level) {
        // The level always reaches the video instance, but it changes the filter parameters only
        // while BeautyFaceHigh is pending, so enableBeautify(true) must come first.
        if (videoManager != null) {
            videoManager.setBeautifyLevel(level);
            setBeautifyInter(level);
        }
    }

    public void enableBeautify(boolean enable) {
        if (videoManager != null) {
            videoManager.setBeautifyEnabled(enable);
            // Enabling selects BeautyFaceHigh, the state setBeautifyInter requires.
            if (enable) {
                setFilter(VideoFilter.FilterType.BeautyFaceHigh);
            } else {
                setFilter(VideoFilter.FilterType.Normal);
            }
        }
    }


    public void enableFrontOutputMirror(boolean enable) {
        // Only stores the public flag.
        isMirror = enable;
    }

    /**
     * Starts at 0.3, so a first setBeautifyInter(0.3) returns early and applies nothing.
     */
    private float beautifyLevel = 0.3F;

    public void setBeautifyInter(float level) {
        // Compared before clamping: setBeautifyInter(5) stores 1, and a later call with 5 passes
        // this check again and reapplies the same value.
        if (level == beautifyLevel || !isBeautyFaceHighEnabled()) {
            return;
        }
        if (level < 0.01F) {
            level = 0.01F;
        } else if (level > 1F) {
            level = 1F;
        }

        beautifyLevel = level;
        // Strength maps linearly onto the second parameter: level 0.5 gives {6, 3}, and the
        // clamped extremes 0.01 and 1 give 1.04 and 5.
        float[] param = {6.0F, 4.0F * beautifyLevel + 1.0F};
        applyFilter(VideoFilter.FilterType.BeautyFaceHigh, param);
    }

    private boolean isBeautyFaceHighEnabled() {
        return mNewFilterType == VideoFilter.FilterType.BeautyFaceHigh;
    }

    /**
     * Records a pending filter; the varargs array is stored as passed, so passing
     * mCurrentFilterParams makes both fields refer to the same array.
     */
    private void applyFilter(VideoFilter.FilterType filterType, float... filterParams) {
        mNewFilterType = filterType;
        mNewFilterParams = filterParams;
    }

    public boolean isMirror = false;

    /**
     * setFilter and applyFilter write the New pair; the Current params are only cleared by
     * initializeVideo and filled with defaults by setFilter.
     */
    public float[] mNewFilterParams;
    public float[] mCurrentFilterParams;

    public VideoFilter.FilterType mNewFilterType;
    public VideoFilter.FilterType mCurrentFilterType;

    public void setFilter(VideoFilter.FilterType type) {
        switch (type) {
            case BilateralBlur:
                // Defaults are created only when no parameters exist yet; after that the same
                // array is reused for every type, e.g. once BeautyFaceHigh has created {1, 3},
                // choosing BilateralBlur also gets {1, 3}, not {6, 3}.
                if (mCurrentFilterParams == null) {
                    mCurrentFilterParams = new float[2];
                    mCurrentFilterParams[0] = 6;
                    mCurrentFilterParams[1] = 3;
                }
                applyFilter(VideoFilter.FilterType.BilateralBlur, mCurrentFilterParams);
                break;
            case BeautyFaceHigh:
                if (mCurrentFilterParams == null) {
                    mCurrentFilterParams = new float[2];
                    mCurrentFilterParams[0] = 1;
                    mCurrentFilterParams[1] = 3;
                }
                applyFilter(VideoFilter.FilterType.BeautyFaceHigh, mCurrentFilterParams);
                break;
            case BeautyFace:
                if (mCurrentFilterParams == null) {
                    mCurrentFilterParams = new float[2];
                    mCurrentFilterParams[0] = 6;
                    mCurrentFilterParams[1] = 3;
                }
                applyFilter(VideoFilter.FilterType.BeautyFace, mCurrentFilterParams);
                break;
            default:
                // Normal and any other type pass the current array, which is null right after
                // initializeVideo.
                applyFilter(VideoFilter.FilterType.Normal, mCurrentFilterParams);
                break;
        }
    }

    public void setEchoCancellation(boolean enable) {
        nativeSetEchoCancellation(enable);
    }

    private native void nativeSetEchoCancellation(boolean enable);
}

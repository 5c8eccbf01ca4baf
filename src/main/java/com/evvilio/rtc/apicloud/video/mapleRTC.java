/*
 * Exposes a real-time audio/video engine to the web layer as a module: each jsmethod_ call reads
 * arguments from its UZModuleContext, forwards them to the BMediaKit engine held in mBMEngine and
 * answers with a small JSON object. Engine events come back through mRtcEventHandler, are turned
 * into JSON and passed by dispatchEvent to every context registered under a listener name with
 * addEventListener. Render views are SurfaceViews created by the engine, attached to the window
 * under a fixedOn name and tracked in fields and maps so that later calls can replace, reorder or
 * remove them. Almost every call does nothing, and sends no callback, until an engine exists,
 * either from the configured appId at construction or from initialize. leaveChannel, onClean and
 * the stopPlayMedia path detach views; onClean also leaves the channel and drops the engine.
 */
package com.evvilio.rtc.apicloud.video;

import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evvilio.rtc.BMediaKit;
import com.evvilio.rtc.IBMediaEventHandler;
import com.evvilio.rtc.video.BMVideoCanvas;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mapleRTC extends UZModule {


    private static final String MODULE_NAME = "mapleRTC";
    private static final String APPID = "appId";

    /**
     * Channel profile names accepted by setChannelProfile; the ints sent to the engine are chosen
     * there, not stored here.
     */
    public static final String CHANNEL_PROFILE_VOICE_ONLY = "voiceOnly";
    public static final String CHANNEL_PROFILE_VOICE_VIDEO = "voiceAndVideo";
    public static final String CHANNEL_PROFILE_LIVE_VIDEO = "liveVideo";
    public static final String CHANNEL_PROFILE_LIVE_LOOK = "liveLook";
    /**
     * Conference profile names shared by setVideoConferenceProfile and setAudioConferenceProfile,
     * which both map normal, sfu and mcu to 1, 2 and 3.
     */
    public static final String VIDEO_CONFERENCE_PROFILE_NORMAL = "normal";
    public static final String VIDEO_CONFERENCE_PROFILE_SFU = "sfu";
    public static final String VIDEO_CONFERENCE_PROFILE_MCU = "mcu";

    /**
     * Audio profile names read by setMediaProfile, mapped in declaration order to 1 through 4.
     */
    public static final String AUDIO_PROFILE_VOICE_STANDARD = "voiceStandard";
    public static final String AUDIO_PROFILE_VOICE_HIGH_QUALITY = "voiceHighQuality";
    public static final String AUDIO_PROFILE_MUSIC_STANDARD = "musicStandard";
    public static final String AUDIO_PROFILE_MUSIC_HIGH_QUALITY = "musicHighQuality";

    /**
     * Video profile names read by setMediaProfile, mapped to 20, 30 and 40.
     */
    public static final String VIDEO_PROFILE_240P = "240P";
    public static final String VIDEO_PROFILE_360P = "360P";
    public static final String VIDEO_PROFILE_480P = "480P";

    /**
     * Null until an appId is supplied; every jsmethod_ that uses it checks for null first and then
     * sends no callback, so the web side must not wait on a reply before initialize has succeeded.
     */
    private BMediaKit mBMEngine;
    /**
     * Current local camera view, replaced on each setupLocalVideo with a localView and removed by
     * cleanSurfaceViews.
     */
    private SurfaceView localSurfaceView;
    /**
     * Single view shared by screen capture and media playback: whichever of startScreenCapture or
     * startPlayMedia runs last owns it, and stopPlayMedia detaches it regardless of which call
     * made it.
     */
    private SurfaceView mediaSurfaceView;
    /**
     * Remote views keyed by user id, so a second setupRemoteVideo for the same user first detaches
     * and unbinds the old view.
     */
    private Map<String, SurfaceView> mRemoteSurfaceViewMap;
    /**
     * Every local and remote view keyed by its fixedOn name, the only lookup bringFrameToFront
     * uses; a later view placed under the same name overwrites the entry. The shared media view is
     * never put here.
     */
    private Map<String, SurfaceView> mSurfaceViewMap;
    /**
     * Listener contexts per event name; a name may hold several contexts, including the same one
     * twice, and each receives every dispatch.
     */
    private Map<String, List<UZModuleContext>> mEventMap;
    /**
     * User id of the local side, set by joinChannel or setJoinChannelUserId and reused for the
     * local and media canvases.
     */
    private String ownUid;

    @SuppressWarnings("unused")
    public mapleRTC(UZWebView webView) {
        super(webView);
        mEventMap = new HashMap<>();
        mRemoteSurfaceViewMap = new HashMap<>();
        mSurfaceViewMap = new HashMap<>();

        // The appId comes from the module's feature configuration; when it is missing or empty no
        // engine is made here and the web side must call initialize.
        String appId = getFeatureValue(MODULE_NAME, APPID);
        if (appId != null && appId.length() > 0) {
            mBMEngine = BMediaKit.create(UZUtility.getBaseContext(), appId, mRtcEventHandler);
        }
    }

    @Override
    protected void onClean() {
        // onClean leaves any channel and removes views through disposeMapleRTC, but listener
        // registrations in mEventMap stay in place.
        super.onClean();
        disposeMapleRTC();
    }

    // event
    private final IBMediaEventHandler mRtcEventHandler = new IBMediaEventHandler() {


        // Each engine callback below copies its arguments into a fresh JSONObject and hands it to
        // dispatchEvent under a fixed listener name; a JSONException is only printed, so the event
        // is still dispatched with whatever keys were put before it.
        @Override
        public void onJoinChannelSuccess(String channel, String uid) {   //加入频道成功的回调

            // The channel id is sent under the key channelId, not channel, so web listeners read
            // data.channelId and data.uid.
            JSONObject retCallback = new JSONObject();
            try {
                retCallback.put("channelId", channel);
                retCallback.put("uid", uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchEvent("joinChannelSuccessListener", retCallback);
        }

        @Override
        public void onJoinChannelFailed(int reason) {

            JSONObject retCallback = new JSONObject();
            try {
                retCallback.put("reason", reason);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchEvent("joinChannelFailedListener", retCallback);
        }

        @Override
        public void onConnectionLost() {
            // No payload is built here, so listeners of connectionLostListener receive null data.
            dispatchEvent("connectionLostListener", null);
        }

        @Override
        public void onLeaveChannel(int error) {
            JSONObject retCallback = new JSONObject();
            try {
                // The leave code is sent under the key reason, matching the join-failure and
                // kick-out events rather than the parameter name.
                retCallback.put("reason", error);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchEvent("leaveChannelListener", retCallback);
        }

        @Override
        public void onForceKickOutChannel(int reason) {
            JSONObject retCallback = new JSONObject();
            try {
                retCallback.put("reason", reason);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchEvent("forceKickOutChannelListener", retCallback);
        }

        @Override
        public void onFirstRemoteVideoFrameSizeChanged(String uid, int width, int height) {
            JSONObject retCallback = new JSONObject();
            try {
                retCallback.put("uid", uid);
                retCallback.put("width", width);
                retCallback.put("height", height);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchEvent("firstRemoteVideoFrameSizeChangedListener", retCallback);
        }

        @Override
        public void onAudioVolumeIndication(String volumeInfo, int totalVolume) {
            JSONObject retCallback = new JSONObject();
            try {
                // volumeInfo is forwarded as the string the engine gives, without parsing, beside
                // the integer total.
                retCallback.put("totalVolume", totalVolume);
                retCallback.put("volumeInfo", volumeInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchEvent("audioVolumeIndicationListener", retCallback);
        }

        @Override
        public void onUserJoinedNotice(List<String> uids) {
            // The uid list is wrapped as a JSON array, so a join notice for two users arrives as
            // {"uids":["a","b"]}; an empty list gives an empty array.
            JSONArray userList = new JSONArray(uids);
            JSONObject retCallback = new JSONObject();
            try {
                retCallback.put("uids", userList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchEvent("userJoinedNoticeListener", retCallback);
        }

        @Override
        public void onUserOfflineNotice(List<String> uids) {
            JSONArray userList = new JSONArray(uids);
            JSONObject retCallback = new JSONObject();
            try {
                retCallback.put("uids", userList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchEvent("userOfflineNoticeListener", retCallback);
        }

        @Override
        public void onMediaStop(int index, String path) {
            JSONObject retCallback = new JSONObject();
            try {
                retCallback.put("path", path);
                retCallback.put("index", index);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchEvent("mediaStopListener", retCallback);
        }

        @Override
        public void onWarning(int warn) {
            JSONObject retCallback = new JSONObject();
            try {
                retCallback.put("warn", warn);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchEvent("warningListener", retCallback);
        }

        @Override
        public void onError(int err) {
            JSONObject retCallback = new JSONObject();
            try {
                retCallback.put("error", err);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchEvent("errorListener", retCallback);
        }

        @Override
        public void onLivePlayStatus(int status) {
            JSONObject retCallback = new JSONObject();
            try {
                retCallback.put("status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchEvent("livePlayListener", retCallback);
        }

        @Override
        public void onLivePublishStatus(int status) {
            JSONObject retCallback = new JSONObject();
            try {
                retCallback.put("status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchEvent("livePublishListener", retCallback);
        }

        @Override
        public void onLocalVideoSourceChanged(int type, int status) {
            JSONObject retCallback = new JSONObject();
            try {
                retCallback.put("type", type);
                retCallback.put("status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchEvent("localVideoSourceChangedListener", retCallback);
        }

        @Override
        public void onUserSubStreamNotice(String uid, int state) {
            JSONObject retCallback = new JSONObject();
            try {
                retCallback.put("uid", uid);
                // The state is sent under the key status, and the listener name here has no
                // Listener suffix, so the web side must register under userSubStreamNotice
                // exactly.
                retCallback.put("status", state);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchEvent("userSubStreamNotice", retCallback);
        }

    };

    // general
    public void jsmethod_initialize(UZModuleContext moduleContext) {
        // clean empties every listener list and both view maps before a new engine is made, so
        // listeners must be added again after initialize; with an empty appId the previous engine
        // is kept, and no callback is ever sent.
        clean();
        String appId = moduleContext.optString(APPID);
        if (appId != null && appId.length() > 0) {
            mBMEngine = BMediaKit.create(UZUtility.getBaseContext(), appId, mRtcEventHandler);
        }
    }

    public void jsmethod_setChannelProfile(UZModuleContext moduleContext) {
        // Maps the profile name to the engine code: voiceOnly 0, voiceAndVideo 1, liveVideo 2,
        // liveLook 3. An unknown name answers status false without touching the engine; a known
        // name answers with the engine result, true only when it returns 1.
        int profile_code = -1;
        String profile_str = moduleContext.optString("profile");
        if (profile_str.equals(CHANNEL_PROFILE_VOICE_ONLY)) {
            profile_code = 0;
        } else if (profile_str.equals(CHANNEL_PROFILE_VOICE_VIDEO)) {
            profile_code = 1;
        } else if (profile_str.equals(CHANNEL_PROFILE_LIVE_LOOK)) {
            profile_code = 3;
        } else if (profile_str.equals(CHANNEL_PROFILE_LIVE_VIDEO)) {
            profile_code = 2;
        } else {
            sendCallback(moduleContext, 0, true);
            return;
        }

        if (mBMEngine != null) {
            int ret = mBMEngine.setChannelProfile(profile_code);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * Unlike setChannelProfile, the engine's return value is not read: a known name always answers
     * status true, an unknown one status false.
     */
    public void jsmethod_setVideoConferenceProfile(UZModuleContext moduleContext) {
        int profile_code = -1;
        String profile_str = moduleContext.optString("profile");
        if (profile_str.equals(VIDEO_CONFERENCE_PROFILE_NORMAL)) {
            profile_code = 1;
        } else if (profile_str.equals(VIDEO_CONFERENCE_PROFILE_SFU)) {
            profile_code = 2;
        } else if (profile_str.equals(VIDEO_CONFERENCE_PROFILE_MCU)) {
            profile_code = 3;
        } else {
            sendCallback(moduleContext, 0, true);
            return;
        }
        if (mBMEngine != null) {
            mBMEngine.setVideoConferenceProfile(profile_code);
            sendCallback(moduleContext, 1, true);
        }
    }

    /**
     * Reuses the video conference profile names and codes, normal 1, sfu 2, mcu 3, and likewise
     * always answers true for a known name.
     */
    public void jsmethod_setAudioConferenceProfile(UZModuleContext moduleContext) {
        int profile_code = -1;
        String profile_str = moduleContext.optString("profile");
        if (profile_str.equals(VIDEO_CONFERENCE_PROFILE_NORMAL)) {
            profile_code = 1;
        } else if (profile_str.equals(VIDEO_CONFERENCE_PROFILE_SFU)) {
            profile_code = 2;
        } else if (profile_str.equals(VIDEO_CONFERENCE_PROFILE_MCU)) {
            profile_code = 3;
        } else {
            sendCallback(moduleContext, 0, true);
            return;
        }
        if (mBMEngine != null) {
            mBMEngine.setAudioConferenceProfile(profile_code);
            sendCallback(moduleContext, 1, true);
        }
    }

    public void jsmethod_setVideoLayout(UZModuleContext moduleContext) {
        // Only values 1 to 6 inclusive reach the engine; 0 or 7 answer status false at once.
        int value = moduleContext.optInt("value");
        if (value < 1 || value > 6) {
            sendCallback(moduleContext, 0, true);
            return;
        }
        if (mBMEngine != null) {
            int ret = mBMEngine.setVideoLayout(value);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * Audio and video names are matched separately, and a name that matches nothing stays -1 and
     * is still passed on. For example musicStandard with 720P calls setMediaProfile(3, -1) and
     * answers true; only when both fail is the engine skipped and status false sent.
     */
    public void jsmethod_setMediaProfile(UZModuleContext moduleContext) {
        String scene_profile_str = moduleContext.optString("audioProfile");
        String video_profile_str = moduleContext.optString("videoProfile");
        int profile = -1;
        int video_profile = -1;

        if (scene_profile_str.equals(AUDIO_PROFILE_VOICE_STANDARD)) {
            profile = 1;
        } else if (scene_profile_str.equals(AUDIO_PROFILE_VOICE_HIGH_QUALITY)) {
            profile = 2;
        } else if (scene_profile_str.equals(AUDIO_PROFILE_MUSIC_STANDARD)) {
            profile = 3;
        } else if (scene_profile_str.equals(AUDIO_PROFILE_MUSIC_HIGH_QUALITY)) {
            profile = 4;
        }

        if (video_profile_str.equals(VIDEO_PROFILE_240P)) {
            video_profile = 20;
        } else if (video_profile_str.equals(VIDEO_PROFILE_360P)) {
            video_profile = 30;
        } else if (video_profile_str.equals(VIDEO_PROFILE_480P)) {
            video_profile = 40;
        }
        if (profile == -1 && video_profile == -1) {
            sendCallback(moduleContext, 0, true);
        } else if (mBMEngine != null) {
            mBMEngine.setMediaProfile(profile, video_profile);
            sendCallback(moduleContext, 1, true);
        }
    }

    // 加入频道
    public void jsmethod_joinChannel(UZModuleContext moduleContext) {
        // ownUid is overwritten before the empty check, so a call with an empty userId clears the
        // stored id; an empty channelId or userId returns with no callback.
        String channel = moduleContext.optString("channelId");
        ownUid = moduleContext.optString("userId");
        boolean enabled_mic = moduleContext.optBoolean("enableMic", true);

        if (TextUtils.isEmpty(channel) || TextUtils.isEmpty(ownUid)) {
            return;
        }
        if (mBMEngine != null) {
            int ret = mBMEngine.joinChannel(channel, ownUid, enabled_mic);
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_setParameter(UZModuleContext moduleContext) {
        // Both key and value must be non-empty; nothing is sent back in any case, so the web side
        // gets no result for this call.
        String key = moduleContext.optString("key");
        String value = moduleContext.optString("value");
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        if (mBMEngine != null) {
            mBMEngine.setParameter(key, value);
        }
    }
    public void jsmethod_leaveChannel(UZModuleContext moduleContext) {
        if (mBMEngine != null) {
            // Views are removed after the engine has left the channel; listeners in mEventMap stay
            // registered for the next join.
            int ret = mBMEngine.leaveChannel();
            cleanSurfaceViews();
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_setJoinChannelUserId(UZModuleContext moduleContext) {
        // Like joinChannel, the stored ownUid is replaced even when the new id is empty and the
        // call then returns without a callback.
        ownUid = moduleContext.optString("userId");
        if (TextUtils.isEmpty(ownUid)) {
            return;
        }
        if (mBMEngine != null) {
            int ret = mBMEngine.setJoinChannelUserId(ownUid);
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_getSdkVersion(UZModuleContext moduleContext) {
        if (mBMEngine != null) {
            // The version is read from a static method, but a reply is still sent only when an
            // engine exists; it is the raw int, not a status.
            int version = BMediaKit.getSdkVersion();
            sendVersionCallback(moduleContext, version, true);
        }
    }

    public void jsmethod_adjustPlaybackSignalVolume(UZModuleContext moduleContext) {
        // The volume is passed through unchecked; the reply is status true only when the engine
        // returns 1.
        int volume = moduleContext.optInt("volume");
        if (mBMEngine != null) {
            int ret = mBMEngine.adjustPlaybackSignalVolume(volume);
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_adjustRecordingSignalVolume(UZModuleContext moduleContext) {
        int volume = moduleContext.optInt("volume");
        if (mBMEngine != null) {
            int ret = mBMEngine.adjustRecordingSignalVolume(volume);
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_muteRemoteAudioStream(UZModuleContext moduleContext) {
        String uid = moduleContext.optString("userId");
        boolean muted = moduleContext.optBoolean("muted");
        if (mBMEngine != null) {
            // Argument order here is uid then muted, the reverse of muteRemoteVideoStream.
            int ret = mBMEngine.muteRemoteAudioStream(uid, muted);
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_muteLocalAudioStream(UZModuleContext moduleContext) {
        boolean muted = moduleContext.optBoolean("muted");
        if (mBMEngine != null) {
            int ret = mBMEngine.muteLocalAudioStream(muted);
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_startLocalAudio(UZModuleContext moduleContext) {
        if (mBMEngine != null) {
            int ret = mBMEngine.startLocalAudio();
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_stopLocalAudio(UZModuleContext moduleContext) {
        if (mBMEngine != null) {
            int ret = mBMEngine.stopLocalAudio();
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_setEnableSpeakerphone(UZModuleContext moduleContext) {
        boolean enabled = moduleContext.optBoolean("enabled");
        if (mBMEngine != null) {
            int ret = mBMEngine.setEnableSpeakerphone(enabled);
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_enableAudioVolumeIndication(UZModuleContext moduleContext) {
        // The interval goes straight to the engine; readings then arrive through
        // audioVolumeIndicationListener, not through this call's callback.
        int interval = moduleContext.optInt("interval");
        if (mBMEngine != null) {
            int ret = mBMEngine.enableAudioVolumeIndication(interval);
            sendCallback(moduleContext, ret, true);
        }
    }

    // internal
    private static String getErrorDescription(int errorCode) {
        return "";
    }

    private static JSONObject getError(int errorCode) {
        JSONObject error = new JSONObject();
        try {
            error.put("code", errorCode);
            error.put("description", getErrorDescription(errorCode));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return error;
    }

    private static JSONObject convertToJson(Object object) {
        if (object == null) {
            return null;
        }

        JSONObject json = new JSONObject();

        try {
            json = object instanceof JSONObject ? (JSONObject) object : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Turns an engine return code into the {status} reply: only 1 means true, so 0, -1 or any
     * other code all give false. deleteFunction is passed to the context, and every caller in the
     * shown code passes true.
     */
    private static void sendCallback(UZModuleContext moduleContext, int ret, boolean deleteFunction) {
        JSONObject retCallback = new JSONObject();
        boolean status = false;
        if (ret == 1) {
            status = true;
        }

        try {
            retCallback.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(retCallback, deleteFunction);
    }

    /**
     * Reports the given int under version instead of a status flag; used only by getSdkVersion.
     */
    private static void sendVersionCallback(UZModuleContext moduleContext, int ret, boolean deleteFunction) {
        JSONObject retCallback = new JSONObject();

        try {
            retCallback.put("version", ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(retCallback, deleteFunction);
    }

    /**
     * Clears the maps only; views already in the window are not detached here.
     */
    private void clean() {
        mEventMap.clear();
        mRemoteSurfaceViewMap.clear();
        mSurfaceViewMap.clear();
    }

    private void cleanSurfaceViews() {
        // The local and media views are detached and their fields nulled, then every remote view,
        // and finally both maps are cleared; mSurfaceViewMap holds only these same view objects,
        // so clearing it needs no detach of its own.
        if (localSurfaceView != null) {
            this.removeViewFromCurWindow(localSurfaceView);
            localSurfaceView = null;
        }
        if (mediaSurfaceView != null) {
            this.removeViewFromCurWindow(mediaSurfaceView);
            mediaSurfaceView = null;
        }
        // remove all the display view instance
        for (Map.Entry<String, SurfaceView> entry : mRemoteSurfaceViewMap.entrySet()) {
            SurfaceView remoteSurfaceView = entry.getValue();
            if (null != remoteSurfaceView) {
                this.removeViewFromCurWindow(remoteSurfaceView);
            }
        }
        mRemoteSurfaceViewMap.clear();
        mSurfaceViewMap.clear();
    }

    public void jsmethod_bringFrameToFront(UZModuleContext moduleContext) {
        // from and to are fixedOn names looked up in mSurfaceViewMap; a name with no view is
        // skipped silently, and no callback is sent.
        String from = moduleContext.optString("from");
        SurfaceView surface_from = mSurfaceViewMap.get(from);
        if (surface_from != null) {
            // A SurfaceView's z-order setting takes effect only when it is set before the view is
            // attached to a window, so the view is removed, reconfigured and inserted again. Both
            // views are reinserted full-size and fixed, under their own names.
            this.removeViewFromCurWindow(surface_from);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The from view is placed above other surfaces and the to view below, so calling it
            // with the names swapped flips which view shows on top.
            surface_from.setZOrderOnTop(true);
            surface_from.setZOrderMediaOverlay(true);
            this.insertViewToCurWindow(surface_from, rlp, from, true);
        }

        String to = moduleContext.optString("to");
        SurfaceView surface_to = mSurfaceViewMap.get(to);
        if (surface_to != null) {
            this.removeViewFromCurWindow(surface_to);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            surface_to.setZOrderOnTop(false);
            surface_to.setZOrderMediaOverlay(false);
            this.insertViewToCurWindow(surface_to, rlp, to, true);
        }
    }

    public void jsmethod_setupLocalVideo(UZModuleContext moduleContext) {
        if (mBMEngine != null) {
            JSONObject mediaRendererView = moduleContext.optJSONObject("localView");
            if (mediaRendererView != null) {
                // The view is inserted in the window at the fixedOn name with MATCH_PARENT size;
                // fixed defaults to true when the key is absent.
                String fixedOn = mediaRendererView.optString("fixedOn");

                boolean fixed = mediaRendererView.optBoolean("fixed", true);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // A new render view is created on every call and the earlier one leaves the window.
                // It is registered under fixedOn so bringFrameToFront can find it.
                if (localSurfaceView != null) {
                    this.removeViewFromCurWindow(localSurfaceView);
                    // values().remove drops the one map entry holding the old view, whatever
                    // fixedOn name it was stored under.
                    mSurfaceViewMap.values().remove(localSurfaceView);
                }
                localSurfaceView = mBMEngine.createRenderView();
                // Translucent format with media overlay z-order lets this view sit over other
                // surfaces while the web content still shows around it.
                localSurfaceView.setZOrderMediaOverlay(true);
                localSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                this.insertViewToCurWindow(localSurfaceView, rlp, fixedOn, fixed);

                // The canvas carries ownUid, so setupLocalVideo should follow joinChannel or
                // setJoinChannelUserId to bind the right id.
                int ret = mBMEngine.setupLocalVideo(new BMVideoCanvas(localSurfaceView, 1, ownUid));
                mSurfaceViewMap.put(fixedOn, localSurfaceView);
                sendCallback(moduleContext, ret, true);
            } else {
                // Without a localView, an existing local view is detached and the engine is given
                // a canvas with no view; if none existed, nothing happens and no callback is sent.
                if (localSurfaceView != null) {
                    this.removeViewFromCurWindow(localSurfaceView);
                    mSurfaceViewMap.values().remove(localSurfaceView);
                    localSurfaceView = null;

                    int ret = mBMEngine.setupLocalVideo(new BMVideoCanvas(null, 1, ownUid));
                    sendCallback(moduleContext, ret, true);
                }
            }
        }
    }

    public void jsmethod_setupRemoteVideo(UZModuleContext moduleContext) {
        if (mBMEngine != null) {
            JSONObject remoteRendererView = moduleContext.optJSONObject("remoteView");
            // The remote view is keyed by userId in one map and by fixedOn in the other, and both
            // entries are kept in step below.
            String userId = moduleContext.optString("userId");
            if (remoteRendererView != null) {
                String fixedOn = remoteRendererView.optString("fixedOn");
                boolean fixed = remoteRendererView.optBoolean("fixed", true);
                SurfaceView remoteSurfaceView = mRemoteSurfaceViewMap.get(userId);
                // An earlier view for this user is unbound from the engine with a null canvas
                // before the new one is created, so the engine never renders into a view that has
                // left the window.
                if (remoteSurfaceView != null) {
                    this.removeViewFromCurWindow(remoteSurfaceView);
                    mBMEngine.setupRemoteVideo(new BMVideoCanvas(null,
                            1, userId));

                    mRemoteSurfaceViewMap.remove(userId);
                    mSurfaceViewMap.values().remove(remoteSurfaceView);
                }

                remoteSurfaceView = mBMEngine.createRenderView();
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                remoteSurfaceView.setZOrderMediaOverlay(true);
                remoteSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                this.insertViewToCurWindow(remoteSurfaceView, rlp, fixedOn, fixed);

                // Only the return of this final bind decides the reply status; the earlier unbind
                // result is ignored.
                int ret = mBMEngine.setupRemoteVideo(new BMVideoCanvas(remoteSurfaceView, 1, userId));
                mRemoteSurfaceViewMap.put(userId, remoteSurfaceView);
                mSurfaceViewMap.put(fixedOn, remoteSurfaceView);
                sendCallback(moduleContext, ret, true);
            } else {
                // Without a remoteView the user's view is detached and unbound; for a user with no
                // view no callback is sent.
                SurfaceView remoteSurfaceView = mRemoteSurfaceViewMap.get(userId);
                if (remoteSurfaceView != null) {
                    this.removeViewFromCurWindow(remoteSurfaceView);
                    int ret = mBMEngine.setupRemoteVideo(new BMVideoCanvas(null,
                            1, userId));
                    mRemoteSurfaceViewMap.remove(userId);
                    mSurfaceViewMap.values().remove(remoteSurfaceView);
                    sendCallback(moduleContext, ret, true);
                }
            }
        }
    }

    public void jsmethod_startPreview(UZModuleContext moduleContext) {
        if (mBMEngine != null) {
            int ret = mBMEngine.startPreview();
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_stopPreview(UZModuleContext moduleContext) {
        if (mBMEngine != null) {
            int ret = mBMEngine.stopPreview();
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_muteLocalVideoStream(UZModuleContext moduleContext) {
        boolean muted = moduleContext.optBoolean("muted");
        if (mBMEngine != null) {
            int ret = mBMEngine.muteLocalVideoStream(muted);
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_switchCamera(UZModuleContext moduleContext) {
        if (mBMEngine != null) {
            int ret = mBMEngine.switchCamera();
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_setCameraTorchOn(UZModuleContext moduleContext) {
        boolean enabled = moduleContext.optBoolean("enabled");
        if (mBMEngine != null) {
            int ret = mBMEngine.enableCameraTorchOn(enabled);
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_muteRemoteVideoStream(UZModuleContext moduleContext) {
        String uid = moduleContext.optString("userId");
        boolean muted = moduleContext.optBoolean("muted");
        if (mBMEngine != null) {
            // The engine takes muted before uid here, the reverse of muteRemoteAudioStream; the
            // same order is used for muteRemoteVideoStream2.
            int ret = mBMEngine.muteRemoteVideoStream(muted, uid);
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_muteRemoteVideoStream2(UZModuleContext moduleContext) {
        String uid = moduleContext.optString("userId");
        boolean muted = moduleContext.optBoolean("muted");
        if (mBMEngine != null) {
            int ret = mBMEngine.muteRemoteVideoStream2(muted, uid);
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_enableBeautify(UZModuleContext moduleContext) {
        boolean enabled = moduleContext.optBoolean("enabled");
        if (mBMEngine != null) {
            int ret = mBMEngine.enableBeautify(enabled);
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_setBeautifyLevel(UZModuleContext moduleContext) {
    	// The level is read as a double and narrowed to float for the engine, so very precise
    	// values lose digits.
    	double level = moduleContext.optDouble("level");
        if (mBMEngine != null) {
            int ret = mBMEngine.setBeautifyLevel((float)level);
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_enableFrontOutputMirror(UZModuleContext moduleContext) {
        boolean enabled = moduleContext.optBoolean("enabled");
        if (mBMEngine != null) {
            int ret = mBMEngine.enableFrontOutputMirror(enabled);
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_startPublish(UZModuleContext moduleContext) {
        // The rtmpUrl string is passed on without checks; progress arrives through
        // livePublishListener.
        String path = moduleContext.optString("rtmpUrl");
        if (mBMEngine != null) {
            int ret = mBMEngine.startPublish(path);
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_stopPublish(UZModuleContext moduleContext) {
        if (mBMEngine != null) {
            int ret = mBMEngine.stopPublish();
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 通过调用这个函数来切换主视频流和子视频流
     */
    public void jsmethod_switchLocalVideoStream(UZModuleContext moduleContext) {
        // type defaults to 1 when absent; a change is also reported through
        // localVideoSourceChangedListener.
        int type = moduleContext.optInt("type", 1);
        if (mBMEngine != null) {
            int ret = mBMEngine.switchLocalVideoStream(type);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 屏幕共享
     */
    public void jsmethod_startScreenCapture(UZModuleContext moduleContext) {
        // The canvas always uses the id screen, not ownUid. With no view object the shared media
        // view is detached and the canvas carries no view; with a view object but an empty fixedOn
        // the earlier media view, if any, is reused.
        JSONObject mediaRendererView = moduleContext.optJSONObject("view");
        if (mediaRendererView != null) {
            String fixedOn = mediaRendererView.optString("fixedOn");
            // An empty fixedOn creates no view but keeps any earlier mediaSurfaceView; a new view
            // replaces it in the window.
            if (fixedOn != null && fixedOn.length() > 0 && mBMEngine != null) {
                boolean fixed = mediaRendererView.optBoolean("fixed", true);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (mediaSurfaceView != null) {
                    this.removeViewFromCurWindow(mediaSurfaceView);
                }
                mediaSurfaceView = mBMEngine.createRenderView();
                mediaSurfaceView.setZOrderMediaOverlay(true);
                mediaSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                this.insertViewToCurWindow(mediaSurfaceView, rlp, fixedOn, fixed);
            }
        } else {
            if (mediaSurfaceView != null) {
                this.removeViewFromCurWindow(mediaSurfaceView);
            }
            mediaSurfaceView = null;
        }
        if (mBMEngine != null) {
			BMVideoCanvas canvas = new BMVideoCanvas(mediaSurfaceView, 2, "screen");
			int ret = mBMEngine.startScreenCapture(canvas);
			sendCallback(moduleContext, ret, true);
		}
    }

    public void jsmethod_stopScreenCapture(UZModuleContext moduleContext) {
        if (mBMEngine != null) {
            int ret = mBMEngine.stopScreenCapture();
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 播放音视频文件
     */
    public void jsmethod_startPlayMedia(UZModuleContext moduleContext) {
        // cycle and type default through optInt; index defaults to -1 and is the same index the
        // other play-media calls use to address a player.
        String path = moduleContext.optString("path");
        int type = moduleContext.optInt("type");
        int cycle = moduleContext.optInt("cycle");
        int index = moduleContext.optInt("index", -1);
        // render_mode stays 2 unless a new view is created, in which case renderMode is read with
        // the same default.
        int render_mode = 2;
        JSONObject mediaRendererView = moduleContext.optJSONObject("mediaView");
        if (mediaRendererView != null) {
            String fixedOn = mediaRendererView.optString("fixedOn");
            if (fixedOn != null && fixedOn.length() > 0 && mBMEngine != null) {
                boolean fixed = mediaRendererView.optBoolean("fixed", true);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (mediaSurfaceView != null) {
                    this.removeViewFromCurWindow(mediaSurfaceView);
                }
                mediaSurfaceView = mBMEngine.createRenderView();
                mediaSurfaceView.setZOrderMediaOverlay(true);
                mediaSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                render_mode = moduleContext.optInt("renderMode", 2);
                this.insertViewToCurWindow(mediaSurfaceView, rlp, fixedOn, fixed);
            }
        } else {
            if (mediaSurfaceView != null) {
                this.removeViewFromCurWindow(mediaSurfaceView);
            }
            mediaSurfaceView = null;
        }
        if (mBMEngine != null) {
            // With no media view the engine gets a null canvas rather than an empty one, which is
            // the path when mediaView is omitted.
            BMVideoCanvas canvas = null;
            if (mediaSurfaceView != null) {
                canvas = new BMVideoCanvas(mediaSurfaceView, render_mode, ownUid);
            }
            int ret = mBMEngine.startPlayMedia(path, type, cycle, canvas, index);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 停止播放音视频文件
     */
    public void jsmethod_stopPlayMedia(UZModuleContext moduleContext) {
        // The shared media view is detached after the engine stops, whatever index was stopped and
        // even if screen capture created that view.
        int index = moduleContext.optInt("index", -1);
        if (mBMEngine != null) {
            int ret = mBMEngine.stopPlayMedia(index);
            if (mediaSurfaceView != null) {
                this.removeViewFromCurWindow(mediaSurfaceView);
                mediaSurfaceView = null;
            }
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 静音播放音视频文件
     */
    public void jsmethod_mutePlayMedia(UZModuleContext moduleContext) {
        // Each play-media call below forwards its value with the player index, -1 when absent, and
        // answers through sendCallback.
        boolean muted = moduleContext.optBoolean("muted");
        int index = moduleContext.optInt("index", -1);
        if (mBMEngine != null) {
            int ret = mBMEngine.mutePlayMedia(muted, index);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 暂停/恢复播放
     */
    public void jsmethod_pausePlayMedia(UZModuleContext moduleContext) {
        boolean paused = moduleContext.optBoolean("paused");
        int index = moduleContext.optInt("index", -1);
        if (mBMEngine != null) {
            int ret = mBMEngine.pausePlayMedia(paused, index);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 调节本地播放音量
     */
    public void jsmethod_adjustPlayMediaVolume(UZModuleContext moduleContext) {
        int volume = moduleContext.optInt("volume");
        int index = moduleContext.optInt("index", -1);
        if (mBMEngine != null) {
            int ret = mBMEngine.adjustPlayMediaVolume(volume, index);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 调节本地播放进度
     */
    public void jsmethod_setPlayMediaPosition(UZModuleContext moduleContext) {
        // The position is an int passed straight to the engine; the unit is whatever
        // getPlayMediaCurrentPosition reports.
        int position = moduleContext.optInt("position");
        int index = moduleContext.optInt("index", -1);
        if (mBMEngine != null) {
            int ret = mBMEngine.setPlayMediaPosition(position, index);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 获取播放文件总时长
     */
    public void jsmethod_getPlayMediaTotalDuration(UZModuleContext moduleContext) {
        // Replies with the raw duration under duration instead of a status flag, and sends nothing
        // when no engine exists.
        int duration = 0;
        int index = moduleContext.optInt("index", -1);
        if (mBMEngine != null) {
            duration = mBMEngine.getPlayMediaTotalDuration(index);
            JSONObject retCallback = new JSONObject();
            try {
                retCallback.put("duration", duration);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(retCallback, true);
        }
    }

    /**
     * 获取播放文件当前位置
     */
    public void jsmethod_getPlayMediaCurrentPosition(UZModuleContext moduleContext) {
        // Replies with the raw position under position, sent only when an engine exists.
        int position = 0;
        int index = moduleContext.optInt("index", -1);
        if (mBMEngine != null) {
            position = mBMEngine.getPlayMediaCurrentPosition(index);
            JSONObject retCallback = new JSONObject();
            try {
                retCallback.put("position", position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(retCallback, true);
        }
    }

    public void jsmethod_setAudioTrackId(UZModuleContext moduleContext) {
        int index = moduleContext.optInt("index", -1);
        // audioTrackId defaults to 0; valid ids can be read first with getAvailableAudioTrackIds
        // for the same index.
        int audio_track_id = moduleContext.optInt("audioTrackId", 0);
        if (mBMEngine != null) {
            int ret = mBMEngine.setAudioTrackId(audio_track_id, index);
            sendCallback(moduleContext, ret, true);
        }
    }

    public void jsmethod_getPlayingAudioTrackId(UZModuleContext moduleContext) {
        int index = moduleContext.optInt("index", -1);
        if (mBMEngine != null) {
            // The track id is returned as given under trackId, without a status flag.
            int trackid = mBMEngine.getPlayingAudioTrackId(index);
            JSONObject retCallback = new JSONObject();
            try {
                retCallback.put("trackId", trackid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(retCallback, true);
        }
    }

    public void jsmethod_getAvailableAudioTrackIds(UZModuleContext moduleContext) {
        int index = moduleContext.optInt("index", -1);
        if (mBMEngine != null) {
            // The engine's id list becomes a JSON array under trackIds.
            List<Integer> track_ids = mBMEngine.getAvailableAudioTrackIds(index);
            JSONArray trackids = new JSONArray(track_ids);
            JSONObject retCallback = new JSONObject();
            try {
                retCallback.put("trackIds", trackids);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(retCallback, true);
        }
    }

    public void jsmethod_addEventListener(UZModuleContext moduleContext) {
        // The context is stored and never answered here; dispatchEvent later calls success on it
        // with deleteFunction false so the web callback survives repeated events. An empty name is
        // ignored.
        String name = moduleContext.optString("name");
        if (!TextUtils.isEmpty(name)) {
            List<UZModuleContext> listenerList = mEventMap.get(name);
            if (listenerList == null) {
                listenerList = new ArrayList<>();
                mEventMap.put(name, listenerList);
            }
            // No duplicate check is made, so adding the same name twice makes each event fire
            // twice on that listener.
            listenerList.add(moduleContext);
        }
    }

    public void jsmethod_removeEventListener(UZModuleContext moduleContext) {
        String name = moduleContext.optString("name");
        if (!TextUtils.isEmpty(name)) {
            // Removes every listener under the name at once; there is no way to remove one
            // callback while keeping others.
            mEventMap.remove(name);
        }
    }

    public void jsmethod_removeAllEventListeners(UZModuleContext moduleContext) {
        // Clears all listener lists; engine and views are left as they are.
        mEventMap.clear();
    }

    public void jsmethod_printLog(UZModuleContext moduleContext) {
        // Writes the name value to the Android log at info level under the module name as tag; no
        // callback is sent.
        String name = moduleContext.optString("name");
        Log.i(MODULE_NAME, name);
    }

    private void disposeMapleRTC() {
        if (mBMEngine != null) {
            // The engine leaves the channel before the reference is dropped, and views are removed
            // afterwards even when there was no engine.
            mBMEngine.leaveChannel();
            mBMEngine = null;
        }
        cleanSurfaceViews();
    }

    private void dispatchEvent(String name, JSONObject data) {
        // Events with no registered listener are dropped; each stored context receives the same
        // JSONObject instance, or null for events that carry no data.
        List<UZModuleContext> listenerList = mEventMap.get(name);
        if (listenerList != null) {
            for (UZModuleContext moduleContext : listenerList) {
                moduleContext.success(data, false);
            }
        }
    }

}

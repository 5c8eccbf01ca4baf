/*
 * Robolectric tests of the mapleRTC module. Each jsmethod_ job is called through reflection with a
 * JSON argument, as a page script would, and the reply handed to success is read back. Each test
 * starts from Engine.reset, two registered cameras and a fresh activity whose content is a
 * UZWebView; the module adds its render views to that window, and the tests find them by their
 * fixedOn tag. Results are checked in three places: the settings and fields that ShadowBMediaImpl
 * records, VideoInstance's private fields read through Engine.field, and the window's child views.
 * Listeners added through addEventListener collect each payload as JSON text.
 */
package com.evvilio.rtc.apicloud.video;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.evvilio.rtc.Engine;
import com.evvilio.rtc.ScreenCaptureAssistantActivity;
import com.evvilio.rtc.beauty.filter.VideoFilter;
import com.evvilio.rtc.internal.BMediaNative;
import com.evvilio.rtc.internal.ShadowBMediaImpl;
import com.evvilio.rtc.video.VideoInstance;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoTrack;
import org.webrtc.ViewRenderer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The module's jobs, called as a page's script calls them, on the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapleRTCTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * VideoInstance.getInstance returns the object whose private fields the tests read with
     * Engine.field, such as the renderers, capturers, tracks and peer connection.
     */
    private final VideoInstance video = VideoInstance.getInstance();
    private UZWebView window;
    private mapleRTC module;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        // Camera 0 is registered as front-facing and camera 1 as back-facing. The preview
        // therefore opens "Camera 0" first, and switchCamera moves it to "Camera 1".
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(id, info);
        }
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The module places its render views inside this window, so windowViews and view see
        // exactly what it added or removed.
        window = new UZWebView(activity);
        activity.setContentView(window);
        module = new mapleRTC(window);
    }

    /** Calls jsmethod_name as script would; the reply, or null when none came. */
    private JSONObject call(String name, String arguments) throws Exception {
        // A one-slot array, because the anonymous context can only write through an effectively
        // final local.
        final JSONObject[] reply = new JSONObject[1];
        // The job is looked up by its name, so a misspelt name throws NoSuchMethodException
        // instead of passing quietly.
        mapleRTC.class.getMethod("jsmethod_" + name, UZModuleContext.class).invoke(module,
                new UZModuleContext(new JSONObject(arguments)) {
                    @Override
                    public void success(JSONObject ret, boolean deleteFunction) {
                        reply[0] = ret;
                    }
                });
        // Replies that the module posts to the main looper are delivered by running its queue
        // here. A job that never calls success leaves the slot null.
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    private boolean status(String name, String arguments) throws Exception {
        // Throws NullPointerException when no reply came, so checks that expect no reply use call
        // directly.
        return call(name, arguments).getBoolean("status");
    }

    /** Adds a listener; what reaches it lands in the list, as JSON text. */
    private List<String> listen(String name) throws Exception {
        final List<String> events = new ArrayList<>();
        module.jsmethod_addEventListener(new UZModuleContext(new JSONObject().put("name", name)) {
            @Override
            public void success(JSONObject ret, boolean deleteFunction) {
                // String.valueOf turns a null payload into the text "null", which is what the
                // connectionLostListener row expects.
                events.add(String.valueOf(ret));
            }
        });
        return events;
    }

    private void joined() throws Exception {
        // Both permissions are granted first, because joinChannel in the default profile is
        // refused without the camera as well as the microphone.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        call("initialize", "{appId: 'app-1'}");
        assertTrue(status("joinChannel", "{channelId: 'room', userId: 'alice'}"));
    }

    private List<String> windowViews() {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < window.getChildCount(); i++) {
            // Tags are read in child order, so the list shows the order that bringFrameToFront
            // changes.
            tags.add((String) window.getChildAt(i).getTag());
        }
        return tags;
    }

    private View view(String fixedOn) {
        return window.findViewWithTag(fixedOn);
    }

    @Test
    public void engineSetUp() throws Exception {
        // Before initialize the module sends no reply at all, so call returns null.
        assertNull("no engine before initialize", call("getSdkVersion", "{}"));
        call("initialize", "{appId: 'app-1'}");
        assertEquals(ShadowBMediaImpl.SDK_VERSION, call("getSdkVersion", "{}").getInt("version"));
        assertEquals("app-1", ShadowBMediaImpl.appId);
        call("setParameter", "{key: 'aec', value: 'on'}");
        assertEquals("on", ShadowBMediaImpl.settings.get("parameter.aec"));
        call("printLog", "{name: 'hello'}");
        assertEquals("hello", ShadowLog.getLogsForTag("mapleRTC").get(0).msg);

        // An appId in the application's meta-data under mapleRTC.appId is enough for a new module
        // to build the engine without initialize, and that id is the one passed on.
        Bundle metaData = new Bundle();
        metaData.putString("mapleRTC.appId", "from-feature");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        module = new mapleRTC(window);
        assertNotNull(call("getSdkVersion", "{}"));
        assertEquals("from-feature", ShadowBMediaImpl.appId);
    }

    @Test
    public void profiles() throws Exception {
        call("initialize", "{appId: 'app-1'}");
        // Unknown profile names are refused, and so is a layout value of 7, while 6 is accepted
        // below. The refused calls leave the settings map empty.
        assertFalse(status("setChannelProfile", "{profile: 'karaoke'}"));
        assertFalse(status("setVideoLayout", "{value: 7}"));
        assertFalse(status("setMediaProfile", "{audioProfile: 'loud'}"));
        assertEquals("{}", ShadowBMediaImpl.settings.toString());

        assertTrue(status("setChannelProfile", "{profile: 'liveVideo'}"));
        assertTrue(status("setVideoConferenceProfile", "{profile: 'sfu'}"));
        assertTrue(status("setAudioConferenceProfile", "{profile: 'mcu'}"));
        assertTrue(status("setMediaProfile", "{videoProfile: '360P'}"));
        assertTrue(status("setVideoLayout", "{value: 6}"));
        // Accepted names become numbers: liveVideo gives 2, sfu gives 2, mcu gives 3 and 360P
        // gives 30. Only videoProfile was passed to setMediaProfile, so audioProfile is recorded
        // as -1.
        assertEquals(2, ShadowBMediaImpl.settings.get("channelProfile"));
        assertEquals(2, ShadowBMediaImpl.settings.get("videoConferenceProfile"));
        assertEquals(3, ShadowBMediaImpl.settings.get("audioConferenceProfile"));
        assertEquals(-1, ShadowBMediaImpl.settings.get("audioProfile"));
        assertEquals(30, ShadowBMediaImpl.settings.get("videoProfile"));
        assertEquals(6, ShadowBMediaImpl.settings.get("videoLayout"));
    }

    @Test
    public void channel() throws Exception {
        call("initialize", "{appId: 'app-1'}");
        List<String> joins = listen("joinChannelSuccessListener");
        List<String> leaves = listen("leaveChannelListener");
        // Without both permissions joinChannel replies false and the join listener receives
        // nothing.
        assertFalse("denied without permissions", status("joinChannel", "{channelId: 'room', userId: 'alice'}"));
        assertTrue(joins.isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        assertTrue(status("setJoinChannelUserId", "{userId: 'alice'}"));
        assertEquals("alice", ShadowBMediaImpl.settings.get("joinUserId"));
        assertTrue(status("joinChannel", "{channelId: 'room', userId: 'alice'}"));
        // The join payload carries the channel under channelId and the user under uid.
        assertEquals("[{\"channelId\":\"room\",\"uid\":\"alice\"}]", joins.toString());
        assertEquals("room", ShadowBMediaImpl.channel);

        assertTrue(status("leaveChannel", "{}"));
        assertEquals("[{\"reason\":0}]", leaves.toString());
        // A second leave replies false, since the first one already left the channel.
        assertFalse("not in a channel any more", status("leaveChannel", "{}"));
    }

    @Test
    public void voiceOnlyChannelNeedsOnlyTheMicrophone() throws Exception {
        call("initialize", "{appId: 'app-1'}");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With only the microphone granted, the default profile refuses the join. After switching
        // to voiceOnly, the same permissions are enough.
        assertFalse(status("joinChannel", "{channelId: 'room', userId: 'alice'}"));
        call("setChannelProfile", "{profile: 'voiceOnly'}");
        assertTrue(status("joinChannel", "{channelId: 'room', userId: 'alice'}"));
    }

    @Test
    public void everyEngineEventReachesItsListener() throws Exception {
        call("initialize", "{appId: 'app-1'}");
        // Each row holds a listener name, the event JSON the engine sends through onCallBackEvent,
        // and the payload that listener should receive. Error, warning and status rows take
        // statusCode. The other rows read fields out of content, which is a JSON object given as a
        // string. Where users is itself a JSON array in text, it becomes a uids array, except in
        // the volume row, where it is passed on unchanged as volumeInfo.
        String[][] cases = {
                {"errorListener", "{evtType: 10001, statusCode: 17}", "{\"error\":17}"},
                {"warningListener", "{evtType: 10002, statusCode: 1031}", "{\"warn\":1031}"},
                {"joinChannelSuccessListener", "{evtType: 10006, content: '{channelid: \"r\", userid: \"u\"}'}", "{\"channelId\":\"r\",\"uid\":\"u\"}"},
                {"joinChannelFailedListener", "{evtType: 10007, statusCode: 5}", "{\"reason\":5}"},
                {"leaveChannelListener", "{evtType: 10008, statusCode: 2}", "{\"reason\":2}"},
                {"userJoinedNoticeListener", "{evtType: 10009, content: '{users: \"[\\\\\"b\\\\\",\\\\\"c\\\\\"]\"}'}", "{\"uids\":[\"b\",\"c\"]}"},
                {"userOfflineNoticeListener", "{evtType: 10010, content: '{users: \"[\\\\\"b\\\\\"]\"}'}", "{\"uids\":[\"b\"]}"},
                {"audioVolumeIndicationListener", "{evtType: 10011, content: '{totalVolume: 9, users: \"b:9\"}'}", "{\"totalVolume\":9,\"volumeInfo\":\"b:9\"}"},
                {"forceKickOutChannelListener", "{evtType: 10012, statusCode: 3}", "{\"reason\":3}"},
                {"firstRemoteVideoFrameSizeChangedListener", "{evtType: 10013, content: '{userid: \"b\", width: 640, height: 360}'}", "{\"uid\":\"b\",\"width\":640,\"height\":360}"},
                {"connectionLostListener", "{evtType: 10016}", "null"},
                {"mediaStopListener", "{evtType: 10017, content: '{filePath: \"a.wav\", soundId: 4}'}", "{\"path\":\"a.wav\",\"index\":4}"},
                {"livePublishListener", "{evtType: 10019, statusCode: 1}", "{\"status\":1}"},
                {"livePlayListener", "{evtType: 10020, statusCode: 2}", "{\"status\":2}"},
                {"localVideoSourceChangedListener", "{evtType: 10021, content: '{sourceType: 4, status: 1}'}", "{\"type\":4,\"status\":1}"},
                {"userSubStreamNotice", "{evtType: 10022, content: '{userId: \"b\", flag: 1}'}", "{\"uid\":\"b\",\"status\":1}"},
        };
        // A new listener is added for every row, so each list sees only the event of its own row.
        for (String[] c : cases) {
            List<String> events = listen(c[0]);
            BMediaNative.getInstance().onCallBackEvent(new JSONObject(c[1]).toString());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[0], "[" + c[2] + "]", events.toString());
        }

        // After removeEventListener drops the warning listener and removeAllEventListeners drops
        // the rest, events of both types reach neither list.
        List<String> warnings = listen("warningListener");
        call("removeEventListener", "{name: 'warningListener'}");
        List<String> errors = listen("errorListener");
        call("removeAllEventListeners", "{}");
        BMediaNative.getInstance().onCallBackEvent("{\"evtType\": 10002}");
        BMediaNative.getInstance().onCallBackEvent("{\"evtType\": 10001}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(warnings.isEmpty());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void audio() throws Exception {
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        call("initialize", "{appId: 'app-1'}");
        // Starting local audio sets the system audio mode to in-communication, and stopping it
        // puts back MODE_NORMAL.
        assertTrue(status("startLocalAudio", "{}"));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        assertTrue(status("muteLocalAudioStream", "{muted: true}"));
        assertTrue(status("muteRemoteAudioStream", "{userId: 'bob', muted: true}"));
        assertTrue(status("adjustPlaybackSignalVolume", "{volume: 80}"));
        // A recording volume of 120 is passed on unchanged, not capped at 100.
        assertTrue(status("adjustRecordingSignalVolume", "{volume: 120}"));
        assertTrue(status("enableAudioVolumeIndication", "{interval: 500}"));
        assertTrue(status("setEnableSpeakerphone", "{enabled: true}"));
        assertTrue(audioManager.isSpeakerphoneOn());
        assertEquals(true, ShadowBMediaImpl.settings.get("localAudioMuted"));
        assertEquals(true, ShadowBMediaImpl.settings.get("remoteAudioMuted.bob"));
        assertEquals(80, ShadowBMediaImpl.settings.get("playbackVolume"));
        assertEquals(120, ShadowBMediaImpl.settings.get("recordingVolume"));
        assertEquals(500, ShadowBMediaImpl.settings.get("volumeIndication"));
        assertTrue(status("stopLocalAudio", "{}"));
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
    }

    @Test
    public void localVideo() throws Exception {
        joined();
        // The module creates a SurfaceViewRenderer tagged with fixedOn, adds it to the window and
        // hands it to VideoInstance as the local renderer.
        assertTrue(status("setupLocalVideo", "{localView: {fixedOn: 'frame_local'}}"));
        SurfaceViewRenderer local = (SurfaceViewRenderer) view("frame_local");
        assertSame(local, Engine.field(video, "localRenderer"));

        // The preview opens camera 0, the front one, at width 480. Its track draws into the local
        // view, and the same track goes to the peer connection.
        assertTrue(status("startPreview", "{}"));
        CameraVideoCapturer camera = Engine.field(video, "cameraCapturer");
        assertEquals("Camera 0", camera.deviceName);
        assertEquals(480, camera.width);
        VideoTrack track = Engine.field(video, "cameraVideoTrack");
        assertSame(local, track.renderers.get(0).callbacks);
        PeerConnection peer = Engine.field(video, "peerConnection");
        assertSame(track, peer.videoTrack);

        // The switch runs on VideoInstance's executor, so that queue is drained before the device
        // name is read. The back camera turns mirroring off.
        assertTrue(status("switchCamera", "{}"));
        Engine.drainVideo();
        assertEquals("Camera 1", camera.deviceName);
        assertFalse("the back camera is not mirrored", local.mirror);
        assertTrue(status("setCameraTorchOn", "{enabled: true}"));
        assertTrue(((Camera1Enumerator) Engine.field(video, "cameraEnumerator")).torchOn);

        // Unmuting sets send mode 1, and muting removes the sending stream.
        assertTrue(status("muteLocalVideoStream", "{muted: false}"));
        assertEquals(1, peer.sendMode);
        assertTrue(status("muteLocalVideoStream", "{muted: true}"));
        assertNull(peer.sendingStream);

        BMediaNative java = BMediaNative.getInstance();
        assertTrue(status("enableBeautify", "{enabled: true}"));
        assertTrue(local.beautifyEnabled);
        assertEquals(VideoFilter.FilterType.BeautyFaceHigh, java.mNewFilterType);
        // A level of 0.5 gives filter params {6, 3}. A level of 7 is clamped to 1 and gives {6,
        // 5}. The renderer keeps the level as given.
        assertTrue(status("setBeautifyLevel", "{level: 0.5}"));
        assertEquals(0.5f, local.beautifyLevel, 0);
        assertArrayEquals(new float[] {6, 3}, java.mNewFilterParams, 0);
        assertTrue(status("setBeautifyLevel", "{level: 7}"));
        assertArrayEquals("the level is clamped to 1", new float[] {6, 5}, java.mNewFilterParams, 0);
        assertTrue(status("enableFrontOutputMirror", "{enabled: true}"));
        assertTrue(java.isMirror);

        // A second startPreview disposes the old capturer and leaves only the new track in the
        // local stream, so the fields are read again.
        assertTrue(status("startPreview", "{}"));
        assertTrue("a second preview closes the first camera", camera.disposed);
        camera = Engine.field(video, "cameraCapturer");
        track = Engine.field(video, "cameraVideoTrack");
        assertEquals(Arrays.asList(track), ((MediaStream) Engine.field(video, "localStream")).videoTracks);

        // Stopping the preview disposes the current capturer and takes its track out of the local
        // stream.
        assertTrue(status("stopPreview", "{}"));
        assertTrue(camera.disposed);
        assertFalse(((MediaStream) Engine.field(video, "localStream")).videoTracks.contains(track));

        // Calling setupLocalVideo without a localView removes the local view from the window.
        assertTrue(status("setupLocalVideo", "{}"));
        assertNull(view("frame_local"));
    }

    @Test
    public void previewNeedsTheCamera() throws Exception {
        call("initialize", "{appId: 'app-1'}");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Without camera permission the preview is refused and no capturer is opened. With
        // permission but no registered cameras, it succeeds with no capturer and no video track.
        assertFalse(status("startPreview", "{}"));
        assertNull(Engine.field(video, "cameraCapturer"));

        ShadowCamera.clearCameraInfo();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue("a device without a camera opens none", status("startPreview", "{}"));
        assertNull(Engine.field(video, "cameraCapturer"));
        assertTrue(((MediaStream) Engine.field(video, "localStream")).videoTracks.isEmpty());
    }

    @Test
    public void remoteVideo() throws Exception {
        joined();
        call("setupLocalVideo", "{localView: {fixedOn: 'frame_local'}}");
        assertTrue(status("setupRemoteVideo", "{userId: 'bob', remoteView: {fixedOn: 'frame_bob'}}"));
        SurfaceViewRenderer first = (SurfaceViewRenderer) view("frame_bob");
        // A second view for the same user releases and removes the first one, leaving one map
        // entry per user id.
        assertTrue(status("setupRemoteVideo", "{userId: 'bob', remoteView: {fixedOn: 'frame_bob2'}}"));
        SurfaceViewRenderer second = (SurfaceViewRenderer) view("frame_bob2");
        assertTrue("the replaced view is released", first.released);
        assertEquals(Arrays.asList("frame_local", "frame_bob2"), windowViews());
        assertSame(second, ((Map<?, ?>) Engine.field(video, "remoteRenderers")).get("bob"));

        assertTrue(status("muteRemoteVideoStream", "{userId: 'bob', muted: true}"));
        assertTrue(status("muteRemoteVideoStream2", "{userId: 'bob', muted: true}"));
        assertEquals(true, ShadowBMediaImpl.settings.get("remoteVideoMuted.bob"));
        assertEquals(true, ShadowBMediaImpl.settings.get("remoteVideoMuted2.bob"));

        // This stream's track is named REMOTE and tied to no user id, so after onAddStream and a
        // drain of the executor it has no renderer.
        VideoTrack unnamed = new VideoTrack("REMOTE", null);
        MediaStream stream = new MediaStream("remote");
        stream.addTrack(unnamed);
        ((PeerConnection) Engine.field(video, "peerConnection")).observer.onAddStream(stream);
        Engine.drainVideo();
        assertTrue("a stream for no user has no view to draw into", unnamed.renderers.isEmpty());

        // The window's child order goes from local then bob2 to bob2 then local.
        call("bringFrameToFront", "{from: 'frame_bob2', to: 'frame_local'}");
        assertEquals(Arrays.asList("frame_bob2", "frame_local"), windowViews());

        // Calling setupRemoteVideo without a remoteView releases bob's view and removes it from
        // the window.
        assertTrue(status("setupRemoteVideo", "{userId: 'bob'}"));
        assertTrue(second.released);
        assertEquals(Arrays.asList("frame_local"), windowViews());
    }

    @Test
    public void publishing() throws Exception {
        joined();
        List<String> statuses = listen("livePublishListener");
        PeerConnection peer = Engine.field(video, "peerConnection");
        // startPublish without an rtmpUrl is refused. With a URL, the peer starts sending and the
        // listener gets status 1; stopPublish clears the sending stream and sends status 2.
        assertFalse(status("startPublish", "{}"));
        assertTrue(status("startPublish", "{rtmpUrl: 'rtmp://localhost/live'}"));
        assertNotNull(peer.sendingStream);
        assertTrue(status("switchLocalVideoStream", "{type: 2}"));
        assertEquals(2, ShadowBMediaImpl.settings.get("localVideoStream"));
        assertTrue(status("stopPublish", "{}"));
        assertNull(peer.sendingStream);
        assertEquals("[{\"status\":1}, {\"status\":2}]", statuses.toString());
    }

    /** The user answers the consent screen that screen capture opened. */
    private void answerScreenConsent(int resultCode) {
        // Screen capture starts ScreenCaptureAssistantActivity, which asks for consent with
        // startActivityForResult. The result code given here is returned to it, and it then
        // finishes.
        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenCaptureAssistantActivity.class.getName(), consent.getComponent().getClassName());
        ActivityController<ScreenCaptureAssistantActivity> screen =
                Robolectric.buildActivity(ScreenCaptureAssistantActivity.class, consent).setup();
        Intent asked = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        shadowOf(screen.get()).receiveResult(asked, resultCode, new Intent());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void screenShare() throws Exception {
        joined();
        MediaStream stream = Engine.field(video, "localStream");
        // startScreenCapture replies true at once. The track only appears once consent comes back,
        // and a refusal adds none.
        assertTrue(status("startScreenCapture", "{view: {fixedOn: 'frame_screen'}}"));
        answerScreenConsent(Activity.RESULT_CANCELED);
        assertTrue("refused: no screen track", stream.videoTracks.isEmpty());

        assertTrue(status("startScreenCapture", "{view: {fixedOn: 'frame_screen2'}}"));
        answerScreenConsent(Activity.RESULT_OK);
        // On consent, the SCREENTRACKID track joins the local stream and becomes the peer's video
        // track in place of the camera track. It draws into the frame_screen2 view, and its
        // capturer runs at 10 frames per second.
        VideoTrack screen = Engine.field(video, "screenVideoTrack");
        assertEquals("SCREENTRACKID", screen.id);
        assertTrue(stream.videoTracks.contains(screen));
        PeerConnection peer = Engine.field(video, "peerConnection");
        assertSame(screen, peer.videoTrack);
        assertFalse(peer.cameraTrack);
        assertSame(view("frame_screen2"), screen.renderers.get(0).callbacks);
        VideoCapturer capturer = Engine.field(video, "screenCapturer");
        assertEquals(10, capturer.framerate);

        // Stopping takes the track out of the stream, disposes the capturer and releases the
        // screen view.
        assertTrue(status("stopScreenCapture", "{}"));
        assertFalse(stream.videoTracks.contains(screen));
        assertTrue(capturer.disposed);
        assertTrue(((SurfaceViewRenderer) view("frame_screen2")).released);

        assertTrue(status("startScreenCapture", "{view: {fixedOn: 'frame_screen3'}}"));
        // Releasing video between the request and the answer means a late consent starts no
        // capturer.
        BMediaNative.getInstance().releaseVideo();
        answerScreenConsent(Activity.RESULT_OK);
        assertNull("consent after the engine released video starts nothing", Engine.field(video, "screenCapturer"));
    }

    @Test
    public void media() throws Exception {
        joined();
        List<String> stops = listen("mediaStopListener");
        // The first path is refused. The second starts media at index 1, drawn into a new view
        // that becomes the local renderer and the movie renderer's target.
        assertFalse(status("startPlayMedia", "{path: 'example/missing.wav', index: 2}"));
        assertTrue(status("startPlayMedia", "{path: 'example/tone.wav', index: 1, mediaView: {fixedOn: 'frame_media'}}"));
        View media = view("frame_media");
        assertSame(media, Engine.field(video, "localRenderer"));
        assertSame(media, ((ViewRenderer) Engine.field(video, "movieRenderer")).renderers.get(0).callbacks);

        assertTrue(status("mutePlayMedia", "{muted: true, index: 1}"));
        assertTrue(status("pausePlayMedia", "{paused: true, index: 1}"));
        assertTrue(status("adjustPlayMediaVolume", "{volume: 50, index: 1}"));
        assertTrue(status("setPlayMediaPosition", "{position: 500, index: 1}"));
        // Index 3 was never started, so positioning it is refused.
        assertFalse(status("setPlayMediaPosition", "{position: 500, index: 3}"));
        // The reported duration is 1500, and the position is the 500 just set. The only available
        // audio track id is 0, and it is the one playing.
        assertEquals(1500, call("getPlayMediaTotalDuration", "{index: 1}").getInt("duration"));
        assertEquals(500, call("getPlayMediaCurrentPosition", "{index: 1}").getInt("position"));
        assertEquals("[0]", call("getAvailableAudioTrackIds", "{index: 1}").getJSONArray("trackIds").toString());
        assertEquals(0, call("getPlayingAudioTrackId", "{index: 1}").getInt("trackId"));

        // Stopping removes the media view and sends the path and index to mediaStopListener. A
        // second stop for the same index is refused.
        assertTrue(status("stopPlayMedia", "{index: 1}"));
        assertNull(view("frame_media"));
        assertEquals("[{\"path\":\"example\\/tone.wav\",\"index\":1}]", stops.toString());
        assertFalse("stopped media is gone", status("stopPlayMedia", "{index: 1}"));
    }

    @Test
    public void pageClosedLeavesAndClearsTheWindow() throws Exception {
        joined();
        call("setupLocalVideo", "{localView: {fixedOn: 'frame_local'}}");
        call("setupRemoteVideo", "{userId: 'bob', remoteView: {fixedOn: 'frame_bob'}}");
        // onClean leaves the channel, removes every view from the window and drops the engine.
        // After that, jobs send no reply and add no views.
        module.onClean();
        assertNull(ShadowBMediaImpl.channel);
        assertEquals(0, window.getChildCount());
        assertNull("no engine after the page closed", call("getSdkVersion", "{}"));
        assertNull(call("startScreenCapture", "{view: {fixedOn: 'frame_screen'}}"));
        assertNull(call("startPlayMedia", "{path: 'example/tone.wav', mediaView: {fixedOn: 'frame_media'}}"));
        assertEquals(0, window.getChildCount());
    }
}

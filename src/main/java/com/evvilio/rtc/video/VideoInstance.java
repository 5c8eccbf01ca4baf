/*
 * Keeps one process-wide video engine. init builds a PeerConnectionFactory, a peer connection
 * watched by RemoteStreamObserver, and a local media stream. Later calls add camera or screen
 * tracks to that stream and attach SurfaceViewRenderer views to local, screen, media-file and
 * per-UID remote tracks. The camera path and the screen path each hold a capturer, a source and a
 * track, which are released in that order. A single-thread executor runs remote-stream handling,
 * camera switches and error delivery in sequence. release tears everything down, reports
 * onConnectionClosed and drops the callback, so each session must start with init.
 */
package com.evvilio.rtc.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.util.Log;
import android.view.WindowManager;

import com.evvilio.rtc.internal.Logging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.ContextUtils;
import org.webrtc.EglBase;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.ViewRenderer;

public class VideoInstance {
  /**
   * Created eagerly and returned by getInstance; the private constructor means no other instance
   * can be built.
   */
  private static final VideoInstance instance=new VideoInstance();
  private ConnectionCallback events;
  /**
   * These are static so they outlive release and init; onScreenCaptureResult writes them and
   * createScreenCapturer reads them.
   */
  private static Intent screenCaptureIntent;
  private static int screenCaptureResultCode;
  private boolean started;
  private PeerConnectionFactory peerConnectionFactory;
  private PeerConnection peerConnection;
  /**
   * Set each time createCameraCapturer runs and kept until replaced; null until a camera has first
   * been opened, which makes enableTorch return false and switchCamera do nothing.
   */
  private CameraEnumerator cameraEnumerator;
  private VideoCapturer cameraCapturer;
  private VideoCapturer screenCapturer;
  private VideoSource cameraVideoSource;
  private VideoSource screenVideoSource;
  private boolean captureStopped;
  /**
   * Handed to createPeerConnection in initPeerConnection, so every remote-stream callback of each
   * session's peer connection arrives here.
   */
  private final RemoteStreamObserver observer =new  RemoteStreamObserver();
  private MediaStream localStream;
  private VideoTrack cameraVideoTrack;
  private VideoTrack screenVideoTrack;
  private VideoTrack remoteVideoTrack;
  /**
   * Keyed by UID; onAddStream(stream, UID) fills it, and disposeAll reads it for each UID that
   * also has a view in remoteRenderers.
   */
  private Map<String,VideoTrack> remoteVideoTracks;
  private VideoRenderer.Callbacks localRenderer;
  private VideoRenderer.Callbacks remoteRenderer;
  private VideoRenderer.Callbacks screenRenderer;
  /**
   * Filled only by setRemoteRenderer, which stores SurfaceViewRenderer views; disposeAll and
   * setRemoteScalingType depend on that when they cast the values back.
   */
  private Map<String, VideoRenderer.Callbacks>  remoteRenderers;
  private ViewRenderer movieRenderer;
  /**
   * Applied to the single-track remote stream in onAddStream(stream); init sets it to true.
   */
  private boolean remoteVideoEnabled;
  private int videoWidth;
  private int videoHeight;
  /**
   * Screen size read at init; createScreenTrack captures at half of each side.
   */
  private int displayWidth;
  private int displayHeight;
  private int videoFps;
  /**
   * Cleared by init, set on the executor after the first error is delivered, and checked before
   * any further delivery, remote-stream handling or camera switch.
   */
  private boolean errorReported;
  private boolean localReady;
  /**
   * Chooses the send mode in startSendVideo and decides whether switchCamera acts. It is not reset
   * by init, so a source chosen in one session carries into the next.
   */
  private VideoSourceType currentSource= VideoSourceType.kcVideoSourceFrontCamera;
  /**
   * One thread, so tasks posted by reportError, switchCamera and the observer run one at a time in
   * the order they were posted.
   */
  private final ScheduledExecutorService executor;

  enum VideoSourceType {
    kcVideoSourceNull,
    kcVideoSourceFrontCamera,
    kcVideoSourceBackCamera,
    kcVideoSourceMediaFile,
    kcVideoSourceScreen,
  };
  private VideoInstance() {
    executor = Executors.newSingleThreadScheduledExecutor();
  }
  public static VideoInstance getInstance(){
    return instance;
  }

  /**
   * Replaces all session state and then builds the connection. Renderer views and currentSource
   * are left as they were, so a local or screen view set earlier still applies.
   */
  public void init(Context context, ConnectionCallback events, EglBase.Context renderEGLContext){
    this.events=events;
    this.peerConnectionFactory = null;
    this.peerConnection = null;
    this.captureStopped = false;
    this.errorReported = false;
    this.localStream = null;
    this.cameraCapturer = null;
    this.started = true;
    this.remoteVideoEnabled = true;
    this.cameraVideoTrack = null;
    this.remoteVideoTrack = null;
    this.cameraVideoSource = null;
    this.screenVideoSource = null;
    this.screenVideoTrack = null;
    this.screenCapturer = null;
    this.localReady = false;
    // Both maps are also read and written on the executor, when a remote stream arrives.
    this.remoteRenderers = Collections.synchronizedMap(new HashMap<String, VideoRenderer.Callbacks>());
    // New maps are made on every init. A view registered with setRemoteRenderer before init is
    // lost, so remote views must be set after it.
    this.remoteVideoTracks = Collections.synchronizedMap(new HashMap<String, VideoTrack>());
    // Runs last because it uses the callback stored above and ends by firing onInitSuccess.
    this.initPeerConnection(context, renderEGLContext);

  }

  /**
   * Releasing first keeps at most one screen track in the local stream; a failure in
   * createScreenCapturer leaves screenCapturer null for createScreenTrack.
   */
  private void startScreenShare() {
    releaseScreenShare();
    screenCapturer = createScreenCapturer();
    screenVideoTrack = createScreenTrack(screenCapturer);
    localStream.addTrack(screenVideoTrack);
  }

  private void startLocalCamera(boolean isFront) {
    releaseCameraTrack();
    cameraCapturer = createCapturer(false, isFront);
    // createCapturer has already reported the failure; leaving the track null makes
    // switchToFrontCamera skip attaching the local view.
    if (cameraCapturer == null) {
      cameraVideoTrack = null;
      return;
    }
    cameraVideoTrack = createCameraTrack(cameraCapturer);
    localStream.addTrack(cameraVideoTrack);
  }

  private void stopCamera() {
    releaseCameraTrack();
  }

  private void releaseScreenCapturer() {
    if (screenCapturer != null) {
      try {
        // Capture is stopped before the capturer is disposed, and the source is disposed after
        // that; an interrupt during the stop is rethrown unchecked and skips the rest of the
        // release.
        screenCapturer.stopCapture();
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }

      this.captureStopped = true;
      screenCapturer.dispose();
      screenCapturer = null;
    }

    if (screenVideoSource != null) {
      screenVideoSource.dispose();
      screenVideoSource = null;
    }
  }

  private void releaseScreenShare() {
    releaseScreenCapturer();
    // Removing the track from the stream and detaching its renderer stops the screen frames
    // reaching both the peer and the screen view; the field keeps the track reference.
    if (screenVideoTrack != null) {
      this.localStream.removeTrack(screenVideoTrack);
      screenVideoTrack.removeRenderer();
    }
  }


  private void releaseCameraCapturer() {
    if (cameraCapturer != null) {
      try {
        cameraCapturer.stopCapture();
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }

      this.captureStopped = true;
      cameraCapturer.dispose();
      cameraCapturer = null;
    }

    Log.d("BMVideoInstance", "Closing camera Source.");
    if (cameraVideoSource != null) {
      cameraVideoSource.dispose();
      cameraVideoSource = null;
    }
  }

  private void releaseCameraTrack(){
    releaseCameraCapturer();
    if (cameraVideoTrack != null) {
      this.localStream.removeTrack(cameraVideoTrack);
      cameraVideoTrack.removeRenderer();
    }
  }

  /**
   * A non-null view is stored for the next screen share; null releases the stored view and clears
   * it. The view is attached only when screen capture consent arrives.
   */
  public void setScreenRenderer(SurfaceViewRenderer viewRender, RendererCommon.ScalingType scalingType) {
    if (viewRender != null){
      this.screenRenderer = viewRender;
      viewRender.setScalingType(scalingType);
    }else if (screenRenderer != null) {
      ((SurfaceViewRenderer) screenRenderer).release();
      screenRenderer = null;
    }
  }

  public void stopScreenShare() {
    releaseScreenShare();
  }

  public void onScreenCaptureResult(int requestCode, int resultCode, Intent data) {
    // A consent that arrives after release finds no peer connection and starts nothing.
    if ((resultCode != Activity.RESULT_OK) || (requestCode != 20001) || this.localStream == null || this.peerConnection == null)
      return;
    // Saved before startScreenShare because createScreenCapturer reads these statics instead of
    // parameters.
    screenCaptureResultCode = resultCode;
    screenCaptureIntent = data;
    startScreenShare();
    // The screen track is already in the local stream at this point; the flag is false here and
    // true in switchToFrontCamera.
    this.peerConnection.switchVideoTrack(this.localStream, false);
    // A screen view set after consent has arrived is not attached to the current track.
    if (screenRenderer != null) {
      screenVideoTrack.addRenderer(new VideoRenderer(screenRenderer));
    }
  }

  /**
   * Prefers a camera facing the requested way; if none yields a capturer, falls back to the first
   * non-front-facing device, recorded as the back camera. Returns null when the device list is
   * empty or every createCapturer call returns null. The enumerator passed in is kept for
   * enableTorch and switchCamera.
   */
  private VideoCapturer createCameraCapturer(boolean isFrontCamera, CameraEnumerator enumerator){
    VideoCapturer capturer = null;
    this.cameraEnumerator = enumerator;
    String[] devicenames = cameraEnumerator.getDeviceNames();
    Logging.dev("BMVideoInstance", "Looking for front facing cameras.");
    int i =0;
    // The first pass stops at the first device facing the requested way whose capturer opens, and
    // records front or back to match.
    for (i=0; i<devicenames.length; i++){

      if (isFrontCamera) {
        if (this.cameraEnumerator.isFrontFacing(devicenames[i])) {
          Logging.dev("BMVideoInstance", "Creating front facing camera capturer.");
          CameraVideoCapturer camera = cameraEnumerator.createCapturer(devicenames[i], null);
          if (camera != null) {
            capturer = camera;
            currentSource= VideoSourceType.kcVideoSourceFrontCamera;
            break;
          }
        }
      }else{
        if (this.cameraEnumerator.isBackFacing(devicenames[i])) {
          Logging.dev("BMVideoInstance", "Creating back facing camera capturer.");
          CameraVideoCapturer camera = cameraEnumerator.createCapturer(devicenames[i], null);
          if (camera != null) {
            capturer = camera;
            currentSource= VideoSourceType.kcVideoSourceBackCamera;
            break;
          }
        }
      }

    }
    // Runs only when the first pass found nothing; for a front request it can open a non-front
    // device and records it as the back camera.
    if(capturer == null){
      for (i=0; i<devicenames.length; i++){
        if (!this.cameraEnumerator.isFrontFacing(devicenames[i])) {
          Logging.dev("BMVideoInstance", "Creating other camera capturer.");
          CameraVideoCapturer camera = cameraEnumerator.createCapturer(devicenames[i], null);
          if (camera != null) {
            capturer = camera;
            currentSource= VideoSourceType.kcVideoSourceBackCamera;
            break;
          }
        }
      }
    }
    return capturer;
  }

  /**
   * Reads the static result code saved by onScreenCaptureResult; any value other than RESULT_OK
   * reports an error and returns null, and the returned capturer's MediaProjection callback reports
   * an error when the projection stops.
   */
  private VideoCapturer createScreenCapturer(){
    if (screenCaptureResultCode != Activity.RESULT_OK)
    {
      reportError("User didn't give permission to capture the screen.");
      return null;
    }
    // The callback goes through reportError, so a revoked projection is delivered on the executor
    // and only if no error was reported earlier in the session.
    return new ScreenCapturerAndroid(screenCaptureIntent, new MediaProjection.Callback()
    {
      @Override
      public void onStop()
      {
        reportError("User revoked permission to capture the screen.");
      }
    });
  }

  /**
   * Camera capture always goes through Camera1Enumerator(true). A null capturer is reported as a
   * camera failure, but since reportError delivers only the first error of a session, an earlier
   * error would hide this one.
   */
  private VideoCapturer createCapturer(boolean isScreenCapture, boolean isFrontCamera){
    VideoCapturer localCapturer;
    if (isScreenCapture) {
      localCapturer = createScreenCapturer();
    } else {
      Logging.dev("BMVideoInstance", "Creating capturer using camera1 API.");
      localCapturer = this.createCameraCapturer(isFrontCamera, new Camera1Enumerator(true));
    }
    if (localCapturer == null) {
      reportError("Failed to open camera");
      return null;
    }
    return localCapturer;
  }

  /**
   * After this the callback is null, and disposeAll calls it without a null check, so each release
   * must follow its own init.
   */
  public void release(){
    disposeAll();
  }


  private void initPeerConnection(Context context, EglBase.Context renderEGLContext){
    this.errorReported = false;
    // On failure the error goes straight to the callback on the calling thread, bypassing
    // errorReported, and setup carries on.
    if (!PeerConnectionFactory.initializeAndroidGlobals(context))
      events.onConnectionError("Failed to initializeAndroidGlobals");
    this.peerConnectionFactory = new PeerConnectionFactory();
    this.peerConnectionFactory.setVideoHwAccelerationOptions(renderEGLContext, renderEGLContext);
    // An existing movie renderer is reused; disposeAll clears it, so each session after a release
    // creates a new one.
    if (movieRenderer == null) {
      movieRenderer = peerConnectionFactory.createVideoMovieRenderer();
    }
    // Capture size and frame rate come from the factory, not from the caller; createCameraTrack
    // reuses them for every camera start.
    videoHeight=this.peerConnectionFactory.getVideoHeight();
    videoWidth=this.peerConnectionFactory.getVideoWidth();
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    // For example, a 1080 by 1920 display gives screen capture at 540 by 960 in createScreenTrack.
    displayWidth=wm.getDefaultDisplay().getWidth();
    displayHeight=wm.getDefaultDisplay().getHeight();

    videoFps=this.peerConnectionFactory.getVideoFps();
    ContextUtils.setEncoderFPS(videoFps);
    Logging.dev("BMVideoInstance", "Capturing format: " + videoHeight + "x" + videoWidth + "@" + videoFps);
    this.peerConnection =this.peerConnectionFactory.createPeerConnection(observer);
    this.localStream = this.peerConnectionFactory.createLocalMediaStream("ARDAMS");
    // Fired only after the peer connection and local stream exist, so methods that use them are
    // usable from this callback onward.
    events.onInitSuccess();
  }

  private void disposeAll(){
    if (this.peerConnection != null) {
      // Remote cleanup runs only while a peer connection exists, that is, after init and before
      // any earlier release. Each UID with a view gets its track detached and disposed and its
      // view released.
      Iterator it = this.remoteRenderers.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, VideoRenderer.Callbacks> pairsRemote = (Map.Entry<String, VideoRenderer.Callbacks>) it.next();
        VideoTrack remoteTrack = remoteVideoTracks.get(pairsRemote.getKey());
        if (remoteTrack != null) {
          remoteTrack.removeRenderer();
          remoteTrack.dispose();
        }
        SurfaceViewRenderer remoteV = (SurfaceViewRenderer) (pairsRemote.getValue());
        if (remoteV != null)
          remoteV.release();
      }
      this.remoteVideoTracks.clear();
      this.remoteRenderers.clear();
    }

    if (this.peerConnection != null) {
      // The peer connection is disposed before the capturers and sources that feed it, and the
      // factory that created all of them is disposed last.
      this.peerConnection.dispose();
      this.peerConnection = null;
    }
    Logging.dev("BMVideoInstance", "Stopping capture.");
    // This repeats the capturer and source release without removing tracks from the local stream;
    // the stream ends with the factory.
    if (this.cameraCapturer != null) {
      try {
        this.cameraCapturer.stopCapture();
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
      this.captureStopped = true;
      this.cameraCapturer.dispose();
      this.cameraCapturer = null;
    }
    Logging.dev("BMVideoInstance", "Closing video source.");
    if (this.cameraVideoSource != null) {
      this.cameraVideoSource.dispose();
      this.cameraVideoSource = null;
    }
    if (this.screenCapturer != null) {
      try {
        this.screenCapturer.stopCapture();
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
      this.captureStopped = true;
      this.screenCapturer.dispose();
      this.screenCapturer = null;
    }
    if (this.screenVideoSource != null) {
      this.screenVideoSource.dispose();
      this.screenVideoSource = null;
    }
    if (movieRenderer != null) {
      movieRenderer.dispose();
      movieRenderer = null;
    }
    // The local view is released and cleared, but the screen view is left as it is for the next
    // session.
    if (localRenderer != null) {
      ((SurfaceViewRenderer) localRenderer).release();
      localRenderer = null;
    }
    remoteRenderer = null;
    if (this.peerConnectionFactory != null) {
      this.peerConnectionFactory.dispose();
      this.peerConnectionFactory = null;
    }
    this.localReady = false;
    Logging.dev("BMVideoInstance", "Closing kcMedia done.");
    // The closed event is the last call on this callback; clearing it afterwards stops any
    // still-queued reportError task from delivering.
    events.onConnectionClosed();
    events = null;
  }

  /**
   * This acts only on the stored local view; with no view set it does nothing and keeps nothing
   * for later.
   */
  public void setBeautifyEnabled(boolean enabled)
  {
    if (localRenderer != null)
      ((SurfaceViewRenderer)localRenderer).enableBeautify(enabled);
  }

  public void setLocalMirror(boolean enabled){
    if (localRenderer != null)
      ((SurfaceViewRenderer)localRenderer).setMirror(enabled);
  }

  public void setBeautifyLevel(float value)
  {
    if (localRenderer != null)
      ((SurfaceViewRenderer)localRenderer).setBeautify(value);
  }

  /**
   * Always opens the front camera if one is available, releasing any earlier camera first, and
   * adds a new camera track to the local stream.
   */
  public void switchToFrontCamera(){
    startLocalCamera(true);
    // This needs init to have run, because peerConnection is dereferenced even when the camera
    // failed to open.
    this.peerConnection.switchVideoTrack(this.localStream, true);
    // The local view must be set before this call; one set later is not attached to the current
    // camera track.
    if ((cameraVideoTrack != null) && (localRenderer != null)){
      cameraVideoTrack.addRenderer(new VideoRenderer(localRenderer));
    }
  }

  /**
   * Removes the camera track from the stream and detaches its renderer; switchToFrontCamera opens
   * it again.
   */
  public void stopCameraPreview() {
    stopCamera();
  }

  public void setLocalScalingType(RendererCommon.ScalingType scalingType) {
    if (localRenderer != null) {
      ((SurfaceViewRenderer) localRenderer).setScalingType(scalingType);
    }
  }

  /**
   * A UID with no registered view is ignored.
   */
  public void setRemoteScalingType(String uid, RendererCommon.ScalingType scalingType) {
    SurfaceViewRenderer viewRender=(SurfaceViewRenderer)remoteRenderers.get(uid);
    if(viewRender!=null)
      viewRender.setScalingType(scalingType);
  }

  /**
   * Mirroring is turned on whenever a view is set; passing null releases the old view and clears
   * it.
   */
  public void setLocalRenderer(SurfaceViewRenderer viewRender, RendererCommon.ScalingType scalingType)
  {
    if (viewRender != null){
      this.localRenderer = viewRender;
      viewRender.setScalingType(scalingType);
      viewRender.setMirror(true);
    }else if (localRenderer != null){
      ((SurfaceViewRenderer) localRenderer).release();
      localRenderer = null;
    }
  }
  /**
   * null unregisters the UID and releases its view. A non-null view is used when that UID's stream
   * arrives and by addRemoteRenderer.
   */
  public void setRemoteRenderer(SurfaceViewRenderer viewRender, String UID,RendererCommon.ScalingType scalingType) {
    if(viewRender == null) {
      SurfaceViewRenderer remoteV = (SurfaceViewRenderer)remoteRenderers.get(UID);
      if(remoteV != null) {
        remoteV.release();
      }
      remoteRenderers.remove(UID);
    }else{
      remoteRenderers.put(UID,viewRender);
      if (viewRender != null){
        viewRender.setScalingType(scalingType);
      }
    }
  }

  /**
   * Logging happens at once on the caller's thread, while delivery is queued on the executor so
   * that the errorReported check and update always run on one thread.
   */
  private void reportError(final String errorMessage){
    Log.e("BMVideoInstance", "KcMedia error: " + errorMessage);
    this.executor.execute(new Runnable()
    {
      public void run()
      {
        if (!errorReported && events != null) {
          events.onConnectionError(errorMessage);
          errorReported = true;
        }
      }
    });
  }


  /**
   * The source is created from the capturer before capture starts, and the track wraps that
   * source; both are also kept in fields for the release methods.
   */
  private VideoTrack createCameraTrack(VideoCapturer cameraCapturer){
    this.cameraVideoSource= peerConnectionFactory.createVideoSource(cameraCapturer);
    cameraCapturer.startCapture(this.videoHeight, this.videoWidth, videoFps);
    this.cameraVideoTrack = peerConnectionFactory.createVideoTrack("CAMERATRACKID",cameraVideoSource);
    return cameraVideoTrack;

  }

  private VideoTrack createScreenTrack(VideoCapturer screenCapturer){
    this.screenVideoSource= peerConnectionFactory.createVideoSource(screenCapturer);
    // Capture runs at half the display size in each dimension and a fixed 10 fps, independent of
    // the factory's video settings.
    screenCapturer.startCapture(this.displayWidth/2, this.displayHeight/2, 10);
    this.screenVideoTrack = peerConnectionFactory.createVideoTrack("SCREENTRACKID",screenVideoSource);
    return this.screenVideoTrack;

  }


  /**
   * Runs on the executor. It is skipped once an error has been reported, and also when the current
   * capturer is not a camera capturer.
   */
  private void switchCameraDevice(String devicename){
    if ((this.cameraCapturer instanceof CameraVideoCapturer)) {
      if ((errorReported) || (this.cameraCapturer == null)) {
        Log.e("BMVideoInstance", "Failed to switch camera. Video: . Error : " + errorReported);
        return;
      }
      ((CameraVideoCapturer)this.cameraCapturer).switchCamera(null,devicename);
    }else{
      Log.d("BMVideoInstance", "Will not switch camera, video caputurer is not a camera");
    }
  }

  /**
   * Returns false when no camera has been opened yet; otherwise returns the enumerator's result.
   */
  public boolean enableTorch(boolean enabled){
    boolean ret = false;
    if(cameraEnumerator!=null){
      ret = cameraEnumerator.enableCameraTorchOn(enabled);
    }
    return ret;
  }

  /**
   * Acts only when the requested facing differs from currentSource; for example, front current
   * with isFront false switches, while front current with isFront true does nothing. A media-file
   * source always passes the test.
   */
  public void switchCamera(boolean isFront){
    if(!(isFront && (currentSource== VideoSourceType.kcVideoSourceFrontCamera))
        &&
        !(!isFront && (currentSource== VideoSourceType.kcVideoSourceBackCamera))
     ){
      if(cameraEnumerator!=null){
        String[] devicenames = cameraEnumerator.getDeviceNames();
        Logging.dev("BMVideoInstance", "Looking for front facing cameras.");
        // One switch task is posted for each matching device, in device-list order, while
        // currentSource changes at once on the caller's thread, before those tasks run.
        for (final String devicename: devicenames){
          if (isFront) {
            if (this.cameraEnumerator.isFrontFacing(devicename)) {
              Logging.dev("BMVideoInstance", "Creating front facing camera capturer.");
              executor.execute(new Runnable()
              {
                public void run()
                {
                  switchCameraDevice(devicename);
                }
              });

              currentSource= VideoSourceType.kcVideoSourceFrontCamera;
            }
          }else{
            if (this.cameraEnumerator.isBackFacing(devicename)) {
              Logging.dev("BMVideoInstance", "Creating front facing camera capturer.");
              executor.execute(new Runnable()
              {
                public void run()
                {
                  switchCameraDevice(devicename);
                }
              });

              currentSource= VideoSourceType.kcVideoSourceBackCamera;
            }
          }

        }
      }
    }

  }

  /**
   * Sends with mode 2 while a media file is the selected source and mode 1 for any other source;
   * does nothing before init or after release.
   */
  public void startSendVideo(){
    if (this.peerConnection != null) {
      if(currentSource == VideoSourceType.kcVideoSourceMediaFile){
        this.peerConnection.startSendLocalVideo(localStream, 2);
      }else{
        this.peerConnection.startSendLocalVideo(localStream, 1);
      }
    }
  }

  /**
   * Does nothing before init or after release.
   */
  public void stopSendVideo(){
    if (this.peerConnection != null) {
      this.peerConnection.stopSendLocalVideo();
    }
  }

  /**
   * The view becomes the local renderer even when null, and the factory must exist if the movie
   * renderer is missing. Disabling only marks the front camera as the source; it detaches nothing.
   * The result is true only when enabling and addRenderer succeeds.
   */
  public boolean setMediaFileRenderer(boolean enable,
                                      RendererCommon.ScalingType scalingType, SurfaceViewRenderer view){
    boolean ret=false;

    if(view!=null)
      view.setScalingType(scalingType);
    localRenderer=view;

    if(movieRenderer == null) {
      movieRenderer = peerConnectionFactory.createVideoMovieRenderer();
    }
    if(movieRenderer != null) {
      if (enable) {
        ret = movieRenderer.addRenderer(new VideoRenderer(localRenderer));
        currentSource= VideoSourceType.kcVideoSourceMediaFile;
      } else {
        currentSource= VideoSourceType.kcVideoSourceFrontCamera;
      }
    }
    return ret;
  }

  /**
   * Each call creates a new movie renderer from the factory and binds it to the view registered
   * for the UID. Without such a view it returns false, and a failed add disposes the wrapper it
   * made.
   */
  public boolean addRemoteRenderer(String uid,int decodecapability){
    boolean ret=false;
    ViewRenderer  remoteVideoRenderer=peerConnectionFactory.createVideoMovieRenderer();
    if(remoteVideoRenderer!=null) {
      VideoRenderer.Callbacks remoteView = remoteRenderers.get(uid);
      if(remoteView!=null) {
        VideoRenderer videoRenderer = new VideoRenderer(remoteView);
        ret = remoteVideoRenderer.addRenderer(videoRenderer, uid,decodecapability);
        if(!ret) {
          videoRenderer.dispose();
        }
      }
    }
    return ret;
  }

  /**
   * Each stream callback is moved onto the executor, where a null peer connection (after release)
   * or a reported error makes it do nothing.
   */
  private class RemoteStreamObserver implements PeerConnection.Observer
  {
    private RemoteStreamObserver()
    {
    }
    public void onAddStream(final MediaStream stream)
    {
      executor.execute(new Runnable()
      {
        public void run()
        {
          if ((peerConnection == null) || (errorReported))
          {
            return;
          }
          // A stream with more than one video track is reported as an error, one with no video
          // track is ignored, and one with exactly one track becomes remoteVideoTrack.
          if (stream.videoTracks.size() > 1) {
            reportError("Weird-looking stream: " + stream);
          }
          else {
            if (stream.videoTracks.size() == 1)
            {
              remoteVideoTrack = stream.videoTracks.get(0);
              remoteVideoTrack.setEnabled(remoteVideoEnabled);
              if (remoteRenderer != null) {
                remoteVideoTrack.addRenderer(new VideoRenderer(remoteRenderer));
              }
            }
          }
        }
      });
    }

    public void onAddStream(final MediaStream stream ,final String UID) {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          if ((peerConnection == null) || (errorReported)) {
            return;
          }
          if (stream.videoTracks.size() > 1) {
            reportError("Weird-looking stream: " + stream);
          } else {
            if (stream.videoTracks.size() == 1) {
              VideoTrack videotrack = stream.videoTracks.get(0);
              // A second stream for the same UID replaces the stored track; per-UID tracks are
              // always enabled, whatever remoteVideoEnabled holds.
              remoteVideoTracks.put(UID,videotrack);
              videotrack.setEnabled(true);
              // The renderer is looked up by UID when the stream arrives, so setRemoteRenderer
              // must have registered a view for this UID first; without one nothing draws it.
              VideoRenderer.Callbacks remoteView = remoteRenderers.get(UID);
              if (remoteView != null) {
                videotrack.addRenderer(new VideoRenderer(remoteView));
              }
            }
          }
        }
      });
    }
    public void onAddTrack(final MediaStream[] stream) {}
    /**
     * Only the single remote track is cleared; per-UID tracks stay in remoteVideoTracks until
     * disposeAll.
     */
    public void onRemoveStream(final MediaStream stream)
    {
      executor.execute(new Runnable()
      {
        public void run()
        {
          remoteVideoTrack = null;
        }
      });
    }

    public void onRenegotiationNeeded() {}
  }

}

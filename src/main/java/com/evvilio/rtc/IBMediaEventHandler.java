/*
 * Callback base for the media engine. Every method has an empty body, so a subclass overrides only
 * the events it needs and the others are ignored. An instance is passed to the context form of
 * BMediaKit.create.
 */
package com.evvilio.rtc;

import java.util.List;

public abstract class IBMediaEventHandler {
    public void onJoinChannelSuccess(String pubStream, String localID) { }
    public void onJoinChannelFailed(int error) {}
    public void onConnectionLost() { }
    public void onLeaveChannel(int error) {}
    public void onForceKickOutChannel(int error){}
    public void onFirstRemoteVideoFrameSizeChanged(String uid, int width, int height) {}
    public void onAudioVolumeIndication(String audioHistory, int totalVolume) {}
    public void onUserJoinedNotice(List<String> userIds){}
    public void onUserOfflineNotice(List<String> userIds){}
    public void onPermissionDenied(){}
    public void onPermissionGranted(){}

    /**
     * Warnings and errors arrive as bare int codes, and this class defines no meaning for them.
     */
    public void onWarning(int warn){}
    public void onError(int err){}
    
    public void onMediaStop(int index,String url){}
    public void onMediaStart(int index,String url){}
    public void onLivePublishStatus(int status){}
    public void onLivePlayStatus(int status){}

    public void onLocalVideoSourceChanged(int content, int source) {}

    public void onUserSubStreamNotice(String uid, int video) {}
}

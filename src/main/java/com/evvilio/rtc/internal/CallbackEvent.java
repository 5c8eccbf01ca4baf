/*
 * Holds one native event decoded from a JSON string: parse reads the common top-level keys, then
 * parses the "content" string as a nested JSON object whose keys depend on the event number, and
 * the getters expose the result. BMediaNative.onCallBackEvent builds a fresh instance for each
 * message and uses the same event number to pick which getters to call, so fields that do not
 * belong to the event keep their defaults of 0, null or an empty list.
 */
package com.evvilio.rtc.internal;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallbackEvent {
    /**
     * Live lists returned by the getters; filled only for events 10009 and 10010 respectively.
     */
    List<String> joinedUsers = new LinkedList<String>();
    List<String> offlineUsers = new LinkedList<String>();

    public String getVolumeUsers() {
        return volumeUsers;
    }

    public int getTotalVolume() {
        return totalVolume;
    }

    public List<String> getJoinedUsers() {
        return joinedUsers;
    }
    public List<String> getOfflineUsers() {
        return offlineUsers;
    }

    /**
     * Raw "users" string for event 10011, kept unparsed.
     */
    private String volumeUsers;
    private int totalVolume;
    private String message;
    private int eventType;

    public String getChannelId() {
        return channelId;
    }

    public String getUserId() {
        return userId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getSoundId() {
        return soundId;
    }

    private int statusCode;

    public int getSourceType() {
        return sourceType;
    }

    public int getStatus() {
        return status;
    }

    private int sourceType;
    private int status;

    private String channelId;
    private String userId;
    private int width;
    private int height;
    private String filePath;
    private int soundId;

    public String getSubStreamUserId() {
        return subStreamUserId;
    }

    private String subStreamUserId;
    private int flag;

    public String getVideoUserId() {
        return videoUserId;
    }

    public int getEventType() {
        return eventType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    private String videoUserId;
    private String content;

    public int getFlag() {
        return flag;
    }

    /**
     * Missing top-level keys read as "" or 0 through optString and optInt; event numbers outside
     * the switch, such as 10001 or 10007, carry only statusCode.
     */
    public void parse(String string) throws Exception {
        JSONObject json = new JSONObject(string);
        message = json.optString("message");
        eventType = json.optInt("evtType");
        statusCode = json.optInt("statusCode");
        content = json.optString("content");

        switch (eventType) {
            case 10006: {
                // A content value that is not a JSON object, including the "" given for a missing
                // key, makes this constructor throw, and the exception leaves parse with the
                // top-level fields already set.
                JSONObject objContent = new JSONObject(content);
                channelId = objContent.optString("channelid");
                userId = objContent.optString("userid");
            }
            break;
            case 10009: {
                JSONObject objContent = new JSONObject(content);
                // The list arrives as a string and is parsed a second time as an array.
                String userLists = objContent.optString("users"); // "["server1","server5"]"
                try {
                    JSONArray userList = new JSONArray(userLists);
                    // Cleared only after the array parses, so an unreadable list leaves the
                    // earlier contents, and its error is swallowed.
                    joinedUsers.clear();
                    for (int i = 0; i < userList.length(); i++) {
                        String uId = userList.getString(i);
                        joinedUsers.add(uId);
                    }
                } catch (JSONException e) {
                }
            }
            break;
            case 10010: {
                JSONObject objContent = new JSONObject(content);
                String userLists = objContent.optString("users"); // "["server1","server5"]"
                try {
                    JSONArray userList = new JSONArray(userLists);
                    offlineUsers.clear();
                    for (int i = 0; i < userList.length(); i++) {
                        String uId = userList.getString(i);
                        offlineUsers.add(uId);
                    }
                } catch (JSONException e) {
                }
            }
            break;
            case 10011: {
                JSONObject objContent = new JSONObject(content);
                totalVolume = objContent.optInt("totalVolume");
                volumeUsers = objContent.optString("users");
            }
            break;
            case 10013: {
                JSONObject objContent = new JSONObject(content);
                videoUserId = objContent.optString("userid");
                width = objContent.optInt("width");
                height = objContent.optInt("height");
            }
            break;
            case 10017:
            // Media start and stop events carry the same two keys.
            case 10018: {
                JSONObject objContent = new JSONObject(content);
                filePath = objContent.optString("filePath");
                soundId = objContent.optInt("soundId");
            }
            break;
            case 10021: {
                JSONObject objContent = new JSONObject(content);
                sourceType = objContent.optInt("sourceType");
                status = objContent.optInt("status");
            }
            break;
            case 10022: {
                JSONObject objContent = new JSONObject(content);
                // This event reads "userId", while 10006 and 10013 read "userid".
                subStreamUserId = objContent.optString("userId");
                flag = objContent.optInt("flag");
            }
            break;
        }
    }

}

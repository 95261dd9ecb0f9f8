/*
 * Turns a WebSocket message's JSON into a SocketMessage and holds the intent action strings for
 * new-message, relation-accept, relation-remove and reconnect broadcasts. The string overload
 * parses the text and delegates to the JSONObject overload, which does all the field mapping.
 */
package com.chat.ourtownchat.util;

import com.chat.ourtownchat.SocketMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录WebSocket信息工具类
 * 
 */
public class SocketMessageUtil {
    public final static String NewMessageBroadcastAction =
    		"com.chat.ourtownchat.NewMessageBroadcastAction";
    
    public final static String RelationAcceptNewMessageBroadcastAction =
    		"com.chat.ourtownchat.RelationAcceptNewMessageBroadcastAction";
    public final static String RelationRemoveNewMessageBroadcastAction =
    		"com.chat.ourtownchat.RelationRemoveNewMessageBroadcastAction";

    //发生异常，需要重新连接webSocket
    public static final String ReConnectWebSocketBroadcastAction =
            "com.chat.ourtownchat.ReConnectWebSocket";
	


    /**
     * Malformed text makes the JSONObject constructor throw JSONException before any mapping
     * happens.
     */
    public static SocketMessage createSocketMessage(String dataJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(dataJson);
        return createSocketMessage(jsonObject);
    }
    public static SocketMessage createSocketMessage(JSONObject socketJson) throws JSONException {
        // getString and getLong throw JSONException when a key is missing, so all nine keys must
        // be present. The sender keys are read as "faceOfSender" and "nameOfSender", and the "id"
        // key fills messageId.
        String type = socketJson.getString("type");
        String content = socketJson.getString("content");
        String receiver = socketJson.getString("receiver");
        String sender = socketJson.getString("sender");
        String faceOfSender = socketJson.getString("faceOfSender");
        String nameOfSender = socketJson.getString("nameOfSender");
        String group = socketJson.getString("group");
        long timestamp = socketJson.getLong("timestamp");
        String messageId = socketJson.getString("id");

        SocketMessage socketMessage = new SocketMessage();
        // Every message built here starts with status 1, whatever the JSON contains.
        socketMessage.setStatus(1);
        socketMessage.setType(type);
        socketMessage.setContent(content);
        socketMessage.setReceiver(receiver);
        socketMessage.setSender(sender);
        socketMessage.setNameOfSender(nameOfSender);
        socketMessage.setFaceOfSender(faceOfSender);
        socketMessage.setTimestamp(timestamp);
        socketMessage.setGroup(group);
        socketMessage.setMessageId(messageId);
        return socketMessage;

    }
  
}

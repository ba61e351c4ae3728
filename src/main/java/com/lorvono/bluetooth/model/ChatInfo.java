/*
 * Holds one log row: a message, the FriendInfo of its device, a sent-or-received flag, and
 * separate send and receive times kept as strings. It has only getters and setters and no logic.
 */
package com.lorvono.bluetooth.model;

import com.vise.basebluetooth.c.a_2;

/**
 * One row of the frame log: a message, sent or received, with its time and the device it is from.
 */
public class ChatInfo {
    private a_2 message;
    private FriendInfo friendInfo;
    /**
     * True for a row the phone sent, false for one received from the device.
     */
    private boolean send;
    private String sendTime;
    private String receiveTime;

    public a_2 getMessage() {
        return message;
    }

    public void setMessage(a_2 message) {
        this.message = message;
    }

    public FriendInfo getFriendInfo() {
        return friendInfo;
    }

    public void setFriendInfo(FriendInfo friendInfo) {
        this.friendInfo = friendInfo;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }
}

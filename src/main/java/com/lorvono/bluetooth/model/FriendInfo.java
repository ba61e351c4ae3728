/*
 * Carries a bonded device's BluetoothDevice, three name fields, address and online flag between
 * screens as a Parcelable. writeToParcel writes the six fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.lorvono.bluetooth.model;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Bluetooth device as the screens show it; it travels to them as the "friendInfo" extra.
 */
public class FriendInfo implements Parcelable {
    private BluetoothDevice bluetoothDevice;
    private String name;
    private String deviceName;
    private String deviceAddress;
    private String friendNickName;
    private boolean online;

    public FriendInfo() {
    }

    /**
     * Must read in exactly the order writeToParcel writes. A field added to one side only would
     * shift every later read onto the wrong value.
     */
    protected FriendInfo(Parcel in) {
        bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        name = in.readString();
        deviceName = in.readString();
        deviceAddress = in.readString();
        friendNickName = in.readString();
        // Parcel has no boolean call, so online travels as one byte, 1 or 0, and any nonzero byte
        // reads back as true.
        online = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bluetoothDevice, flags);
        dest.writeString(name);
        dest.writeString(deviceName);
        dest.writeString(deviceAddress);
        dest.writeString(friendNickName);
        dest.writeByte((byte) (online ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR; getParcelableExtra uses it to rebuild the object on
     * the receiving screen.
     */
    public static final Creator<FriendInfo> CREATOR = new Creator<FriendInfo>() {
        @Override
        public FriendInfo createFromParcel(Parcel in) {
            return new FriendInfo(in);
        }

        @Override
        public FriendInfo[] newArray(int size) {
            return new FriendInfo[size];
        }
    };

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getFriendNickName() {
        return friendNickName;
    }

    public void setFriendNickName(String friendNickName) {
        this.friendNickName = friendNickName;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}

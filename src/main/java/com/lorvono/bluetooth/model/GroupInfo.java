/*
 * Pairs a group title with its device list. The list is stored as given, not copied, so
 * MainActivity fills it after construction.
 */
package com.lorvono.bluetooth.model;

import java.util.List;

/**
 * A named group of devices in the launcher's list.
 */
public class GroupInfo {
    private String groupName;
    private List<FriendInfo> friendList;

    public GroupInfo(String groupName, List<FriendInfo> friendList) {
        this.groupName = groupName;
        this.friendList = friendList;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<FriendInfo> getFriendList() {
        return friendList;
    }
}

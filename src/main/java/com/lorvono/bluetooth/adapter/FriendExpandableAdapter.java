/*
 * Backs an expandable list of friend groups. Each group row shows the group name with its friend
 * count, and each child row shows one friend's nickname, device address and online status. Every
 * lookup indexes into the one groups list held by the adapter, which setGroups replaces before
 * asking the list to redraw. Row views are inflated once and then reused through a holder kept in
 * the view tag.
 */
package com.lorvono.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvono.bluetooth.R;
import com.lorvono.bluetooth.model.FriendInfo;
import com.lorvono.bluetooth.model.GroupInfo;

import java.util.List;

public class FriendExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * May be null. The count and lookup methods treat null or empty as having no groups.
     */
    private List<GroupInfo> groups;
    private Context context;

    public FriendExpandableAdapter(Context context, List<GroupInfo> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        if(groups == null || groups.size() == 0){
            return 0;
        }
        return groups.size();
    }

    /**
     * Precondition: the group's friend list must be non-null, since its size is read directly. An
     * out-of-range groupPosition throws from List.get.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if(groups == null || groups.size() == 0){
            return 0;
        }
        return groups.get(groupPosition).getFriendList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null for a null or empty list. An out-of-range position still throws from
        // List.get.
        if(groups == null || groups.size() == 0){
            return null;
        }
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if(groups == null || groups.size() == 0){
            return null;
        }
        return groups.get(groupPosition).getFriendList().get(childPosition);
    }

    /**
     * Every group and child id is 0 and hasStableIds returns false, so rows cannot be told apart
     * by id.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Unlike the methods above, this has no empty-list check. An empty list makes groups.get
        // throw rather than return null.
        if(groups == null || groups.get(groupPosition) == null) {
            return null;
        }
        GroupViewHolder groupHolder = null;
        // A fresh view gets a holder stored in its tag, and a reused view reads that holder back.
        // This relies on convertView having been inflated by this method from the group layout.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_info, null);
            groupHolder = new GroupViewHolder();
            groupHolder.name = (TextView) convertView.findViewById(R.id.item_group_name);
            groupHolder.icon = (ImageView) convertView.findViewById(R.id.item_group_icon);
            convertView.setTag(groupHolder);
        }else{
            groupHolder = (GroupViewHolder) convertView.getTag();
        }
        GroupInfo groupInfo = groups.get(groupPosition);
        List<FriendInfo> friendInfos = groupInfo.getFriendList();
        // Example: a group "Home" with three friends reads "Home(3)". A null or empty friend list
        // reads "Home(0)".
        if(friendInfos != null && friendInfos.size() > 0){
            groupHolder.name.setText(groupInfo.getGroupName() + "(" + groupInfo.getFriendList().size() + ")");
        }else{
            groupHolder.name.setText(groupInfo.getGroupName() + "(0)");
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The checks run left to right, so a null group or list stops before get is called on it.
        // A childPosition past the end still throws.
        if(groups == null || groups.get(groupPosition) == null || groups.get(groupPosition).getFriendList() == null
                || groups.get(groupPosition).getFriendList().get(childPosition) == null) {
            return null;
        }
        ChildViewHolder childHolder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_info, null);
            childHolder = new ChildViewHolder();
            childHolder.icon = (ImageView) convertView.findViewById(R.id.item_friend_icon);
            childHolder.name = (TextView) convertView.findViewById(R.id.item_friend_name);
            childHolder.address = (TextView) convertView.findViewById(R.id.item_friend_address);
            childHolder.status = (TextView) convertView.findViewById(R.id.item_friend_status);
            convertView.setTag(childHolder);
        }else{
            childHolder = (ChildViewHolder) convertView.getTag();
        }
        FriendInfo friendInfo = groups.get(groupPosition).getFriendList().get(childPosition);
        childHolder.name.setText(friendInfo.getFriendNickName());
        childHolder.address.setText(friendInfo.getDeviceAddress());
        // The status text is set on every bind, so a reused row never keeps the previous friend's
        // state.
        if(friendInfo.isOnline()){
            childHolder.status.setText(context.getString(R.string.device_online));
        }else {
            childHolder.status.setText(context.getString(R.string.device_offline));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces the whole data set and triggers a redraw. Passing null empties the list.
     */
    public void setGroups(List<GroupInfo> groups){
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * Caches the views of one group row so findViewById runs only when the row is first inflated.
     */
    class GroupViewHolder {
        ImageView icon;
        TextView name;
    }

    /**
     * Caches the four views of one friend row, looked up once per inflated view.
     */
    class ChildViewHolder{
        ImageView icon;
        TextView name;
        TextView address;
        TextView status;
    }
}

/*
 * Builds the launcher's list from the bonded devices. Each device becomes a FriendInfo that
 * carries the device, its name (stored as name, nickname and device name) and its address. It goes
 * to group 1 when its name starts with "DP" and to group 0 otherwise. Both groups open expanded,
 * and a child tap starts ChatActivity for group 0 or DPSActivity for group 1, passing that
 * FriendInfo as the "friendInfo" extra.
 */
package com.lorvono.bluetooth.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;

import com.lorvono.bluetooth.R;
import com.lorvono.bluetooth.adapter.FriendExpandableAdapter;
import com.lorvono.bluetooth.model.FriendInfo;
import com.lorvono.bluetooth.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: the bonded devices in two groups, USB meters and DPS supplies (names starting with
 * "DP"); a tap opens the device's screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Group order is fixed: index 0 holds the meters and index 1 the DPS supplies. The sorting
        // below and the click handler both depend on these indexes.
        final List<GroupInfo> groups = new ArrayList<>();
        groups.add(new GroupInfo(getString(R.string.meters), new ArrayList<FriendInfo>()));
        groups.add(new GroupInfo(getString(R.string.dps), new ArrayList<FriendInfo>()));
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            FriendInfo friendInfo = new FriendInfo();
            friendInfo.setBluetoothDevice(device);
            friendInfo.setName(device.getName());
            friendInfo.setFriendNickName(device.getName());
            friendInfo.setDeviceName(device.getName());
            friendInfo.setDeviceAddress(device.getAddress());
            // A device whose name is null fails the null check and lands among the meters.
            boolean dps = device.getName() != null && device.getName().startsWith("DP");
            groups.get(dps ? 1 : 0).getFriendList().add(friendInfo);
        }

        ExpandableListView deviceList = (ExpandableListView) findViewById(R.id.device_list);
        deviceList.setAdapter(new FriendExpandableAdapter(this, groups));
        deviceList.expandGroup(0);
        deviceList.expandGroup(1);
        deviceList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(MainActivity.this, groupPosition == 0 ? ChatActivity.class : DPSActivity.class);
                // The position is valid in groups because it is the same list object the adapter
                // shows; the receiving screen rebuilds the extra through FriendInfo's CREATOR.
                intent.putExtra("friendInfo", groups.get(groupPosition).getFriendList().get(childPosition));
                startActivity(intent);
                // Returning true marks the child click as handled.
                return true;
            }
        });
    }
}

/*
 * Checks under Robolectric how MainActivity lists bonded devices and routes taps. Three bonded
 * devices are set on the shadowed default adapter before the activity is built. The group headers
 * and one child row are then read through the adapter's own views. A click on each group's first
 * child must start ChatActivity or DPSActivity, carrying that child as the "friendInfo" extra.
 */
package com.lorvono.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorvono.bluetooth.activity.ChatActivity;
import com.lorvono.bluetooth.activity.DPSActivity;
import com.lorvono.bluetooth.activity.MainActivity;
import com.lorvono.bluetooth.model.FriendInfo;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsBondedDevicesInTwoGroupsAndOpensTheTappedOnesScreen() {
        // A HashSet keeps no insertion order, so the checks below rely only on the group counts,
        // the single DPS5005 row and whichever child the adapter puts first in each group.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(
                Phone.bond("AA:BB:CC:DD:EE:01", "UM24C"), Phone.bond("AA:BB:CC:DD:EE:02", "UM25C"),
                Phone.bond("AA:BB:CC:DD:EE:03", "DPS5005"))));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.device_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("USB meters(2)", groupText(adapter, list, 0));
        assertEquals("DPS power supplies(1)", groupText(adapter, list, 1));
        TextView dpsRow = (TextView) adapter.getChildView(1, 0, true, null, list).findViewById(R.id.item_friend_name);
        assertEquals("DPS5005", dpsRow.getText().toString());

        String[] screens = {ChatActivity.class.getName(), DPSActivity.class.getName()};
        for (int group = 0; group < 2; group++) {
            // The list numbers header rows and child rows in one sequence, so the packed (group,
            // 0) position is turned into that flat row index before the click.
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started.
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[group], opened.getComponent().getClassName());
            FriendInfo tapped = (FriendInfo) adapter.getChild(group, 0);
            FriendInfo extra = opened.getParcelableExtra("friendInfo");
            assertEquals(tapped.getName(), extra.getName());
            assertEquals(tapped.getDeviceAddress(), extra.getBluetoothDevice().getAddress());
        }
    }

    /**
     * Inflates a fresh header view for the group, passing no recycled view, and reads its name
     * text.
     */
    private static String groupText(ExpandableListAdapter adapter, ExpandableListView list, int group) {
        return ((TextView) adapter.getGroupView(group, true, null, list).findViewById(R.id.item_group_name)).getText().toString();
    }
}

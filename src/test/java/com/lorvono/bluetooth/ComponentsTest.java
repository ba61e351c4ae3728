/*
 * Checks each list adapter of the app by attaching it to a real Android list widget inside a bare
 * Robolectric activity and reading the rows that widget lays out. Each test builds small data,
 * idles the main looper so layout runs, then reads row text and visibility by view id. Several
 * tests also hand a laid-out row back to the adapter as a recycled view to show it is refilled.
 * Others pass null or empty data to show the widget ends with no rows. getChildAt counts only rows
 * on screen, so every data set is kept small enough to fit.
 */
package com.lorvono.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvono.bluetooth.adapter.*;
import com.lorvono.bluetooth.language.LanguageItem;
import com.lorvono.bluetooth.model.ChatInfo;
import com.lorvono.bluetooth.model.FriendInfo;
import com.lorvono.bluetooth.model.GroupInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

/** The list components, each shown through its real list view in a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    /**
     * JUnit makes a fresh instance for each test method, so each test gets its own activity,
     * already taken through setup so content views can be laid out.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Layout only runs when the paused main looper is idled; without that idle the view has no
     * size and no children to read.
     */
    private <T extends View> T show(T view) {
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the row
     * lacks it, so a wrong layout fails the test loudly.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the View visibility constant, compared below against View.VISIBLE or View.GONE.
     */
    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /**
     * The list is attached to the window first and idled again after the adapter is set, so
     * getChildAt finds the adapter's rows.
     */
    private ListView list(android.widget.ListAdapter adapter) {
        ListView list = show(new ListView(activity));
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void chatRowsByDirectionAndFileMessages() {
        ChatListAdapter adapter = new ChatListAdapter(activity);
        ChatInfo in = new ChatInfo(), out = new ChatInfo();
        in.setMessage(new com.vise.basebluetooth.c.b_2("in.txt"));
        in.setReceiveTime("r");
        in.setFriendInfo(Phone.friend(Phone.bond("AA:BB:CC:DD:EE:01", "UM24C")));
        out.setMessage(new com.vise.basebluetooth.c.b_2("out.txt"));
        out.setSend(true);
        out.setSendTime("s");
        // The trailing null gives three rows, index 2 being the null entry, to show the adapter
        // tolerates a null message.
        adapter.setMessages(Arrays.asList(in, out, null));
        ListView list = list(adapter);
        View row = list.getChildAt(0);
        // Row 0 is the received message, so its views use the left-side ids; the sent message at
        // row 1 uses the right-side ids.
        assertEquals("r", text(row, R.id.item_chat_left_time));
        assertEquals("UM24C", text(row, R.id.item_chat_left_name));
        // The two message texts differ only by a direction-specific prefix before the file name
        // the message was built with.
        assertEquals("接收文件：in.txt", text(row, R.id.item_chat_left_msg));
        row = list.getChildAt(1);
        assertEquals("s", text(row, R.id.item_chat_right_time));
        assertEquals("发送文件：out.txt", text(row, R.id.item_chat_right_msg));
        // A null row uses the left layout and stays empty.
        assertEquals("", text(list.getChildAt(2), R.id.item_chat_left_msg));
    }

    @Test
    public void deviceRowsWithUnknownNameNullAndRecycled() {
        BluetoothDevice named = Phone.bond("AA:BB:CC:DD:EE:01", "UM25C");
        // A null device name must fall back to the text Unknown device in the row.
        BluetoothDevice unnamed = Phone.bond("AA:BB:CC:DD:EE:02", null);
        DeviceListAdapter adapter = new DeviceListAdapter(activity);
        adapter.setMessages(Arrays.asList(named, unnamed, null));
        ListView list = list(adapter);
        View row = list.getChildAt(0);
        assertEquals("UM25C", text(row, R.id.item_friend_name));
        assertEquals("AA:BB:CC:DD:EE:01", text(row, R.id.item_friend_address));
        // Device rows reuse the friend row layout but hide its icon and status views.
        assertEquals(View.GONE, shown(row, R.id.item_friend_icon));
        assertEquals(View.GONE, shown(row, R.id.item_friend_status));
        assertEquals("Unknown device", text(list.getChildAt(1), R.id.item_friend_name));
        assertEquals("", text(list.getChildAt(2), R.id.item_friend_name));
        // A recycled row is filled anew through the views its holder kept.
        assertSame(row, adapter.getView(1, row, list));
        assertEquals("AA:BB:CC:DD:EE:02", text(row, R.id.item_friend_address));
        assertEquals("Unknown device", text(row, R.id.item_friend_name));
        // Passing null clears the data; the idle lets the widget react to the change, after which
        // it has no rows.
        adapter.setMessages(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void languageRowsCheckOnlyTheSelected() {
        // Only the item built with true counts as selected, so only row 1 shows the check image.
        LanguageAdapter adapter = new LanguageAdapter(activity, Arrays.asList(
                new LanguageItem("English", false), new LanguageItem("中文", true)));
        ListView list = list(adapter);
        assertEquals("English", text(list.getChildAt(0), R.id.language_full_name));
        assertEquals(View.GONE, shown(list.getChildAt(0), R.id.selected_img));
        View selected = list.getChildAt(1);
        assertEquals(View.VISIBLE, shown(selected, R.id.selected_img));
        // The selected row recycled for an unselected one loses its check.
        adapter.getView(0, selected, list);
        assertEquals(View.GONE, shown(selected, R.id.selected_img));
        // An empty item list is accepted and gives a list with no rows.
        assertEquals(0, list(new LanguageAdapter(activity, new ArrayList<>())).getChildCount());
    }

    @Test
    public void guidePagesAddedAndRemovedByTheViewPager() {
        // Three plain views serve as pages, so each page's parent shows whether the pager
        // currently holds it.
        View[] pages = {new View(activity), new View(activity), new View(activity)};
        ViewPager pager = show(new ViewPager(activity));
        pager.setAdapter(new GuideViewPagerAdapter(Arrays.asList(pages)));
        shadowOf(Looper.getMainLooper()).idle();
        // With ViewPager's default off-screen limit of one page, item 0 keeps pages 0 and 1
        // attached and leaves page 2 out.
        assertSame(pager, pages[0].getParent());
        assertSame(pager, pages[1].getParent());
        assertNull(pages[2].getParent());
        // Jumping to item 2 without animation attaches page 2 and drops page 0, two positions
        // away, so the adapter's destroy step must detach the page view.
        pager.setCurrentItem(2, false);
        assertNull(pages[0].getParent());
        assertSame(pager, pages[2].getParent());
        // Returning to item 0 must add page 0 again, so a removed page view can be attached anew.
        pager.setCurrentItem(0, false);
        assertSame(pager, pages[0].getParent());
        pager = show(new ViewPager(activity));
        // A null page list gives a pager with no pages and so no children.
        pager.setAdapter(new GuideViewPagerAdapter(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getChildCount());
    }

    /**
     * Builds a friend with only the fields the friend rows display.
     */
    private static FriendInfo friend(String nick, String address, boolean online) {
        FriendInfo friend = new FriendInfo();
        friend.setFriendNickName(nick);
        friend.setDeviceAddress(address);
        friend.setOnline(online);
        return friend;
    }

    @Test
    public void friendGroupsAndRows() {
        // The three groups cover a filled friend list, an empty one and a null one.
        FriendExpandableAdapter adapter = new FriendExpandableAdapter(activity, Arrays.asList(
                new GroupInfo("Meters", Arrays.asList(friend("UM25C", "AA:01", true),
                        friend("UM34C", "AA:02", false))),
                new GroupInfo("DPS", Collections.emptyList()), new GroupInfo("Other", null)));
        ExpandableListView list = show(new ExpandableListView(activity));
        list.setAdapter(adapter);
        // Only group 0 is expanded, so children 1 and 2 are its two friends and children 3 and 4
        // are the other groups' headers.
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Headers show the group name with its friend count in brackets; a null list counts as 0,
        // as Other(0) shows.
        assertEquals("Meters(2)", text(list.getChildAt(0), R.id.item_group_name));
        View online = list.getChildAt(1);
        assertEquals("UM25C", text(online, R.id.item_friend_name));
        assertEquals("AA:01", text(online, R.id.item_friend_address));
        assertEquals("online", text(online, R.id.item_friend_status));
        assertEquals("offline", text(list.getChildAt(2), R.id.item_friend_status));
        assertEquals("DPS(0)", text(list.getChildAt(3), R.id.item_group_name));
        assertEquals("Other(0)", text(list.getChildAt(4), R.id.item_group_name));
        // A recycled online row shows the offline friend's status.
        assertSame(online, adapter.getChildView(0, 1, true, online, list));
        assertEquals("offline", text(online, R.id.item_friend_status));
        // Null groups empty the widget, as with the device list.
        adapter.setGroups(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
    }
}

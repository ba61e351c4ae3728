/*
 * Shows Bluetooth devices as rows of the friend-info layout, filling only the name and address.
 */
package com.lorvono.bluetooth.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvono.bluetooth.R;
import com.vise.common_base.a.a.a_2;
import com.vise.common_base.a.a.b_2;

public class DeviceListAdapter extends a_2<BluetoothDevice> {

    public DeviceListAdapter(Context context) {
        super(context, R.layout.item_friend_info);
    }

    @Override
    public void a(b_2 holder,int position, BluetoothDevice item) {
        if(item == null){
            return;
        }
        ImageView icon = (ImageView) holder.a(R.id.item_friend_icon);
        TextView name = (TextView) holder.a(R.id.item_friend_name);
        TextView address = (TextView) holder.a(R.id.item_friend_address);
        TextView status = (TextView) holder.a(R.id.item_friend_status);
        // The shared friend layout also holds icon and status views, which a bare device row does
        // not fill, so both are removed from the row's layout.
        icon.setVisibility(View.GONE);
        status.setVisibility(View.GONE);
        // The device name is shown only when the helper check on it returns false. Otherwise the
        // device-unknown string resource appears in its place.
        if(!com.vise.common_utils.c.a.b_2.a(item.getName())) {
            name.setText(item.getName());
        }else{
            name.setText(b.getString(R.string.device_unknown));
        }
        address.setText(item.getAddress());
    }
}

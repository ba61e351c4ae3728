/*
 * Binds chat entries to list rows. Sent entries use the right-side view ids and show the send
 * time, and all other entries use the left-side ids and show the receive time. In both cases the
 * message text and the friend name are then filled the same way.
 */
package com.lorvono.bluetooth.adapter;

import android.content.Context;
import android.widget.TextView;

import com.lorvono.bluetooth.R;
import com.lorvono.bluetooth.model.ChatInfo;
import com.vise.common_base.a.a.a_2;
import com.vise.common_base.a.a.b_2;

public class ChatListAdapter extends a_2<ChatInfo> {

    public ChatListAdapter(Context context) {
        super(context, R.layout.item_chat_info_left, R.layout.item_chat_info_right);
    }

    @Override
    public void a(b_2 holder,int position, ChatInfo item) {
        // A null entry leaves the row exactly as the superclass handed it over.
        if(item == null){
            return;
        }
        TextView msg;
        TextView name;
        if(item.isSend()) {
            TextView time = (TextView) holder.a(R.id.item_chat_right_time);
            msg = (TextView) holder.a(R.id.item_chat_right_msg);
            name = (TextView) holder.a(R.id.item_chat_right_name);
            time.setText(item.getSendTime());
        }else{
            TextView time = (TextView) holder.a(R.id.item_chat_left_time);
            msg = (TextView) holder.a(R.id.item_chat_left_msg);
            name = (TextView) holder.a(R.id.item_chat_left_name);
            time.setText(item.getReceiveTime());
        }
        // When the message or the friend info is null, that text view is not set at all and keeps
        // whatever it already held.
        if(item.getMessage() != null) {
            // type 2 is a file message
            if(item.getMessage().a() == 2){
                // File messages are cast to the file message type, and the text from its c() is
                // shown after a prefix that differs for sent and received files. Every other type
                // shows the text from b().
                if(item.isSend()) {
                    msg.setText("发送文件：" + ((com.vise.basebluetooth.c.b_2) item.getMessage()).c());
                }else{
                    msg.setText("接收文件：" + ((com.vise.basebluetooth.c.b_2) item.getMessage()).c());
                }
            }else {
                msg.setText(item.getMessage().b());
            }
        }
        if(item.getFriendInfo() != null) {
            name.setText(item.getFriendInfo().getName());
        }
    }

    @Override
    public int a(int position, ChatInfo item) {
        // The view type is 1 for sent entries and 0 for received or null ones. It uses the same
        // isSend test that picks the right-side ids in the binding method above.
        if(item != null && item.isSend()){
            return 1;
        }
        return 0;
    }
}

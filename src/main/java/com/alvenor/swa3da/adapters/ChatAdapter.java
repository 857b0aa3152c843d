/*
 * Backs a chat ListView with a list of ChatModel messages. Every row inflates the same chat_item
 * layout, which holds both a sender section and a receiver section. getItemViewType compares the
 * message sender's user id with the logged-in user's id from U: that choice decides which section
 * getView fills and which it hides. getViewTypeCount reports two types, so the list recycles rows
 * only among rows of the same kind. The message list is shared by reference with the caller and is
 * replaced as a whole through setData.
 */
package com.alvenor.swa3da.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvenor.swa3da.R;
import com.alvenor.swa3da.models.ChatModel;
import com.alvenor.swa3da.utils.U;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
    /**
     * Type codes returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1,
     * because the list uses them to index its recycle pools.
     */
    private final int SENDER = 0;
    private final int RECEIVER = 1;
    private Context context;
    private ArrayList<ChatModel> messages;
    public ChatAdapter(Context context, ArrayList<ChatModel> messages) {
        this.context = context;
        this.messages = messages;
    }
    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
    // Messages written by the logged-in user use the sender layout
    @Override
    public int getItemViewType(int position){
        return messages.get(position).getSender().getUserId() == U.getUserId(context) ? SENDER : RECEIVER;
    }
    @Override
    public int getViewTypeCount(){
        // Two pools mean a recycled view handed to getView was last bound for the same type, so
        // the section hidden for that type stays hidden.
        return 2;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View v = view;
        Holder h = null;
        // The holder is built only when a row is first inflated and is stored as the view's tag,
        // so recycled rows skip every findViewById lookup.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.chat_item, viewGroup, false);

            h = new Holder();
            h.name = (TextView) v.findViewById(R.id.name);
            h.time = (TextView) v.findViewById(R.id.time);
            h.body = (TextView) v.findViewById(R.id.comment);
            h.profilePic = (ImageView) v.findViewById(R.id.profilePic);
            h.nameReceiver = (TextView) v.findViewById(R.id.nameReceiver);
            h.timeReceiver = (TextView) v.findViewById(R.id.timeReceiver);
            h.bodyReceiver = (TextView) v.findViewById(R.id.commentReceiver);
            h.profilePicReceiver = (ImageView) v.findViewById(R.id.profilePicReceiver);
            h.receiver = (LinearLayout) v.findViewById(R.id.receiverLayout);
            h.sender = (LinearLayout) v.findViewById(R.id.senderLayout);
            v.setTag(h);
        }
        // Reads the holder back for both fresh and recycled views; a fresh view had its tag set
        // just above.
        h = (Holder) v.getTag();
        switch (getItemViewType(i)){
            case SENDER:
                h.receiver.setVisibility(View.GONE);
                h.body.setText(messages.get(i).getBody());
                // The avatar path is built from the sender's user id and profile picture file
                // name, and Glide loads it into the view asynchronously.
                Glide.with(context)
                        .load("http://images.backend.example/uploads/thumbnails/" + messages.get(i).getSender().getUserId() + "/" + messages.get(i).getSender().getProfilePic())
                        .into(h.profilePic);
                h.name.setText(messages.get(i).getSender().getFirstName());
                h.time.setText(messages.get(i).getDateOfSend().toLocaleString());
                break;
            case RECEIVER:
                // Rows written by anyone other than the logged-in user hide the sender section and
                // fill the receiver section with the same message fields.
                h.sender.setVisibility(View.GONE);
                h.bodyReceiver.setText(messages.get(i).getBody());
                Glide.with(context)
                        .load("http://images.backend.example/uploads/thumbnails/" + messages.get(i).getSender().getUserId() + "/" + messages.get(i).getSender().getProfilePic())
                        .into(h.profilePicReceiver);
                h.nameReceiver.setText(messages.get(i).getSender().getFirstName());
                h.timeReceiver.setText(messages.get(i).getDateOfSend().toLocaleString());
                break;


        }

        return v;
    }
    /**
     * Only swaps the reference; nothing here notifies the list, so the caller must call
     * notifyDataSetChanged() before the new messages are drawn.
     */
    public void setData(ArrayList<ChatModel> list){
        messages = list;
    }
    /**
     * Caches both sections' views for one row so that a single holder type serves both view types.
     */
    static class Holder{
        TextView name, time, body, timeReceiver, nameReceiver, bodyReceiver;
        ImageView profilePic, profilePicReceiver;
        LinearLayout receiver, sender;
    }
}

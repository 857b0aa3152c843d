/*
 * Backs a list of current conversations in which each row shows the other party's display name,
 * circular avatar and time since last seen. whichScreen picks the mode: only when it is 1 does
 * getView treat the list as paged and ask the hosting context, which must then implement OnReload,
 * to load more rows. The list is shared by reference with the caller and is replaced through
 * setData.
 */
package com.alvenor.swa3da.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvenor.swa3da.R;
import com.alvenor.swa3da.interfaces.OnReload;
import com.alvenor.swa3da.models.CurrentChatModel;
import com.alvenor.swa3da.utils.U;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CurrentChatsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CurrentChatModel> chatModelArrayList;
    private int whichScreen;
    public CurrentChatsAdapter(Context context, ArrayList<CurrentChatModel> chatModelArrayList, int whichScreen){
        this.context = context;
        this.chatModelArrayList = chatModelArrayList;
        this.whichScreen = whichScreen;
    }
    @Override
    public int getCount() {
        return chatModelArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return chatModelArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View v = view;
        ViewHolder h;
        // Ask the host to load more items when nearing the end of the list
        if (whichScreen == 1 && i == chatModelArrayList.size()-10)
            ((OnReload)context).reload();
        if (v == null){
            v = LayoutInflater.from(context).inflate(R.layout.currentchat_item, viewGroup, false);
            h = new ViewHolder();
            h.img = (ImageView) v.findViewById(R.id.profilePic);
            h.name = (TextView) v.findViewById(R.id.displayName);
            h.lastSeen = (TextView) v.findViewById(R.id.lastSeen);
            v.setTag(h);
        } else h = (ViewHolder) v.getTag();
        h.name.setText(chatModelArrayList.get(i).getDisplayName());
        // The avatar path uses the chat's id and image file name, is resized to 400x400, then
        // blurred and cropped to a circle, with a placeholder shown while it loads.
        Glide.with(context).load("http://users.backend.example/uploads/thumbnails/" + chatModelArrayList.get(i).getId() + "/" + chatModelArrayList.get(i).getImgUrl()).override(400,400)
                .bitmapTransform(new BlurTransformation(context, 1),new CropCircleTransformation(context))
                .placeholder(R.drawable.profileplace).into(h.img);
        try {
            // getLastSeen is passed to U.getTimeSince unchanged, so it must already be in the unit
            // that method expects.
            long datetime = chatModelArrayList.get(i).getLastSeen();
            h.lastSeen.setText("منذ " + U.getTimeSince(datetime));
        }catch (Exception e){
            e.printStackTrace();
        }
        return v;
    }
    /**
     * Swaps the reference only; the caller must call notifyDataSetChanged() for the new chats to
     * be drawn.
     */
    public void setData(ArrayList<CurrentChatModel> chats){
        chatModelArrayList = chats;
    }
    /**
     * Caches the avatar, name and last-seen views for one row so that recycled rows skip
     * findViewById.
     */
    static class ViewHolder{
        ImageView img;
        TextView name, lastSeen;
    }
}

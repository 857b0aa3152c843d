/*
 * Backs a comments ListView in which each row shows a comment's author, text, like count, age and
 * circular avatar, and each row carries two click actions. Tapping the profile area opens
 * ProfileActivity with the author's id under the "profileid" extra. Tapping like sends the current
 * user's id and the comment id to the LIKE_COMMENT endpoint through API.call. When the JSON
 * response has status "200", the like count in the shared Comment object is raised by one and
 * notifyDataSetChanged redraws the list, so the new count shows without fetching the comments
 * again.
 */
package com.alvenor.swa3da.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.alvenor.swa3da.R;
import com.alvenor.swa3da.activities.ProfileActivity;
import com.alvenor.swa3da.interfaces.OnAPIResponse;
import com.alvenor.swa3da.models.Comment;
import com.alvenor.swa3da.utils.API;
import com.alvenor.swa3da.utils.C;
import com.alvenor.swa3da.utils.U;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

public class CommentsAdapter extends BaseAdapter {
	private ArrayList<Comment> comments;
	private Context context;

	public CommentsAdapter(ArrayList<Comment> comments, Context context) {
		this.comments = comments;
		this.context = context;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int i) {
		return comments.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		View v = view;
		final ViewHolder h;
		// On first inflation the holder caches the row's views and is stored as the tag; recycled
		// rows read it back instead.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.comment_item, null);
			h = new ViewHolder();
			h.comment = (TextView) v.findViewById(R.id.comment);
			h.likesCount = (TextView) v.findViewById(R.id.likesCount);
			h.name = (TextView) v.findViewById(R.id.name);
			h.time = (TextView) v.findViewById(R.id.time);
			h.proPic = (ImageView) v.findViewById(R.id.profilePic);
			h.likeBtn = (Button) v.findViewById(R.id.likeBtn);
			h.profile = (LinearLayout) v.findViewById(R.id.profileID);
			v.setTag(h);
		} else
			h = (ViewHolder) v.getTag();

		// The like count is shown after a fixed label, read from the Comment each time the row is
		// bound.
		h.likesCount.setText("عدد الإعجابات: " + comments.get(i).getLikesCount());
		h.name.setText(comments.get(i).getName());
		// trim() strips leading and trailing whitespace from the stored text before it is shown.
		h.comment.setText(comments.get(i).getComment().trim());
		try {
			// getTime is a string of seconds and is scaled to milliseconds for U.getTimeSince:
			// "90" becomes 90000. A non-numeric or null value throws, and the exception is caught,
			// so the time view is not updated for that row.
			long datetime = Long.parseLong(comments.get(i).getTime()) * 1000;
			h.time.setText("منذ " + U.getTimeSince(datetime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Listeners are set again on every bind, so the captured final i always refers to the row
		// currently shown, even when the view is recycled.
		h.profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.startActivity(new Intent(context, ProfileActivity.class).putExtra("profileid", comments.get(i).getUserId()));
			}

		});
		// The avatar is resized to 100x100 and goes through a blur of radius 1 and then a circular
		// crop; the placeholder shows until loading finishes.
		Glide.with(context).load("http://users.backend.example/uploads/thumbnails/" + comments.get(i).getUserId() + "/" + comments.get(i).getAvatar())
				.bitmapTransform(new BlurTransformation(context, 1),new CropCircleTransformation(context)).override(100,100).placeholder(R.drawable.profileplace).into(h.proPic);
		h.likeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HashMap<String, String> params = new HashMap<>();
				params.put("token_id", "123456");
				params.put("user_id", String.valueOf(U.getUserId(context)));
				params.put("comment_id", String.valueOf(comments.get(i).getId()));
				API.call(context, params, C.LIKE_COMMENT, new OnAPIResponse() {

					@Override
					public void onRes(Object object, String url) {
						try {
							JSONObject jo = new JSONObject(object.toString());
							// The status is compared as a string, so the count changes only when
							// the "status" field holds exactly "200".
							if (jo.getString("status").equals("200")) {
								// Only the local model changes; the list redraws from it, so the
								// new count appears in every row bound to this comment.
								comments.get(i).setLikesCount(comments.get(i).getLikesCount()+1);
								notifyDataSetChanged();
						}
					} catch (Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});

			}
		});
		return v;
	}

	class ViewHolder  {
		public TextView likesCount;
		public TextView comment;
		public TextView name;
		public TextView time;
		public ImageView proPic;
		public Button likeBtn;
		public LinearLayout profile;
	}
}

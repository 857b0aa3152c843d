/*
 * Shows one post's details (title, description and comments) and lets the signed-in user add a
 * comment. onCreate binds the views, loads an ad and sends a post-details request for the
 * "image_id" extra, and its callback fills the shared comments list, sets the adapter and resizes
 * the list. Sending a comment posts it and, only on a "200" status, requests the details again and
 * rebuilds the list from scratch. onResume and onStop report to the Application, which must
 * implement OnAppTerminated, and onResume also sends a screen-view hit through the tracker set in
 * onCreate.
 */
package com.alvenor.swa3da.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alvenor.swa3da.R;
import com.alvenor.swa3da.adapters.CommentsAdapter;
import com.alvenor.swa3da.app.App;
import com.alvenor.swa3da.interfaces.OnAPIResponse;
import com.alvenor.swa3da.interfaces.OnAppTerminated;
import com.alvenor.swa3da.models.Comment;
import com.alvenor.swa3da.utils.API;
import com.alvenor.swa3da.utils.C;
import com.alvenor.swa3da.utils.U;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostDetailsActivity extends AppCompatActivity {

    /**
     * Bound at different points in onCreate: title before the listeners are set up, description
     * after them, but both before the details request whose callback writes to them.
     */
    private TextView description,title;
    private String descriptionText;
    private AdView mAdView;
    /**
     * Filled by the initial load, which appends to the list made in onCreate, and replaced by a
     * new list on each refetch after a comment is posted.
     */
    private ArrayList<Comment> comments;
    private Button commentBtn;
    private EditText commentTxt;
    private ScrollView scroller;
    private ListView commentsList;
    /**
     * Author id of the post, taken from the initial details response only; the refetch after
     * commenting leaves it unchanged.
     */
    private String userId;
    private Tracker mTracker;

    @Override
    protected void onStop() {
        // The cast throws ClassCastException unless the Application class implements
        // OnAppTerminated; the report is made before super.onStop().
        OnAppTerminated coordinator = (OnAppTerminated) getApplication();
        coordinator.onAppTerminated();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        OnAppTerminated coordinator = (OnAppTerminated) getApplication();
        coordinator.onAppCalled();
        // Relies on mTracker having been set in onCreate, which the activity lifecycle always runs
        // before onResume.
        mTracker.setScreenName("Image Details Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Gives the list a fixed height equal to all its rows, so that inside the scroller every
     * comment is laid out at full height instead of the list scrolling on its own.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Rows are measured no wider than the list's current width, with unlimited height, so each
        // row reports its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the convertView, so the adapter may reuse
            // one view for every measurement.
            listItem = listAdapter.getView(i, listItem, listView);
            if (i == 0) {
                // Only the first view gets explicit layout params, built from the width spec and
                // WRAP_CONTENT.
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one; for example 3 rows of 100 px with
        // a 2 px divider give 300 + 2 × 2 = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_details);
        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();
        getSupportActionBar().setTitle("رجوع");
        comments = new ArrayList<>();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        // Defaults to -1 when the extra is missing; it is final so the click listener and
        // callbacks can send it as the post "id".
        final long id = getIntent().getLongExtra("image_id", -1);
        commentsList = (ListView) findViewById(R.id.commentsList);
        // Removes any touch listener set on the list.
        commentsList.setOnTouchListener(null);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("BA24EC89D8283264342C705E9E919EFA")
                .addTestDevice("96FD101AA61F8F1E29B0899E7A44B101").addTestDevice("3D0B711BACB6A2E73B3783088F6126E9").build();
        mAdView.loadAd(adRequest);
        title = (TextView) findViewById(R.id.imageTitle);
        // get the reference of ScrollView
        scroller = (ScrollView) findViewById(R.id.scroller);
        commentTxt = (EditText) findViewById(R.id.commentTxt);
        commentTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                scroller.scrollBy(80,0);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        commentBtn = (Button) findViewById(R.id.commentBtn);
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty box is rejected; whitespace-only text has a length above zero and
                // is sent as a comment.
                if (commentTxt.getText() == null || !(commentTxt.getText().toString().length() > 0)) {
                    new AlertDialog.Builder(PostDetailsActivity.this).setTitle("الخانه فارغة")
                            .setMessage("يرجى اضافة تعليق").setPositiveButton("حسنا",null).show();
                } else {
                    // The comment request carries the user's id and display name from U along with
                    // the text and the post id.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("token_id", "123456");
                    params.put("user_id", String.valueOf(U.getUserId(PostDetailsActivity.this)));
                    params.put("comment_txt", commentTxt.getText().toString());
                    params.put("display_name", U.getDisplayName(PostDetailsActivity.this));
                    params.put("id", String.valueOf(id));
                    // Not cancelable, so the user cannot act again until one of the two callbacks
                    // below dismisses it.
                    final ProgressDialog p = new ProgressDialog(PostDetailsActivity.this);
                    p.setTitle("يرجى الانتظار");
                    p.setCancelable(false);
                    p.show();
                    API.callPosts(PostDetailsActivity.this, params, C.POST_COMMENT, new OnAPIResponse() {
                        @Override
                        public void onRes(Object response, String url) {
                            try {
                                JSONObject jsonResp = new JSONObject(response.toString());
                                // Status is compared as a string; any other status leaves the
                                // typed text and the list as they are.
                                if (jsonResp.getString("status").equals("200")) {
                                    commentTxt.setText("");
                                    // Second request, made only after a successful post, fetches
                                    // the post again so the new comment appears.
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("token_id", "123456");
                                    params.put("user_id", String.valueOf(U.getUserId(PostDetailsActivity.this)));
                                    params.put("id", String.valueOf(id));
                                    API.callPosts(PostDetailsActivity.this, params, C.GET_POST_DETAILS, new OnAPIResponse() {
                                        @Override
                                        public void onRes(Object response, String url) {
                                            try {
                                                JSONObject jsonResp = new JSONObject(response.toString());
                                                if (jsonResp.getString("status").equals("200")) {
                                                    final JSONObject jsonObj = jsonResp.getJSONArray("dataObject").getJSONObject(0);
                                                    descriptionText = jsonObj.getString("description");
                                                    description.setText(descriptionText);
                                                    title.setText(jsonObj.getString("title"));
                                                    JSONArray comments = jsonObj.getJSONArray("comments");
                                                    // A new list replaces the old one, so comments
                                                    // already shown are not added a second time.
                                                    PostDetailsActivity.this.comments = new ArrayList<>();
                                                    for (int i = 0; i < comments.length(); i++) {
                                                        JSONObject commentJson = comments.getJSONObject(i);
                                                        // Every field is read as a string, and id,
                                                        // likesCount and user_id are parsed as longs; a
                                                        // missing key or non-numeric value throws and skips
                                                        // the adapter update, leaving the old list on
                                                        // screen.
                                                        Comment comment = new Comment(Long.parseLong(commentJson.getString("id")),
                                                                commentJson.getString("comment_txt"), Long.parseLong(commentJson.getString("likesCount")),
                                                                commentJson.getString("img"), commentJson.getString("display_name"), commentJson.getString("created_date"), Long.parseLong(commentJson.getString("user_id")));
                                                        PostDetailsActivity.this.comments.add(comment);
                                                    }

                                                    commentsList.setAdapter(new CommentsAdapter(PostDetailsActivity.this.comments, PostDetailsActivity.this));
                                                    // Recomputed after each new adapter because the row
                                                    // count has changed.
                                                    setListViewHeightBasedOnChildren(commentsList);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            // A failed refetch is only logged; the comment was
                                            // already posted and the old list stays visible.
                                            volleyError.printStackTrace();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs whenever the post-comment response is handled, whatever its
                            // status or parse result, and does not depend on the outcome of the
                            // refetch.
                            p.dismiss();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(commentTxt.getWindowToken(), 0);
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // On a network failure the dialog is closed but the text and keyboard
                            // stay, so the user can try again.
                            p.dismiss();
                        }
                    });
                }
            }
        });
        description = (TextView) findViewById(R.id.image);
        // The click listener is empty, so taps on the description do nothing.
        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The initial load sends only the token, the user id and the post id, the same set the
        // refetch sends.
        HashMap<String, String> params = new HashMap<>();
        params.put("token_id", "123456");
        params.put("user_id", String.valueOf(U.getUserId(this)));
        params.put("id", String.valueOf(id));
        final ProgressDialog p = new ProgressDialog(this);
        p.setCancelable(false);
        p.setTitle("يرجى الإنتظار");
        p.show();
        API.callPosts(this, params, C.GET_POST_DETAILS, new OnAPIResponse() {
            @Override
            public void onRes(Object response, String url) {
                try {
                    JSONObject jsonResp = new JSONObject(response.toString());
                    if (jsonResp.getString("status").equals("200")) {
                        // Only the first element of "dataObject" is used; an empty array throws
                        // and is caught below, leaving an empty screen.
                        final JSONObject jsonObj = jsonResp.getJSONArray("dataObject").getJSONObject(0);
                        descriptionText = jsonObj.getString("description");
                        userId = jsonObj.getString("user_id");
                        description.setText(descriptionText);
                        title.setText(jsonObj.getString("title"));
                        JSONArray comments = jsonObj.getJSONArray("comments");
                        for (int i = 0; i < comments.length(); i++) {
                            JSONObject commentJson = comments.getJSONObject(i);
                            Comment comment = new Comment(Long.parseLong(commentJson.getString("id")),
                                    commentJson.getString("comment_txt"), Long.parseLong(commentJson.getString("likesCount")),
                                    commentJson.getString("img"), commentJson.getString("display_name"), commentJson.getString("created_date"), Long.parseLong(commentJson.getString("user_id")));
                            // Appends to the list created in onCreate; the adapter is set only
                            // after every comment parsed.
                            PostDetailsActivity.this.comments.add(comment);
                        }
                        commentsList.setAdapter(new CommentsAdapter(PostDetailsActivity.this.comments, PostDetailsActivity.this));
                        setListViewHeightBasedOnChildren(commentsList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Dismissed after success and after any parse failure, since the catch above does
                // not return.
                p.dismiss();
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // Logged and dismissed with nothing shown, so a failed load leaves the title,
                // description and list empty.
                p.dismiss();
            }
        });


    }
}

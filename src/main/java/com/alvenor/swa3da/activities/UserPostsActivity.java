/*
 * Lists the titles of one member's posts and opens a post's details when a row is tapped. onCreate
 * installs the click handler and requests the posts for the "userId" extra. onRes parses the reply
 * into two parallel lists: post ids go into the field and titles go into a plain text adapter. The
 * click handler relies on that pairing, because it maps a row position to the id at the same
 * index.
 */
package com.alvenor.swa3da.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.alvenor.swa3da.R;
import com.alvenor.swa3da.interfaces.OnAPIResponse;
import com.alvenor.swa3da.utils.API;
import com.alvenor.swa3da.utils.C;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPostsActivity extends AppCompatActivity implements OnAPIResponse {

    private ListView list;
    /**
     * Holds post ids in the same order as the adapter's rows and is filled only by onRes.
     */
    private ArrayList<Long> ids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_posts);
        setTitle("النشاط");
        list = (ListView) findViewById(R.id.postsList);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(UserPostsActivity.this, PostDetailsActivity.class).putExtra("image_id", ids.get(position)));
            }
        });

        HashMap<String, String> params = new HashMap<>();
        params.put("token_id", "123456");
        // A missing extra sends -1 as the user id.
        params.put("user_id", String.valueOf(getIntent().getLongExtra("userId", -1)));
        API.callPosts(this, params, C.GET_MY_POSTS, this);
    }

    @Override
    public void onRes(Object response, String url) {
        try {
            JSONObject json = new JSONObject(response.toString());
            // Any status other than "200" leaves the list as it was and tells the user nothing.
            if (json.getString("status").equals("200")) {
                JSONArray posts = json.getJSONArray("dataObject");
                ArrayList<String> titles = new ArrayList<>();
                // Cleared before refilling, so a second reply cannot leave stale ids ahead of the
                // new rows.
                ids.clear();
                for (int i = 0; i < posts.length(); i++) {
                    // The id arrives as a string and is parsed to a long. A non-numeric id throws,
                    // the catch below prints it, and the list keeps its previous adapter.
                    ids.add(Long.parseLong(posts.getJSONObject(i).getString("id")));
                    titles.add(posts.getJSONObject(i).getString("title"));
                }
                list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        volleyError.printStackTrace();
    }
}

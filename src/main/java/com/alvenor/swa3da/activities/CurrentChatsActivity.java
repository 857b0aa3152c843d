/*
 * Runs two screens picked by the "whichScreen" extra: 1 shows past conversations, any other value
 * shows a paged list of members. The conversation list first shows rows stored by
 * TiloDatabaseHelper; the GET_CURRENT_CHATS answer, handled by this class's own onRes, stores each
 * returned user and then rereads the table. The member list comes from GET_LIST_OF_USERS one page
 * at a time; reload appends the next page and swipe-to-refresh starts again from page 1. Both
 * modes share the chats field, and every click listener indexes into it by position, so chats and
 * the adapter on screen must always be replaced together.
 */
package com.alvenor.swa3da.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.alvenor.swa3da.R;
import com.alvenor.swa3da.adapters.CurrentChatsAdapter;
import com.alvenor.swa3da.app.App;
import com.alvenor.swa3da.interfaces.OnAPIResponse;
import com.alvenor.swa3da.interfaces.OnAppTerminated;
import com.alvenor.swa3da.interfaces.OnReload;
import com.alvenor.swa3da.models.CurrentChatModel;
import com.alvenor.swa3da.utils.API;
import com.alvenor.swa3da.utils.C;
import com.alvenor.swa3da.utils.TiloDatabaseHelper;
import com.alvenor.swa3da.utils.U;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentChatsActivity extends AppCompatActivity implements OnAPIResponse, OnReload {

    /**
     * PROFILES and CHATS are passed to CurrentChatsAdapter to pick between member rows and
     * conversation rows.
     */
    private static int PROFILES = 1;
    private static int CHATS = 0;
    /**
     * The last page asked for; reload raises it before sending and lowers it again on error.
     */
    private int pageNumber = 1;
    private ListView list;
    /**
     * The rows behind whichever adapter is on screen; item clicks read users from it by position.
     */
    private ArrayList<CurrentChatModel> chats;
    /**
     * The conversation-mode adapter; profilesAdapter below serves member mode, and reload needs
     * the latter to exist already.
     */
    private CurrentChatsAdapter adapter;
    private AdView mAdView;
    private Tracker mTracker;
    private ProgressDialog progress;
    private CurrentChatsAdapter profilesAdapter;

    /**
     * Paired with onResume: the application hears onAppCalled when this screen resumes and
     * onAppTerminated when it stops.
     */
    @Override
    protected void onStop() {
        OnAppTerminated coordinator = ((OnAppTerminated) getApplication());
        coordinator.onAppTerminated();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        OnAppTerminated coordinator = ((OnAppTerminated) getApplication());
        coordinator.onAppCalled();


        mTracker.setScreenName("Current Chats Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_chats);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("BA24EC89D8283264342C705E9E919EFA")
                .addTestDevice("96FD101AA61F8F1E29B0899E7A44B101")
                .addTestDevice("3D0B711BACB6A2E73B3783088F6126E9")
                .build();
        mAdView.loadAd(adRequest);

        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();

        list = (ListView) findViewById(R.id.chatsList);


        // A missing extra reads as -1, so it falls to the member list like any value other than 1.
        if (getIntent().getIntExtra("whichScreen", -1) == 1) {
            showGetCurrentChatsScreen();
        } else {
            listOfUsersScreen();
        }


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void showGetCurrentChatsScreen() {
        setTitle("رسائلي");

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);

        // In conversation mode a swipe only stops the spinner; it does not fetch anything.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        TiloDatabaseHelper db = new TiloDatabaseHelper(this);
        // Shows stored rows at once; the network answer in onRes replaces them later.
        chats = db.getAllUsers();
        CurrentChatsAdapter currentChatsAdapter = new CurrentChatsAdapter(this, chats, CHATS);
        list.setAdapter(currentChatsAdapter);

        HashMap<String, String> params = new HashMap<>();
        params.put("token_id", "123456");
        params.put("user_id", String.valueOf(U.getUserId(this)));

        // Passes this as the callback, so the result goes to onRes below, and errors go to the
        // empty onErrorResponse.
        API.call(this, params, C.GET_CURRENT_CHATS, this);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the chat for result with request code 0, so onActivityResult rereads the
                // table when it closes. "from" is set to 2 so ChatActivity shows the name
                // unchanged, and the image path is built from the user's id and image name.
                startActivityForResult(new Intent(CurrentChatsActivity.this, ChatActivity.class)
                                .putExtra("from", 2)
                                .putExtra("name", chats.get(position).getDisplayName())
                                .putExtra("img", "http://media.example/uploads/thumbnails/" + chats.get(position).getId() + "/" + chats.get(position).getImgUrl())
                                .putExtra("receiverId", chats.get(position).getId()),
                        0);

            }
        });
    }

    /**
     * Shows page pageNumber of members behind a dialog that cannot be cancelled. The dialog is
     * dismissed on both success and error, and also after a parse exception, because dismiss sits
     * outside the try.
     */
    private void listOfUsersScreen() {
        setSwipeLayout();
        setTitle("الأعضاء");
        progress = new ProgressDialog(this);
        progress.setTitle("يرجي الانتظار");
        progress.setCancelable(false);
        progress.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("token_id", "123456");
        params.put("user_id", String.valueOf(U.getUserId(this)));
        params.put("page_number", String.valueOf(pageNumber));

        API.usersCall(this, params, C.GET_LIST_OF_USERS, new OnAPIResponse() {
            @Override
            public void onRes(Object response, String url) {
                try {
                    JSONObject json = new JSONObject(response.toString());

                    // With a status other than "200" the adapter lines below still run, using
                    // chats as it was; on a first load that is still null.
                    if (json.getString("status").equals("200")) {
                        chats = new ArrayList<>();
                        JSONArray users = json.getJSONArray("dataObject");

                        for (int i = 0; i < users.length(); i++) {
                            JSONObject modelJson = users.getJSONObject(i);

                            // last_action arrives as a string and goes through Long.parseLong; a
                            // value that is not a number throws, the catch skips the adapter
                            // lines, and chats holds only the users read so far.
                            CurrentChatModel model = new CurrentChatModel(modelJson.getLong("user_id"), modelJson.getString("display_name"), modelJson.getString("img"), Long.parseLong(modelJson.getString("last_action")));
                            CurrentChatsActivity.this.chats.add(model);
                        }
                    }
                    // A new adapter is built here, and reload and the swipe handler depend on
                    // profilesAdapter being set.
                    profilesAdapter = new CurrentChatsAdapter(CurrentChatsActivity.this, chats, PROFILES);
                    list.setAdapter(profilesAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                progress.dismiss();
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                progress.dismiss();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Members open ProfileActivity with a plain startActivity, so closing a profile
                // does not reach onActivityResult.
                startActivity(new Intent(CurrentChatsActivity.this, ProfileActivity.class).putExtra("profileid", chats.get(position).getId()));
            }
        });
    }

    /**
     * Runs whatever the request or result code is: it clears the old list the previous adapter
     * held, rereads every stored user, and installs a conversation-mode adapter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        chats.clear();
        chats = new TiloDatabaseHelper(this).getAllUsers();
        adapter = new CurrentChatsAdapter(this, chats, CHATS);
        list.setAdapter(adapter);


    }

    /**
     * Handles the GET_CURRENT_CHATS answer. Each user is passed to db.addUser, and the rows shown
     * then come from rereading the table, not straight from the response, so their order follows
     * getAllUsers. A status other than "200" or a parse error leaves the list on screen unchanged,
     * but users stored before a failing item stay in the database.
     */
    @Override
    public void onRes(Object response, String url) {
        try {
            JSONObject json = new JSONObject(response.toString());

            if (json.getString("status").equals("200")) {
                JSONArray users = json.getJSONArray("dataObject");

                TiloDatabaseHelper db = new TiloDatabaseHelper(this);
                // This empty list is cleared and replaced a few lines below; the users are never
                // added to it.
                this.chats = new ArrayList<>();

                for (int i = 0; i < users.length(); i++) {
                    JSONObject modelJson = users.getJSONObject(i);

                    CurrentChatModel model = new CurrentChatModel(modelJson.getLong("user_id"), modelJson.getString("display_name"), modelJson.getString("img"), Long.parseLong(modelJson.getString("last_action")));
                    db.addUser(model);
                }
                chats.clear();
                chats = new TiloDatabaseHelper(this).getAllUsers();
                adapter = new CurrentChatsAdapter(this, chats, CHATS);
                list.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void reload() {
        pageNumber++;
        HashMap<String, String> params = new HashMap<>();
        params.put("token_id", "123456");
        params.put("page_number", String.valueOf(pageNumber));

        API.usersCall(this, params, C.GET_LIST_OF_USERS, new OnAPIResponse() {
            @Override
            public void onRes(Object response, String url) {
                try {
                    JSONObject json = new JSONObject(response.toString());

                    if (json.getString("status").equals("200")) {
                        JSONArray users = json.getJSONArray("dataObject");
                        if (users.length() == 0) return; // the list's end: redrawing its rows would ask again

                        for (int i = 0; i < users.length(); i++) {
                            JSONObject modelJson = users.getJSONObject(i);

                            CurrentChatModel model = new CurrentChatModel(modelJson.getLong("user_id"), modelJson.getString("display_name"), modelJson.getString("img"), Long.parseLong(modelJson.getString("last_action")));
                            // Appends to the same list profilesAdapter was built on, then hands it
                            // over again through setData.
                            CurrentChatsActivity.this.chats.add(model);
                        }
                        profilesAdapter.setData(chats);
                        // runOnUiThread runs the block at once when it is already on the main
                        // thread and queues it otherwise.
                        CurrentChatsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                profilesAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (Exception e) {
                    // If an item fails to parse, the users appended before it stay in chats, but
                    // the adapter is not notified.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pageNumber--;
            }
        });
    }

    /**
     * Sets up member-mode pull-to-refresh: the spinner cycles through three color resources. A
     * pull resets pageNumber to 1 and replaces chats and profilesAdapter with the first page. The
     * spinner stops after a success, a parse failure or an error, and a status other than "200"
     * keeps the old list.
     */
    private void setSwipeLayout() {
        final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.green, R.color.blue, R.color.orange);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 here means the next reload asks for page 2, whatever page had
                // been reached before.
                pageNumber = 1;
                HashMap<String, String> params = new HashMap<>();

                params.put("token_id", "123456");
                params.put("user_id", String.valueOf(U.getUserId(CurrentChatsActivity.this)));
                params.put("page_number", String.valueOf(pageNumber));
                API.usersCall(CurrentChatsActivity.this, params, C.GET_LIST_OF_USERS, new OnAPIResponse() {
                    @Override
                    public void onRes(Object response, String url) {
                        try {
                            JSONObject json = new JSONObject(response.toString());

                            if (json.getString("status").equals("200")) {
                                JSONArray users = json.getJSONArray("dataObject");
                                CurrentChatsActivity.this.chats = new ArrayList<>();

                                for (int i = 0; i < users.length(); i++) {
                                    JSONObject modelJson = users.getJSONObject(i);

                                    CurrentChatModel model = new CurrentChatModel(modelJson.getLong("user_id"), modelJson.getString("display_name"), modelJson.getString("img"), Long.parseLong(modelJson.getString("last_action")));
                                    CurrentChatsActivity.this.chats.add(model);
                                }
                                // chats and the adapter are replaced together so the positions
                                // used by the click listener match the rows on screen.
                                profilesAdapter = new CurrentChatsAdapter(CurrentChatsActivity.this, CurrentChatsActivity.this.chats, PROFILES);
                                list.setAdapter(profilesAdapter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });

            }
        });

    }
}

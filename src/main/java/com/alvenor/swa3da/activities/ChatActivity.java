/*
 * Shows one conversation with the user whose id arrives in the "receiverId" extra, reading its
 * messages from the local TiloDatabaseHelper store. Sending adds the message to the list at once,
 * posts it through API.callPosts, and on a "200" status writes the server's copy to the database;
 * any other outcome takes the added row back out through notSent. A BroadcastReceiver for
 * Intent.ACTION_MAIN rebuilds the list from the database each time that broadcast arrives while it
 * is registered. The header text and picture come from the "name", "from" and "img" extras.
 */
package com.alvenor.swa3da.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.alvenor.swa3da.R;
import com.alvenor.swa3da.adapters.ChatAdapter;
import com.alvenor.swa3da.app.App;
import com.alvenor.swa3da.interfaces.OnAPIResponse;
import com.alvenor.swa3da.interfaces.OnAppTerminated;
import com.alvenor.swa3da.models.ChatModel;
import com.alvenor.swa3da.models.User;
import com.alvenor.swa3da.utils.API;
import com.alvenor.swa3da.utils.C;
import com.alvenor.swa3da.utils.TiloDatabaseHelper;
import com.alvenor.swa3da.utils.U;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

public class ChatActivity extends ActionBarActivity implements View.OnClickListener, TextWatcher {

    ListView chatList;
    EditText msgBox;
    Button sendMsg;
    TiloDatabaseHelper db;
    /**
     * Holds -1 when the launching intent carries no "receiverId" extra.
     */
    long receiverId;
    ChatAdapter adapter;
    /**
     * Backs the adapter; onClick and notSent edit it in place, and each broadcast replaces it with
     * a fresh database read.
     */
    ArrayList<ChatModel> list;
    private AdView mAdView;
    private Tracker mTracker;
    private ImageView userImg;

    /**
     * Public and static, so it is one value for the whole process, readable without an instance;
     * it is true only between onResume and onPause.
     */
    public static boolean isRunning = false;

    /**
     * Registers the receiver again on every return to the screen, pairing with the unregister in
     * onPause; the try/catch keeps a registration failure from stopping the resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
        mTracker.setScreenName("Chat Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
            registerReceiver(mMessageReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
        // onReceive runs on the main thread, so it cannot fire before onCreate returns, and by
        // then db, list and chatList are all set.
        registerReceiver(mMessageReceiver, intentFilter);

        initAdView();

        initTracker();
        setTitle();

        // Must come before initViews, which reads the conversation through db.
        db = new TiloDatabaseHelper(this);

        receiverId = getIntent().getLongExtra("receiverId", -1);

        initViews();
    }

    /**
     * Notifies the application every time the screen stops; unlike CurrentChatsActivity, this
     * screen never calls onAppCalled when it resumes.
     */
    @Override
    protected void onStop() {
        OnAppTerminated coordinator = ((OnAppTerminated) getApplication());
        coordinator.onAppTerminated();
        super.onStop();
    }

    @Override
    protected void onPause() {
        // The RESULT_OK set here reaches CurrentChatsActivity.onActivityResult when this screen
        // closes, which makes it reread the chat list.
        setResult(RESULT_OK);
        try {
            // unregisterReceiver throws if the receiver is not registered, so the catch keeps
            // onPause going in that case.
            unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isRunning = false;
        super.onPause();
    }

    @Override
    public void onClick(final View v) {
        // Acts only on the send button with text that is not blank after trimming; "   " trims to
        // length 0 and is ignored, but the text that is sent keeps its spaces.
        if (R.id.sendBtn == v.getId() && msgBox.getText() != null && msgBox.getText().toString().trim().length() != 0) {
            final String bodyOfMsg = msgBox.getText().toString();
            // The box is cleared before the request, so a failed send does not put the text back.
            msgBox.setText("");

            HashMap<String, String> params = new HashMap<>();
            params.put("token_id", "123456");
            params.put("sender_id", String.valueOf(U.getUserId(this)));
            params.put("receiver_id", String.valueOf(receiverId));
            params.put("msg", bodyOfMsg);

            // Keeps this exact instance in shown so notSent can remove the same row if the server
            // does not store it.
            final ChatModel shown = new ChatModel(new User(U.getUserId(this), U.getDisplayName(this), "", "", U.getUserAvatar(this)), receiverId, bodyOfMsg, new Date());
            list.add(shown);
            adapter.setData(list);
            adapter.notifyDataSetChanged();
            // Scrolls to the end so the new message is in view.
            chatList.smoothScrollToPosition(adapter.getCount());

            API.callPosts(this, params, C.SEND_MSG, new OnAPIResponse() {
                @Override
                public void onRes(Object response, String url) {
                    try {
                        JSONObject respJson = new JSONObject(response.toString());
                        if (respJson.getString("status").equals("200")) {
                            // Builds the stored copy from the response: the sender id is parsed
                            // from a string, the image and msg_id are read from
                            // dataObject.msg.object, and created_date is multiplied by 1000 to
                            // turn seconds into Date milliseconds (60 becomes 60000); the body is
                            // the local text, not a server value.
                            final ChatModel chat = new ChatModel(new User(Long.parseLong(respJson.getJSONObject("dataObject").getString("sender_id")), "first name", "second name", respJson.getJSONObject("dataObject").getJSONObject("msg").getJSONObject("object").getString("img")), respJson.getJSONObject("dataObject").getJSONObject("msg").getJSONObject("object").getLong("msg_id"), bodyOfMsg, new Date(respJson.getJSONObject("dataObject").getLong("created_date") * 1000));


                            // Posts the writes to the current thread's looper so they run after
                            // this callback returns; the added row stays in the list, and the
                            // saved copy appears on the next database reload.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    TiloDatabaseHelper db = new TiloDatabaseHelper(ChatActivity.this);
                                    db.addNewMessage(chat, receiverId);
                                    db.updateUser(chat, receiverId);
                                }
                            });

                        } else {
                            // Any status other than "200" counts as a failed send.
                            notSent(shown);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A response that cannot be parsed also removes the added row.
                        notSent(shown);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    notSent(shown);
                }
            });
        }
    }

    /** Takes back a message that the server did not store, and says so. */
    private void notSent(ChatModel shown) {
        // Edits the list in place, then calls notifyDataSetChanged so the adapter redraws without
        // that row.
        list.remove(shown);
        adapter.notifyDataSetChanged();
        Toast.makeText(this, "لم يتم إرسال الرسالة", Toast.LENGTH_SHORT).show();
    }

    /**
     * Any received ACTION_MAIN broadcast rereads the whole conversation and installs a new
     * adapter, so rows added in onClick but not yet saved are dropped from view.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reload the conversation from the local database
            list = db.getAllMessages(receiverId);
            adapter = new ChatAdapter(ChatActivity.this, list);
            chatList.setAdapter(adapter);
            adapter.setData(list);
            adapter.notifyDataSetChanged();
            // setSelection jumps to the end without animating, unlike the smooth scroll used after
            // a send.
            chatList.setSelection(adapter.getCount());
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only turns the button on; it is never turned back off when the box is emptied, so the
        // blank check in onClick is what stops empty sends.
        if (s.toString().length() > 0) {
            sendMsg.setEnabled(true);
        }
    }

    private void initAdView() {
        mAdView = (AdView) findViewById(R.id.adView);
        // The request lists three registered test devices, which get test ads instead of live
        // ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("BA24EC89D8283264342C705E9E919EFA")
                .addTestDevice("96FD101AA61F8F1E29B0899E7A44B101")
                .addTestDevice("3D0B711BACB6A2E73B3783088F6126E9")
                .build();
        mAdView.loadAd(adRequest);
    }

    private void initTracker() {
        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();
    }

    /**
     * A "from" value of 2 shows the "name" extra as it is; any other value drops its first six
     * characters, so "abcdefName" becomes "Name". A name shorter than six characters throws
     * StringIndexOutOfBoundsException, and a missing name throws NullPointerException.
     */
    private void setTitle() {
        if (getIntent().getIntExtra("from", -1) == 2) {
            setTitle(getIntent().getStringExtra("name"));
        } else {
            setTitle(getIntent().getStringExtra("name").substring(6));
        }
    }

    private void initViews() {
        chatList = (ListView) findViewById(R.id.chatList);
        msgBox = (EditText) findViewById(R.id.msgBox);
        sendMsg = (Button) findViewById(R.id.sendBtn);
        sendMsg.setOnClickListener(this);
        sendMsg.setEnabled(false);

        msgBox.addTextChangedListener(this);


        // Same load as in the receiver: the adapter gets the list both in its constructor and
        // through setData, then the view jumps to the end.
        list = db.getAllMessages(receiverId);
        adapter = new ChatAdapter(this, list);
        chatList.setAdapter(adapter);
        adapter.setData(list);
        adapter.notifyDataSetChanged();
        chatList.setSelection(adapter.getCount());


        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The default title is hidden so that only the custom header view shows the name.
        actionBar.setDisplayShowTitleEnabled(false);
        View mCustomView = LayoutInflater
                .from(this)
                .inflate(R.layout.actionbar, null);
        final TextView profileName = (TextView) mCustomView.findViewById(R.id.nameOfUser);
        if (getIntent().getIntExtra("from", -1) == 2) {
            profileName.setText(getIntent().getStringExtra("name"));
        } else {
            // Uses the same six-character rule as setTitle, so the header and the activity title
            // match.
            profileName.setText(getIntent().getStringExtra("name").substring(6));
        }
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);
        final ImageView img = (ImageView) mCustomView.findViewById(R.id.imageOfUser);

        // Shows the "img" URL at 400 by 400 with a radius-1 blur and a circular crop, with the
        // placeholder drawable shown while it loads.
        Glide.with(this)
                .load(getIntent().getStringExtra("img"))
                .placeholder(R.drawable.profileplace)
                .override(400, 400)
                .bitmapTransform(new BlurTransformation(this, 1), new CropCircleTransformation(this))
                .into(img);


        mCustomView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mCustomView.findViewById(R.id.profileBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}

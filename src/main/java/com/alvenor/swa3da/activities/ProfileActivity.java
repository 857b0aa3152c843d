/*
 * Shows a user profile: another user's when a "profileid" extra other than -1 is passed, otherwise
 * the signed-in user's own from U.getUserId. onCreate picks the user id, hides the buttons that do
 * not apply, and sends one profile request with the activity itself as callback. onRes fills the
 * name, bio and a blurred circular photo, then enables the message button, which stays disabled if
 * the request fails. onResume and onStop report to the Application, which must implement
 * OnAppTerminated.
 */
package com.alvenor.swa3da.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.alvenor.swa3da.R;
import com.alvenor.swa3da.app.App;
import com.alvenor.swa3da.interfaces.OnAPIResponse;
import com.alvenor.swa3da.interfaces.OnAppTerminated;
import com.alvenor.swa3da.utils.API;
import com.alvenor.swa3da.utils.C;
import com.alvenor.swa3da.utils.U;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements OnAPIResponse{

    private AdView mAdView;
    ImageView img;
    TextView name,bio;
    Button sendMsg,myMsgs;
    Button activityBtn;
    private Tracker mTracker;
    @Override
    protected void onResume() {
        super.onResume();
        OnAppTerminated coordinator = (OnAppTerminated) getApplication();
        coordinator.onAppCalled();
        // mTracker is set in onCreate, which always runs before onResume.
        mTracker.setScreenName("Profile Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal;

        switch (item.getItemId()) {

            // The action-bar up arrow, turned on in onCreate, closes this screen.
            case android.R.id.home:

                finish();
                retVal = true;
                break;

            default:

                // Every other menu item goes to the default handling.
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();
        getSupportActionBar().setTitle("الملف");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("BA24EC89D8283264342C705E9E919EFA")
                .addTestDevice("96FD101AA61F8F1E29B0899E7A44B101").addTestDevice("3D0B711BACB6A2E73B3783088F6126E9").build();
        mAdView.loadAd(adRequest);
        // Forces right-to-left layout; the layout direction call exists only from API 17, so older
        // devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        sendMsg = (Button) findViewById(R.id.sendMsg);
        sendMsg.setEnabled(false); // the chat screen takes its name from the loaded profile
        sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the "profileid" extra as the receiver; the button is hidden when that
                // extra is missing, so -1 is not sent in normal use.
                startActivity(new Intent(ProfileActivity.this, ChatActivity.class)
                        .putExtra("receiverId", getIntent().getLongExtra("profileid", -1))
                        .putExtra("name", name.getText().toString()));
            }
        });
        myMsgs = (Button) findViewById(R.id.myMsg);
        myMsgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chats list with "whichScreen" set to 1; this button is shown only on
                // the user's own profile.
                startActivity(new Intent(ProfileActivity.this, CurrentChatsActivity.class).putExtra("whichScreen", 1));
            }
        });
        img = (ImageView) findViewById(R.id.img);
        bio = (TextView) findViewById(R.id.bio);
        name = (TextView) findViewById(R.id.name);
        // Shows the name passed in right away; onRes later replaces it with the prefixed name from
        // the server.
        name.setText(getIntent().getStringExtra("name"));
        HashMap<String, String> params = new HashMap<>();
        params.put("token_id", "123456");
        // A passed profile id means another user's profile, so the own-messages button is hidden;
        // otherwise it is the user's own profile and the send-message button is hidden.
        if (getIntent().getLongExtra("profileid", -1) != -1) {
            params.put("user_id", String.valueOf(getIntent().getLongExtra("profileid", -1)));
            myMsgs.setVisibility(View.GONE);
        } else {
            params.put("user_id", String.valueOf(U.getUserId(this)));
            sendMsg.setVisibility(View.GONE);
        }
        activityBtn = (Button) findViewById(R.id.userActivity);
        activityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, UserPostsActivity.class).putExtra("userId", getIntent().getLongExtra("profileid", -1)));
            }
        });
        // On the user's own profile the posts button is hidden, because its click passes the
        // "profileid" extra, which would be -1.
        if(getIntent().getLongExtra("profileid", -1)==-1){
            activityBtn.setVisibility(View.GONE);
        }
        // The extra defaults to true; false makes the button invisible while it still takes its
        // space in the layout.
        if(!(getIntent().getBooleanExtra("showmsgbtn",true))){
            sendMsg.setVisibility(View.INVISIBLE);
        }
        // Because this activity is the callback, the response arrives in onRes or onErrorResponse
        // below.
        API.usersCall(this, params, C.GET_USER_PROFILE, this);

    }

    @Override
    protected void onStop() {
        OnAppTerminated coordinator = (OnAppTerminated) getApplication();
        coordinator.onAppTerminated();
        super.onStop();
    }

    @Override
    public void onRes(Object response, String url) {
        try {
            // Unlike the post details response, "dataObject" here is a single object, not an
            // array.
            JSONObject profile = new JSONObject(response.toString()).getJSONObject("dataObject");
            name.setText("الاسم: "+profile.getString("display_name"));
            sendMsg.setEnabled(true);
            // The thumbnail address is built from the profile's user_id and img; the photo is
            // blurred with radius 1, cropped to a circle, and shows the placeholder until it
            // loads.
            Glide.with(this).load("http://media.example/uploads/thumbnails/" + profile.getString("user_id") + "/" + profile.getString("img")).bitmapTransform(
                    new BlurTransformation(this, 1), new CropCircleTransformation(this)).placeholder(R.drawable
                    .profileplace).into(img);
            bio.setText("نبذه: "+profile.getString("description"));
        } catch (Exception e) {
            // Any missing key lands here; fields set before the failing key keep their new values.
            e.printStackTrace();
            Toast.makeText(this, "تعذر تحميل الملف", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // A network failure only shows a toast, so the message button stays disabled and the name
        // from the intent stays on screen.
        Toast.makeText(this, "تعذر تحميل الملف", Toast.LENGTH_SHORT).show();
    }
}

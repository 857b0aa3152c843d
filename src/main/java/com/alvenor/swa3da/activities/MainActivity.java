/*
 * Shows the home screen with two buttons: one opens the list of current chats and the other opens
 * the user's own profile. When no user is logged in yet, creation also starts the registration
 * service, so login runs in the background while the screen is already usable.
 */
package com.alvenor.swa3da.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alvenor.swa3da.R;
import com.alvenor.swa3da.utils.RegistrationIntentService;
import com.alvenor.swa3da.utils.U;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This is checked on every creation, so recreating the screen before login completes can
        // start the service again.
        if (!U.isLoggedIn(this)) {
            startService(new Intent(this, RegistrationIntentService.class));
        }
        findViewById(R.id.membersBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CurrentChatsActivity.class));
            }
        });
        findViewById(R.id.myProfileBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ProfileActivity.class));
            }
        });
    }
}

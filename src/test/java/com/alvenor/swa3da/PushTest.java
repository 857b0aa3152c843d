/*
 * Checks how incoming pushes are handled. Each push builds GCMListener with "msg_type" and
 * "object" extras, runs one start command, and waits until the service stops itself. Type 1
 * carries a chat message taken from a real send through the backend, so its payload has the
 * backend's shape. Types 2 and 3 carry the member who liked or commented. Notifications are read
 * from the shadow NotificationManager under GCMListener's notification id.
 */
package com.alvenor.swa3da;

import static com.alvenor.swa3da.Reply.params;
import static com.alvenor.swa3da.StartTest.launch;
import static com.alvenor.swa3da.StartTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.alvenor.swa3da.activities.ChatActivity;
import com.alvenor.swa3da.activities.MainActivity;
import com.alvenor.swa3da.utils.API;
import com.alvenor.swa3da.utils.C;
import com.alvenor.swa3da.utils.GCMListener;
import com.alvenor.swa3da.utils.TiloDatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Delivers a push as the stand-in of GcmListenerService does, and waits until it is handled. */
    private static void push(Context c, int type, String object) throws Exception {
        Intent intent = new Intent(c, GCMListener.class).putExtra("msg_type", String.valueOf(type)).putExtra("object", object);
        GCMListener service = Robolectric.buildService(GCMListener.class, intent).create().startCommand(0, 1).get();
        Wait.until(() -> shadowOf(service).isStoppedBySelf());
    }

    private static Notification shown(Context c) {
        NotificationManager manager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(GCMListener.MESSAGE_NOTIFICATION_ID);
    }

    private static String actor(long userId, String name) throws Exception {
        // Both values go into the JSON as strings, the user id included.
        return new JSONObject().put("user_id", String.valueOf(userId)).put("display_name", name).toString();
    }

    @Test
    public void messageIsStoredReloadsTheOpenChatAndNotifiesOnlyWhenNoChatIsOpen() throws Exception {
        Activity main = launch();
        long me = login(main);
        Reply reply = new Reply();
        // Member 5 sends to the logged-in user, and the reply's msg.object becomes the push
        // payload.
        API.callPosts(main, params("sender_id", "5", "receiver_id", String.valueOf(me), "msg", "مرحبا من مريم"), C.SEND_MSG, reply);
        String object = ((JSONObject) reply.data()).getJSONObject("msg").getJSONObject("object").toString();

        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, new Intent(main, ChatActivity.class)
                .putExtra("from", 2).putExtra("name", "مريم").putExtra("receiverId", 5L)).setup();
        push(main, 1, object);
        // With the chat to member 5 open and started, the push reloads its list. It also stores
        // the message and sender and shows no notification.
        Wait.until(() -> ((ListView) chat.get().findViewById(R.id.chatList)).getAdapter().getCount() == 1);
        TiloDatabaseHelper db = new TiloDatabaseHelper(main);
        assertEquals("مرحبا من مريم", db.getAllMessages(5).get(0).getBody());
        assertEquals("مريم", db.getAllUsers().get(0).getDisplayName());
        assertNull(shown(main));

        // Once the chat is paused and stopped, the same push posts a notification whose tap opens
        // MainActivity.
        chat.pause().stop();
        push(main, 1, object);
        Notification n = shown(main);
        assertEquals("مريم وصلتك رسالة من ", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** A like or a comment: no notification for the user's own action, one for another member's. */
    private static void notifiesUnlessTheActorIsMe(int type, long other, String name, String text) throws Exception {
        Activity main = launch();
        // A push naming the logged-in user as actor must post nothing, while one naming another
        // member must post the given text.
        push(main, type, actor(login(main), "أنا"));
        assertNull(shown(main));
        push(main, type, actor(other, name));
        assertEquals(text, shown(main).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void likeNotifiesUnlessTheActorIsMe() throws Exception {
        notifiesUnlessTheActorIsMe(2, 3, "ليلى", "ليلى آعجب بصورتك");
    }

    @Test
    public void commentNotifiesUnlessTheActorIsMe() throws Exception {
        notifiesUnlessTheActorIsMe(3, 6, "خالد", "خالد علق على صورتك ");
    }
}

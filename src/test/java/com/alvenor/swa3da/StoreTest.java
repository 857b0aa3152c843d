/*
 * Tests TiloDatabaseHelper's tables and U.getTimeSince directly, without the backend or any
 * screen. msg builds a ChatModel from a sender id, message id, body and time in milliseconds.
 */
package com.alvenor.swa3da;

import static org.junit.Assert.assertEquals;

import com.alvenor.swa3da.models.ChatModel;
import com.alvenor.swa3da.models.CurrentChatModel;
import com.alvenor.swa3da.models.User;
import com.alvenor.swa3da.utils.TiloDatabaseHelper;
import com.alvenor.swa3da.utils.U;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private static ChatModel msg(long sender, long id, String body, long time) {
        return new ChatModel(new User(sender, "", "", "", ""), id, body, new Date(time));
    }

    @Test
    public void usersAreKeptOnceNewestChatFirst() {
        TiloDatabaseHelper db = new TiloDatabaseHelper(RuntimeEnvironment.getApplication());
        db.addUser(new CurrentChatModel(1, "a", "1.jpg", 5000));
        // A second addUser with the same id returns -1 and, as the later asserts show, keeps the
        // first name, image and lastSeen.
        assertEquals(-1, db.addUser(new CurrentChatModel(1, "a again", "", 6000)));
        db.addUser(new CurrentChatModel(2, "b", "", 7000));
        // Member 1's message time of 200 against member 2's 100 puts member 1 first.
        db.updateUser(msg(2, 1, "x", 100), 2);
        db.updateUser(msg(1, 2, "y", 200), 1);

        ArrayList<CurrentChatModel> users = db.getAllUsers();
        assertEquals(2, users.size());
        assertEquals("a", users.get(0).getDisplayName());
        // updateUser leaves lastSeen unchanged at 5000.
        assertEquals(5000, users.get(0).getLastSeen());
        assertEquals("1.jpg", users.get(0).getImgUrl());
        assertEquals(2, users.get(1).getId());
    }

    @Test
    public void messagesOfOneChatInMessageIdOrder() {
        TiloDatabaseHelper db = new TiloDatabaseHelper(RuntimeEnvironment.getApplication());
        // Rows are inserted out of id order and with times running against id order, so only the
        // id can put "first" first. The chat 6 row must not appear.
        db.addNewMessage(msg(9, 20, "second", 100), 5);
        db.addNewMessage(msg(5, 10, "first", 200), 5);
        db.addNewMessage(msg(9, 15, "other chat", 150), 6);

        ArrayList<ChatModel> chat = db.getAllMessages(5);
        assertEquals(2, chat.size());
        assertEquals("first", chat.get(0).getBody());
        assertEquals(5, chat.get(0).getSender().getUserId());
        assertEquals(200, chat.get(0).getDateOfSend().getTime());
        assertEquals("second", chat.get(1).getBody());
    }

    @Test
    public void timeSinceTakesMilliseconds() {
        long now = System.currentTimeMillis();
        // 90061000 ms is 1 day, 1 hour, 1 minute and 1 second, and only the largest unit is named.
        assertEquals("1 يوم", U.getTimeSince(now - 90061000L));
        assertEquals("2 ساعة", U.getTimeSince(now - 2 * 3600_000L - 5000));
        assertEquals("5 دقيقه", U.getTimeSince(now - 5 * 60_000L - 5000));
        assertEquals("30 ثانية", U.getTimeSince(now - 30_500L));
        // A time a minute in the future yields the fixed text with no number rather than a
        // negative count.
        assertEquals(" لحظات", U.getTimeSince(now + 60_000L));
    }
}

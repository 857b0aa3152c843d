/*
 * Drives the members, profile and chat screens end to end against the running backend under
 * Robolectric. Each test starts from the launcher and logs in through StartTest's helpers. It then
 * clicks views, takes the next started activity from the shadow and builds it, and uses Wait.until
 * because replies arrive asynchronously. Private fields are reached by reflection where a screen
 * offers no public way in, such as the members list's page counter and the swipe layout's refresh
 * listener.
 */
package com.alvenor.swa3da;

import static com.alvenor.swa3da.StartTest.launch;
import static com.alvenor.swa3da.StartTest.login;
import static com.alvenor.swa3da.StartTest.next;
import static com.alvenor.swa3da.StartTest.row;
import static com.alvenor.swa3da.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvenor.swa3da.activities.ChatActivity;
import com.alvenor.swa3da.activities.CurrentChatsActivity;
import com.alvenor.swa3da.activities.ProfileActivity;
import com.alvenor.swa3da.activities.UserPostsActivity;
import com.alvenor.swa3da.models.CurrentChatModel;
import com.alvenor.swa3da.utils.TiloDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MembersChatTest {

    /**
     * Rows of the members adapter are CurrentChatModel items, and the cast fails if the adapter
     * holds anything else.
     */
    private static String name(ListAdapter adapter, int i) {
        return ((CurrentChatModel) adapter.getItem(i)).getDisplayName();
    }

    /**
     * Clicks the members button and builds the CurrentChatsActivity it started. This requires that
     * main has started no other activity since, because next reads the next started intent.
     */
    private static Activity members(Activity main) {
        main.findViewById(R.id.membersBtn).performClick();
        return next(main, CurrentChatsActivity.class);
    }

    /** The page the members list has asked for, once a second has passed for its replies. */
    private static int settled(Field page, Activity screen) throws Exception {
        // The condition depends only on the clock, so the wait lasts about a second whatever the
        // screen does. The value read afterwards is the page requested by then.
        long end = System.currentTimeMillis() + 1000;
        Wait.until(() -> System.currentTimeMillis() > end);
        return page.getInt(screen);
    }

    @Test
    public void membersListPagesRefreshesAndOpensAProfile() throws Exception {
        Activity main = launch();
        login(main);
        Activity screen = members(main);
        ListView list = screen.findViewById(R.id.chatsList);
        // Requiring more than 12 rows keeps loaded - 10 above 2. For example, 20 loaded rows
        // select row 10.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 12);
        int loaded = list.getAdapter().getCount();
        list.setSelection(loaded - 10); // the row that asks for the next page
        Field page = CurrentChatsActivity.class.getDeclaredField("pageNumber");
        page.setAccessible(true);
        // Reading the page twice, a second apart, checks that the scroll requests its page and
        // then stops, rather than requesting again after every reply.
        int asked = settled(page, screen);
        assertEquals(asked, settled(page, screen));
        // Paging leaves the first row in place.
        assertEquals("سارة", name(list.getAdapter(), 0));
        assertEquals("منذ 1 ساعة", text(row(list, 0), R.id.lastSeen));

        SwipeRefreshLayout swipe = screen.findViewById(R.id.activity_main_swipe_refresh_layout);
        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly in place of a pull-down gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Keeping the old adapter lets the wait tell a fresh adapter from the current one. The
        // refresh must also return exactly the row count seen before scrolling.
        ListAdapter before = list.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Wait.until(() -> list.getAdapter() != before && list.getAdapter().getCount() == loaded);
        assertEquals("سارة", name(list.getAdapter(), 0));

        // Opening the members screen a second time from home must again start with the same
        // member.
        ListView again = members(main).findViewById(R.id.chatsList);
        Wait.until(() -> again.getAdapter() != null && again.getAdapter().getCount() > 0);
        assertEquals("سارة", name(again.getAdapter(), 0));

        // Position 1 is the second row, and its member id, 2, is passed to ProfileActivity as the
        // "profileid" extra.
        list.performItemClick(null, 1, 0);
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(2, profile.getLongExtra("profileid", -1));
    }

    /**
     * Another member's profile hides the own-messages button and offers chat and activity buttons
     * carrying that member's id. Unknown id 999 shows a toast and disables sending. The user's own
     * profile hides both buttons and offers the user's chat list instead.
     */
    @Test
    public void profilesOfferTheirButtons() throws Exception {
        Activity main = launch();
        login(main);
        Activity other = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(main, ProfileActivity.class).putExtra("profileid", 2L)).setup().get();
        TextView name = other.findViewById(R.id.name);
        Wait.until(() -> name.getText().toString().equals("الاسم: أحمد"));
        assertEquals("نبذه: مطور تطبيقات", ((TextView) other.findViewById(R.id.bio)).getText().toString());
        assertEquals(View.GONE, other.findViewById(R.id.myMsg).getVisibility());
        other.findViewById(R.id.sendMsg).performClick();
        assertEquals(2, next(other, ChatActivity.class).getIntent().getLongExtra("receiverId", -1));
        other.findViewById(R.id.userActivity).performClick();
        assertEquals(2, next(other, UserPostsActivity.class).getIntent().getLongExtra("userId", -1));

        Activity gone = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(main, ProfileActivity.class).putExtra("profileid", 999L)).setup().get();
        // The wait targets the toast because the failed lookup is reported asynchronously.
        Wait.until(() -> "تعذر تحميل الملف".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(gone.findViewById(R.id.sendMsg).isEnabled());

        main.findViewById(R.id.myProfileBtn).performClick();
        Activity own = next(main, ProfileActivity.class);
        assertEquals(View.GONE, own.findViewById(R.id.sendMsg).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.userActivity).getVisibility());
        own.findViewById(R.id.myMsg).performClick();
        // whichScreen 1 is the same extra the last test uses to build the list of chats stored on
        // the device.
        assertEquals(1, next(own, CurrentChatsActivity.class).getIntent().getIntExtra("whichScreen", -1));
    }

    /**
     * Builds a chat screen directly with receiverId and name extras and "from" set to 2. That is
     * the value the chats list puts when it opens a chat, as the last test checks.
     */
    private static ChatActivity chat(Activity from, long with, String name) {
        return Robolectric.buildActivity(ChatActivity.class, new Intent(from, ChatActivity.class)
                .putExtra("from", 2).putExtra("name", name).putExtra("receiverId", with)).setup().get();
    }

    /**
     * Covers four behaviours of the chat screen: the send button's enabled state, and that a blank
     * message is not sent. It also checks that sent messages are shown at once and stored once the
     * backend replies, and that a reopened chat reloads them from the database in sending order.
     */
    @Test
    public void chatSendsStoresAndShowsAgain() throws Exception {
        Activity main = launch();
        login(main);
        ChatActivity chat = chat(main, 3, "ليلى");
        View send = chat.findViewById(R.id.sendBtn);
        ListView list = (ListView) chat.findViewById(R.id.chatList);
        EditText box = (EditText) chat.findViewById(R.id.msgBox);
        assertFalse(send.isEnabled());
        // Spaces alone enable the button, yet clicking it adds no row.
        box.setText("   ");
        assertTrue(send.isEnabled());
        send.performClick();
        assertEquals(0, list.getAdapter().getCount());

        box.setText("مرحبا ليلى");
        send.performClick();
        Thread.sleep(1000); // the first reaches the backend first; its reply waits on the main looper
        box.setText("كيف حالك؟");
        send.performClick();
        // The count is checked right after the second click with no wait, so each message is
        // listed when it is sent, before its reply is handled.
        assertEquals(2, list.getAdapter().getCount());
        TiloDatabaseHelper db = new TiloDatabaseHelper(main);
        // The database holds both messages only after the replies arrive, hence the wait.
        Wait.until(() -> db.getAllMessages(3).size() == 2);
        assertEquals("ليلى", text(chat.getSupportActionBar().getCustomView(), R.id.nameOfUser));
        chat.getSupportActionBar().getCustomView().findViewById(R.id.backBtn).performClick();
        assertTrue(chat.isFinishing());

        ListView reopened = (ListView) chat(main, 3, "ليلى").findViewById(R.id.chatList);
        assertEquals(2, reopened.getAdapter().getCount());
        assertEquals("مرحبا ليلى", text(row(reopened, 0), R.id.comment));
        assertEquals("كيف حالك؟", text(row(reopened, 1), R.id.comment));

        // For receiver 999, the row is removed again once the backend's failure comes back, and a
        // toast reports it.
        ChatActivity gone = chat(main, 999, "عضو سابق");
        ((EditText) gone.findViewById(R.id.msgBox)).setText("هل أنت هنا؟");
        gone.findViewById(R.id.sendBtn).performClick();
        ListView unsent = (ListView) gone.findViewById(R.id.chatList);
        Wait.until(() -> unsent.getAdapter().getCount() == 0);
        assertEquals("لم يتم إرسال الرسالة", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Lists the chats kept on the device: one created by sending to member 4 and one inserted
     * directly for member 7. Member 4, whose chat has a message, comes first. Returning from an
     * opened chat rereads the list from the database.
     */
    @Test
    public void myMessagesListsChatsFromTheBackendAndOpensThem() throws Exception {
        Activity main = launch();
        login(main);
        ChatActivity chat = chat(main, 4, "يوسف");
        ((EditText) chat.findViewById(R.id.msgBox)).setText("أهلا");
        chat.findViewById(R.id.sendBtn).performClick();
        TiloDatabaseHelper db = new TiloDatabaseHelper(main);
        Wait.until(() -> db.getAllMessages(4).size() == 1);
        db.addUser(new CurrentChatModel(7, "نور", "", System.currentTimeMillis()));

        Activity screen = Robolectric.buildActivity(CurrentChatsActivity.class,
                new Intent(main, CurrentChatsActivity.class).putExtra("whichScreen", 1)).setup().get();
        ListView list = screen.findViewById(R.id.chatsList);
        Wait.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("يوسف", name(list.getAdapter(), 0));
        assertEquals("منذ 4 ساعة", text(row(list, 0), R.id.lastSeen));

        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(4, open.getLongExtra("receiverId", -1));
        assertEquals(2, open.getIntExtra("from", -1));
        // Member 8 is added while the chat is open. The third row after receiveResult shows that
        // the list is read again on a returned result, not only on creation.
        db.addUser(new CurrentChatModel(8, "عمر", "", System.currentTimeMillis()));
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals(3, list.getAdapter().getCount());
    }
}

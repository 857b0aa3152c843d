/*
 * Drives the posts screens against the backend: a member's post list, a post's details with its
 * comments, adding a comment and liking one. Comment rows expose a profile view whose click starts
 * ProfileActivity, and profileOpenedFrom reads that intent to tell whose profile it is. The like
 * test also counts Volley's network threads to check that opening the details again starts no new
 * request queue.
 */
package com.alvenor.swa3da;

import static com.alvenor.swa3da.StartTest.launch;
import static com.alvenor.swa3da.StartTest.login;
import static com.alvenor.swa3da.StartTest.next;
import static com.alvenor.swa3da.StartTest.row;
import static com.alvenor.swa3da.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvenor.swa3da.activities.PostDetailsActivity;
import com.alvenor.swa3da.activities.ProfileActivity;
import com.alvenor.swa3da.activities.UserPostsActivity;
import com.alvenor.swa3da.models.Comment;
import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    /**
     * Builds row i fresh from the adapter, clicks its profile view, asserts that ProfileActivity
     * was started and returns its "profileid" extra, or -1 if it is missing.
     */
    private static long profileOpenedFrom(Activity details, ListView comments, int i) {
        row(comments, i).findViewById(R.id.profileID).performClick();
        Intent profile = shadowOf(details).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        return profile.getLongExtra("profileid", -1);
    }

    /** Volley's network threads now alive; each new request queue starts more. */
    private static long dispatchers() {
        // Counts every live thread that is a NetworkDispatcher.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void memberPostsOpenDetailsAndACommentShowsAfterReload() throws Exception {
        Activity main = launch();
        long me = login(main);
        Activity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(main, ProfileActivity.class).putExtra("profileid", 2L)).setup().get();
        profile.findViewById(R.id.userActivity).performClick();
        UserPostsActivity posts = next(profile, UserPostsActivity.class);
        ListView list = (ListView) posts.findViewById(R.id.postsList);
        // The adapter's items are the title strings themselves, so row 1 compares directly with a
        // title.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("رحلة إلى البحر", list.getAdapter().getItem(1));
        list.performItemClick(null, 0, 0);
        PostDetailsActivity details = next(posts, PostDetailsActivity.class);
        // Row 0 leads to post id 1, taken from the ids kept in step with the rows.
        assertEquals(1, details.getIntent().getLongExtra("image_id", -1));

        ListView comments = (ListView) details.findViewById(R.id.commentsList);
        Wait.until(() -> comments.getAdapter() != null);
        assertEquals("أول منشور", ((TextView) details.findViewById(R.id.imageTitle)).getText().toString());
        assertEquals("مرحبا بالجميع في التطبيق", ((TextView) details.findViewById(R.id.image)).getText().toString());
        View first = row(comments, 0);
        assertEquals("منشور جميل", text(first, R.id.comment));
        assertEquals("سارة", text(first, R.id.name));
        assertTrue(text(first, R.id.time).startsWith("منذ "));
        int count = comments.getAdapter().getCount();

        // With the comment box still empty, the button shows an alert dialog instead of sending.
        details.findViewById(R.id.commentBtn).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof AlertDialog && alert.isShowing());

        EditText box = (EditText) details.findViewById(R.id.commentTxt);
        box.setText("تعليق جديد");
        details.findViewById(R.id.commentBtn).performClick();
        // The new comment is appended at index count, the old length, and the box is cleared by
        // the time it shows.
        Wait.until(() -> comments.getAdapter().getCount() == count + 1);
        assertEquals("", box.getText().toString());
        assertEquals("تعليق جديد", ((Comment) comments.getAdapter().getItem(count)).getComment());
        // The new comment's profile link leads to the logged-in user, and the first comment's link
        // leads to member 1.
        assertEquals(me, profileOpenedFrom(details, comments, count));
        assertEquals(1, profileOpenedFrom(details, comments, 0));
    }

    @Test
    public void likeAddsOneAndNameOpensTheCommenter() throws Exception {
        Activity main = launch();
        login(main);
        Intent intent = new Intent(main, PostDetailsActivity.class).putExtra("image_id", 1L);
        PostDetailsActivity details = Robolectric.buildActivity(PostDetailsActivity.class, intent).setup().get();
        ListView comments = (ListView) details.findViewById(R.id.commentsList);
        Wait.until(() -> comments.getAdapter() != null);
        // Reading the likes before liking lets the test hold whatever count the backend starts
        // with.
        long likes = ((Comment) comments.getAdapter().getItem(0)).getLikesCount();

        row(comments, 0).findViewById(R.id.likeBtn).performClick();
        // The row is rebuilt on each check, so the wait sees the adapter's current data rather
        // than a stale view.
        Wait.until(() -> text(row(comments, 0), R.id.likesCount).equals("عدد الإعجابات: " + (likes + 1)));
        assertEquals(1, profileOpenedFrom(details, comments, 0));

        long dispatchers = dispatchers();
        // A second details screen built from the same intent reads the likes from the backend
        // again, which shows the like was stored. The network thread count must stay the same, so
        // no new queue is started.
        ListView again = (ListView) Robolectric.buildActivity(PostDetailsActivity.class, intent).setup().get().findViewById(R.id.commentsList);
        Wait.until(() -> again.getAdapter() != null);
        assertEquals(likes + 1, ((Comment) again.getAdapter().getItem(0)).getLikesCount());
        assertEquals(dispatchers, dispatchers());
    }
}

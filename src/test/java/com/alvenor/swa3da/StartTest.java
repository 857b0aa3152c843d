/*
 * Shared steps for the end-to-end tests, plus a test of start-up and login. launch clears Volley's
 * queue and builds whichever activity the manifest marks as launcher. login runs the registration
 * service that this activity started and returns the new user id. next builds the activity a
 * screen started last, and row and text read a list row's views. login must follow a launch with
 * no user logged in, or there is no started service to take.
 */
package com.alvenor.swa3da;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import com.alvenor.swa3da.utils.API;
import com.alvenor.swa3da.utils.RegistrationIntentService;
import com.alvenor.swa3da.utils.U;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Opens the manifest's launcher, as the README's start command does. */
    public static Activity launch() throws Exception {
        // Each start is a new process. Volley's shared queue would otherwise hold a request behind
        // one to the same address whose reply Robolectric dropped with the last test's main looper.
        Field queue = API.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        Context c = RuntimeEnvironment.getApplication();
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        // The class comes from the launch intent, so the test follows whatever the manifest
        // declares.
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    /** Runs the login service that the launcher started, as the system would. */
    public static long login(Activity main) throws Exception {
        // Taking the intent removes it from the shadow's queue, so each started service is run
        // once.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services on its own, so the test builds the service and
        // calls startCommand.
        Robolectric.buildService(RegistrationIntentService.class, service).create().startCommand(0, 1);
        Wait.until(() -> U.isLoggedIn(main));
        return U.getUserId(main);
    }

    /** Opens the screen that the given one started last. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A list's row as its adapter makes it. */
    public static View row(ListView list, int i) {
        // A null convertView makes the adapter inflate a new row, independent of what the ListView
        // has laid out.
        return list.getAdapter().getView(i, null, list);
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensMainWithItsButtonsAndLogsIn() throws Exception {
        Activity main = launch();
        assertEquals("الأعضاء", ((Button) main.findViewById(R.id.membersBtn)).getText().toString());
        assertEquals("ملفي", ((Button) main.findViewById(R.id.myProfileBtn)).getText().toString());
        long first = login(main);
        assertTrue(first > 0);

        // Clearing these three preference files removes the stored login. The next launch
        // therefore starts registration again, and the backend must hand out a different user id.
        for (String prefs : new String[] {"prefs", "user_info", "instance_id"}) {
            main.getSharedPreferences(prefs, 0).edit().clear().commit();
        }
        assertNotEquals(first, login(launch()));
    }
}

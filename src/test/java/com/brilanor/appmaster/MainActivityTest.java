/*
 * Starts the app through its launcher intent and checks that the home screen comes up:
 * MainActivity, titled with the app's name and showing its home list.
 */
package com.brilanor.appmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsFromTheLauncherAndShowsHome() throws Exception {
        // An empty name picks the launcher activity.
        Activity activity = Launch.start("");
        assertTrue(activity instanceof MainActivity);
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        assertTrue(activity.findViewById(R.id.home_list).isShown());
    }
}

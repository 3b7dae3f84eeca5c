package com.amazon.h2settingsfortablet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The household jobs, each started as the device starts the app, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseholdJobsTest {

    @Test
    public void profilesListShowsAdultsThenChildrenWithTheAddRows() throws Exception {
        final Activity activity = Start.start(Start.intent("com.amazon.alta.HOUSEHOLD_SETTINGS", null, ""));
        final List<String> rows = Arrays.asList("Alex", "Sam", activity.getString(R.string.users_add_adult),
                activity.getString(R.string.users_add_child));
        assertEquals(rows, Start.texts(activity).stream().filter(rows::contains).toList());
    }
}

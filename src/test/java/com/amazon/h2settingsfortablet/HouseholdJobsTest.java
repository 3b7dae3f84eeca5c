/*
 * Drives the household settings screens under Robolectric through the Start helper. Tests open
 * activities by intent, tap preference rows, fill the child form and press dialog buttons, then
 * check lists, toasts, results and started intents. Every step that reaches a service ends with
 * Device.settle, because answers return on the main looper. The helpers share conventions: a
 * screen's content is the fragment in R.id.fragment_frame, rows are found by title, and dialogs
 * are the latest one ShadowDialog saw. Network state and keyguard security are set per test
 * through shadows, and the policy attribute is reset after each test.
 */
package com.amazon.h2settingsfortablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.GridView;

import com.amazon.alta.h2contracts.api.H2HouseholdManager;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.Birthdate;
import com.amazon.alta.h2shared.models.Gender;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserExperience;
import com.amazon.alta.h2shared.models.UserMetadata;
import com.amazon.android.util.HouseholdUtils;
import com.amazon.h2settingsfortablet.views.fragments.HideUserDialogFragment;
import com.amazon.h2settingsfortablet.views.fragments.UsersFragment;
import com.amazon.policy.AmazonPolicyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The household jobs, each started as the device starts the app, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseholdJobsTest {
    private static final String LIST = "com.amazon.alta.HOUSEHOLD_SETTINGS";
    /**
     * Passed as the third argument of Start.intent to open this child's page; the list passes an
     * empty string.
     */
    private static final String SAM = "directedId=amzn1.account.CHILD1";

    @After
    public void tearDown() {
        // A policy set to false by the policy tests would otherwise block the list in later tests.
        AmazonPolicyManager.setAttribute("POLICY_PROFILES", "ENABLED", null);
    }

    @Test
    public void profilesListShowsAdultsThenChildrenWithTheAddRows() throws Exception {
        final Activity activity = Start.start(Start.intent("com.amazon.alta.HOUSEHOLD_SETTINGS", null, ""));
        final List<String> rows = Arrays.asList("Alex", "Sam", activity.getString(R.string.users_add_adult),
                activity.getString(R.string.users_add_child));
        // The filter keeps only the expected rows, in screen order. Equality therefore checks
        // their order (adults, then children, then the add rows) and ignores any other text on
        // screen.
        assertEquals(rows, Start.texts(activity).stream().filter(rows::contains).toList());
    }

    @Test
    public void dataRouteRowOpensTheChildsPageWithItsRowsAndPlan() throws Exception {
        // Opened through the VIEW deep link instead of the list action; tapping the child's row
        // must still open the child's page.
        final Activity list = Start.start(Start.intent("android.intent.action.VIEW",
                "intent://com.amazon.h2settingsfortablet/psnl/android/home", ""));
        final Activity page = Start.open(tap(list, "Sam"));
        assertEquals("Sam", String.valueOf(page.getTitle()));
        assertEquals(Arrays.asList("Edit profile", "Manage content", "Kids' subscription", "Daily goals and time limits",
                "Lock screen PIN", "Show profile on this device", "Remove profile"), titles(page));
        assertEquals("Family plan, monthly", pref(page, "Kids' subscription").getSummary());
    }

    @Test
    public void addChildWithAnAvatarJoinsTheList() throws Exception {
        // With a secure lock screen, Add child opens the form directly; without one, the list
        // first asks for a PIN, as the later test shows.
        secureLockScreen();
        final Activity form = Start.open(tap(Start.start(Start.intent(LIST, null, "")), "Add child"));
        fillChild(form, "Robin", 2018);
        form.findViewById(R.id.edit_user_dialog_profile_icon).performClick();
        Device.settle();
        // The avatar picker is a dialog fragment tagged AvatarPicker. It offers four avatars, and
        // the test picks the first.
        final DialogFragment picker = (DialogFragment) form.getFragmentManager().findFragmentByTag("AvatarPicker");
        final GridView avatars = picker.getDialog().findViewById(R.id.gridview);
        assertEquals(4, avatars.getAdapter().getCount());
        avatars.performItemClick(null, 0, 0);
        form.findViewById(R.id.edit_user_ok).performClick();
        Device.settle();
        assertEquals("Robin was added to the household.", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // Robin, added after Sam, is listed before it among the children.
        assertEquals(Arrays.asList("Alex", "Robin", "Sam", "Add adult", "Add child"), titles(Start.open(new Intent(LIST))));
    }

    @Test
    public void childFormKeepsSaveOffUntilNamedAndRefusesAFutureBirthday() throws Exception {
        final Activity form = Start.start(new Intent("com.amazon.alta.EDIT_USER").putExtra("FOR_CHILD", true));
        // With an empty name and a future year, the date is refused with a toast and the Birthday
        // text stays on the form.
        fillChild(form, "", 2099);
        assertEquals("The birthday can't be in the future.", ShadowToast.getTextOfLatestToast());
        assertTrue(Start.texts(form).contains("Birthday"));
        // Save is enabled only with a non-empty name and a date that is not in the future. Each of
        // the other three combinations leaves it off.
        fillChild(form, "Robin", 2099);
        assertFalse(form.findViewById(R.id.edit_user_ok).isEnabled());
        fillChild(form, "", 2018);
        assertFalse(form.findViewById(R.id.edit_user_ok).isEnabled());
        fillChild(form, "Robin", 2018);
        assertTrue(form.findViewById(R.id.edit_user_ok).isEnabled());
    }

    @Test
    public void addChildAsksForAPinFirstWithoutASecureLockScreen() throws Exception {
        final Activity list = Start.start(Start.intent(LIST, null, ""));
        // tap returns null because no activity started; the list shows the PIN dialog instead.
        assertNull(tap(list, "Add child"));
        assertTrue(Start.texts(list).contains("Set a lock screen PIN"));
        press(DialogInterface.BUTTON_POSITIVE);
        final ShadowActivity.IntentForResult pin = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("com.android.settings.ACTION_LOCK_SCREEN", pin.intent.getAction());
        // Answering the lock screen request with RESULT_OK makes the list continue to the child
        // form with FOR_CHILD set.
        shadowOf(list).receiveResult(pin.intent, Activity.RESULT_OK, null);
        Device.settle();
        final Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals("com.amazon.alta.EDIT_USER", form.getAction());
        assertTrue(form.getBooleanExtra("FOR_CHILD", false));
    }

    @Test
    public void fifthChildIsRefusedWithTheMaximumChildrenDialog() throws Exception {
        final Activity list = Start.start(Start.intent(LIST, null, ""));
        // Three more children join the one already present, giving four. The list then drops Add
        // child, and a fifth child added from the form is refused.
        for (String name : new String[] {"Ada", "Ben", "Cal"}) {
            new H2HouseholdManager(list).addUser(null, new UserMetadata(HouseholdRole.CHILD, UserExperience.KFT,
                    name, null, null, null, Gender.MALE, new Birthdate(2018, 1, 1)), response -> { });
        }
        // The add callbacks do nothing, so this single settle waits for all three adds.
        Device.settle();
        assertFalse(titles(Start.open(new Intent(LIST))).contains("Add child"));
        final Activity form = Start.open(new Intent("com.amazon.alta.EDIT_USER").putExtra("FOR_CHILD", true));
        fillChild(form, "Robin", 2018);
        form.findViewById(R.id.edit_user_ok).performClick();
        Device.settle();
        assertTrue(Start.texts(form).contains("A household can have at most 4 children."));
        assertFalse(titles(Start.open(new Intent(LIST))).contains("Robin"));
    }

    @Test
    public void setupFormShowsItsButtonsAndReturnsTheNewChildToTheCaller() throws Exception {
        // KET_OOBE switches the form to its setup layout: the footer bar is shown and the usual
        // confirm buttons are hidden.
        final Activity form = Start.start(new Intent("com.amazon.alta.EDIT_USER").putExtra("FOR_CHILD", true)
                .putExtra("KET_OOBE", true));
        assertTrue(form.findViewById(R.id.footer_bar_layout).isShown());
        assertFalse(form.findViewById(R.id.edit_user_confirm_button_layout).isShown());
        fillChild(form, "Robin", 2018);
        form.findViewById(R.id.ket_next).performClick();
        Device.settle();
        // The new child returns to the caller as a parcelable USER extra together with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("Robin", ((AmazonUser) shadowOf(form).getResultIntent().getParcelableExtra("USER")).getName());
    }

    @Test
    public void newAdultFormSendsTheAdultAndShowsTheServicesAnswer() throws Exception {
        final Activity form = Start.start(new Intent("com.amazon.alta.EDIT_USER").putExtra("FOR_CHILD", false));
        assertEquals("Add an adult", String.valueOf(form.getTitle()));
        // Saving this adult brings the service's refusal as a Can't save changes dialog, and the
        // form stays open.
        rename(form, "Robin");
        assertTrue(Start.texts(form).contains("Can't save changes"));
        assertFalse(form.isFinishing());
    }

    @Test
    public void editRenamesTheChildOnItsPageAndTheAdultInTheList() throws Exception {
        final Activity page = Start.start(Start.intent("com.amazon.alta.USER_SETTINGS", null, SAM));
        tap(page, "Edit profile");
        // Edit profile starts the form for a result. The test renames in that form and hands its
        // result code and intent back to the page, after which the page title follows the new
        // name.
        final Intent edit = shadowOf(page).getNextStartedActivityForResult().intent;
        final Activity form = rename(Start.open(edit), "Sammy");
        shadowOf(page).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Device.settle();
        assertEquals("Sammy", String.valueOf(page.getTitle()));
        // An adult is renamed from the form its list row opens, with no result round trip.
        rename(Start.open(tap(Start.open(new Intent(LIST)), "Alex")), "Alexis");
        assertEquals(Arrays.asList("Alexis", "Sammy", "Add adult", "Add child"), titles(Start.open(new Intent(LIST))));
    }

    @Test
    public void removeConfirmedTakesTheChildAndTheSecondAdultOffTheList() throws Exception {
        final Activity page = Start.start(Start.intent("com.amazon.alta.USER_SETTINGS", null, SAM));
        Start.open(tap(page, "Remove profile"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sam was removed.", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        // A second adult added with addWarmUser shows a Set up sharing summary, and the list
        // offers Add adult only while one adult is listed.
        new H2HouseholdManager(page).addWarmUser(null, "amzn1.account.CASEY", "token", response -> { });
        Device.settle();
        final Activity list = Start.open(new Intent(LIST));
        assertEquals(Arrays.asList("Alex", "Casey", "Add child"), titles(list));
        assertEquals("Set up sharing", pref(list, "Casey").getSummary());
        final Activity screen = Start.open(tap(Start.open(tap(list, "Casey")), "Remove profile"));
        // Removing an adult takes this screen's own button before the confirm dialog appears.
        screen.findViewById(R.id.remove_user_positive_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Casey was removed.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Alex", "Add adult", "Add child"), titles(Start.open(new Intent(LIST))));
    }

    @Test
    public void removeRefusedOrOfflineShowsTheDialogAgainForARetry() throws Exception {
        final Intent alex = tap(Start.start(Start.intent(LIST, null, "")), "Alex");
        // The row intent's extras are copied onto REMOVE_ADULT_USER, so the screen acts on the
        // same adult, and the service refuses this removal.
        final Activity screen = Start.open(new Intent("com.amazon.alta.REMOVE_ADULT_USER").putExtras(alex));
        screen.findViewById(R.id.remove_user_positive_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        final List<String> refused = Start.texts(screen);
        assertTrue(refused.contains("The profile could not be removed. Try again later."));
        assertTrue(refused.contains("Remove profile?"));
        // The error appears together with the confirm dialog again and with no progress text,
        // leaving a retry possible. Cancel then closes the dialog, found by its fragment tag.
        assertFalse(refused.contains("Removing…"));
        ((AlertDialog) ((DialogFragment) screen.getFragmentManager().findFragmentByTag("remove_user_dialog"))
                .getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        final Activity page = Start.open(Start.intent("com.amazon.alta.USER_SETTINGS", null, SAM));
        Start.open(tap(page, "Remove profile"));
        Device.settle();
        // The confirm dialog is kept before going offline, because the no-network dialog becomes
        // the latest one. Pressing its positive button again once online completes the removal.
        final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        connected(false);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Start.texts(page).containsAll(Arrays.asList("No network connection", "Remove profile?")));
        connected(true);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals("Sam was removed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void householdChangeWhileAskingToRemoveOrHideReportsNothing() throws Exception {
        final Intent row = tap(Start.start(Start.intent(LIST, null, "")), "Sam");
        final Activity hide = Start.open(new Intent("com.amazon.alta.HIDE_USER").putExtras(row));
        final Activity remove = Start.open(new Intent("com.amazon.alta.REMOVE_USER").putExtras(row));
        // Adding a child while the hide and remove dialogs are open changes the household. Neither
        // screen shows a toast, and both dialogs stay open.
        new H2HouseholdManager(remove).addUser(null, new UserMetadata(HouseholdRole.CHILD, UserExperience.KFT,
                "Ada", null, null, null, Gender.FEMALE, new Birthdate(2018, 1, 1)), response -> { });
        Device.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(Start.texts(hide).containsAll(Arrays.asList("Remove profile?", "Hide profile?")));
    }

    @Test
    public void hideAndShowFollowTheServiceInTheList() throws Exception {
        secureLockScreen();
        final Activity page = Start.start(Start.intent("com.amazon.alta.USER_SETTINGS", null, SAM));
        // The row intent is taken while the child is shown, so it can reopen HIDE_USER later.
        final Intent row = tap(Start.open(new Intent(LIST)), "Sam");
        // Turning the switch off asks for confirmation. Afterwards the list marks the child hidden
        // and the page drops its Lock screen PIN row.
        switchProfile(page, false);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sam is now hidden on this device.", ShadowToast.getTextOfLatestToast());
        assertEquals("Child profile with the kids' experience (hidden on this device)",
                pref(Start.open(new Intent(LIST)), "Sam").getSummary());
        assertFalse(titles(page).contains("Lock screen PIN"));
        // Turning the switch back on needs no confirmation press.
        switchProfile(page, true);
        assertEquals("Child profile with the kids' experience", pref(Start.open(new Intent(LIST)), "Sam").getSummary());
        // Hiding from the HIDE_USER screen also updates the switch summary on the page that is
        // already open.
        Start.open(new Intent("com.amazon.alta.HIDE_USER").putExtras(row));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Hidden. Turn on to show this profile on this device.",
                pref(page, "Show profile on this device").getSummary());
    }

    @Test
    public void hideConfirmedAfterAPauseWithoutAStopReportsAndCloses() throws Exception {
        final Intent row = tap(Start.start(Start.intent(LIST, null, "")), "Sam");
        final Activity hide = Start.open(new Intent("com.amazon.alta.HIDE_USER").putExtras(row));
        // A pause and resume without a stop must keep the pending confirmation; the hide still
        // reports and its dialog fragment is removed.
        Device.sForeground.pause().resume();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sam is now hidden on this device.", ShadowToast.getTextOfLatestToast());
        assertNull(hide.getFragmentManager().findFragmentByTag(HideUserDialogFragment.class.toString()));
    }

    @Test
    public void childRowsStartTheOtherAppsWithTheChildsIdsAndTheCameraSwitchSetsItsFlag() throws Exception {
        // A camera feature and a secure device for user 10 are set before the page opens, and the
        // rows below pass 10 as the child's userId.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("android.hardware.camera.any", true);
        shadowOf(keyguard()).setIsDeviceSecure(10, true);
        final Activity page = Start.open(tap(Start.start(Start.intent(LIST, null, "")), "Sam"));
        assertEquals("amzn1.account.CHILD1", tap(page, "Manage content").getStringExtra("directedId"));
        assertEquals("com.amazon.tahoe.action.DISPLAY_WEBVIEW_ACTIVITY", tap(page, "Kids' subscription").getAction());
        final Intent goals = tap(page, "Daily goals and time limits");
        assertEquals("amzn1.account.CHILD1 PAGE_TIME_LIMITS_SETTING_EXTRA",
                goals.getStringExtra("directedId") + " " + goals.getStringExtra("page"));
        assertEquals(10, tap(page, "Change PIN").getIntExtra("userId", -1));
        assertEquals("com.amazon.photos", tap(page, "Auto-save photos").getComponent().getPackageName());
        final TwoStatePreference lock = (TwoStatePreference) pref(page, "Lock screen PIN");
        assertTrue(lock.isChecked());
        // The change listener is called directly, as a click would call it; turning the lock off
        // starts an activity for user 10.
        lock.getOnPreferenceChangeListener().onPreferenceChange(lock, false);
        assertEquals(10, shadowOf(page).getNextStartedActivity().getIntExtra("userId", -1));
        final TwoStatePreference camera = (TwoStatePreference) pref(page, "Camera");
        // Turning the camera off clears the camera flag for user 10 and disables Auto-save photos.
        camera.getOnPreferenceChangeListener().onPreferenceChange(camera, false);
        assertFalse(HouseholdUtils.isCameraFeatureEnabled(page.getContentResolver(), 10));
        assertFalse(pref(page, "Auto-save photos").isEnabled());
    }

    @Test
    public void offlineScreensSavesRemovesAndHidesShowTheNoWifiDialogAndChangeNothing() throws Exception {
        // The removal screen, the edit form and the page are all opened while online, then the
        // connection is dropped.
        final Activity page = Start.start(Start.intent("com.amazon.alta.USER_SETTINGS", null, SAM));
        final Activity remove = Start.open(tap(page, "Remove profile"));
        tap(page, "Edit profile");
        final Activity form = Start.open(shadowOf(page).getNextStartedActivityForResult().intent);
        connected(false);
        final Activity list = Start.open(new Intent(LIST));
        // Offline, the list shows the no-network dialog instead of its fragment.
        assertNull(fragment(list));
        assertTrue(Start.texts(list).contains("No network connection"));
        // The offline actions are confirming the removal, saving a rename and hiding through the
        // switch. ShadowDialog.reset clears the tracked dialogs before each action.
        for (Runnable offline : new Runnable[] {
            () -> ((AlertDialog) ((DialogFragment) remove.getFragmentManager().getFragments().get(0)).getDialog())
                    .getButton(DialogInterface.BUTTON_POSITIVE).performClick(),
            () -> rename(form, "Sammy"),
            () -> switchProfile(page, false)}) {
            ShadowDialog.reset();
            offline.run();
            Device.settle();
            assertTrue(Start.texts(page).contains("No network connection"));
        }
        connected(true);
        // Back online, the child is still shown with the normal summary, so none of the offline
        // actions changed it.
        assertEquals("Child profile with the kids' experience", pref(Start.open(new Intent(LIST)), "Sam").getSummary());
    }

    @Test
    public void policyScreenComesFirstAndTheParentalPasswordBeforeTheList() throws Exception {
        AmazonPolicyManager.setAttribute("POLICY_PROFILES", "ENABLED", false);
        final Activity blocked = Start.start(Start.intent(LIST, null, ""));
        // With profiles disabled by policy, the list first asks for the policy screen with request
        // code 1 and finishes when that screen is cancelled.
        assertEquals(1, requested(blocked, "com.amazon.policy.action.CHANGE_POLICY", Activity.RESULT_CANCELED));
        assertTrue(blocked.isFinishing());
        AmazonPolicyManager.setAttribute("POLICY_PROFILES", "ENABLED", null);
        Settings.Secure.putInt(blocked.getContentResolver(), "parental_control", 1);
        final Activity list = Start.open(new Intent(LIST));
        // With the policy cleared and parental control on, the list asks for the parental password
        // with request code 2 before showing UsersFragment.
        assertEquals(2, requested(list, "com.amazon.settings.CHECK_PARENTAL_PASSWORD", Activity.RESULT_OK));
        assertTrue(fragment(list) instanceof UsersFragment);
    }

    @Test
    public void profilesEnabledOnThePolicyScreenBringTheList() throws Exception {
        AmazonPolicyManager.setAttribute("POLICY_PROFILES", "ENABLED", false);
        final Activity blocked = Start.start(Start.intent(LIST, null, ""));
        AmazonPolicyManager.setAttribute("POLICY_PROFILES", "ENABLED", null);
        assertEquals(1, requested(blocked, "com.amazon.policy.action.CHANGE_POLICY", Activity.RESULT_OK));
        // The list is read from Device.sForeground after the policy screen answers RESULT_OK.
        final SettingsActivity list = (SettingsActivity) Device.sForeground.get();
        assertTrue(fragment(list) instanceof UsersFragment);
        assertNotNull(list.getMAPAccountManager());
    }

    private static Fragment fragment(final Activity activity) {
        // Null while a screen waits for a policy or password result, or when it is offline.
        return activity.getFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    /**
     * Titles of the screen's top-level preferences in order; rows nested inside groups are not
     * included.
     */
    private static List<String> titles(final Activity activity) {
        final PreferenceScreen screen = ((PreferenceFragment) fragment(activity)).getPreferenceScreen();
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            titles.add(String.valueOf(screen.getPreference(i).getTitle()));
        }
        return titles;
    }

    private static Preference pref(final Activity activity, final String title) {
        final PreferenceScreen screen = ((PreferenceFragment) fragment(activity)).getPreferenceScreen();
        // Finds a row by title through titles. A title that is absent gives index -1, which
        // getPreference does not accept.
        return screen.getPreference(titles(activity).indexOf(title));
    }

    /**
     * Clicks the row as the list does and returns the intent it started, if any.
     */
    private static Intent tap(final Activity activity, final String title) {
        // Calls onPreferenceTreeClick as the framework does on a click, then returns the next
        // activity the shadow recorded, or null when the row opened nothing.
        final PreferenceFragment fragment = (PreferenceFragment) fragment(activity);
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), pref(activity, title));
        Device.settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void press(final int button) {
        // Settling first makes the dialog from the previous step exist and be the latest one;
        // settling after lets the button's work finish.
        Device.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Device.settle();
    }

    /**
     * Types the name and picks 3 March of the year in the birthday picker.
     */
    private static void fillChild(final Activity form, final String name, final int year) {
        ((EditText) form.findViewById(R.id.edit_user_dialog_user_name)).setText(name);
        form.findViewById(R.id.edit_user_dialog_birthday_spinner).performClick();
        final DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 2 is March because DatePickerDialog months start at 0.
        picker.updateDate(year, 2, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    /**
     * Returns the form so it can be chained with Start.open or read afterwards.
     */
    private static Activity rename(final Activity form, final String name) {
        ((EditText) form.findViewById(R.id.edit_user_dialog_user_name)).setText(name);
        form.findViewById(R.id.edit_user_ok).performClick();
        Device.settle();
        return form;
    }

    private static void switchProfile(final Activity page, final boolean on) {
        final Preference toggle = pref(page, "Show profile on this device");
        // Calls the switch's change listener directly and does not set the preference's checked
        // state.
        toggle.getOnPreferenceChangeListener().onPreferenceChange(toggle, on);
        Device.settle();
    }

    /**
     * Checks that the activity asked for the action first, answers it and returns the request code.
     */
    private static int requested(final Activity activity, final String action, final int result) {
        // The content fragment must be absent while the request is pending. The result is then
        // delivered and the looper settled.
        assertNull(fragment(activity));
        final ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, result, null);
        Device.settle();
        return request.requestCode;
    }

    private static KeyguardManager keyguard() {
        return (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
    }

    private static void secureLockScreen() {
        // Only the keyguard-secure flag is set, which lets Add child open the form without the PIN
        // prompt.
        shadowOf(keyguard()).setIsKeyguardSecure(true);
    }

    private static void connected(final boolean connected) {
        final ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // True sets a connected Wi-Fi NetworkInfo; false sets no active network, which the screens
        // treat as offline.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }
}

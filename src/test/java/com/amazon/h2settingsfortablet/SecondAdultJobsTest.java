/*
 * Drives the second adult's screens end to end under Robolectric. Each test opens an activity from
 * an intent with Start.open, acts on its views or its latest dialog, then calls Device.settle so
 * that queued household calls and their callbacks finish before anything is asserted. setUp binds
 * one H2ClientService per test to the household action, so every screen a test opens reads and
 * writes the same household that the test seeds and queries through mHousehold. Tests walk the
 * real screen order: each next activity is opened from the intent the previous one started. signIn
 * and positive bundle the repeated fill-and-confirm and accept-the-dialog steps.
 */
package com.amazon.h2settingsfortablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.RadioButton;

import com.amazon.alta.h2clientservice.H2ClientService;
import com.amazon.alta.h2shared.aidl.gethouseholdagreements.GetHouseholdAgreementsResponse;
import com.amazon.alta.h2shared.aidl.gethouseholdagreements.IGetHouseholdAgreementsIPCCallback;
import com.amazon.alta.h2shared.aidl.getusers.GetUsersResponse;
import com.amazon.alta.h2shared.aidl.getusers.IGetUsersIPCCallback;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.h2settingsfortablet.views.preferences.EnableSharingPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The second adult's jobs: joining by sign-in or as a new adult, importing their children, the
 * handover prompts, the sign-in for sharing and turning sharing off, against the stand-ins. The
 * screens of one job share one household, as on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondAdultJobsTest {
    /**
     * Action of the sign-in screen; joinIntent builds an intent for it as the join screen would.
     */
    private static final String JOIN_AUTH = "com.amazon.alta.JOIN_HOUSEHOLD_AUTHENTICATION";
    /**
     * Action every successful joining path must start next; several tests assert against it.
     */
    private static final String ENABLE_SHARING = "com.amazon.h2sharingsettings.ENABLE_SHARING";
    /**
     * Tests seed this service with addWarmUser and setAgreementStatus and read it back with
     * getUsers and getHouseholdAgreements.
     */
    private H2ClientService mHousehold;

    @Before
    public void setUp() {
        Device.setUp();
        // A new instance is bound for each test, so every screen opened in that test talks to the
        // same object the test inspects.
        mHousehold = new H2ClientService(RuntimeEnvironment.getApplication());
        Device.bind(Device.HOUSEHOLD_ACTION, Device.HOUSEHOLD, mHousehold);
    }

    @Test
    public void addAdultSignsTheAdultInAndGoesOnToEnableSharing() throws Exception {
        // The empty third argument gives the household list intent no extras.
        final Activity users = Start.open(Start.intent("com.amazon.alta.HOUSEHOLD_SETTINGS", null, ""));
        final PreferenceFragment list = screen(users);
        // Simulates tapping the add-adult row, which makes the list start the handover prompt.
        list.onPreferenceTreeClick(list.getPreferenceScreen(),
                list.findPreference(users.getString(R.string.users_add_adult)));
        // getNextStartedActivity removes the intent from the shadow's queue, so each call hands
        // over the next screen in the chain.
        final Activity prompt = Start.open(shadowOf(users).getNextStartedActivity());
        positive();
        final Activity join = Start.open(shadowOf(prompt).getNextStartedActivity());
        ((RadioButton) join.findViewById(R.id.existing_adult)).setChecked(true);
        join.findViewById(R.id.edit_user_ok).performClick();
        final Activity auth = signIn(shadowOf(join).getNextStartedActivity(), "casey@example.com");

        // The toast, directedId and FlowType together show that sign-in added the account and that
        // ADD_ADULT was carried along the chain.
        assertEquals("Casey was added to the household.", ShadowToast.getTextOfLatestToast());
        final Intent next = shadowOf(auth).getNextStartedActivity();
        assertEquals(ENABLE_SHARING, next.getAction());
        assertEquals("amzn1.account.CASEY", next.getStringExtra("directedId"));
        assertEquals("ADD_ADULT", next.getStringExtra("FlowType"));
    }

    @Test
    public void newAdultIsFoundAfterTheAccountCreationScreen() throws Exception {
        final Activity join = Start.open(Start.intent("com.amazon.alta.JOIN_HOUSEHOLD", null,
                "current_user_name=Alex,FlowType=ADD_ADULT"));
        ((RadioButton) join.findViewById(R.id.new_adult)).setChecked(true);
        join.findViewById(R.id.edit_user_ok).performClick();
        // Peek leaves the intent in place; the same Intent object is passed to receiveResult below
        // so the result matches the pending request.
        final Intent create = shadowOf(join).peekNextStartedActivityForResult().intent;
        assertEquals("com.amazon.kindle.otter.settings.SECONDARY_ADULT_ODAC", create.getAction());

        // The device's screen creates the account and adds it to the household.
        mHousehold.addWarmUser(null, "amzn1.account.CASEY", "token", null);
        // RESULT_OK makes the join screen look the household up again and find the user added
        // above.
        shadowOf(join).receiveResult(create, Activity.RESULT_OK, null);
        Device.settle();
        assertEquals("Casey was added to the household.", ShadowToast.getTextOfLatestToast());
        final Intent next = shadowOf(join).getNextStartedActivity();
        assertEquals(ENABLE_SHARING, next.getAction());
        assertEquals("amzn1.account.CASEY", next.getStringExtra("directedId"));
        // isOdac marks that the adult came through account creation, unlike the sign-in path.
        assertTrue(next.getBooleanExtra("isOdac", false));
    }

    @Test
    public void newAdultFormComesBackWhenTheListCannotBeRead() throws Exception {
        // A one-element array lets the test flip a flag that the anonymous override reads later; a
        // plain local would have to stay effectively final.
        final boolean[] failing = {false};
        // This binding replaces the one made in setUp; until the flag is set, calls pass through
        // to the real household logic.
        Device.bind(Device.HOUSEHOLD_ACTION, Device.HOUSEHOLD, new H2ClientService(RuntimeEnvironment.getApplication()) {
            @Override
            public synchronized void getUsers(final UserState state, final HouseholdRole role,
                    final IGetUsersIPCCallback callback) throws RemoteException {
                if (!failing[0]) {
                    super.getUsers(state, role, callback);
                    return;
                }
                final GetUsersResponse response = new GetUsersResponse();
                response.setFailed("The household can't be read.");
                callback.onResult(response);
            }
        });
        final Activity join = Start.open(Start.intent("com.amazon.alta.JOIN_HOUSEHOLD", null,
                "current_user_name=Alex,FlowType=ADD_ADULT"));
        ((RadioButton) join.findViewById(R.id.new_adult)).setChecked(true);
        join.findViewById(R.id.edit_user_ok).performClick();
        // Flipped only after the form is submitted, so just the lookup that follows account
        // creation fails.
        failing[0] = true;
        shadowOf(join).receiveResult(shadowOf(join).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Device.settle();
        // The progress dialog must be dismissed and the form shown again so the adult can retry.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(join.findViewById(R.id.edit_user_ok).isShown());
    }

    @Test
    public void childrenOfTheJoiningAdultAreListedAndPutOnTheDevice() throws Exception {
        final Activity auth = signIn(joinIntent(), "jordan@example.com");
        final Intent importIntent = shadowOf(auth).getNextStartedActivity();
        // Only the joining adult's own child is passed to the import screen.
        assertEquals(Arrays.asList("amzn1.account.CHILD2"),
                importIntent.getStringArrayListExtra("imported_child_ids"));
        final Activity children = Start.open(importIntent);
        assertTrue(Start.texts(children).contains("Riley"));

        children.findViewById(R.id.continue_button).performClick();
        Device.settle();
        // The device's child list holds both names, in this order, once continue has been handled.
        assertEquals(Arrays.asList("Sam", "Riley"), deviceChildren());
        final Intent next = shadowOf(children).getNextStartedActivity();
        assertEquals(ENABLE_SHARING, next.getAction());
        // Sharing setup continues for the joining adult's account, not the owner's.
        assertEquals("amzn1.account.PARTNER", next.getStringExtra("directedId"));
    }

    @Test
    public void signInNeedsBothFieldsAndAMergeWithinTheAdultsLimit() throws Exception {
        final Activity auth = Start.open(joinIntent());
        // OK starts disabled while both fields are empty; the click below checks the
        // missing-fields message anyway.
        assertFalse(auth.findViewById(R.id.edit_user_ok).isEnabled());
        auth.findViewById(R.id.edit_user_ok).performClick();
        assertTrue(Start.texts(auth).contains(auth.getString(R.string.edit_user_missing_fields)));

        // Taylor's own household has another adult, so the merge would make three.
        final Activity merge = signIn(joinIntent(), "taylor@example.com");
        assertTrue(Start.texts(merge).contains(merge.getString(R.string.merge_household_error_title)));
        // A null intent means the refused merge started no further screen.
        assertEquals(null, shadowOf(merge).getNextStartedActivity());
    }

    @Test
    public void thirdAdultIsRefused() throws Exception {
        // The first join fills the second adult slot and goes on to sharing as usual.
        final Activity second = signIn(joinIntent(), "casey@example.com");
        assertEquals(ENABLE_SHARING, shadowOf(second).getNextStartedActivity().getAction());
        final Activity third = signIn(joinIntent(), "jordan@example.com");
        // The maximum-adults message is formatted with the limit 2, the same limit the earlier
        // merge test keeps.
        assertTrue(Start.texts(third).contains(third.getString(R.string.edit_user_add_error_maximum_adults, 2)));
        assertEquals(null, shadowOf(third).getNextStartedActivity());
    }

    @Test
    public void handoverAfterSignInGoesOnByFlowType() throws Exception {
        // The handover prompt after sign-in branches on FlowType: ADD_ADULT goes on to sharing as
        // owner.
        final Activity adding = Start.open(Start.intent("com.amazon.h2settingsfortablet.HANDOVER_PROMPT_AFTER_LOGIN",
                null, "hand_over_to_name=Alex,FlowType=ADD_ADULT"));
        assertTrue(Start.texts(adding).contains("Hand the device back to Alex"));
        positive();
        final Intent sharing = shadowOf(adding).getNextStartedActivity();
        assertEquals(ENABLE_SHARING, sharing.getAction());
        assertTrue(sharing.getBooleanExtra("isOwner", false));

        // EDIT_ADULT returns to that adult's settings page with the setup dialog requested, and
        // the prompt finishes itself.
        final Activity editing = Start.open(Start.intent("com.amazon.h2settingsfortablet.HANDOVER_PROMPT_AFTER_LOGIN",
                null, "hand_over_to_name=Alex,FlowType=EDIT_ADULT,directedId=amzn1.account.PARTNER"));
        positive();
        final Intent member = shadowOf(editing).getNextStartedActivity();
        assertEquals("com.amazon.alta.USER_SETTINGS", member.getAction());
        assertEquals("amzn1.account.PARTNER", member.getStringExtra("directedId"));
        assertTrue(member.getBooleanExtra("show_setup_dialog", false));
        assertTrue(editing.isFinishing());
    }

    @Test
    public void sharingSignInFixesTheOtherAdultsAddress() throws Exception {
        // Seeding the other adult lets the prompt's sign-in screen fill in that adult's address.
        mHousehold.addWarmUser(null, "amzn1.account.PARTNER", "token", null);
        final Activity prompt = Start.open(Start.intent("com.amazon.h2settingsfortablet.HANDOVER_PROMPT", null,
                "hand_over_from_name=Alex,hand_over_to_name=Jordan,FlowType=EDIT_ADULT"));
        positive();
        // A null email leaves the prefilled address in place; signIn then types only the password.
        final Activity auth = signIn(shadowOf(prompt).getNextStartedActivity(), null);
        final EditText email = auth.findViewById(R.id.edit_user_email_prompt);
        assertEquals("jordan@example.com", email.getText().toString());
        // The address field is prefilled and disabled, so this sign-in can only be for the adult
        // the device is handed to.
        assertFalse(email.isEnabled());
        final Intent next = shadowOf(auth).getNextStartedActivity();
        assertEquals(ENABLE_SHARING, next.getAction());
        assertEquals("amzn1.account.PARTNER", next.getStringExtra("directedId"));
        assertEquals("EDIT_ADULT", next.getStringExtra("FlowType"));
    }

    @Test
    public void turningSharingOffClearsTheAgreementsAndTheSharingRows() throws Exception {
        // The adult must be a household member, with both agreements on, for the sharing rows to
        // appear on the settings page.
        mHousehold.addWarmUser(null, "amzn1.account.PARTNER", "token", null);
        final Map<String, Boolean> on = new HashMap<>();
        on.put("CONTENT", true);
        on.put("WALLET", true);
        mHousehold.setAgreementStatus(on, null);
        final Activity page = Start.open(Start.intent("com.amazon.alta.USER_SETTINGS", null,
                "directedId=amzn1.account.PARTNER"));
        final PreferenceScreen rows = screen(page).getPreferenceScreen();
        assertTrue(titles(rows).contains(page.getString(R.string.content_type_sharing_pref_title)));

        // Clicks by root-adapter position, which is what a list tap delivers; any
        // EnableSharingPreference row is tapped.
        for (int i = 0; i < rows.getRootAdapter().getCount(); i++) {
            if (rows.getRootAdapter().getItem(i) instanceof EnableSharingPreference) {
                rows.onItemClick(null, null, i, 0);
            }
        }
        Device.settle();
        // The confirmation dialog must be accepted before sharing is turned off.
        positive();
        final Map<String, Boolean> agreements = new HashMap<>();
        // The asserts right after rely on this callback having run before getHouseholdAgreements
        // returns.
        mHousehold.getHouseholdAgreements(new IGetHouseholdAgreementsIPCCallback.Stub() {
            @Override
            public void onResult(final GetHouseholdAgreementsResponse response) {
                agreements.putAll(response.getHouseholdAgreementsMap());
            }
        });
        assertEquals(Boolean.FALSE, agreements.get("CONTENT"));
        assertEquals(Boolean.FALSE, agreements.get("WALLET"));
        // Once sharing is off, the page rebuilds with only these three rows, in this order.
        assertEquals(Arrays.asList(page.getString(R.string.user_settings_toggle_profile),
                page.getString(R.string.user_settings_remove_profile),
                page.getString(R.string.enable_sharing_pref_title)), titles(screen(page).getPreferenceScreen()));
    }

    /**
     * The sign-in screen as the join screen starts it for an adult who has an account.
     */
    private static Intent joinIntent() {
        // The existing_adult extra is what the join screen adds when the adult already has an
        // account.
        return Start.intent(JOIN_AUTH, null, "current_user_name=Alex,FlowType=ADD_ADULT")
                .putExtra("existing_adult", true);
    }
    /**
     * Returns the sign-in activity after settling, so callers can read the toast it left and the
     * next screen it started.
     */
    private static Activity signIn(final Intent intent, final String email) throws Exception {
        final Activity activity = Start.open(intent);
        // Null skips typing the email, for screens that prefill and lock it.
        if (email != null) {
            ((EditText) activity.findViewById(R.id.edit_user_email_prompt)).setText(email);
        }
        ((EditText) activity.findViewById(R.id.edit_user_password_prompt)).setText("secret");
        activity.findViewById(R.id.edit_user_ok).performClick();
        Device.settle();
        return activity;
    }

    /**
     * Accepts the most recent dialog; the cast fails if that dialog is not an AlertDialog.
     */
    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    private static PreferenceFragment screen(final Activity activity) {
        // Settings pages host their preference fragment in fragment_frame; the cast assumes it is
        // a PreferenceFragment.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    /**
     * The root adapter lists the rows in display order; String.valueOf turns a missing title into
     * "null" instead of throwing.
     */
    private static List<String> titles(final PreferenceScreen screen) {
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            titles.add(String.valueOf(((Preference) screen.getRootAdapter().getItem(i)).getTitle()));
        }
        return titles;
    }

    /**
     * Lists the children on the device, in the order the household returns them.
     */
    private List<String> deviceChildren() throws Exception {
        final List<String> names = new ArrayList<>();
        // The returned list is filled only if the callback runs before getUsers returns, as the
        // test expects.
        mHousehold.getUsers(UserState.DEVICE, HouseholdRole.CHILD, new IGetUsersIPCCallback.Stub() {
            @Override
            public void onResult(final GetUsersResponse response) {
                for (AmazonUser user : response.getHouseholdMembers()) {
                    names.add(user.getName());
                }
            }
        });
        return names;
    }
}

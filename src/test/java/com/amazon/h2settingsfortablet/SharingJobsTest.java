/*
 * Exercises the sharing screens under Robolectric with a second adult already signed in and added.
 * setUp binds a fresh ClientProxyService, clears ContentSharingManager's process-wide instance by
 * reflection, signs in through MAPAccountManager and adds the resulting account with addWarmUser,
 * waiting until the add succeeds. Tests open screens with open, which also waits for the loading
 * indicator to go, and follow the chain with next, which polls for the started intent. The
 * services answer asynchronously, so await pumps the main looper in 10 ms rounds up to 500 times
 * and then asserts a non-null result; a missing answer fails the test after about five seconds
 * instead of hanging it. Household agreements are set and read through the setAgreements and
 * agreements helpers.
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
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.amazon.alta.h2contracts.api.AmazonHouseholdManager;
import com.amazon.alta.h2contracts.api.H2HouseholdManager;
import com.amazon.h2settingsfortablet.h2sharingsettings.ContentTypeSharingActivity;
import com.amazon.h2settingsfortablet.h2sharingsettings.PaymentEligibilityCheckActivity;
import com.amazon.h2settingsfortablet.h2sharingsettings.presenters.ContentTypeSharingPresenter;
import com.amazon.h2settingsfortablet.h2sharingsettings.sharingmanager.ContentSharingManager;
import com.amazon.h2settingsfortablet.h2sharingsettings.views.IContentSharingTypeView;
import com.amazon.h2settingsfortablet.tasks.CookieFetcherTask;
import com.amazon.h2settingsfortablet.tasks.ITask;
import com.amazon.h2settingsfortablet.tasks.ITaskListener;
import com.amazon.h2settingsfortablet.views.fragments.HandoverPromptAfterLoginDialogFragment;
import com.amazon.h2settingsfortablet.views.fragments.HandoverPromptBeforeLoginDialogFragment;
import com.amazon.h2settingsfortablet.views.fragments.PaymentCopyCardHeader;
import com.amazon.h2settingsfortablet.views.fragments.PaymentCopyCardItem;
import com.amazon.h2settingsfortablet.webview.AddCardActivity;
import com.amazon.h2settingsfortablet.webview.BaseWebview;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.sharingservice.android.client.proxy.core.ClientProxyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The sharing jobs, each started as the app starts it, against the stand-ins, with the second
 * adult (Jordan) signed in and joined as the add-adult flow does.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingJobsTest {
    /**
     * The household owner's account id, as the screens report it in authenticatedDirectedId.
     */
    private static final String OWNER = "amzn1.account.OWNER";
    /**
     * Account id of the adult that setUp adds.
     */
    private static final String PARTNER = "amzn1.account.PARTNER";
    private static final String ENABLE = "com.amazon.h2sharingsettings.ENABLE_SHARING";
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Held in a field because paymentCheckAsksPrime... rebinds a new instance midway.
     */
    private ClientProxyService mSharing;

    @Before
    public void setUp() throws ReflectiveOperationException, InterruptedException {
        Device.setUp();
        // Bound before sign-in so that every sharing screen in the test reaches this instance.
        mSharing = new ClientProxyService(mApp);
        Device.bind(ClientProxyService.ACTION, ClientProxyService.COMPONENT, mSharing);
        // The process-wide sharing choices would carry an earlier test's context and state.
        final Field instance = ContentSharingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null receiver is valid because the field is static; the next getter call then builds a
        // fresh manager.
        instance.set(null, null);
        // authAccount and password are the keys the account manager reads the credentials from.
        final Bundle signIn = new Bundle();
        signIn.putString("authAccount", "jordan@example.com");
        signIn.putString("password", "secret");
        // The slot is set only on a successful add; await below blocks until it is non-null.
        final Object[] joined = new Object[1];
        new MAPAccountManager(mApp).authenticateAccount(signIn, new Callback() {
            @Override
            public void onSuccess(final Bundle result) {
                // The account id and access token come from the sign-in result bundle, under the
                // keys shown.
                new AmazonHouseholdManager(mApp).addWarmUser(null,
                        result.getString("com.amazon.dcp.sso.property.account.acctId"),
                        result.getString("com.amazon.dcp.sso.AddAccount.options.AccessToken"),
                        response -> joined[0] = response.succeeded() ? response : null);
            }

            @Override
            public void onError(final Bundle result) {
            }
        });
        await(() -> joined[0]);
    }

    @Test
    public void ownerAcceptsInTheEditFlowThenHandsOverWithTheFlowType() throws Exception {
        final Activity enable = open(new Intent(ENABLE).putExtra("FlowType", "EDIT_ADULT")
                .putExtra("isOwner", true));
        // The accept option names the other adult, who is the one joined in setUp.
        assertTrue(Start.texts(enable).contains(enable.getString(R.string.accept_sharing_option, "Jordan")));
        enable.findViewById(R.id.btn_continue).performClick();
        // Continuing as owner goes to content types and carries the owner's id as the
        // authenticated account.
        final Intent content = next(enable);
        assertEquals(ContentTypeSharingActivity.class.getName(), content.getComponent().getClassName());
        assertTrue(content.getBooleanExtra("isOwner", false));
        assertEquals(OWNER, content.getStringExtra("authenticatedDirectedId"));

        final Activity types = open(content);
        types.findViewById(R.id.btn_continue).performClick();
        // The prompt is found by the tag its class gives it, and it carries the flow type and the
        // next holder's name.
        final DialogFragment handover = dialog(types, HandoverPromptBeforeLoginDialogFragment.class);
        assertEquals("EDIT_ADULT", handover.getArguments().getString("FlowType"));
        assertEquals("Jordan", handover.getArguments().getString("hand_over_to_name"));
        ((AlertDialog) handover.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the handover starts sign-in for the other adult.
        assertEquals("com.amazon.alta.JOIN_HOUSEHOLD_AUTHENTICATION", next(types).getAction());
    }

    @Test
    public void addAdultFlowSavesBothAdultsChoicesThenChecksPayment() throws Exception {
        // In ADD_ADULT the joined adult chooses first, then hands the device back to the owner.
        final Activity joined = open(new Intent(ENABLE).putExtra("FlowType", "ADD_ADULT")
                .putExtra("directedId", PARTNER));
        joined.findViewById(R.id.btn_continue).performClick();
        final Activity partnerTypes = open(next(joined));
        partnerTypes.findViewById(R.id.btn_continue).performClick();
        final DialogFragment handover = dialog(partnerTypes, HandoverPromptAfterLoginDialogFragment.class);
        assertEquals("ADD_ADULT", handover.getArguments().getString("FlowType"));
        ((AlertDialog) handover.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The owner's turn repeats the same two screens.
        final Activity owner = open(next(partnerTypes));
        owner.findViewById(R.id.btn_continue).performClick();
        final Activity ownerTypes = open(next(owner));
        ownerTypes.findViewById(R.id.btn_continue).performClick();
        // After both turns the flow moves on to the payment check and switches wallet sharing on.
        assertEquals(PaymentEligibilityCheckActivity.class.getName(), next(ownerTypes).getComponent().getClassName());
        assertEquals(Boolean.TRUE, agreements().get("WALLET"));
        // Both adults' saved choices show all three content types checked; a fresh owner starts
        // with none, as contentTypesShowCounts... shows.
        for (String adult : new String[] {OWNER, PARTNER}) {
            final Activity saved = open(new Intent("com.amazon.h2sharingsettings.SHARE_FOR_CONTENT_TYPES")
                    .putExtra("directedId", adult));
            assertEquals(3, checked(saved));
        }
    }

    @Test
    public void declineTurnsSharingOffAndReturnsAsTheFlowSays() throws Exception {
        // Both agreements start on so the decline can be seen turning them off.
        setAgreements(Map.of("CONTENT", true, "WALLET", true));
        // Each pair maps a flow type to the screen a decline returns to.
        final String[][] cases = {{"ADD_ADULT", "com.amazon.alta.HOUSEHOLD_SETTINGS"},
            {"EDIT_ADULT", "com.amazon.alta.USER_SETTINGS"}};
        for (String[] flow : cases) {
            final Activity enable = open(new Intent(ENABLE).putExtra("FlowType", flow[0]));
            enable.findViewById(R.id.reject_sharing).performClick();
            enable.findViewById(R.id.btn_continue).performClick();
            assertEquals(flow[1], next(enable).getAction());
            // The sharing screen finishes itself after starting the return screen.
            assertTrue(enable.isFinishing());
        }
        assertEquals(Boolean.FALSE, agreements().get("CONTENT"));
        assertEquals(Boolean.FALSE, agreements().get("WALLET"));
    }

    @Test
    public void continueWithNoChoiceTakesTheSavingDialogDown() throws Exception {
        final Activity enable = open(new Intent(ENABLE).putExtra("FlowType", "EDIT_ADULT"));
        ((RadioGroup) enable.findViewById(R.id.account_type_radio_group)).clearCheck();
        enable.findViewById(R.id.btn_continue).performClick();
        Device.settle();
        // The saving dialog must be dismissed rather than left spinning.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void contentTypesShowCountsAndSaveTheChoice() throws Exception {
        final Intent intent = new Intent("com.amazon.h2sharingsettings.SHARE_FOR_CONTENT_TYPES")
                .putExtra("directedId", OWNER);
        final Activity activity = open(intent);
        final PreferenceScreen screen = screen(activity).getPreferenceScreen();
        // The screen lists three content types for this account.
        assertEquals(3, screen.getPreferenceCount());
        // The summary is the plural string for quantity 130 with the max-plus text as its
        // argument.
        assertEquals(activity.getResources().getQuantityString(R.plurals.numberOfItems, 130,
                activity.getString(R.string.max_plus_items)), screen.findPreference("APP_AND_GAME").getSummary());
        assertEquals(0, checked(activity));
        // Taps the row the way the list does, which toggles its checkbox.
        click(activity, "EBOOK");
        activity.findViewById(R.id.btn_continue).performClick();
        // A successful save shows the toast and finishes the screen.
        assertEquals(activity.getString(R.string.save_change_success), await(ShadowToast::getTextOfLatestToast));
        assertTrue(activity.isFinishing());

        // Reopening reads the saved choice back, so only the tapped type is checked.
        final PreferenceScreen saved = screen(open(intent)).getPreferenceScreen();
        assertTrue(((CheckBoxPreference) saved.findPreference("EBOOK")).isChecked());
        assertFalse(((CheckBoxPreference) saved.findPreference("AUDIO_BOOK")).isChecked());
    }

    @Test
    public void savingBeforeTheSharingMapsLoadedEndsInTheFailureToast() throws Exception {
        final Activity activity = open(new Intent("com.amazon.h2sharingsettings.SHARE_FOR_CONTENT_TYPES")
                .putExtra("directedId", OWNER));
        // A second presenter on the same view, whose sharing maps have never loaded, tries to
        // save.
        final ContentTypeSharingPresenter early = new ContentTypeSharingPresenter(
                (IContentSharingTypeView) screen(activity), mApp, OWNER, true);
        // The edit flag makes saveData go ahead with the save instead of skipping it.
        early.setEditContentSharingFlag(true);
        early.saveData();
        // Saving without the loaded maps ends in the generic failure toast.
        assertEquals(activity.getString(R.string.default_failure_msg), await(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void devicesShowTheirChoiceAndSaveIt() throws Exception {
        final Intent intent = new Intent("com.amazon.h2sharingsettings.SHARE_FOR_DEVICE_TYPES")
                .putExtra("directedId", OWNER).putExtra("user_name", "Alex");
        final Activity activity = open(intent);
        // One of the account's devices starts checked; tapping another and saving leaves two
        // checked when reopened.
        assertEquals(1, checked(activity));
        click(activity, "device-alex-reader");
        activity.findViewById(R.id.btn_continue).performClick();
        assertEquals(activity.getString(R.string.save_change_success), await(ShadowToast::getTextOfLatestToast));
        assertEquals(2, checked(open(intent)));
    }

    @Test
    public void devicesAllCheckedInTheEditFlowAreSavedAsShown() throws Exception {
        final Intent intent = new Intent("com.amazon.h2sharingsettings.SHARE_FOR_DEVICE_TYPES")
                .putExtra("directedId", OWNER).putExtra("user_name", "Alex");
        // In EDIT_ADULT every device shows checked; saving unchanged keeps both, as the reopen
        // without FlowType shows.
        final Activity activity = open(new Intent(intent).putExtra("FlowType", "EDIT_ADULT"));
        assertEquals(2, checked(activity));
        activity.findViewById(R.id.btn_continue).performClick();
        assertEquals(activity.getString(R.string.save_change_success), await(ShadowToast::getTextOfLatestToast));
        assertEquals(2, checked(open(intent)));
    }

    @Test
    public void paymentCheckAsksPrimeThenCopiesAddsOrEndsByTheHouseholdsCards() throws Exception {
        // When the household has no shared card, the check offers copying a card, with four
        // actions to choose from.
        final Intent copy = check();
        assertEquals(CopyCardActivity.class.getName(), copy.getComponent().getClassName());
        assertEquals(4, copy.getParcelableArrayListExtra("COPY_ACTION_LIST").size());
        // Once a one-click instrument is set for the household, the check reports success
        // directly.
        mSharing.setOneClickPaymentInstrumentForHousehold("household-1", "card-alex-1", null);
        assertEquals("SHARING_SUCCESSFUL", String.valueOf(check().getSerializableExtra("setup_dialog_state")));
        // A new instance is bound before both adults' cards are removed; the check then goes to
        // the add-card page.
        mSharing = new ClientProxyService(mApp);
        Device.bind(ClientProxyService.ACTION, ClientProxyService.COMPONENT, mSharing);
        mSharing.removeCards(OWNER);
        mSharing.removeCards(PARTNER);
        assertEquals(AddCardActivity.class.getName(), check().getComponent().getClassName());
        // With no sharing service bound, the check ends in the error state.
        Device.bind(ClientProxyService.ACTION, ClientProxyService.COMPONENT, null);
        assertEquals("PIV_FLOW_ERROR", String.valueOf(check().getSerializableExtra("setup_dialog_state")));
    }

    @Test
    public void copyCardSetsTheFirstCardOrSkipsThenTheProfilesListSaysSharingIsDone() throws Exception {
        final Intent copy = check();
        // The copy screen is opened on a copy of the check's intent, so its action list extra
        // comes along.
        final Activity skipped = open(new Intent(copy));
        // Skipping ends the step as skipped.
        skipped.findViewById(R.id.button_skip).performClick();
        assertEquals("PIV_FLOW_SKIPPED", String.valueOf(next(skipped).getSerializableExtra("setup_dialog_state")));

        final Activity activity = open(new Intent(copy));
        final ExpandableListAdapter cards = ((ExpandableListView) activity.findViewById(android.R.id.list))
                .getExpandableListAdapter();
        assertEquals(activity.getString(R.string.other_user_card_heading, "Jordan"),
                ((PaymentCopyCardHeader) cards.getGroup(1)).getText());
        assertEquals(2, cards.getChildrenCount(1));
        assertTrue(((PaymentCopyCardItem) cards.getChild(0, 0)).isSelected());
        // Setting the selected card sends the flow to the profiles list with success, and that
        // list shows the sharing-complete dialog.
        activity.findViewById(R.id.button_set_one_click).performClick();
        final Intent done = next(activity);
        assertEquals(UsersActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("SHARING_SUCCESSFUL", String.valueOf(done.getSerializableExtra("setup_dialog_state")));
        final Activity users = open(done);
        assertTrue(Start.texts(users).contains(users.getString(R.string.sharing_complete_dialog_title)));
    }

    @Test
    public void copyCardWithoutItsCardListEndsTheFlowWithTheErrorDialog() throws Exception {
        // Started without COPY_ACTION_LIST, the copy screen ends the flow at once with the error
        // state.
        final Activity activity = Start.open(new Intent().setClassName(mApp, CopyCardActivity.class.getName())
                .putExtra("FlowType", "ADD_ADULT"));
        final Intent done = next(activity);
        assertEquals(UsersActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("PIV_FLOW_ERROR", String.valueOf(done.getSerializableExtra("setup_dialog_state")));
    }

    @Test
    public void addCardLoadsThePageWithTheSignInCookies() throws Exception {
        final Activity activity = addCard();
        // The add-card page puts its WebView as the first child of loaded_layout.
        final WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.loaded_layout)).getChildAt(0);
        final String page = "https://www.amazon.com/myh/updatePaymentSharing?clientId=fireOs5";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The sign-in cookie is set for the page before it loads, so it is present once the load
        // is recorded.
        assertTrue(CookieManager.getInstance().getCookie(page).contains("at-main="));
    }

    @Test
    public void addCardPageComesBackWithItsRebuiltView() throws Exception {
        final Activity activity = addCard();
        final Fragment page = activity.getFragmentManager().findFragmentById(R.id.fragment_frame);
        // Detaching and reattaching makes the fragment build its view again; the rebuilt layout
        // must again hold a WebView.
        activity.getFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getFragmentManager().beginTransaction().attach(page).commitNow();
        Device.settle();
        final View web = ((ViewGroup) page.getView().findViewById(R.id.loaded_layout)).getChildAt(0);
        assertTrue(web instanceof WebView);
    }

    @Test
    public void cookiesComeOnlyForTheStoresHostsAndIntoAViewOnAnActivity() throws Exception {
        final String[] hosts = {"www.amazon.de", "www.shopamazon.de"};
        final String[] outcomes = new String[hosts.length];
        for (int i = 0; i < hosts.length; i++) {
            // Copies the index into a final local so the listener can record this host's outcome.
            final int at = i;
            // The first host is one the task fetches cookies for, so it completes; the second is
            // not, so it fails.
            new CookieFetcherTask(mApp, 3000L, "https://" + hosts[i] + "/").executeTask(new ITaskListener() {
                @Override
                public void onCompleted(final Bundle bundle, final ITask task) {
                    outcomes[at] = "completed";
                }

                @Override
                public void onFailure(final Bundle bundle, final ITask task) {
                    outcomes[at] = "failed";
                }

                @Override
                public void onTimedOut(final ITask task) {
                    outcomes[at] = "timed out";
                }
            });
            // Waits for each host's outcome before starting the next task.
            await(() -> outcomes[at]);
        }
        assertEquals("completed", outcomes[0]);
        assertEquals("failed", outcomes[1]);

        // A view that belongs to no activity loads nothing, so no URL is recorded.
        final BaseWebview detached = new BaseWebview(mApp);
        detached.setCookieAndLoad("https://www.amazon.com/myh/updatePaymentSharing?clientId=fireOs5", null);
        Device.settle();
        assertNull(shadowOf(detached).getLastLoadedUrl());
    }

    @Test
    public void redirectDecidesSuccessSkipOrError() throws Exception {
        // Only a Success status counts as success; a redirect without status or with Failed counts
        // as skipped.
        final String[][] cases = {{"https://fireos/?action=add&status=Success", "SHARING_SUCCESSFUL"},
            {"https://fireos/", "PIV_FLOW_SKIPPED"}, {"https://fireos/?action=add&status=Failed", "PIV_FLOW_SKIPPED"}};
        for (String[] redirect : cases) {
            final Activity activity = addCard();
            final WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.loaded_layout)).getChildAt(0);
            // Returning true shows that the page consumed the redirect and started the next screen
            // itself.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect[0]));
            final Intent done = next(activity);
            assertEquals(UserSettingsActivity.class.getName(), done.getComponent().getClassName());
            assertEquals(redirect[1], String.valueOf(done.getSerializableExtra("setup_dialog_state")));
        }
    }

    @Test
    public void paymentInfoSignsInFirstThenAddsTheOtherAdultsCard() throws Exception {
        final PreferenceFragment info = paymentInfo();
        final Activity activity = info.getActivity();
        // Row 0 is the signed-in adult's card group and row 1 the other adult's.
        final PreferenceGroup jordan = (PreferenceGroup) info.getPreferenceScreen().getPreference(1);
        assertEquals(activity.getString(R.string.payment_category_title, "Jordan"), jordan.getTitle());
        // Counted before sharing so that the wait below can look for exactly one more card.
        final int alexCards = ((PreferenceGroup) info.getPreferenceScreen().getPreference(0)).getPreferenceCount();
        // Shares the other adult's second card into the signed-in adult's wallet.
        shareCard(jordan.getPreference(1));
        assertEquals(activity.getString(R.string.payment_method_add_success), await(ShadowToast::getTextOfLatestToast));
        // Waits until the first group has been rebuilt with the added card.
        await(() -> ((PreferenceGroup) info.getPreferenceScreen().getPreference(0)).getPreferenceCount()
                == alexCards + 1 ? info : null);
    }

    @Test
    public void cardAlreadyInTheWalletGivesItsDialog() throws Exception {
        final PreferenceFragment info = paymentInfo();
        // The other adult's first card is one the wallet already holds, so adding it brings up the
        // already-added dialog.
        shareCard(((PreferenceGroup) info.getPreferenceScreen().getPreference(1)).getPreference(0));
        final String title = info.getActivity().getString(R.string.payment_info_already_added_title);
        await(() -> Start.texts(info.getActivity()).contains(title) ? title : null);
    }

    /** Opens the payment check as the content screen does and returns where it goes on to. */
    private Intent check() throws Exception {
        // The content screen starts the payment check with an ADD_ADULT flow type; the result is
        // whatever the check starts next.
        final Intent intent = new Intent().setClassName(mApp, PaymentEligibilityCheckActivity.class.getName());
        return next(open(intent.putExtra("FlowType", "ADD_ADULT")));
    }

    private Activity addCard() throws Exception {
        final Intent intent = new Intent().setClassName(mApp, AddCardActivity.class.getName());
        return open(intent.putExtra("FlowType", "EDIT_ADULT").putExtra("directedId", OWNER));
    }

    /**
     * Opens payment information from its row on the profiles list (wallet sharing on), checks
     * that the sign-in comes first and answers it as signed in.
     */
    private PreferenceFragment paymentInfo() throws Exception {
        // Wallet sharing must be on for the payment row to appear on the profiles list.
        setAgreements(Map.of("WALLET", true));
        final Activity users = open(new Intent("com.amazon.alta.HOUSEHOLD_SETTINGS"));
        final PreferenceScreen rows = screen(users).getPreferenceScreen();
        // Waits until rows have loaded; the last row's intent is the one that opens payment
        // information.
        final Intent row = await(() -> rows.getPreferenceCount() == 0 ? null
                : rows.getPreference(rows.getPreferenceCount() - 1).getIntent());
        assertEquals("com.amazon.h2sharingsettings.PAYMENT_INFO", row.getAction());
        final Activity activity = Start.open(row);
        // Payment information first starts sign-in for a result, marked auth_only.
        final Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(JoinHouseholdAuthenticationActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("auth_only", false));
        // Answering RESULT_OK with an empty intent stands for a successful sign-in and lets the
        // screen load its cards.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        loaded(activity);
        return screen(activity);
    }

    /** Taps the card row and confirms adding it to the signed-in adult's wallet. */
    private static void shareCard(final Preference card) {
        // Calls the row's click listener directly, which brings up the confirmation alert.
        card.getOnPreferenceClickListener().onPreferenceClick(card);
        Device.settle();
        // Confirms the latest alert; settling after each step lets the dialog appear and the add
        // run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    private static PreferenceFragment screen(final Activity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    private static int checked(final Activity activity) {
        // Every top-level row must be a CheckBoxPreference, or the cast throws.
        final PreferenceScreen screen = screen(activity).getPreferenceScreen();
        int checked = 0;
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            checked += ((CheckBoxPreference) screen.getPreference(i)).isChecked() ? 1 : 0;
        }
        return checked;
    }

    /** Taps the row with the key as the list does. */
    private static void click(final Activity activity, final String key) {
        final PreferenceScreen screen = screen(activity).getPreferenceScreen();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // getOrder is used as the list position, which holds only while rows keep their order
        // numbers in sequence from 0.
        screen.onItemClick(list, null, screen.findPreference(key).getOrder(), 0);
    }

    /**
     * Starts the screen as the app does and waits until its loader gives way to the data.
     */
    private static Activity open(final Intent intent) throws Exception {
        final Activity activity = Start.open(intent);
        loaded(activity);
        return activity;
    }

    /**
     * A screen without a loading view counts as loaded; the activity is returned only as a
     * non-null token for await.
     */
    private static void loaded(final Activity activity) throws InterruptedException {
        await(() -> activity.findViewById(R.id.loading_progress) == null
                || activity.findViewById(R.id.loading_progress).getVisibility() != View.VISIBLE ? activity : null);
    }

    private static DialogFragment dialog(final Activity activity, final Class<? extends DialogFragment> type)
            throws InterruptedException {
        // DialogFragments are looked up by the tag Class.toString gives, the word "class" followed
        // by the class name.
        return await(() -> (DialogFragment) activity.getFragmentManager().findFragmentByTag(type.toString()));
    }

    /** Waits for the activity to start another one and returns its intent. */
    private static Intent next(final Activity activity) throws InterruptedException {
        // The shadow drops each intent from its queue once returned, so repeated calls walk
        // forward through the started screens.
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Runs the main looper until the value is there (at most five seconds), then until it is idle.
     */
    private static <T> T await(final Supplier<T> value) throws InterruptedException {
        // A value that is already there returns at once, without any sleep.
        T result = value.get();
        for (int round = 0; round < 500 && result == null; round++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            result = value.get();
        }
        // Settles even after success, so work queued by the awaited step finishes before the
        // caller asserts.
        Device.settle();
        assertNotNull("nothing came", result);
        return result;
    }

    /**
     * The callback stores the response, and the method waits until the household has answered.
     */
    private void setAgreements(final Map<String, Boolean> agreements) throws InterruptedException {
        final Object[] done = new Object[1];
        new H2HouseholdManager(mApp).setAgreementStatus(agreements, response -> done[0] = response);
        await(() -> done[0]);
    }

    private Map<String, Boolean> agreements() throws InterruptedException {
        final Map<String, Boolean> agreements = new HashMap<>();
        new H2HouseholdManager(mApp).getHouseholdAgreements(
                response -> agreements.putAll(response.getHouseholdAgreementsMap()));
        // An empty map counts as no answer yet, so a household with no agreements at all fails
        // this wait.
        return await(() -> agreements.isEmpty() ? null : agreements);
    }
}

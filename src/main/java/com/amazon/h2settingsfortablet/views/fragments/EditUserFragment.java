package com.amazon.h2settingsfortablet.views.fragments;

import amazon.widget.HeaderActionBar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.alta.h2contracts.api.H2HouseholdManager;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.Birthdate;
import com.amazon.alta.h2shared.models.Gender;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.IH2Callback;
import com.amazon.alta.h2shared.models.UserExperience;
import com.amazon.alta.h2shared.models.UserMetadata;
import com.amazon.alta.h2shared.utils.FileUtils;
import com.amazon.alta.h2shared.utils.NetworkUtils;
import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.android.os.SharedAssetStorage;
import com.amazon.h2settingsfortablet.H2FragmentActivity;
import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.metrics.MetricsManager;
import com.amazon.h2settingsfortablet.utils.H2Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Dialog for picking user info: Photo, name, birthday.
 */
public class EditUserFragment extends H2Fragment implements AdapterView.OnItemSelectedListener, AvatarPickerDialog.AvatarSelectedListener
{
    static final String TAG = Utils.getTag(EditUserFragment.class);
    private Button mBirthdayButton;
    private ViewGroup mButtonLayout;
    private Button mCancelButton;
    private TextView mEditAdultNameSummary;

    /**
     * Whether the EditUserFragment has been moved to the background or not. True when the dialog is backgrounded, false otherwise.
     */
    boolean mIsBackground;

    /**
     * Whether the fragment is currently being used in the KET OOBE flow.
     */
    boolean mIsKETOOBEFlow;

    /**
     * Whether or not the user that is being edit (or created) is for a child.
     */
    boolean mForChild;

    /**
     * Whether or not the user that is being edit (or created) has selected the age or experience.
     */
    private boolean mIsUserExperienceSelected;

    /**
     * Whether or not the date is selected by the user (such as by tapping the screen or hitting a key on a remote.
     */
    private boolean mIsDateSelectedByUser = true;

    /**
     * True if we are adding a new user, false if we are editing a user.
     */
    boolean mIsNewUser;

    /**
     * Whether or not the user interacts with the user experience buttons.
     */
    private boolean mIsUserInput;

    /**
     * The {@link Button} for choosing the user's profile icon (picture).
     */
    private Button mIconButton;

    /**
     * The {@link EditText} for the user's name.
     */
    private EditText mNameEditText;

    /**
     * A {@link Button} for choosing the next option or saving changes.
     */
    private Button mNextButton;

    /**
     * A {@link Button} for choosing the next option or saving changes.
     */
    private Button mKETNextButton;

    /**
     * A {@link Button} for choosing the previous option.
     */
    private Button mKETCancelButton;

    private H2HouseholdManager mHouseholdManager;

    /**
     * This object maintains all of the pertinent user data.
     */
    UserMetadata mMetadata;

    /**
     * The user we are working with. This is only non-null if we are editing a user. It is <b>null</b> when adding a new user.
     */
    private AmazonUser mUser;

    /**
     * A copy of the user metadata when creating this fragment. This is compared against after the user is done editing the fragment.
     */
    private UserMetadata mStartingMetadata;

    long mAddProfileStartTime;

    /**
     * Local file path of an avatar chosen from secondary profile data.
     * It is copied into the secured storage before the profile is saved.
     */
    String mSecondaryFilePath;

    /*
     * A background task to copy the file.
     */
    FileCopyTask mCopyTask;

    /**
     * Local file path of temporary metadata that has not fully been set and stored yet.
     */
    String mTemporaryFilePath;

    /**
     * The {@link ViewGroup} containing the {@link EditUserFragment#mKETNextButton} and
     * {@link EditUserFragment#mKETCancelButton}.
     */
    private ViewGroup mKETButtonLayout;

    private RadioGroup mUserExperienceRadioGroup;

    /**
     * Whether or not the current user should be a warm adult.
     */
    private boolean mWarmAdult;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mIsNewUser = true;
        mIsUserExperienceSelected = false;// no explicit experience or age is set yet, we want to change recommended experience based on the age
        mIsUserInput = true;

        mIsKETOOBEFlow = getActivity().getIntent().getBooleanExtra("KET_OOBE", false);

        final Bundle args = getArguments();
        if (args != null)
        {
            AmazonUser user = args.getParcelable("USER");
            if (user != null)
            {
                mUser = AmazonUser.copy(user);
                mIsNewUser = false;
                // Any role that is not an adult role is edited with the child form.
                mForChild = !mUser.getRole().isAdult();
                mWarmAdult = false;
                // An existing user's experience counts as already chosen, so no age-based
                // recommendation replaces it.
                mIsUserExperienceSelected = true; // When editing a user, the user experience is already picked by the parent, so there is no need to recommend an experience
            }
        }
        if (mUser == null)
        {
            mForChild = args.getBoolean("FOR_CHILD");
        }

        if (mUser != null)
        {
            mMetadata = mUser.getUserMetadata();
        }
        else
        {
            HouseholdRole role = mForChild ? HouseholdRole.CHILD : HouseholdRole.ADULT;
            UserExperience experience = mForChild ? UserExperience.KFT : UserExperience.STANDARD;
            // A new child starts as CHILD with KFT, and a new adult as ADULT with STANDARD. Both
            // default to MALE.
            mMetadata = new UserMetadata(role, experience, null, null, null, null, Gender.MALE, null);
        }

        // Keep a copy of original user metadata to prevent useless updates.
        mStartingMetadata = mMetadata.copy();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        mIsBackground = false;
        // The button state is refreshed on every start. The views exist by then because
        // onCreateView runs before onStart.
        updateSaveButtonState();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Focus and the soft keyboard return to the name field on every resume.
        mNameEditText.requestFocus();
        InputMethodManager ime = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        ime.showSoftInput(mNameEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Enables/disables the {@link EditUserFragment#mNextButton} based on whether the information on mMetadata
     * has changed from {@link EditUserFragment#mStartingMetadata} AND, if the user is a child, whether the
     * information on mMetadata is valid (All identifying fields filled in).
     */
    private void updateSaveButtonState()
    {
        // Every user needs a non-empty name, and a child also needs a birthdate and a gender.
        // Saving is further allowed only when the metadata differs from the starting copy, which
        // depends on UserMetadata.equals.
        boolean userCreationValid = !Utils.isNullOrEmpty(mMetadata.getName()) && (!mForChild || (mMetadata.getBirthdate() != null && mMetadata.getGender() != null));

        boolean enable = userCreationValid && !mStartingMetadata.equals(mMetadata);

        mNextButton.setEnabled(enable);
        mKETNextButton.setEnabled(enable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Create the fragment views and set listeners.
        View formView = inflater.inflate(R.layout.edit_user_fragment_test, null);
        mIconButton = (Button) formView.findViewById(R.id.edit_user_dialog_profile_icon);
        mNameEditText = (EditText) formView.findViewById(R.id.edit_user_dialog_user_name);
        mEditAdultNameSummary = (TextView) formView.findViewById(R.id.edit_adult_user_name_summary);
        mBirthdayButton = (Button) formView.findViewById(R.id.edit_user_dialog_birthday_spinner);
        mNextButton = (Button) formView.findViewById(R.id.edit_user_ok);
        mCancelButton = (Button) formView.findViewById(R.id.button_cancel);
        mKETNextButton = (Button) formView.findViewById(R.id.ket_next);
        mKETCancelButton = (Button) formView.findViewById(R.id.ket_back);
        mUserExperienceRadioGroup = (RadioGroup) formView.findViewById(R.id.user_experience_buttons);
        // The experience buttons stay disabled until a birthdate exists. updateBirthdayButtonText
        // below enables them at once for a user who already has one.
        enableUserExperienceRadioGroup(false); // disable user experience radio button before the user enters birthdate

        // Change the text of Free Time option as needed
        if (H2Utils.shouldChangeFreeTimeToTreehouse(getActivity())) {
            RadioButton userExperienceKFT = (RadioButton) formView.findViewById(R.id.user_experience_kft);
            userExperienceKFT.setText(R.string.user_experience_kft_treehouse);
        }

        //Add spinner items programmatically.
        Spinner buttonGenderSpinner = (Spinner) formView.findViewById(R.id.gender_spinner);
        ArrayAdapter<CharSequence> gAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.gender_array, android.R.layout.simple_spinner_item);
        gAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        buttonGenderSpinner.setAdapter(gAdapter);
        buttonGenderSpinner.setOnItemSelectedListener(this);
        buttonGenderSpinner.setVisibility(mForChild ? View.VISIBLE : View.GONE);
        mEditAdultNameSummary.setVisibility(mForChild ? View.GONE : View.VISIBLE);

        //Choose the gender. Defaults to male, set female if it's not.
        buttonGenderSpinner.setSelection(mMetadata.getGender() == Gender.MALE ? 0 : 1);

        //Show the cancel button only for children.
        mCancelButton.setVisibility(mForChild ? View.VISIBLE : View.GONE);
        mButtonLayout = (ViewGroup) formView.findViewById(R.id.edit_user_confirm_button_layout);
        mKETButtonLayout = (ViewGroup) formView.findViewById(R.id.footer_bar_layout);

        TextView userExperienceDescription = (TextView) formView.findViewById(R.id.user_experience_description);

        userExperienceDescription.setVisibility(mIsKETOOBEFlow ? View.GONE : View.VISIBLE);

        // Populate the fragment views and add listeners.
        updateIconImage();
        mIconButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showIconPicker();
            }
        });

        if (mMetadata.getName() != null)
        {
            // The existing name is appended before the watcher is added, so filling the field does
            // not go through onNameChanged. Appending also leaves the cursor after the text.
            mNameEditText.append(mMetadata.getName());
        }
        mNameEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                EditUserFragment.this.onNameChanged(s.toString());
            }
        });
        mNameEditText.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Hide the keyboard.
                if (keyCode == KeyEvent.KEYCODE_ENTER && EditUserFragment.this.mNextButton.isEnabled() && event.getAction() == KeyEvent.ACTION_UP)
                {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mNameEditText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // This must come after the radio group lookup, since it enables the group and sets its
        // selection when a birthdate exists.
        updateBirthdayButtonText();
        mBirthdayButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showBirthdayPicker();
            }
        });

        //Display the Birthday button for children.
        if (mForChild)
        {
            mBirthdayButton.setVisibility(View.VISIBLE);
        }

        //Set up the user experience radio buttons.
        setupUserExperienceRadioGroup();

        mNextButton.setText(mIsNewUser ? R.string.edit_user_add_profile : R.string.edit_user_update_profile);

        if (!mForChild)
        {
            // Adults have no cancel button here, so Next wraps its content with no weight and the
            // bar is centered.
            mNextButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f));
            mCancelButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f));
            ((LinearLayout) mButtonLayout).setGravity(Gravity.CENTER_HORIZONTAL);
        }

        mNextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveProfile();
            }
        });

        mKETNextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveProfile();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideSoftKeyBoard();
                closeFragment();
            }
        });

        mKETCancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideSoftKeyBoard();
                closeFragment();
            }
        });

        return formView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mHouseholdManager = new H2HouseholdManager(getActivity().getApplicationContext());
        int titleResId;
        if (mIsNewUser)
        {
            titleResId = mForChild ? R.string.edit_user_add_child_title : R.string.edit_user_add_adult_title;
        }
        else
        {
            titleResId = mForChild ? R.string.edit_user_edit_child_title : R.string.edit_user_edit_adult_title;
        }

        // In the KET OOBE flow the footer bar replaces the normal buttons, and the header loses
        // its navigation control.
        if (mIsKETOOBEFlow) {
            EditUserFragment.this.mButtonLayout.setVisibility(View.GONE);
            EditUserFragment.this.mKETButtonLayout.setVisibility(View.VISIBLE);
            View fragmentView = getView();
            HeaderActionBar header = (HeaderActionBar) fragmentView.findViewById(R.id.header);
            if (header != null) {
                header.setNavigationSetting(HeaderActionBar.NavigationSetting.NONE);
            }
        }

        setHeaderText(getResources().getString(titleResId));
        getActivity().setTitle(titleResId);
    }

    /**
     * Saves the profile: checks connectivity and whether profile creation is blocked,
     * then copies the selected avatar file and adds or updates the user.
     */
    private void saveProfile()
    {
        H2FragmentActivity activity = (H2FragmentActivity) getActivity();
        if (!NetworkUtils.isConnected(activity))
        {
            showNoWifiDialog();
            Log.w(TAG, "Skipped save profile due to lack of network connectivity.");
        }
        else if (mIsNewUser && mForChild && H2Utils.isProfileCreationBlocked(activity))
        {
            mDialogManager.showDialog(R.string.profile_creation_blocked_title, R.string.profile_creation_blocked_msg);
        }
        else
        {
            String progressMessage = mIsNewUser && mForChild ? getString(R.string.child_creation_progress_msg) : getString(R.string.saving);
            mDialogManager.showProgressDialog(progressMessage);
            // The copy task runs on every save, even when mSecondaryFilePath is null. In that case
            // doInBackground returns null and onPostExecute still adds or updates the user, so
            // this task is the only path to the household call.
            mCopyTask = new FileCopyTask(mSecondaryFilePath, getActivity());
            mCopyTask.execute();
        }
    }

    /**
     * Handles the result of adding or updating the user.
     */
    private void onUserResponse(UserResponse userResponse)
    {
        if (getActivity() == null)
        {
            return;
        }

        // The temporary icon copy in secured storage is removed on success and on failure alike.
        // Its path is cleared before the background check so a fragment that has stopped still
        // cleans it up.
        if (mTemporaryFilePath != null)
        {
            final File temporaryFile = new File(mTemporaryFilePath);
            mTemporaryFilePath = null;
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Remove the temporary copy of the icon.
                    temporaryFile.delete();
                }
            }).start();
        }

        // After onStop or removal, no dialogs, toasts or navigation are shown for the result.
        if (mIsBackground || isRemoving() || !isAdded())
        {
            return;
        }

        if (userResponse.succeeded())
        {
            hideSoftKeyBoard();
            // The toast and whitelisting hand-off are only for new users outside the KET OOBE
            // flow. Edits and KET flow saves instead return the saved user to the calling activity
            // as RESULT_OK.
            if (mIsNewUser && !mIsKETOOBEFlow)
            {
                Toast.makeText(getActivity(), getString(R.string.toast_account_added_succesful, userResponse.getUser().getName()), Toast.LENGTH_SHORT).show();
                if (mForChild)
                {
                    MetricsManager.recordCounterMetric(getActivity(), "addChildCount");
                    MetricsManager.recordCounterMetric(getActivity(), "UserExperience", mMetadata.getUserExperience().toString());

                    // Open the whitelisting screen for the new child if it is available.
                    Intent unprotectedIntent = new Intent("com.amazon.tahoe.settings.KSM_WHITELISTING_UNPROTECTED");
                    PackageManager packageManager = getActivity().getPackageManager();
                    List<ResolveInfo> unprotectedActivities = packageManager.queryIntentActivities(unprotectedIntent, 0);
                    if (unprotectedActivities != null && !unprotectedActivities.isEmpty())
                    {
                        unprotectedIntent.putExtra("directedId", userResponse.getUser().getDirectedId());
                        Bundle args = getArguments();
                        // The target adult id is forwarded only when the caller supplied it in the
                        // arguments.
                        if (args != null && args.containsKey("targetAdultDirectedId"))
                        {
                            unprotectedIntent.putExtra("targetAdultDirectedId", args.getString("targetAdultDirectedId"));
                        }
                        startActivity(unprotectedIntent);
                        closeFragment();
                        return;
                    }

                    Intent whitelistingIntent = new Intent("com.amazon.tahoe.action.KSM_WHITELISTING");
                    List<ResolveInfo> whitelistingActivities = packageManager.queryIntentActivities(whitelistingIntent, 0);
                    if (whitelistingActivities != null && !whitelistingActivities.isEmpty())
                    {
                        whitelistingIntent.putExtra("directedId", userResponse.getUser().getDirectedId());
                        Bundle args = getArguments();
                        if (args != null && args.containsKey("targetAdultDirectedId"))
                        {
                            whitelistingIntent.putExtra("targetAdultDirectedId", args.getString("targetAdultDirectedId"));
                        }
                        startActivity(whitelistingIntent);
                        closeFragment();
                        return;
                    }
                }
            }
            else
            {
                Intent result = new Intent();
                result.putExtra("USER", userResponse.getUser());
                getActivity().setResult(Activity.RESULT_OK, result);
            }
            closeFragment();
        }
        else
        {
            Log.i(TAG, "Failed to add or update the profile, error code: " + userResponse.getErrorCode());
            switch (userResponse.getErrorCode())
            {
                case MAXIMUM_CHILDREN_REACHED:
                    mDialogManager.showErrorDialog(R.string.edit_user_add_error_maximum_children, 4);
                    break;
                case UNSUPPORTED_CHARACTERS:
                    mDialogManager.showErrorDialog(R.string.edit_user_error_unsupported_characters);
                    break;
                case DUPLICATE_CHILD_ADDED:
                    mDialogManager.showErrorDialog(R.string.error_duplicate_child_added);
                    break;
                case DUPLICATE_CHILD_UPDATED:
                    mDialogManager.showErrorDialog(R.string.error_duplicate_child_updated);
                    break;
                case MAXIMUM_CHILDREN_REACHED_ON_MERGE:
                    mDialogManager.showErrorDialog(R.string.child_error_max_child_on_merge);
                    break;
                case NETWORK_ERROR:
                    mDialogManager.showErrorDialog(R.string.network_error);
                    break;
                default:
                {
                    int titleResId;
                    int messageResId;
                    if (mForChild)
                    {
                        titleResId = mIsNewUser ? R.string.add_child_generic_error_title : R.string.update_child_generic_error_title;
                        messageResId = mIsNewUser ? R.string.add_child_generic_error : R.string.update_child_generic_error;
                    }
                    else
                    {
                        titleResId = R.string.update_adult_generic_error_title;
                        messageResId = R.string.update_adult_generic_error;
                    }
                    mDialogManager.showDialog(titleResId, messageResId);
                    break;
                }
            }
        }
    }

    /**
     * Update the icon image view.
     */
    private void updateIconImage()
    {
        String filePath = mMetadata.getIconPath();
        Bitmap bmp = null;

        if (filePath != null && new File(filePath).exists())
        {
            // A file that exists but cannot be decoded shows an error dialog and falls back to the
            // blank icon.
            bmp = BitmapFactory.decodeFile(filePath);
            if (bmp == null)
            {
                Log.e(TAG, "Failed to decode bitmap.");
                bmp = null;
            }
            if (bmp == null)
            {
                mDialogManager.showErrorDialog(R.string.edit_user_error_setting_icon);
            }
        }

        if (bmp != null)
        {
            BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), bmp);
            mIconButton.setBackground(drawable);
            // The text is cleared so the picture is shown alone. The blank icon carries the photo
            // prompt instead.
            mIconButton.setText(null);
        }
        else
        {
            mIconButton.setBackgroundResource(R.drawable.ic_icon_blank);
            mIconButton.setText(R.string.edit_user_photo_picker);
        }
    }

    private void setupUserExperienceRadioGroup()
    {
        // Recommends an experience only for a new user who has a birthdate and has not picked one
        // on the radio group. This method runs again from updateBirthdayButtonText on every
        // birthdate change, so the recommendation follows the latest date until the user taps a
        // button.
        if (mIsNewUser && mMetadata.getBirthdate() != null && !mIsUserExperienceSelected)
        {
            // recommend user experience based on the age
            int userAge = mMetadata.getBirthdate().getAgeInYears();
            // Age 8 or below gives KFT and 9 or above gives TWEEN. For example, an age of 8 years
            // selects KFT and an age of 9 selects TWEEN.
            UserExperience recommendedExperience = userAge <= 8 ? UserExperience.KFT : UserExperience.TWEEN;
            mMetadata.setUserExperience(recommendedExperience);
        }

        // The flag is cleared around this programmatic check so the listener below does not take
        // it as a user choice. Without it, setting a birthdate would mark the experience as chosen
        // and stop later age-based recommendations.
        mIsUserInput = false;
        // Any experience other than KFT, including the STANDARD default for adults, shows as the
        // second button. The listener only ever writes KFT or TWEEN back.
        mUserExperienceRadioGroup.check(mMetadata.getUserExperience() == UserExperience.KFT ? R.id.user_experience_kft : R.id.user_experience_tt);
        mIsUserInput = true;

        mUserExperienceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
            {
                if (mIsUserInput)
                {
                    mIsUserExperienceSelected = true;
                }
                mMetadata.setUserExperience(checkedId == R.id.user_experience_kft ? UserExperience.KFT : UserExperience.TWEEN);
                updateSaveButtonState();
            }
        });

        if (mForChild)
        {
            mUserExperienceRadioGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set the user's gender.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        // Get selected string from spinner.
        if (String.valueOf(parent.getItemAtPosition(pos)).equals(getString(R.string.edit_user_boy)))
        {
            // Any label other than edit_user_boy is taken as female.
            mMetadata.setGender(Gender.MALE);
        }
        else
        {
            mMetadata.setGender(Gender.FEMALE);
        }
        updateSaveButtonState();
    }

    /**
     * Nothing to do when no gender is selected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        // Don't care.
    }

    /**
     * Handler for name change event.
     *
     * @param name
     */
    protected final void onNameChanged(String name)
    {
        mMetadata.setName(name);
        updateSaveButtonState();
    }

    /**
     * Invoke the birthday picker.
     */
    protected final void showBirthdayPicker()
    {
        Birthdate bd = mMetadata.getBirthdate();
        if (bd == null)
        {
            // With no birthdate yet, the picker opens on 1 January three years before the current
            // year. If the current year is 2020, it opens at 2017-01-01.
            int defaultYear = Calendar.getInstance().get(Calendar.YEAR) - 3;
            bd = new Birthdate(defaultYear, 1, 1);
        }

        DatePickerDialog dialog = new SetDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // The back key in SetDatePickerDialog clears this flag, so a date-set callback
                // that follows it is dropped without touching the birthdate. The flag is then set
                // back to true so the next real selection is accepted.
                if (mIsDateSelectedByUser)
                {
                    // DatePicker months are zero-based and Birthdate months are one-based. A
                    // picker month of 0 is stored as month 1.
                    onBirthdaySet(year, monthOfYear + 1, dayOfMonth);
                }
                else
                {
                    mIsDateSelectedByUser = true;
                }
            }
        }, bd.getYear(), bd.getMonth() - 1, bd.getDayOfMonth());

        dialog.show();
    }

    protected final void showIconPicker()
    {
        if (!NetworkUtils.isConnected(getActivity()))
        {
            showNoWifiDialog();
            Log.w(TAG, "Skipped showing icon picker due to lack of network connectivity.");
        }
        else
        {
            hideSoftKeyBoard();

            mDialogManager.showProgressDialog( R.string.loading);
            IH2Callback.IUserCallback callback = new IH2Callback.IUserCallback() {
                @Override
                public void onResult( final UserResponse response)
                {
                    // Results that arrive after onStop or removal are dropped. Otherwise the
                    // progress dialog is removed, and on failure the error is only logged.
                    if(EditUserFragment.this.mIsBackground || isRemoving() || !isAdded()) {
                        return;
                    }

                    getDialogManager().removeDialog();

                    if(!response.succeeded())
                    {
                        Log.i(TAG, "Failed to download avatars to device, errorCode:" + response.getErrorCode());
                    }
                    else
                    {
                        showAvatarPicker();
                    }
                }
            };

            mHouseholdManager.downloadAvatars(callback);
        }
    }

    /**
     * Shows the avatar picker dialog.
     */
    private void showAvatarPicker()
    {
        AvatarPickerDialog pickerDialog = AvatarPickerDialog.newInstance(mMetadata, mIsKETOOBEFlow);
        pickerDialog.setTargetFragment(EditUserFragment.this, 531);
        pickerDialog.show(getFragmentManager(), "AvatarPicker");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Asynchronous callbacks check this flag to skip UI work once the fragment has stopped.
        mIsBackground = true;
    }

    /**
     * Handle callback from AvatarPickerDialog.
     *
     * @param data the MetaData of the newly selected avatar
     */
    @Override
    public final void onAvatarSelected(UserMetadata data, Bundle bundle)
    {
        // The picker's metadata replaces the current metadata wholesale. The secondary path is set
        // only when the bundle flags secondary profile data; otherwise it stays as it was.
        mMetadata = data;

        // Remember the secondary file so it is copied into the secured storage when saving.
        if (bundle.getBoolean("isSecondaryProfileData"))
        {
            mSecondaryFilePath = mMetadata.getIconPath();
        }

        updateSaveButtonState();

        updateIconImage();

    }

    /**
     * Handler for birthday set event.
     *
     * @param year
     * @param month
     * @param day
     */
    protected final void onBirthdaySet(final int year, final int month, final int day)
    {

        Birthdate bd = new Birthdate(year, month, day);
        // A date after now is refused with a toast and the metadata keeps its previous birthdate.
        // The button text is refreshed either way.
        if (bd.getCalendar().after(Calendar.getInstance()))
        {
            if (getActivity() != null)
            {
                Context context = getActivity();
                String futureBirthdateToast = getString(R.string.toast_future_birthdate_error);

                Toast.makeText(context, futureBirthdateToast, Toast.LENGTH_SHORT).show();
            }
            updateBirthdayButtonText();
        }
        else
        {
            mMetadata.setBirthdate(bd);
            updateBirthdayButtonText();

            updateSaveButtonState();
        }
    }

    /**
     * Update birthday button text.
     */
    private void updateBirthdayButtonText()
    {
        Birthdate bd = mMetadata.getBirthdate();
        if (bd != null)
        {
            enableUserExperienceRadioGroup(true);
            // Having a birthdate is what enables the experience buttons, which start disabled in
            // onCreateView. Each call also re-registers the checked-change listener, replacing the
            // previous one.
            setupUserExperienceRadioGroup();
            mBirthdayButton.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG).format(bd.getCalendar().getTime()));
        }
        else
        {
            mBirthdayButton.setText(R.string.edit_user_birthdate);
        }
    }

    /**
     * Handles the result of picking an image from the gallery.
     *
     * @param requestCode Request code that was initially given to startActivityForResult(...).
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                // Image picked from the gallery.
                case 1:
                {
                    // Request code 1 is the gallery pick. The image's file path is read from the
                    // media store DATA column.
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();

                    mMetadata.setIconPath(picturePath);
                    // The remote location is cleared so that the local picture is the icon source.
                    mMetadata.setIconRemoteLocation(null);
                    updateIconImage();
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void enableUserExperienceRadioGroup(boolean enabled)
    {
        for (int idx = 0; idx < mUserExperienceRadioGroup.getChildCount(); idx++)
        {
            View child = mUserExperienceRadioGroup.getChildAt(idx);
            child.setEnabled(enabled);
        }
    }

    /**
     * Hide the soft keyboard.
     */
    final void hideSoftKeyBoard()
    {
        if ((getActivity() != null))
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only while an input method is accepting text.
            if ((imm != null) && imm.isAcceptingText())
            {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    final void showNoWifiDialog()
    {
        // The OOBE flag is copied to the dialog manager before each no-Wi-Fi dialog so it matches
        // the current flow.
        mDialogManager.mIsOOBEFlow = mIsKETOOBEFlow;
        mDialogManager.showNoWifiDialog(null);
    }

    /**
     * Helper function to copy a file internally (from one Internal storage app folder to a Shared Storage app folder).
     * Creates the new destination file if it doesn't exist.
     *
     * @param source      File object we want to copy.
     * @param destination File object we want to copy the source contents to.
     * @return true if file was copied successfully, false otherwise.
     */
    private static boolean copyFile(File source, File destination)
    {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try
        {
            if (!source.exists())
            {
                Log.e(TAG, "Source file passed to copyFile does not exist (source=" + source.toString() + ").");
                return false;
            }

            // A missing destination is created first. If creation fails, false is returned without
            // copying.
            if (!destination.exists())
            {
                if (!destination.createNewFile())
                {
                    return false;
                }
            }

            // FileOutputStream truncates an existing destination, and transferFrom writes the
            // source bytes starting at position 0.
            inChannel = new FileInputStream(source).getChannel();
            outChannel = new FileOutputStream(destination).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());

            // share the newly copied file.
            SharedAssetStorage.shareFileOrDirectory(destination.getAbsolutePath(), true, true, true);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Received an exception while trying to copy file.", e);
            return false;
        }
        finally
        {
            // Each channel is closed in its own try block so that a failure closing one still
            // closes the other.
            try
            {
                if (inChannel != null)
                {
                    inChannel.close();
                }
            }
            catch (IOException e)
            {
                Log.e(TAG, "Could not close sourceChannel due to IOException.", e);
            }
            try
            {
                if (outChannel != null)
                {
                    outChannel.close();
                }
            }
            catch (IOException e)
            {
                Log.e(TAG, "Could not close destinationChannel due to IOException.", e);
            }
        }
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mCopyTask != null)
        {
            // Cancels the copy so no add or update starts for a destroyed fragment.
            mCopyTask.cancel(true);
        }
    }

    // Subclass SetDatePickerDialog for keeping track of backButton events
    final class SetDatePickerDialog extends DatePickerDialog
    {
        /**
         * Tracks back-key presses through mIsDateSelectedByUser so that a date-set callback after
         * back is ignored.
         */
        SetDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth)
        {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event)
        {
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                mIsDateSelectedByUser = false;
            }
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Copies a secondary avatar into secured storage off the main thread, then adds or updates the
     * user on the main thread with the resulting path.
     */
    final class FileCopyTask extends AsyncTask<Object, Object, String>
    {
        public FileCopyTask(String filePath, Context context)
        {
            sourcePath = filePath;
            this.context = context;
        }

        Context context;
        String sourcePath;

        @Override
        protected String doInBackground(Object... params)
        {
            if (sourcePath == null || context == null)
            {
                return null;
            }
            final File sourceFile = new File(sourcePath);

            final File secureFileDirectory = SharedAssetStorage.getSecuredStorageDirectory(context);
            // The directory is shared before the copy so that the file placed in it can be shared
            // too.
            SharedAssetStorage.shareFileOrDirectory(secureFileDirectory.getAbsolutePath(), true, true, true);
            // The copy keeps the source file name inside the secured storage directory, so an
            // existing file with that name there is overwritten.
            File destinationFile =  new File(secureFileDirectory.getAbsolutePath(), sourceFile.getName());
            // A null result means no copy was made. The metadata then keeps its current icon path.
            if (!copyFile(sourceFile, destinationFile) || !destinationFile.exists())
            {
                return null;
            }
            return destinationFile.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String resultPath)
        {
            H2FragmentActivity activity = getH2FragmentActivity();
            // The result is applied only while the fragment is attached and not being removed.
            // When the task is cancelled from onDestroy, onPostExecute is not called at all.
            if (activity != null && isAdded() && !isRemoving())
            {
                if (resultPath != null)
                {
                    // The icon path now points at the copy in secured storage, and onUserResponse
                    // deletes that file once the call returns.
                    mTemporaryFilePath = resultPath;
                    mMetadata.setIconPath(mTemporaryFilePath);
                }
                // A profile that still has no icon path gets the placeholder icon path and its
                // remote location.
                if (Utils.isNullOrEmpty(mMetadata.getIconPath()))
                {
                    mMetadata.setIconPath(FileUtils.getPlaceholderIconPath());
                    mMetadata.setIconRemoteLocation(FileUtils.getPlaceholderIconUrl());
                }

                // Add a new user, otherwise update the existing user.
                if (mIsNewUser)
                {
                    mAddProfileStartTime = System.currentTimeMillis();
                    activity.getHouseholdManager().addUser(null, mMetadata, new IH2Callback.IUserCallback()
                    {
                        @Override
                        public void onResult(UserResponse response)
                        {
                            onUserResponse(response);
                        }
                    });
                }
                else
                {
                    MetricsManager.recordCounterMetric(activity, "editProfilesCount");
                    mUser.setUserMetadata(mMetadata);
                    activity.getHouseholdManager().updateUser(null, mUser, new IH2Callback.IUserCallback()
                    {
                        @Override
                        public void onResult(UserResponse response)
                        {
                            onUserResponse(response);
                        }
                    });
                }
            }
        }
    }

}

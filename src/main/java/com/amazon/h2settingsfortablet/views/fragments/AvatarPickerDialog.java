/*
 * Shows a grid of stored avatar images for the user in mData and reports the choice to the target
 * fragment. onCreateDialog reads the arguments, fills two parallel path lists from the avatar
 * folder and binds the grid to them. Tapping a cell sets the icon path and remote name on mData
 * and calls AvatarSelectedListener.onAvatarSelected. The photo button either closes the dialog or,
 * through useCustomPhoto and onActivityResult, lets the user pick a photo whose resolved path is
 * reported the same way. The target fragment must be set and implement AvatarSelectedListener, or
 * the cast throws.
 */
package com.amazon.h2settingsfortablet.views.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.amazon.alta.h2shared.models.UserMetadata;
import com.amazon.alta.h2shared.utils.FileUtilities;
import com.amazon.alta.h2shared.utils.FileUtils;
import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.android.os.MultipleProfileHelper;
import com.amazon.h2settingsfortablet.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AvatarPickerDialog extends DialogFragment {
    private static final String TAG = Utils.getTag(AvatarPickerDialog.class);
    /**
     * Request code that onActivityResult matches to handle the photo picker's result.
     */
    private static final int REQUEST_SELECT_IMAGE = 1;

    private UserMetadata mData;
    private Bundle mBundleData;
    /**
     * When true, the photo button becomes a Cancel button that only dismisses the dialog.
     */
    private boolean mHideGallery;
    /**
     * Absolute file paths used to decode grid images. The entry at index i pairs with the file
     * name at index i of mRemoteChildAvatarURIs, so both lists must be filled and read together.
     */
    private List<String> mLocalChildAvatarURIs = new ArrayList<>();
    private List<String> mRemoteChildAvatarURIs = new ArrayList<>();

    /**
     * Arguments survive fragment recreation, so onCreateDialog reads the data and the hide flag
     * from them rather than from fields.
     */
    public static AvatarPickerDialog newInstance(UserMetadata data, boolean shouldHideGallery) {
        AvatarPickerDialog fg = new AvatarPickerDialog();
        Bundle args = new Bundle();
        args.putParcelable("data", data);
        args.putBoolean("hideGallery", shouldHideGallery);
        fg.setArguments(args);

        return fg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mData = (UserMetadata) getArguments().getParcelable("data");
        mHideGallery = getArguments().getBoolean("hideGallery");
        // Fresh extras for this dialog. Only the photo path sets a key in it, so a grid choice
        // reports an empty bundle.
        mBundleData = new Bundle();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.AvatarPicker);
        builder.setTitle(R.string.avatar_picker_title);

        Context context = getActivity();
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.avatar_picker, null);

        final Button usePhotoButton = (Button)layout.findViewById(R.id.button_use_photo);
        final String userRole = Settings.Secure.getString(getActivity()
                .getContentResolver(), "USER_ROLE");
        // A missing USER_ROLE counts as adult, so the button shows. Any value other than ADULT,
        // such as CHILD, hides it.
        boolean isChild = userRole != null && !userRole.equals("ADULT");
        usePhotoButton.setVisibility(isChild ? View.GONE : View.VISIBLE);

        if (mHideGallery) {
            usePhotoButton.setText(R.string.cancel);
        }

        usePhotoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mHideGallery) {
                    dismiss();
                } else {
                    useCustomPhoto();
                }
            }
        });

        // Must run before the adapter is set, since getCount reads the list size.
        getChildAvatarsFromStore();

        GridView gridview = (GridView) layout.findViewById(R.id.gridview);
        gridview.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mLocalChildAvatarURIs.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each call builds a new ImageView and decodes the file again, without reusing
                // convertView. decodeFile returns null for an unreadable file, which leaves the
                // cell blank.
                ImageView imageview = new ImageView(getActivity());
                int size = getResources().getDimensionPixelSize(R.dimen.avatar_size);
                imageview.setLayoutParams(new GridView.LayoutParams(size, size));
                imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                imageview.setImageBitmap(BitmapFactory.decodeFile(
                        mLocalChildAvatarURIs.get(position)));
                return imageview;
            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes both lists, which holds because they were appended in the
                // same loop.
                mData.setIconPath(mLocalChildAvatarURIs.get(position));
                mData.setIconRemoteLocation(FileUtils.unEscapeURL(
                        mRemoteChildAvatarURIs.get(position)));
                ((AvatarSelectedListener) getTargetFragment()).onAvatarSelected(
                        mData, mBundleData);
                dismiss();
            }
        });

        builder.setView(layout);

        return builder.create();
    }

    private void getChildAvatarsFromStore() {
        FileUtilities.AppDirectory ad;
        // Adults read the adult avatar folder and everyone else reads the child folder; both sit
        // under the client service app's directory.
        if (mData.getRole().isAdult()) {
            ad = FileUtilities.AppDirectory.AVATAR_ADULT;
        } else {
            ad = FileUtilities.AppDirectory.AVATAR_CHILD;
        }
        File dir =
                new File(FileUtils.getAppDirectory(
                        "com.amazon.alta.h2clientservice",
                        ad).getAbsolutePath());

        if (dir.isDirectory()) {
            File[] avatars = dir.listFiles();
            // Each file gives one grid cell. Its absolute path is used locally, and its bare file
            // name becomes the remote location.
            for (int i = 0; i < avatars.length; i++) {
                mLocalChildAvatarURIs.add(avatars[i].getAbsolutePath());
                mRemoteChildAvatarURIs.add(avatars[i].getName());
            }
        }
    }

    /**
     * Uses ACTION_PICK for any image type, restricted to a single photo app package. The result
     * comes back to this fragment's onActivityResult with REQUEST_SELECT_IMAGE.
     */
    public void useCustomPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setPackage("com.amazon.photos");
        intent.setType("image/*");

        startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Backing out of the picker (RESULT_CANCELED) only logs. The dialog stays open, so a grid
        // avatar can still be chosen.
        if (resultCode != Activity.RESULT_OK) {
            Log.e(TAG, "onActivityResult photo not selected");
            return;
        }

        switch (requestCode) {
            case REQUEST_SELECT_IMAGE:
                String filePath =
                        getFilePathFromCloudDriveData(getActivity().getContentResolver(), data);
                if (filePath == null) {
                    Log.e(TAG, "Error while querying db for selected photo path");
                    return;
                }

                // Marks the data as coming from a non-owner profile so the listener can tell it
                // apart. In the owner profile the bundle stays empty.
                if (MultipleProfileHelper.myProfileId()
                        != MultipleProfileHelper.DEVICE_OWNER_ID) {
                    mBundleData.putBoolean("isSecondaryProfileData", true);
                }
                // Only the local path is set here; the remote location already on mData is left as
                // it was.
                mData.setIconPath(filePath);

                ((AvatarSelectedListener) getTargetFragment()).onAvatarSelected(
                        mData, mBundleData);
                dismiss();
            default:
                break;
        }
    }

    /**
     * Resolves the picked content URI to a file path through the MediaStore DATA column; returns
     * null when the query gives no cursor, no row or lacks that column.
     */
    private static String getFilePathFromCloudDriveData(ContentResolver cr, Intent data) {
        Uri selectedImage = data.getData();
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        String filePath = null;
        Cursor cursor = cr.query(selectedImage, filePathColumn, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (columnIndex != -1) {
                    filePath = cursor.getString(columnIndex);
                }
            }
        } finally {
            // Closing in finally releases the cursor even when reading the column throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return filePath;
    }

    public interface AvatarSelectedListener {
        void onAvatarSelected(UserMetadata selectedUser, Bundle data);
    }
}

package com.amazon.h2settingsfortablet.h2sharingsettings.fragments;

import android.content.Context;
import android.util.Log;

import com.amazon.h2settingsfortablet.R;
import com.amazon.sharingservice.android.client.core.lib.model.ContentType;
import com.amazon.sharingservice.android.client.core.lib.model.SharingStatus;

import java.util.Arrays;
import java.util.List;

/**
 * Stores data related to which items should be shown or checked for a Content Type
 * sharing list item.
 */
class ContentTypeSharingPreferenceItem {
    private static final String TAG = ContentTypeSharingPreferenceItem.class.getSimpleName();
    private String mContentTitle;
    private boolean mChecked;
    private int mCount;
    private ContentType mContentType;

    public ContentTypeSharingPreferenceItem(SharingStatus status, ContentType contentType,
            int count, Context context) {
        mContentTitle = getContentTypeString(contentType, context);
        mContentType = contentType;
        // Only SHARE counts as checked; every other status starts unchecked. A null status would
        // throw here.
        mChecked = status.equals(SharingStatus.SHARE);
        mCount = count;
    }

    /**
     * Returns content type UI string from client string
     */
    private static String getContentTypeString(ContentType contentType, Context context) {
        // The two arrays are parallel: the position of the client name in
        // content_type_client_strings selects the display string at the same position in
        // content_type_strings, so both must keep the same order and length.
        List<String> serviceList = Arrays.asList(context.getResources()
                .getStringArray(R.array.content_type_client_strings));
        int index = serviceList.indexOf(contentType.name());
        if (index == -1) {
            // The given contentType cannot be found in the given list. Set to contentType string.
            Log.e(TAG, "The given contenttype cannot be found in the given list");
            // An unmatched type falls back to its raw enum name as the title.
            return contentType.name();
        }
        String[] strings =
                context.getResources()
                        .getStringArray(R.array.content_type_strings);

        return strings[index];
    }

    /**
     * Getter method for the title
     */
    public String getContentTitle() {
        return mContentTitle;
    }

    /**
     * Getter method for the checked status
     */
    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Getter method for the count
     */
    public int getCount() {
        return mCount;
    }

    /**
     * Getter method for the content type
     */
    public ContentType getContentType() {
        return mContentType;
    }
}

/*
 * Holds one sharing map list and a flag for whether both adults are authenticated, kept between
 * save steps by its caller. Until the flag is set and a list exists, each add replaces the whole
 * list; after that, adds merge one map per contributor.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.sharingmanager;

import android.util.Log;

import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.sharingservice.android.client.core.lib.model.SharingMap;

import java.util.List;
import java.util.Objects;

public class SharingManagerData {

    private static final String TAG = LogUtils.getTag(SharingManagerData.class.getSimpleName());

    /**
     * Null until a list is set or added, and removeSharingMap puts it back to null; the list is
     * kept by reference, so merges change the caller's list object too.
     */
    private List<SharingMap> mSharingMapList;
    private boolean isAuthenticatedForBothAdult;

    public List<SharingMap> getSharingMapList() {
        return mSharingMapList;
    }

    public void setSharingMapList(List<SharingMap> sharingMapList) {
        this.mSharingMapList = sharingMapList;
    }

    public void removeSharingMap(){
        this.mSharingMapList = null;
    }

    public boolean isAuthenticatedForBothAdult() {
        return isAuthenticatedForBothAdult;
    }

    public void setAuthenticatedForBothAdult(boolean authenticatedForBothAdult) {
        isAuthenticatedForBothAdult = authenticatedForBothAdult;
    }

    public void addSharingMapToList(final List<SharingMap> sharingMapList) {
        if(sharingMapList == null) {
            Log.e(TAG, "Passed sharing map is null.");
            return;
        }
        // Before authentication, or with no stored list, the incoming list replaces the old one
        // whole, so only the latest call's maps survive.
        if(mSharingMapList==null || !isAuthenticatedForBothAdult) {
            this.mSharingMapList = sharingMapList;
            return;
        }
        // replace the entry of the same contributor, otherwise
        // add the contributor sharing map into sharing list.
        String contributorId = sharingMapList.get(0).getContributorId();
        // Only the first incoming map is merged: stored contributors [A, B] with input [B'] give
        // [A, B'], while input [C] gives [A, B, C].
        int size = mSharingMapList.size();
        for(int counter=0; counter<size; counter++) {
            if (Objects.equals(mSharingMapList.get(counter).getContributorId(), contributorId)) {
                mSharingMapList.set(counter, sharingMapList.get(0));
                return;
            }
        }
        mSharingMapList.add(sharingMapList.get(0));
    }
}

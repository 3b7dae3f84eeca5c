/*
 * Extends IBaseView for content-type sharing: it shows sharing maps with an integer count per
 * ContentType, and has a set-data completion callback.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.views;

import com.amazon.sharingservice.android.client.core.lib.model.ContentType;
import com.amazon.sharingservice.android.client.core.lib.model.SharingMap;

import java.util.List;
import java.util.Map;

public interface IContentSharingTypeView extends IBaseView {
    void showData(List<SharingMap> sharingMapList, Map<ContentType, Integer> contentCount);

    void onSetDataComplete();

}

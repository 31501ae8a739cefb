package com.zoho.desk.asap.common.databinders;

import android.content.Context;
import android.os.Bundle;

import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.common.utils.ZDPCommonConstants;
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData;
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge;
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData;
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData;
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData;
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler;
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler;
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Base of the portal's list binders: the rows shown so far, paging from fromIdx, the search text,
 * and the attachment strips of the rows.
 */
public abstract class ZDPortalListBinder extends ZDPortalBaseBinder<ZPlatformOnListUIHandler>
        implements ZPlatformListDataBridge {

    private ArrayList<ZPlatformContentPatternData> currentListData = new ArrayList<>();
    /** The rows before the last load, for the diff of the new rows against them. */
    private ArrayList<ZPlatformContentPatternData> oldListData = new ArrayList<>();
    /** The index the next page starts at (1 for the first page). */
    private int fromIdx = 1;
    private String searchString;
    private String selectedTag;
    private boolean searchEnabled;
    private boolean searchAllowed = true;
    private boolean listHasData;
    /** The attachment strip of each row, by the row's id. */
    private HashMap<String, ZDPortalAttachmentsBridge> attachmentsBridge = new HashMap<>();
    private ZPlatformContentPatternData selectedItem;

    public ZDPortalListBinder(Context context) {
        this(context, null);
    }

    public ZDPortalListBinder(Context context, String currentModuleId) {
        super(context, currentModuleId);
    }

    public ArrayList<ZPlatformContentPatternData> getCurrentListData() { return currentListData; }
    public void setCurrentListData(ArrayList<ZPlatformContentPatternData> data) { currentListData = data; }
    public ArrayList<ZPlatformContentPatternData> getOldListData() { return oldListData; }
    public void setOldListData(ArrayList<ZPlatformContentPatternData> data) { oldListData = data; }
    public int getFromIdx() { return fromIdx; }
    public void setFromIdx(int fromIdx) { this.fromIdx = fromIdx; }
    public String getSearchString() { return searchString; }
    public void setSearchString(String searchString) { this.searchString = searchString; }
    public String getSelectedTag() { return selectedTag; }
    public void setSelectedTag(String selectedTag) { this.selectedTag = selectedTag; }
    public boolean isSearchEnabled() { return searchEnabled; }
    public void setSearchEnabled(boolean enabled) { searchEnabled = enabled; }
    public boolean isSearchAllowed() { return searchAllowed; }
    public void setSearchAllowed(boolean allowed) { searchAllowed = allowed; }
    public void setSearchAvailale(boolean allowed) { searchAllowed = allowed; }
    public boolean getListHasData() { return listHasData; }
    public void setListHasData(boolean hasData) { listHasData = hasData; }
    public HashMap<String, ZDPortalAttachmentsBridge> getAttachmentsBridge() { return attachmentsBridge; }
    public void setAttachmentsBridge(HashMap<String, ZDPortalAttachmentsBridge> bridges) { attachmentsBridge = bridges; }

    /** The row of the last action. */
    public ZPlatformContentPatternData getSelectedItem() { return selectedItem; }

    @Override
    protected String searchText() { return searchString; }

    @Override
    public boolean isItemCacheNeeded() { return false; }

    @Override
    public void initialize(Bundle bundle, Function0<Unit> onSuccess, Function1<? super ZPUIStateType, Unit> onFail,
                           ZPlatformOnListUIHandler listUIHandler, ZPlatformOnNavigationHandler navigationHandler) {
        initBase(bundle, listUIHandler, navigationHandler);
        // A page of the global search takes its search text as a result (the module's id as key).
        if (bundle != null && bundle.getBoolean(ZDPCommonConstants.BUNDLE_KEY_IS_GLOBAL_SEARCH)) searchEnabled = true;
    }

    @Override
    public void doPerform(String actionKey, ZPlatformPatternData data) {
        if (data instanceof ZPlatformContentPatternData) selectedItem = (ZPlatformContentPatternData) data;
        super.doPerform(actionKey, data);
    }

    @Override
    public void retryAction() {
        setErrorShowing(false);
    }

    /** The error state only while no rows are shown; with rows, a network failure is a toast. */
    public void checkDataAndInvokeOnFail(Function1<? super ZPUIStateType, Unit> onFail, ZDPortalException e) {
        if (currentListData.isEmpty()) {
            invokeOnFail(onFail, e, false);
        } else {
            String message = getZdpCommonUtil().checkForNetworkErrorMessage(e);
            if (message != null && getUiHandler() != null) getUiHandler().showToast(message);
        }
    }

    /** A failed page load: stops the top bar's progress and paging, and shows the error when no rows are shown. */
    public void handleListError(Function1<? super ZPUIStateType, Unit> onFail, ZDPortalException e) {
        showHideToolbarProgress(false);
        if (getUiHandler() != null) getUiHandler().enableLoadMore(false);
        if (currentListData.isEmpty()) {
            invokeOnFail(onFail, e, false);
        }
    }

    /** The attachments of a row, for its attachment strip. */
    public ArrayList<ZDPortalAttachmentData> getAttachmentData(ZPlatformContentPatternData patternData) {
        return new ArrayList<>();
    }

    /** Shows a row's attachment strip ("zpAttachmentView") only when the row has attachments. */
    public void bindAttachmentItems(ZPlatformContentPatternData data, ArrayList<ZPlatformViewData> items) {
        boolean none = getAttachmentData(data).isEmpty();
        for (ZPlatformViewData item : items) {
            if ("zpAttachmentView".equals(item.getKey())) item.setHide(none);
        }
    }

    /** Reloads the rows without the loading state. */
    public void handleSilentRefresh() {
        if (getUiHandler() != null) getUiHandler().refresh();
    }
}

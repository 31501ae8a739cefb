/*
 * Binds a paged list of article comments into the platform list UI. initialize takes the article
 * id and locale from the bundle, falling back to the values set at construction, then reports
 * success and renders the navigation and list segments. The list then calls getZPlatformListData
 * for each page. It requests comments newest first in pages of 50 and appends each page to
 * currentListData. bindListItem fills one row's views from a single ArticleComment, and the
 * load-more flag from each response decides whether later load-more requests are sent.
 */
package com.zoho.desk.asap.kb.databinders

import android.content.Context
import android.os.Bundle

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalKBAPI
import com.zoho.desk.asap.api.response.ArticleComment
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.kb.R
import com.zoho.desk.asap.kb.repositorys.KBAPIRepo
import com.zoho.desk.asap.kb.utils.KBPreferenceHelper
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import callbacks.AttachmentDownloader

import java.util.ArrayList
import java.util.HashMap

class ArticleCommentsBinder constructor(c: Context): ZDPortalListBinder(c, ZDPCommonConstants.KB_ID) {
    /**
     * "-1" stays in place when the bundle carries no article id.
     */
    private var articleId: String? = "-1"
    private var articleLocale: String? = null
    private var currentException: ZDPortalException?=null
    private var kbRepository : KBAPIRepo
    private var isLoadMoreAvailable : Boolean=false
    init{
        // The locale defaults to the resolved preference language, and initialize may replace it.
        articleLocale = KBPreferenceHelper.getInstance().resolveLanguage(context)
        kbRepository = KBAPIRepo.getInstance(c)
    }

    /**
     * Views are matched by key, and keys with no branch are left unchanged. Data that is not an
     * ArticleComment returns the items untouched.
     */
    override fun bindListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        val item = data.data
        if (item is ArticleComment) {
            items.forEach {
                when (it.key) {
                    "zpcreatorname"->{
                        it.setData(item.commenter?.name)
                    }
                    "zpcreatedtime"->{
                        // The raw commented time is first converted to a display time, then
                        // formatted as a full date.
                        val createdTime = deskCommonUtil.getDisplayTime(context, item.commentedTime)
                        val createdCmtTime = deskCommonUtil.getFullDisplayDate(context, createdTime)
                        it.setData(createdCmtTime)
                    }
                    "zpcomment"->{
                        // Plain text is set directly and unhidden. Any other content type is
                        // rendered in a web view styled with the article CSS.
                        if(item.contentType.equals("plainText")){
                            it.setData(item.content).isHide = false
                        }else{
                            it.setWebViewDataBridge(ZDPortalWebViewBinder(context, item.content, cssLink = KBPreferenceHelper.getArticleCssUrl(context)))
                        }
                    }
                    "zpUserImage"->{
                        it.setImageData(deskCommonUtil.getPlaceHolderText(item.commenter?.name), imageUrl = item.commenter?.photoURL)
                    }

                }
            }
        }
        return items
    }

    /**
     * This value is both the page size sent as limit and the step added to fromIdx after each
     * page.
     */
    override fun getLoadMoreOffset(): Int {
        return 50
    }


    override fun initialize(dataBag: Bundle?, onSuccess: () -> Unit, onFail: (ZPUIStateType) -> Unit, listUIHandler: ZPlatformOnListUIHandler, navigationHandler: ZPlatformOnNavigationHandler){
        super.initialize(dataBag, onSuccess, onFail, listUIHandler, navigationHandler)
        // A missing key keeps the previous value, so a bundle without an article id leaves "-1".
        articleId=dataBag?.getString("articleIdFrmDetails") ?: articleId
        articleLocale=dataBag?.getString("articleLocale") ?: articleLocale
        // Success is reported before any data arrives, because comments are fetched later through
        // getZPlatformListData.
        onSuccess()
        setScreenTitle(deskCommonUtil.getString(context,R.string.DeskPortal_Label_comments))
        uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPSegmentType.bottomNavigationBar)

    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        query: String?,
        isLoadMore: Boolean
    ) {
        // A request that is not a load-more, made when data is already cached, replays the whole
        // cache instead of fetching again.
        if(!isLoadMore && currentListData.isNotEmpty()){
            onListSuccess(currentListData)
            return
        }
        // Load-more is ignored once the last response reported no further pages, and neither
        // callback is invoked.
        if (isLoadMore && !isLoadMoreAvailable) {
            return
        }


        val successCB : (Any?,Any?) -> Unit = { commentsList,isLoadmoreAvail->
            isLoadMoreAvailable = isLoadmoreAvail as Boolean
            // The first page replaces whatever was loaded before
            if (fromIdx == 1) {
                currentListData.clear()
            }
            fromIdx+= getLoadMoreOffset()
            val data2 = ArrayList<ZPlatformContentPatternData>()
            for(item in commentsList as ArrayList<ArticleComment>){
                // The comment id becomes the row's key.
                data2.add(ZPlatformContentPatternData(item.id, item))
            }
            if(data2.isNotEmpty()){
                // The cache keeps every page, but onListSuccess receives only the new page. For
                // example, the first page is sent with from=1, fromIdx becomes 51, and the next
                // page is requested with from=51 and limit=50.
                currentListData.addAll(data2)
                setListHasData(true)
                onListSuccess(data2)
                uiHandler?.enableLoadMore(isLoadMoreAvailable)
            }else{
                // An empty page is reported through onFail with code 104 rather than as an empty
                // list.
                val exception = ZDPortalException(104, "No data")
                checkDataAndInvokeOnFail(onFail, exception)
            }
        }

        // The exception is stored, and the no-comments image, header and description are set
        // before failure is reported.
        val failureCB : (Any)->Unit = {exception->
            exception as ZDPortalException
           currentException=exception
            setNoDataErrorImg(R.drawable.zdp_ic_no_comments)
            setNoDataErrorImgDark(R.drawable.zdp_ic_no_comments_night)
            setNoDataErrorHeaderRes(R.string.DeskPortal_errormsg_no_comments_header)

            setNoDataErrorDescRes(deskCommonUtil.getString(context,R.string.DeskPortal_errormsg_no_comments_desc))
            checkDataAndInvokeOnFail(onFail, exception)
        }

        val parameters = HashMap<String, String?>()
        parameters["from"] = fromIdx.toString()
        parameters["limit"] =  getLoadMoreOffset().toString()
        // The leading minus sorts by commentedTime in descending order, so the newest comments
        // come first.
        parameters["sortBy"] = "-commentedTime"

        ZDPortalKBAPI.getArticleComments(AttachmentDownloader(successCB, failureCB), articleId, articleLocale, parameters)

    }

    override fun retryAction() {
        // After the base retry handling runs, the list UI is asked to refresh.
        super.retryAction()
        uiHandler?.refresh()
    }
}

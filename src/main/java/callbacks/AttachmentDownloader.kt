package callbacks

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ArticleCommentsList

/**
 * The callback of an article's comments page (ArticleCommentsBinder): onSuccess gets the comments
 * and whether more may follow (a full page of 50), onFailure the ZDPortalException.
 */
class AttachmentDownloader(
    private val onSuccess: (Any?, Any?) -> Unit,
    private val onFailure: (Any) -> Unit
) : ZDPortalCallback.ArticleCommentsCallback {

    override fun onCommentsDownloaded(commentsList: ArticleCommentsList) {
        onSuccess(commentsList.data, commentsList.data.size == 50)
    }

    override fun onException(exception: ZDPortalException) {
        onFailure(exception)
    }
}

package com.zoho.desk.asap.kb.entities

import com.zoho.desk.asap.api.response.ASAPUser

/**
 * A row of the KBArticles table: an article in one locale, as the portal sends it (list, search or
 * detail) plus the user's vote (likeOrDislike: 0 none, 1 like, 2 dislike). Author and tags are
 * stored as JSON (DataConverter).
 */
class KBArticleEntity {
    var id: String = ""
    var title: String? = null
    var summary: String? = null
    var answer: String? = null
    var locale: String = ""
    var permalink: String? = null
    var webUrl: String? = null
    var categoryId: String? = null
    var categoryName: String? = null
    var rootCategoryId: String? = null
    var author: ASAPUser? = null
    var likeCount: Int = 0
    var dislikeCount: Int = 0
    var likeOrDislike: Int = 0
    var tags: MutableList<String>? = null
    var createdTime: String? = null
    var modifiedTime: String? = null
}

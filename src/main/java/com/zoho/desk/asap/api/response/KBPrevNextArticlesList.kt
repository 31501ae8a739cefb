/*
 * Holds two article lists Gson fills from "previousArticles" and "nextArticles"; a field missing
 * from the JSON keeps its empty list.
 */
package com.zoho.desk.asap.api.response

import com.google.gson.annotations.SerializedName

class KBPrevNextArticlesList {

    @SerializedName("previousArticles")
    var previousArticles = arrayListOf<KBArticle>()

    @SerializedName("nextArticles")
    var nextArticles = arrayListOf<KBArticle>()
}

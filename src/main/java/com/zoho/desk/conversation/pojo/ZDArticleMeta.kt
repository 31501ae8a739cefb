/*
 * Holds an article's URL, title and description as mutable properties.
 */
package com.zoho.desk.conversation.pojo

data class ZDArticleMeta(var articleUrl: String,var title: String,var description: String)

package com.zoho.desk.asap.kb.entities

/**
 * A row of the KBCategories table: a category of the tree stored under rootCategId (null for the
 * root list), in the locale it was fetched in.
 */
class KBCategoryEntitiy {
    var rowId: Long = 0
    var id: String = ""
    var name: String? = null
    var translatedName: String? = null
    var description: String? = null
    var logoUrl: String? = null
    var articlesCount: String? = null
    var sectionsCount: String = "0"
    var parentCategoryId: String? = null
    var rootCategId: String? = null
    var permalink: String? = null
    var locale: String? = null
}

/*
 * Room type converters that store an article author and a tag list as JSON text and read them back
 * with one shared Gson instance, passing null through unchanged both ways.
 */
package com.zoho.desk.asap.kb.entities

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.response.ASAPUser

class DataConverter {

    var gson = Gson()

    @TypeConverter
    fun fromAuthor(author: ASAPUser?): String? {
        return if (author == null) {
            null
        } else {
            gson.toJson(author)
        }
    }

    @TypeConverter
    fun fromTags(tags: List<String>?): String? {
        return if (tags == null) {
            null
        } else{
            gson.toJson(tags)
        }
    }

    @TypeConverter
    fun toAuthor(authorString: String?): ASAPUser? {
        return if (authorString == null) {
            null
        } else {
            val type = object : TypeToken<ASAPUser>() {}.type
            gson.fromJson(authorString, type)
        }
    }

    @TypeConverter
    fun toTags(tagsString: String?): List<String>? {
        return if (tagsString == null) {
            null
        } else {
            // The TypeToken keeps the element type, so Gson returns a List<String>; for example,
            // the text ["a","b"] reads back as two strings.
            val type = object : TypeToken<List<String>>() {}.type
            gson.fromJson(tagsString, type)
        }
    }

}

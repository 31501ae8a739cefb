/*
 * Holds a category's id, name and article count, read either from a map with the lowercase keys
 * categoryid, count and categoryname, or from a cursor row with the matching upper-case columns.
 */
package app.chat;

import android.database.Cursor;

import app.chat.util.MapValues;

import app.chat.util.StringUtils;

import java.util.Hashtable;

public final class ArticleCategory {
    public final String categoryId;
    public final String categoryName;
    public final int count;

    public ArticleCategory(Hashtable h) {
        this.categoryId = StringUtils.asString(h.get("categoryid"));
        this.count = MapValues.getInt(h, "count");
        this.categoryName = StringUtils.asString(h.get("categoryname"));
    }

    public ArticleCategory(Cursor c) {
        this.categoryId = c.getString(c.getColumnIndex("CATEGORY_ID"));
        this.count = c.getInt(c.getColumnIndex("COUNT"));
        this.categoryName = c.getString(c.getColumnIndex("CATEGORY_NAME"));
    }
}

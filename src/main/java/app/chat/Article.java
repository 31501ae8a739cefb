/*
 * Holds one article's ids, category, counters, timestamps, text and latest author, filled either
 * from a parsed JSON map or from a database cursor row. The map constructor sets a field only when
 * its key is present, so missing keys keep Java defaults (null or 0). The cursor constructor reads
 * every column unconditionally and is the only constructor that changes ratedType from 0.
 */
package app.chat;

import android.database.Cursor;

import app.chat.util.MapValues;

import json.JsonUtils;
import app.chat.util.StringUtils;

import java.util.Hashtable;

public final class Article {
    public String articleId;
    public String categoryId;
    public String categoryName;
    public int viewed;
    public int liked;
    public int disliked;
    public String departmentId;
    public long createdTime;
    public long modifiedTime;
    public String title;
    public String content;
    public int ratedType = 0;
    public String latestAuthor;

    public static final class Author {
        public String displayName;
        public String imageUrl;

        /**
         * display_name is stored trimmed of surrounding whitespace; image_url is stored as given.
         */
        public Author(Hashtable h) {
            if (h.containsKey("display_name")) {
                this.displayName = StringUtils.asString(h.get("display_name")).trim();
            }
            if (h.containsKey("email")) {
                StringUtils.asString(h.get("email"));
            }
            if (h.containsKey("name")) {
                StringUtils.asString(h.get("name"));
            }
            if (h.containsKey("id")) {
                StringUtils.asString(h.get("id"));
            }
            if (h.containsKey("image_url")) {
                this.imageUrl = StringUtils.asString(h.get("image_url"));
            }
        }
    }

    public Article(Hashtable h) {
        if (h.containsKey("id")) {
            this.articleId = StringUtils.asString(h.get("id"));
        }
        if (h.containsKey("category")) {
            // The category and stats entries must be nested maps, or the cast throws
            // ClassCastException; their inner keys are again read only when present.
            Hashtable ht = (Hashtable) h.get("category");
            if (ht.containsKey("id")) {
                this.categoryId = StringUtils.asString(ht.get("id"));
            }
            if (ht.containsKey("name")) {
                this.categoryName = StringUtils.asString(ht.get("name"));
            }
        }
        if (h.containsKey("stats")) {
            Hashtable stats = (Hashtable) h.get("stats");
            if (stats.containsKey("viewed")) {
                // A stats table such as {liked: 4} sets liked to 4 and leaves viewed and disliked
                // at 0.
                this.viewed = MapValues.getInt(stats, "viewed");
            }
            if (stats.containsKey("liked")) {
                this.liked = MapValues.getInt(stats, "liked");
            }
            if (stats.containsKey("disliked")) {
                this.disliked = MapValues.getInt(stats, "disliked");
            }
        }
        if (h.containsKey("department_id")) {
            this.departmentId = StringUtils.asString(h.get("department_id"));
        }
        if (h.containsKey("created_time")) {
            this.createdTime = MapValues.getLong(h, "created_time");
        }
        if (h.containsKey("modified_time")) {
            this.modifiedTime = MapValues.getLong(h, "modified_time");
        }
        if (h.containsKey("title")) {
            this.title = StringUtils.asString(h.get("title"));
        }
        if (h.containsKey("content")) {
            this.content = StringUtils.asString(h.get("content"));
        }
        // Prefer the last modifier, falling back to the creator.
        if (h.containsKey("modifier") || h.containsKey("creator")) {
            // With both keys present, str stays "modifier" and the creator is ignored.
            String str = "modifier";
            if (!h.containsKey("modifier")) {
                str = "creator";
            }
            // The author object is kept as JSON text, the same string form the cursor constructor
            // reads from LATEST_AUTHOR.
            this.latestAuthor = JsonUtils.toJson(h.get(str));
        }
    }

    /**
     * Columns are looked up by name on the cursor's current row, so the cursor must already be
     * positioned on a row. Column names differ from the JSON keys: the title comes from
     * ARTICLE_MESSAGE and the content from ARTICLE_INFO.
     */
    public Article(Cursor c) {
        articleId = c.getString(c.getColumnIndex("ARTICLE_ID"));
        categoryId = c.getString(c.getColumnIndex("CATEGORY_ID"));
        categoryName = c.getString(c.getColumnIndex("CATEGORY_NAME"));
        viewed = c.getInt(c.getColumnIndex("VISITORS_VIEWED"));
        liked = c.getInt(c.getColumnIndex("LIKES"));
        disliked = c.getInt(c.getColumnIndex("DISLIKES"));
        departmentId = c.getString(c.getColumnIndex("DEPT_ID"));
        createdTime = c.getLong(c.getColumnIndex("CTIME"));
        modifiedTime = c.getLong(c.getColumnIndex("MTIME"));
        title = c.getString(c.getColumnIndex("ARTICLE_MESSAGE"));
        // ratedType is set only here; an article built from a map keeps 0.
        ratedType = c.getInt(c.getColumnIndex("RATED_TYPE"));
        content = c.getString(c.getColumnIndex("ARTICLE_INFO"));
        latestAuthor = c.getString(c.getColumnIndex("LATEST_AUTHOR"));
    }
}

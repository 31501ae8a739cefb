/*
 * Turns the chat's messages, conversations, articles and article categories into ContentValues and
 * writes them through the ContentResolver. Each save first tries an update keyed on the row's id
 * and inserts only when no row matched, so saving the same item twice leaves one row. Queries and
 * deletes go straight to the resolver, except rawQuery, which reads the provider's database
 * directly. saveConversation can also send a local broadcast so the conversation list redraws.
 */
package com.zoho.livechat.android.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.chat.Article;
import app.chat.ArticleCategory;
import app.chat.ChatMessage;
import app.chat.ChatSession;
import com.zoho.livechat.android.LiveChatRuntime;
import json.JsonUtils;

/** Reads and writes the chat SDK's rows through its content provider. */
public final class CursorUtility {

    public static final CursorUtility INSTANCE = new CursorUtility();

    /** Stores a message: the row with its MSGID is replaced, else (or without MSGID) one is added. */
    public static void saveMessage(ContentResolver cr, ChatMessage message) {
        // Columns mirror the message's fields; IS_BOT is stored as 1 or 0, and RESPONDED_VALUE,
        // META and MSGMETA are stored as text (JSON or toString) or as null when absent.
        ContentValues values = new ContentValues();
        values.put("CHATID", message.chatId);
        values.put("CONVID", message.convId);
        values.put("SENDER", message.sender);
        values.put("DNAME", message.dname);
        values.put("MSGID", message.msgId);
        values.put("STIME", message.sendTime);
        values.put("CTIME", message.createTime);
        values.put("TYPE", message.type);
        values.put("STATUS", message.status);
        values.put("TEXT", message.text);
        values.put("IS_BOT", message.isBot ? 1 : 0);
        values.put("RESPONDED_VALUE", message.respondedValue == null ? null : JsonUtils.toJson(message.respondedValue));
        values.put("META", message.meta == null ? null : message.meta.toString());
        values.put("MSGMETA", message.msgMeta == null ? null : message.msgMeta.toString());
        // A null MSGID can't be matched, so such a message is always inserted as a new row; with
        // an id, update returns how many rows changed, and 0 means no row existed yet.
        if (message.msgId == null || cr.update(ZohoLDContract.Messages.CONTENT_URI, values, "MSGID=?", new String[]{message.msgId}) == 0) {
            cr.insert(ZohoLDContract.Messages.CONTENT_URI, values);
        }
    }

    /**
     * Stores a conversation, found by its conversation id (or chat id before it has one). With
     * refreshList the conversation list is told to redraw.
     */
    public static void saveConversation(ContentResolver cr, ChatSession session, boolean refreshList) {
        ContentValues values = session.toValues();
        // With a conversation id, that id is the key; without one, the row is found by chat id,
        // limited to rows that still have no CONVID, so rows that already have a conversation id
        // are left alone.
        int updated = session.conversationId != null
                ? cr.update(ZohoLDContract.Conversations.CONTENT_URI, values, "CONVID=?", new String[]{session.conversationId})
                : cr.update(ZohoLDContract.Conversations.CONTENT_URI, values, "CHATID=? AND CONVID IS NULL", new String[]{session.chatId});
        if (updated == 0) cr.insert(ZohoLDContract.Conversations.CONTENT_URI, values);
        if (refreshList) {
            // The broadcast carries action 'receivelivechat', 'message' set to 'refreshchatlist'
            // and the chat id under 'chid'; LocalBroadcastManager delivers it only within this
            // process.
            Intent intent = new Intent("receivelivechat");
            intent.putExtra("message", "refreshchatlist");
            intent.putExtra("chid", session.chatId);
            LocalBroadcastManager.getInstance(LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
        }
    }

    /** Stores an article, replacing the one with its id. */
    public static void saveArticle(ContentResolver cr, Article article) {
        ContentValues values = new ContentValues();
        values.put("ARTICLE_ID", article.articleId);
        values.put("CATEGORY_ID", article.categoryId);
        values.put("CATEGORY_NAME", article.categoryName);
        values.put("VISITORS_VIEWED", article.viewed);
        values.put("LIKES", article.liked);
        values.put("DISLIKES", article.disliked);
        values.put("DEPT_ID", article.departmentId);
        values.put("CTIME", article.createdTime);
        values.put("MTIME", article.modifiedTime);
        values.put("ARTICLE_MESSAGE", article.title);
        values.put("ARTICLE_INFO", article.content);
        values.put("LATEST_AUTHOR", article.latestAuthor);
        // RATED_TYPE is added only on insert, so an update leaves the stored vote as it is and
        // saving fresh counts and text can't reset it.
        if (cr.update(ZohoLDContract.Articles.CONTENT_URI, values, "ARTICLE_ID=?", new String[]{article.articleId}) == 0) {
            values.put("RATED_TYPE", article.ratedType);
            cr.insert(ZohoLDContract.Articles.CONTENT_URI, values);
        }
    }

    /** Stores an article category, replacing the one with its id. */
    public static void saveArticleCategory(ContentResolver cr, ArticleCategory category) {
        ContentValues values = new ContentValues();
        values.put("CATEGORY_ID", category.categoryId);
        values.put("CATEGORY_NAME", category.categoryName);
        values.put("COUNT", category.count);
        if (cr.update(ZohoLDContract.ArticleCategories.CONTENT_URI, values, "CATEGORY_ID=?", new String[]{category.categoryId}) == 0) {
            cr.insert(ZohoLDContract.ArticleCategories.CONTENT_URI, values);
        }
    }

    /**
     * Passes straight to the resolver and returns the number of rows deleted.
     */
    public static int delete(ContentResolver cr, Uri uri, String selection, String[] args) {
        return cr.delete(uri, selection, args);
    }

    /** Runs a query on the SDK's database. */
    public static Cursor rawQuery(String sql) {
        // Reads the database itself, not through the ContentResolver; the caller owns the returned
        // Cursor and must close it.
        return ChatProvider.database(LiveChatRuntime.applicationManager.context).rawQuery(sql, null);
    }

    /** Sets the STATUS of one message of a chat. */
    public static void setMessageStatus(ContentResolver cr, String chatId, String msgId, int status) {
        ContentValues values = new ContentValues();
        values.put("STATUS", status);
        // Matches on both chat id and message id; if no row matches, nothing is written and no row
        // is added.
        cr.update(ZohoLDContract.Messages.CONTENT_URI, values, "CHATID=? AND MSGID=?", new String[]{chatId, msgId});
    }

    public static Cursor queryMessages(String selection, String[] args, String order) {
        // A null projection returns every column; selection, args and order go to the provider
        // unchanged, and the caller must close the Cursor.
        return LiveChatRuntime.applicationManager.context.getContentResolver().query(ZohoLDContract.Messages.CONTENT_URI, null, selection, args, order);
    }
}

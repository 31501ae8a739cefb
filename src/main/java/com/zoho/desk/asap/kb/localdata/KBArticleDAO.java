package com.zoho.desk.asap.kb.localdata;

import com.zoho.desk.asap.kb.entities.KBArticleEntity;

import java.util.List;

/** The KBArticles table: one row per article and locale; an article stored again replaces its row. */
public interface KBArticleDAO {

    /** The articles of a category in locale, in the order they were stored. */
    List<KBArticleEntity> getArticlesByCategory(String categoryId, String locale);

    /** The stored article, or null. */
    KBArticleEntity getArticle(String articleId, String locale);

    /** The stored article with this permalink, or null. */
    KBArticleEntity getArticleByPermalink(String permalink, String locale);

    void insertArticles(List<KBArticleEntity> articles);

    /** A category's first page: replaces every article stored for the category. */
    void insertCategoryArticles(String categoryId, List<KBArticleEntity> articles);

    void updateArticle(KBArticleEntity article);

    void deleteArticlesByCategory(String categoryId);

    void deleteAll();
}

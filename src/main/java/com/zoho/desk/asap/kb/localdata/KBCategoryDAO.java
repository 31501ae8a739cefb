package com.zoho.desk.asap.kb.localdata;

import com.zoho.desk.asap.kb.entities.KBCategoryEntitiy;

import java.util.List;

/**
 * The KBCategories table: one row per category and locale; a category stored again replaces its
 * row. Root ids and parent ids may be null (the root list).
 */
public interface KBCategoryDAO {

    /** The categories listed under parentId (null: the root categories) in locale. */
    List<KBCategoryEntitiy> getKBCategories(String parentId, String locale);

    /** Every category stored under the root rootId. */
    List<KBCategoryEntitiy> getCategoriesByRoot(String rootId);

    /** The root a category is stored under, or null. */
    String getRootCategoryId(String categoryId);

    void insertCategories(List<KBCategoryEntitiy> categories);

    /** Updates the rows of categories, matched by rowId. */
    void updateCategories(List<KBCategoryEntitiy> categories);

    /** Deletes the rows of categories, matched by rowId. */
    void deleteCategories(List<KBCategoryEntitiy> categories);

    void deleteCategoriesByRoot(String rootId);

    void deleteAllCategories();
}

package com.zoho.desk.asap.asap_community.localdata;

import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity;

import java.util.List;

import io.reactivex.Flowable;

/**
 * The DeskCommunityCategory table: the portal's community categories, flattened, in the order they
 * came. The roots are the categories whose parent is not stored.
 */
public interface CommunityCategoryDAO {

    /** The root categories, emitted now and again whenever the table changes. */
    Flowable<List<CommunityCategoryEntity>> getViewableCommunityRootCategoriesFlowable();

    List<CommunityCategoryEntity> getViewableCommunityRootCategories();

    /** The sub-categories of parentId. */
    List<CommunityCategoryEntity> getViewableCommunityCategories(String parentId);

    CommunityCategoryEntity getCategory(String id);

    String getCategoryName(String id);

    int countSubCategories(String id);

    /** 1 while the category holds topics, else 0. */
    int countTopics(String id);

    void insertAll(List<CommunityCategoryEntity> categories);

    void updateCategory(CommunityCategoryEntity category);

    void updateHasTopics(String id, boolean hasTopics);

    void updateHasComments(String id, boolean hasComments);

    void deleteAll();
}

/*
 * A knowledge-base category as Gson reads it, each JSON key copied into the field of the same
 * name. Child holds nested KBCategory objects, so categories form a tree of any depth, while
 * parentCategoryId and rootCategoryId link them by id.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class KBCategory {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("translatedName")
    private String translatedName;

    @SerializedName("description")
    private String description;

    @SerializedName("logoUrl")
    private String logoUrl;

    /**
     * Counts stay strings as sent; callers parse them and must handle null when the key is absent.
     */
    @SerializedName("articlesCount")
    private String articlesCount;

    @SerializedName("sectionsCount")
    private String sectionsCount;

    @SerializedName("parentCategoryId")
    private String parentCategoryId;

    @SerializedName("rootCategoryId")
    private String rootCategoryId;

    @SerializedName("permalink")
    private String permalink;

    /**
     * Starts empty, so a category without a "child" key yields an empty list; a JSON null still
     * sets it to null.
     */
    @SerializedName("child")
    private ArrayList<KBCategory> child = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTranslatedName() {
        return translatedName;
    }

    public String getDescription() {
        return description;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getArticlesCount() {
        return articlesCount;
    }

    public String getSectionsCount() {
        return sectionsCount;
    }

    public String getParentCategoryId() {
        return parentCategoryId;
    }

    public String getRootCategoryId() {
        return rootCategoryId;
    }

    public String getPermalink() {
        return permalink;
    }

    public ArrayList<KBCategory> getChild() {
        return child;
    }
}

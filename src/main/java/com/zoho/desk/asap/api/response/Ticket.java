/*
 * A ticket as Gson builds it from the portal's JSON, each key copied into the field of the same
 * name. Scalar values, including times, counts and ids, stay strings as sent. Nested objects
 * (assignee, product, account, layout details, resolution) become their own response types and are
 * null when their key is missing. Only status has a setter, so it is the one value callers can
 * change after parsing.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.HashMap;

public class Ticket {

    @SerializedName("id")
    private String id;

    @SerializedName("ticketNumber")
    private String ticketNumber;

    @SerializedName("subject")
    private String subject;

    @SerializedName("description")
    private String description;

    @SerializedName("status")
    private String status;

    @SerializedName("priority")
    private String priority;

    @SerializedName("channel")
    private String channel;

    @SerializedName("category")
    private String category;

    @SerializedName("subCategory")
    private String subCategory;

    @SerializedName("classification")
    private String classification;

    @SerializedName("email")
    private String email;

    @SerializedName("phone")
    private String phone;

    @SerializedName("language")
    private String language;

    /**
     * Times are kept as the strings the server sent; nothing here parses or checks their format.
     */
    @SerializedName("dueDate")
    private String dueDate;

    @SerializedName("createdTime")
    private String createdTime;

    @SerializedName("onholdTime")
    private String onholdTime;

    @SerializedName("departmentId")
    private String departmentId;

    @SerializedName("layoutId")
    private String layoutId;

    @SerializedName("productId")
    private String productId;

    /**
     * A count held as a string; callers must parse it and handle null.
     */
    @SerializedName("threadCount")
    private String threadCount;

    @SerializedName("creatorName")
    private String creatorName;

    @SerializedName("assigneePhotoURL")
    private String assigneePhotoURL;

    /**
     * Null when the ticket JSON carries no assignee key, as with each nested object here.
     */
    @SerializedName("assignee")
    private ASAPUser assignee;

    @SerializedName("product")
    private Product product;

    @SerializedName("account")
    private ASAPAccount account;

    /** The account's id, by which a stored list is filtered. */
    @SerializedName("accountId")
    private String accountId;

    @SerializedName("layoutDetails")
    private TicketLayout layoutDetails;

    /**
     * No initializer, unlike secondaryContacts, so a ticket without customFields leaves this null
     * and callers must check before reading keys.
     */
    @SerializedName("customFields")
    private HashMap<String,String> customFields;

    /**
     * Starts empty, so a ticket without this key yields an empty list; an explicit JSON null still
     * replaces it with null.
     */
    @SerializedName("secondaryContacts")
    private ArrayList<String> secondaryContacts = new ArrayList<>();

    @SerializedName("resolution")
    private TicketResolution resolution;

    /**
     * A primitive: a missing key leaves false, and a JSON null does not change it.
     */
    @SerializedName("hasBluePrint")
    private boolean hasBluePrint;

    public String getId() {
        return id;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Changes only this object; nothing here sends the new status to the server.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getPriority() {
        return priority;
    }

    public String getChannel() {
        return channel;
    }

    public String getCategory() {
        return category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getClassification() {
        return classification;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getLanguage() {
        return language;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getOnholdTime() {
        return onholdTime;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public String getProductId() {
        return productId;
    }

    public String getThreadCount() {
        return threadCount;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getAssigneePhotoURL() {
        return assigneePhotoURL;
    }

    public ASAPUser getAssignee() {
        return assignee;
    }

    public Product getProduct() {
        return product;
    }

    public ASAPAccount getAccount() {
        return account;
    }

    public TicketLayout getLayoutDetails() {
        return layoutDetails;
    }

    public HashMap<String,String> getCustomFields() {
        return customFields;
    }

    public ArrayList<String> getSecondaryContacts() {
        return secondaryContacts;
    }

    public TicketResolution getResolution() {
        return resolution;
    }

    /**
     * Read from the primitive field, so it returns false when the JSON had no hasBluePrint key.
     */
    public boolean hasBluePrint() {
        return hasBluePrint;
    }
}

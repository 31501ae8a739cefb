package com.zoho.desk.asap.kb.localdata;

import com.zoho.desk.asap.kb.entities.KBAttachmentEntity;

import java.util.List;

/** The KBAttachments table: the attachments of an article, stored under one key (article and locale). */
public interface KBAttachmentDAO {

    List<KBAttachmentEntity> getAttachments(String attachKey);

    /** Replaces the attachments stored under attachKey. */
    void insertAttachments(String attachKey, List<KBAttachmentEntity> attachments);

    void deleteAttachments(String attachKey);

    void deleteAll();
}

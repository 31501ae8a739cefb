package com.zoho.desk.asap.asap_community.localdata;

import com.zoho.desk.asap.asap_community.entities.TopicEntity;

import java.util.List;

/**
 * The DeskCommunityTopic table: the topics of the lists shown last, in the order they came. A
 * filter's categoryId of null or "-1" takes every category, a null type or label every type or
 * label.
 */
public interface CommunityTopicDAO {

    List<TopicEntity> getTopicsByFilter(String categoryId, String type, String label);

    /** Stores the topics after those held, each replacing an older copy of itself. */
    void insertTopics(List<TopicEntity> topics);

    /** Replaces the copy held under topicId (an id or a permalink), or adds the topic. */
    void saveTopic(String topicId, TopicEntity topic);

    /** Replaces the copy held under topicId, if one is held. */
    void updateTopic(String topicId, TopicEntity topic);

    void updateCommentCount(String topicId, String commentCount, String latestCommentTime);

    /** The user's like: the topic is voted and has one like more. */
    void markTopicVoted(String topicId);

    void deleteTopics(String categoryId, String type, String label);

    void clearTopics(String categoryId);

    void deleteTopic(String topicId);
}

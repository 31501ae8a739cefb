/*
 * Wraps a chat Message in one of a fixed set of variant types, each pairing the message with isTop
 * and isBottom flags plus three display flags held on the shared base. The base constructor is
 * private, so only the classes nested inside it can extend it. Every variant is a data class with
 * the same three constructor properties, so equals, hashCode, toString and copy are generated from
 * message, isTop and isBottom alone. Flags set after construction sit outside that generated
 * behaviour and must be copied over by hand.
 */
package com.zoho.desk.conversation.chat

import com.zoho.desk.conversation.pojo.Message

/**
 * Being private, this constructor is reachable only from code inside the class body, so the nested
 * variants are the only possible subclasses.
 */
abstract class NewChatModel private constructor(
    open var message: Message,
    open var isTop: Boolean,
    open var isBottom: Boolean
) {
    /**
     * These flags default to false and are not in any variant's constructor, so data class
     * equality and copy ignore them. For example, copy() of an InMessage whose isCanShowActor is
     * true returns one where it is false, yet the two still compare equal.
     */
    var isCanShowActor: Boolean = false
    var isCanShowDate: Boolean = false
    var isClickable: Boolean = false

    /**
     * With the defaults, InMessage(msg) equals InMessage(msg, false, false). The other variants
     * follow the same pattern.
     */
    data class InMessage(
        override var message: Message,
        override var isTop: Boolean = false,
        override var isBottom: Boolean = false
    ) : NewChatModel(message, isTop, isBottom)

    data class InCardMessage(
        override var message: Message,
        override var isTop: Boolean = false,
        override var isBottom: Boolean = false
    ) : NewChatModel(message, isTop, isBottom)

    data class OutMessage(
        override var message: Message,
        override var isTop: Boolean = false,
        override var isBottom: Boolean = false
    ) : NewChatModel(message, isTop, isBottom)

    data class LayoutOutMessage(
        override var message: Message,
        override var isTop: Boolean = false,
        override var isBottom: Boolean = false
    ) : NewChatModel(message, isTop, isBottom)

    data class OutListMessage(
        override var message: Message,
        override var isTop: Boolean = false,
        override var isBottom: Boolean = false
    ) : NewChatModel(message, isTop, isBottom)

    data class OutCarouselMessage(
        override var message: Message,
        override var isTop: Boolean = false,
        override var isBottom: Boolean = false
    ) : NewChatModel(message, isTop, isBottom)

    data class OutAttachmentMessage(
        override var message: Message,
        override var isTop: Boolean = false,
        override var isBottom: Boolean = false
    ) : NewChatModel(message, isTop, isBottom)

    data class OutOtherAttachmentMessage(
        override var message: Message,
        override var isTop: Boolean = false,
        override var isBottom: Boolean = false
    ) : NewChatModel(message, isTop, isBottom)

    data class InAudioAttachmentMessage(
        override var message: Message,
        override var isTop: Boolean = false,
        override var isBottom: Boolean = false
    ) : NewChatModel(message, isTop, isBottom)

    data class InFileAttachmentMessage(
        override var message: Message,
        override var isTop: Boolean = false,
        override var isBottom: Boolean = false
    ) : NewChatModel(message, isTop, isBottom)

    data class ActionMessage(
        override var message: Message,
        override var isTop: Boolean = false,
        override var isBottom: Boolean = false
    ) : NewChatModel(message, isTop, isBottom)

    data class InfoMessage(
        override var message: Message,
        override var isTop: Boolean = false,
        override var isBottom: Boolean = false
    ) : NewChatModel(message, isTop, isBottom)

    data class TextOutMessage(
        override var message: Message,
        override var isTop: Boolean = false,
        override var isBottom: Boolean = false
    ) : NewChatModel(message, isTop, isBottom)

    data class TextSingleArticleOutMessage(
        override var message: Message,
        override var isTop: Boolean = false,
        override var isBottom: Boolean = false
    ) : NewChatModel(message, isTop, isBottom)

    /**
     * Even a Space variant must be given a Message, since the shared base requires one.
     */
    data class Space(
        override var message: Message,
        override var isTop: Boolean = false,
        override var isBottom: Boolean = false
    ) : NewChatModel(message, isTop, isBottom)

    data class SubmitTicketOutMessage(
        override var message: Message,
        override var isTop: Boolean = false,
        override var isBottom: Boolean = false
    ) : NewChatModel(message, isTop, isBottom)

    data class SyncMessage(
        override var message: Message,
        override var isTop: Boolean = false,
        override var isBottom: Boolean = false
    ) : NewChatModel(message, isTop, isBottom) {
        // syncCount is declared in the body, so equals and copy ignore it. Two SyncMessages with
        // the same message and flags but different counts compare equal, and copy() resets the
        // count to 0.
        var syncCount = 0L
    }
}

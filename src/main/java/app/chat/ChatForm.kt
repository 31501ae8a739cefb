package app.chat

import json.JsonUtils
import java.util.Hashtable

/**
 * A chat form (kind 1): built from a Hashtable, serialized back under the same keys.
 */
class ChatForm private constructor(
    val kind: Int,
    val topicIdOrQuestion: Any?,
    val commentIdOrFormType: Any?,
    val repositoryOrName: Any?,
    val onSuccessOrTitle: Any?,
    var onFailureOrMessages: Any?,
) {

    /**
     * Kind 1: each msglist entry becomes a Message2, and absent keys give null fields.
     */
    constructor(map: Hashtable<String, Any>) : this(1,
        map["visitor_question"] as String?,
        map["form_type"] as String?,
        map["dname"] as String?,
        map["title"] as String?,
        map["msglist"]?.let { messages ->
            messages as ArrayList<Hashtable<String, Any>>}?.run {
            arrayListOf<MessageContent>().apply {
                for(index in this@run.indices) {
                    add(MessageContent(this@run[index]))
                }

            }
        })

    /** The form's type ("conversation": its questions asked one by one in the chat). */
    @JvmField
    val type: String = commentIdOrFormType.toString()

    /** The form's questions, none when it has no msglist. */
    @Suppress("UNCHECKED_CAST")
    @JvmField
    val messages: ArrayList<MessageContent> = onFailureOrMessages as ArrayList<MessageContent>? ?: arrayListOf()

    /**
     * Kind 1 serializes back under the same keys, leaving out null fields; kind 0 uses the
     * default.
     */
    override fun toString(): String {
        when(kind) {
            1 -> {
                val props = Hashtable<String, Any>()
                topicIdOrQuestion?.let { props["visitor_question"] = it }
                commentIdOrFormType?.let { props["form_type"] = it }
                repositoryOrName?.let { props["dname"] = it }
                onSuccessOrTitle?.let { props["title"] = it }
                onFailureOrMessages?.let { props["msglist"] = it }
                return JsonUtils.toJson(props)
            }
        }
        return super.toString()
    }
}

/*
 * Collects a message's fixed fields through a constructor, lets the caller set optional public
 * fields, then produces a ChatMessage in build. dname, text, isBot, msgId and meta must be
 * assigned before build to be included.
 */
package app.chat;

public final class ChatMessageBuilder {
    public final String chatId;
    public String convId;
    public final int type;
    public final String sender;
    public final long sendTime;
    public final long createTime;
    public String dname;
    public String text;
    public final int status;
    public boolean isBot;
    public String msgId;
    public ChatInfo meta;

    /**
     * This form leaves convId null unless the caller assigns it afterwards.
     */
    public ChatMessageBuilder(String chatId, int type, String sender, long sendTime, long createTime, int status) {
        this.chatId = chatId;
        this.type = type;
        this.sender = sender;
        this.sendTime = sendTime;
        this.createTime = createTime;
        this.status = status;
    }

    public ChatMessageBuilder(String conversationId, String chatId, int type, String sender, long sendTime, long createTime, int status) {
        this.convId = conversationId;
        this.chatId = chatId;
        this.type = type;
        this.sender = sender;
        this.sendTime = sendTime;
        this.createTime = createTime;
        this.status = status;
    }

    public final ChatMessage build() {
        // respondedValue and msgMeta are always passed as null, and each call creates a new
        // message whose id is -1.
        return new ChatMessage(this.convId, this.chatId, this.sender, this.dname, this.msgId, this.sendTime, this.createTime, this.type, this.text, this.status, this.isBot, null, this.meta, null);
    }
}

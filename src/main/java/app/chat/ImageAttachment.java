package app.chat;

/** An image of a chat, as the image viewer pages through them: its file by message time and name. */
public final class ImageAttachment {
    public final String fileName;
    /** The message's send time, which names the stored file. */
    public final long attachmentId;
    public final long fileSize;

    public ImageAttachment(String fileName, long attachmentId, long fileSize) {
        this.fileName = fileName;
        this.attachmentId = attachmentId;
        this.fileSize = fileSize;
    }
}

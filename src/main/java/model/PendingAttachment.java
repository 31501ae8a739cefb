package model;

/** A file the visitor attached before the conversation had a chat id; sent once it has one. */
public final class PendingAttachment {
    /** Path of the file when it is an image, else null. */
    public final String image;
    public final String mimeType;
    public final long time;
    /** Path of the file. */
    public final String file;

    public PendingAttachment(String image, String mimeType, long time, String file) {
        this.image = image;
        this.mimeType = mimeType;
        this.time = time;
        this.file = file;
    }
}

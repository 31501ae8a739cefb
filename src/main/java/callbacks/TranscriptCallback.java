package callbacks;

/** Told when a transcript fetch for a chat channel ends with nothing to store. */
public interface TranscriptCallback {
    void onTranscriptFetched(String channelId, int count);
}

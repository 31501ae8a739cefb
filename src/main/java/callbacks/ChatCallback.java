package callbacks;

/** Told what a SendMessageThread's reply asks of the chat screen; ChatFragment2 is one. */
public interface ChatCallback {
}

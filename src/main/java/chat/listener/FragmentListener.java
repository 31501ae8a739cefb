package chat.listener;

/** The card that opened a picker screen (the location map). */
public interface FragmentListener {
}

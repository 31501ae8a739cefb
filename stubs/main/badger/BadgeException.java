package badger;

/** Stand-in (see {@link Badger}): a badge that could not be shown. */
public class BadgeException extends Exception {
    public BadgeException(String message) {
        super(message);
    }
}

/*
 * Immutable pairing of a name with an integer count, set once.
 */
package app.chat;

public final class ItemCount {
    public final String name;
    public final int count;

    public ItemCount(String name, int count) {
        this.name = name;
        this.count = count;
    }
}

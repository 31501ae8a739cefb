/*
 * Pairs a display label with a key; ordering compares only sortKey, lexicographically and
 * case-sensitively, and ignores label.
 */
package app.chat;

public final class SortablePair implements Comparable {
    public final String label;
    public final String sortKey;

    @Override
    public final int compareTo(Object o) {
        // The cast means comparing against any other type throws ClassCastException.
        String str = ((SortablePair) o).sortKey;
        return this.sortKey.compareTo(str);
    }

    public SortablePair(String label, String sortKey) {
        this.label = label;
        this.sortKey = sortKey;
    }
}

package model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the React Native date-picker module's wheel set (an npm package, served as no jar): whether a
 * wheel still spins, and the date texts the wheels show, the current one first, then the ones to fall back to.
 */
public class WheelValues {
    public boolean loading;
    public final List<String> values = new ArrayList<>();

    public boolean isLoading() {
        return loading;
    }

    public String getValueAt(int index) {
        return index < values.size() ? values.get(index) : "";
    }
}

package wheel;

import com.henninghall.date_picker.pickers.Picker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for one wheel of the React Native date-picker module (an npm package, served as no jar): its
 * picker, the values it shows by index, and the display text of a value (the value itself).
 */
public class Wheel {
    public final Picker picker;
    public final List<String> values = new ArrayList<>();

    public Wheel(Picker picker) {
        this.picker = picker;
    }

    public String getDisplayValue(String value) {
        return value;
    }
}

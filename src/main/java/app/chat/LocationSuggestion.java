package app.chat;

/** A place the visitor can pick for a location card: names, address and coordinates as text. */
public final class LocationSuggestion {
    public String name;
    public String placeName;
    public String primaryTitle;
    public String secondaryTitle;
    public String tertiaryTitle;
    public String address;
    public String latitude;
    public String longitude;
}

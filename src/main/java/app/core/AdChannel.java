package app.core;

/**
 * The channel events that start-up counts: the app started, its first process started, consent
 * already given or still missing, consent just given, the work after consent began, attribution.
 */
public enum AdChannel {
    ADCHANNEL_10010027("10010027"),
    ADCHANNEL_10010028("10010028"),
    ADCHANNEL_10010029("10010029"),
    ADCHANNEL_10010030("10010030"),
    ADCHANNEL_10010031("10010031"),
    ADCHANNEL_10010034("10010034"),
    ADCHANNEL_10010035("10010035");

    public final String value;

    AdChannel(String value) {
        this.value = value;
    }
}

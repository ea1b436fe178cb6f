package lanvivan.vast.model;

/**
 * Stand-in for the VAST library's tracking event names (not served by any registry here): the
 * linear tracking events AdPlugin fires, named as the VAST "event" attribute spells them.
 */
public enum TRACKING_EVENTS_TYPE {
    start, firstQuartile, midpoint, thirdQuartile, complete
}

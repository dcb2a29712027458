// Stand-in for the INFOnline measurement library IOLEventType: kinds of measured events.
package de.infonline.lib;

public enum IOLEventType {
    ViewAppeared
}

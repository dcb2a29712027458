// Stand-in for the Facebook Android SDK 3 GraphUser: the fields of a signed-in or friend profile.
package com.facebook.model;

public interface GraphUser {

    String getId();

    String getName();

    String getFirstName();

    String getLastName();

    /** A profile field by its Graph name, e.g. "email"; null when the profile lacks it. */
    Object getProperty(String propertyName);

    /** The home town; null when the profile names none. */
    GraphPlace getLocation();
}

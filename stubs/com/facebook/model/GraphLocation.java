// Stand-in for the Facebook Android SDK 3 GraphLocation: the address part of a place.
package com.facebook.model;

public interface GraphLocation {

    String getCity();
}

// Stand-in for the Facebook Android SDK 3 GraphPlace: a named place with its location.
package com.facebook.model;

public interface GraphPlace {

    GraphLocation getLocation();
}

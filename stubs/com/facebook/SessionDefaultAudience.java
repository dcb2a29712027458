// Stand-in for the Facebook Android SDK 3 SessionDefaultAudience: who may see what the app posts.
package com.facebook;

public enum SessionDefaultAudience {
    EVERYONE
}

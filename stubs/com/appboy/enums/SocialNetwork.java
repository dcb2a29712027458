// Stand-in for the Appboy SDK SocialNetwork: where a share went.
package com.appboy.enums;

public enum SocialNetwork {
    FACEBOOK
}

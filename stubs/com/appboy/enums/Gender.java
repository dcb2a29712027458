// Stand-in for the Appboy SDK Gender.
package com.appboy.enums;

public enum Gender {
    FEMALE
}

/*
 * Holds a list of user strings for membership checks; the default constructor starts empty, the
 * other keeps the given list itself, and add appends without removing duplicates.
 */
package com.fenlevex.android.domain.model.user;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple class to keep list of users
 */
public class DisclaimerDisplayedTo {

    public List<String> users;

    public DisclaimerDisplayedTo() {
        this.users = new ArrayList<>();
    }

    public DisclaimerDisplayedTo(List<String> users) {
        this.users = users;
    }

    public void add(String user) {
        this.users.add(user);
    }

    public boolean contains(String user) {
        return this.users.contains(user);
    }
}

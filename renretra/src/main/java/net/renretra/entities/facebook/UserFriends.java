/*
 * Wraps a collection of UserFriend in a data field with a plain getter and setter; setData keeps
 * the reference it is given.
 */
package net.renretra.entities.facebook;

import java.util.Collection;

public class UserFriends {
    private Collection<UserFriend> data;

    public Collection<UserFriend> getData() {
        return data;
    }

    public void setData(Collection<UserFriend> data) {
        this.data = data;
    }
}

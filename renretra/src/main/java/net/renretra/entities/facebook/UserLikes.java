/*
 * Wraps a collection of UserLike in a data field with a plain getter and setter; setData keeps the
 * given reference.
 */
package net.renretra.entities.facebook;

import java.util.Collection;

public class UserLikes {
    private Collection<UserLike> data;

    public Collection<UserLike> getData() {
        return data;
    }

    public void setData(Collection<UserLike> data) {
        this.data = data;
    }
}

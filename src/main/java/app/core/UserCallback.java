/*
 * Single-method callback that receives a MyUser instance.
 */
package app.core;

import model.o.MyUser;

public interface UserCallback {
    void onUser(MyUser user);
}

/*
 * Callback reporting, for a user id, whether deleting that user's object succeeded.
 */
package com.belsavo.iclocker.interfaces;

public interface DeleteUserObjectListener {
    void onDeleteUserObject(String userId, boolean isSuccess);

}

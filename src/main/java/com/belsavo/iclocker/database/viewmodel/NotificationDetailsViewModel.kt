/*
 * Stores and reads a user's notification records through the notification DAO of the app database.
 * Queries that return LiveData go straight to the DAO, and the caller observes them. Inserts,
 * updates, deletes and one-shot queries each run in a private AsyncTask, so the DAO call happens
 * on a background thread. Results and completion signals then go back through
 * NotificationInterface or DeleteUserObjectListener callbacks.
 */
package com.belsavo.iclocker.database.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData

import com.belsavo.iclocker.database.BioCloudDatabase
import com.belsavo.iclocker.interfaces.DeleteUserObjectListener
import com.belsavo.iclocker.interfaces.NotificationInterface
import com.belsavo.iclocker.pojo.NotificationDetailsModel

class NotificationDetailsViewModel (application: Application) : AndroidViewModel(application) {

    private val bioCloudDatabase : BioCloudDatabase = BioCloudDatabase.getDatabase(application)
    private var notificationList: LiveData<List<NotificationDetailsModel>>? = null
    internal var count = 0

    /**
     * Each call asks the DAO for a LiveData, which Room-style DAOs refresh when the table changes,
     * so observers see later inserts and deletes.
     */
    fun fetchAllNotifications(userId: String): LiveData<List<NotificationDetailsModel>> {
        return bioCloudDatabase.notificationDao().fetchAllNotificationDetails(userId)
    }

    fun insertSingleNotificationDetailsModel(detailsModel: NotificationDetailsModel) {
        // A new task is built on every call because an AsyncTask instance can execute only once;
        // this insert gives the caller no completion signal.
        InsertSingleNotification(bioCloudDatabase, detailsModel).execute()
    }

    /**
     * The notifier hears back only after the update has run, unlike the insert and delete calls,
     * which give no signal.
     */
    fun updateSingleNotificationDetailsModel(model: NotificationDetailsModel, notifier: NotificationInterface) {
        UpdateSingleNotification(bioCloudDatabase, notifier, model).execute()
    }

    fun fetchSingleNotificationDetailsModel(locationId: String, userId: String): LiveData<NotificationDetailsModel> {
        return bioCloudDatabase.notificationDao().getSingleNotificationDetailsModel(locationId, userId)
    }

    fun deleteSingleNotificationDetailsModel(clockInLog: NotificationDetailsModel) {
        DeleteSingleNotification(bioCloudDatabase, clockInLog).execute()
    }

    fun deleteUserNotificationDetailsModel(userId: String, listener: DeleteUserObjectListener) {
        // The listener is called from the worker thread, not the main thread; see
        // DeleteUserNotification.
        DeleteUserNotification(bioCloudDatabase, listener, userId).execute()
    }

    /**
     * The read count arrives later through countInterface.postCount, not as a return value.
     */
    fun getReadNotificationDetailsModel(userId: String, countInterface: NotificationInterface) {
        GetReadNotifications(bioCloudDatabase, countInterface, userId).execute()
    }

    fun getLatestNotificationDetailsModel(userId: String, countInterface: NotificationInterface) {
        GetLatestNotifications(bioCloudDatabase, countInterface, userId).execute()
    }

    /**
     * Holds the database and model only for one background insert; it does nothing in
     * onPostExecute.
     */
    private class InsertSingleNotification internal constructor(internal var bioCloudDatabase: BioCloudDatabase, internal var detailsModel: NotificationDetailsModel) : android.os.AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg voids: Void?): Void? {
            bioCloudDatabase.notificationDao().insertNotificationDetails(detailsModel)
            return null
        }
    }

    private class UpdateSingleNotification internal constructor(internal var bioCloudDatabase: BioCloudDatabase, internal var notifier: NotificationInterface, internal var clockInLog: NotificationDetailsModel) : android.os.AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg voids: Void?): Void? {
            bioCloudDatabase.notificationDao().updateRecord(clockInLog)
            return null
        }

        /**
         * onPostExecute runs on the main thread after doInBackground returns, so postUpdate is
         * only called once updateRecord has completed.
         */
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            notifier.postUpdate()
        }
    }

    private class DeleteSingleNotification internal constructor(internal var bioCloudDatabase: BioCloudDatabase, internal var clockInLog: NotificationDetailsModel) : android.os.AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg voids: Void?): Void? {
            bioCloudDatabase.notificationDao().deleteRecord(clockInLog)
            return null
        }
    }

    private class DeleteUserNotification internal constructor(
            internal var bioCloudDatabase: BioCloudDatabase, internal var listener: DeleteUserObjectListener,
            internal var userId: String) : android.os.AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg voids: Void): Void? {
            bioCloudDatabase.notificationDao().deleteNotificationDetailsModelForUser(userId)
            // Runs on the background thread right after the delete, passing the model's name as a
            // label and true; if deleteNotificationDetailsModelForUser throws, this line is never
            // reached.
            listener.onDeleteUserObject("NotificationDetailsModel", true)
            return null
        }
    }

    private class GetReadNotifications internal constructor(internal var bioCloudDatabase: BioCloudDatabase, internal var countInterface: NotificationInterface,
            internal var userId: String) : android.os.AsyncTask<Void, Void, Int>() {
        /**
         * The DAO count may come back as a boxed Int, so the result type is nullable.
         */
        override fun doInBackground(vararg voids: Void?): Int? {
            return bioCloudDatabase.notificationDao().getReadNotificationDetailsModelCount(userId)
        }

        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result)
            // A null count becomes 0, so a DAO result of null reaches postCount as 0 rather than
            // crashing the unboxing.
            countInterface.postCount(result ?: 0)
        }
    }

    private class GetLatestNotifications internal constructor(internal var bioCloudDatabase: BioCloudDatabase, internal var countInterface: NotificationInterface,
            internal var userId: String) : android.os.AsyncTask<Void, Void, NotificationDetailsModel>() {
        override fun doInBackground(vararg voids: Void?): NotificationDetailsModel? {
            // The latest record for the user, or null when the DAO finds none.
            return bioCloudDatabase.notificationDao().getLatestNotif(userId)
        }

        override fun onPostExecute(result: NotificationDetailsModel?) {
            super.onPostExecute(result)
            // Unlike the count, a null result is passed through unchanged, so getNotification must
            // handle null.
            countInterface.getNotification(result)
        }
    }



}

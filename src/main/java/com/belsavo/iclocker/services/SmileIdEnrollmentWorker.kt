/*
 * Runs a one-time background job that submits a user's enrollment or re-enrollment through
 * SIDNetworkRequest and reports the outcome with broadcasts, notifications and analytics logs.
 * scheduleEnrollmentJob packs the ids and flags into WorkManager input data and replaces any job
 * under the same tag. doWork reads them back, starts a one-minute countdown on the main looper,
 * attaches this worker as the request's listener, fills the partner params and submits. doWork
 * returns right after submitting, so the outcome arrives later in onUpdate, onEnrolled, onError
 * and onComplete, which share the userId, isReEnrollment, startTime, intent and countDownTimer
 * fields set in doWork. onEnrolled, onError and onComplete each cancel the countdown; if none does
 * so within a minute, onProcessCountDownExceeded sends a timeout broadcast.
 */
package com.belsavo.iclocker.services

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.belsavo.iclocker.MainApplication
import com.belsavo.iclocker.R
import com.belsavo.iclocker.database.model.User
import com.belsavo.iclocker.database.viewmodel.UserViewModel
import com.belsavo.iclocker.events.AnswersLog
import com.belsavo.iclocker.events.ClockInEvent
import com.belsavo.iclocker.interfaces.SingleUserListener
import com.belsavo.iclocker.interfaces.SingleUserUpdatedListener
import com.belsavo.iclocker.notifications.NotificationUtils
import com.belsavo.iclocker.pojo.Enrollment
import com.belsavo.iclocker.rest.request.ClockInRequest
import com.belsavo.iclocker.utils.AccountUtils
import com.belsavo.iclocker.utils.SIDRequestUtils
import com.belsavo.iclocker.utils.Utilities
import com.melvadex.libsmileid.core.SIDNetworkRequest
import com.melvadex.libsmileid.core.SIDResponse
import com.melvadex.libsmileid.exception.SIDException
import com.melvadex.libsmileid.model.PartnerParams
import com.melvadex.libsmileid.model.SIDMetadata
import com.melvadex.libsmileid.net.model.status.StatusResponse

import timber.log.Timber

/**
 * Worker that also serves as the request's completion, enrollment, error and progress listener, so
 * its fields carry state from doWork into callbacks that run after doWork has returned.
 */
class SmileIdEnrollmentWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams), SIDNetworkRequest.OnCompleteListener, SIDNetworkRequest.OnEnrolledListener,
        SIDNetworkRequest.OnErrorListener, SIDNetworkRequest.OnUpdateListener {

    /**
     * Nullable copy of the context, replaced with applicationContext in doWork; later code reads
     * it with !! or ?.
     */
    private var context: Context? = context
    /**
     * Countdown length in minutes; doWork converts it to milliseconds as 1 * 60 * 1000 = 60000.
     */
    private val TIMEOUT = 1L // 1 Minutes
    /**
     * Assigned inside a runnable posted to the main looper, so it is initialized only once that
     * runnable has run.
     */
    private lateinit var countDownTimer: CountDownTimer
    /**
     * Set just before the config is built; it feeds the config, the token key and every duration
     * that is logged.
     */
    private var startTime: Long = 0
    private lateinit var mSINetworkRequest: SIDNetworkRequest
    private var userId:String? = ""
    private var isReEnrollment:Boolean = false
    /**
     * Last broadcast intent built; onComplete re-sends whatever it holds: the progress-0 upload
     * intent, or the error intent after a non-re-enrollment error.
     */
    private lateinit var intent:Intent

    companion object {
        const val TAG = "SmileIdEnrollmentWorker"
        private const val TIME_INTERVAL = 200L

        /**
         * The request runs only while a network is connected; the keys written here must match the
         * strings doWork reads back.
         */
        fun scheduleEnrollmentJob(userId:String, smileJobId:String, smileUserId:String, jobTag:String, isReEnrollment:Boolean) {

            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED )
                    .build()

            // JOB_REQUEST_TYPE is written into the input data but never read back by this class.
            val data = Data.Builder().putString("USER_TAG_", jobTag)
                    .putString("userId", userId)
                    .putBoolean("re_enroll", isReEnrollment)
                    .putString("smile_user_id", smileUserId)
                    .putString("smile_job_id", smileJobId)
                    .putInt("JOB_REQUEST_TYPE", 101)
                    .build()

            val request = OneTimeWorkRequest.Builder(SmileIdEnrollmentWorker::class.java)
                    .addTag(TAG)
                    .setInputData(data)
                    .setConstraints(constraints)
                    .build()

            // Cancelling all work tagged TAG before enqueueing makes the new request replace any
            // earlier enrollment job still queued or running.
            WorkManager.getInstance().cancelAllWorkByTag(TAG)
            WorkManager.getInstance().enqueue(request)
        }
    }

    override fun doWork(): Result {
        this.context = applicationContext

        // Gives the worker thread a looper if it has none; the timer itself is created on the main
        // looper below.
        if (Looper.myLooper() == null) {
            Looper.prepare()
        }

        // 60000 ms with TIME_INTERVAL of 200 ms gives about 300 onTick calls before onFinish.
        val duration = TIMEOUT * 60 * 1000 // 1 minutes
        // Sending broadcast to notify that we are submitting to Smile Identity
        intent = Intent("com.belsavo.iclocker.smile.upload")
        // First upload broadcast, sent without extras; a second one carrying progress 0 follows
        // once the inputs are read.
        context!!.sendBroadcast(intent)
        // Starting timer on the main looper, which keeps running after doWork returns
        Handler(Looper.getMainLooper()).post {
            // onFinish runs only if no callback has cancelled the timer within the full duration.
            countDownTimer = object : CountDownTimer(duration.toLong(), TIME_INTERVAL) {
                override fun onTick(millisUntilFinished: Long) {
                    Timber.d("onTick")
                }
                override fun onFinish() {
                    // Define Failure
                    onProcessCountDownExceeded()
                }
            }
            countDownTimer.start()
        }

        // Missing keys yield null ids, which are passed on unchanged; re_enroll defaults to false.
        val smileJobId = inputData.getString("smile_job_id")
        val smileUserId = inputData.getString("smile_user_id")
        val userId = inputData.getString("userId")
        this.userId = userId
        val isReEnrollment = inputData.getBoolean("re_enroll", false)
        this.isReEnrollment = isReEnrollment
        // Sending broadcast to notify that upload has started
        intent = Intent("com.belsavo.iclocker.smile.upload")
        intent.putExtra("com.belsavo.iclocker.smile.upload.update.progress", 0)
        context!!.sendBroadcast(intent)
        // All listeners are attached before initialize, registerListeners and submit;
        // authentication results go to onEnrolled, so enrollment and authentication share one
        // handler.
        mSINetworkRequest = SIDNetworkRequest(context)
        mSINetworkRequest.setOnCompleteListener(this)
        mSINetworkRequest.setOnErrorListener(this)
        mSINetworkRequest.setOnUpdateListener(this)
        mSINetworkRequest.setOnEnrolledListener(this)
        mSINetworkRequest.setOnAuthenticatedListener { onEnrolled(it) }
        mSINetworkRequest.initialize()
        mSINetworkRequest.registerListeners()
        // The user and job ids are written to the SIDMetadata singleton here, to the request's own
        // params at 136, and again in setPartnerParams, which also adds job type, timestamp, token
        // and data.
        val params = SIDMetadata.INSTANCE.partnerParams
        params.setUserId(smileUserId)
        params.setEnrolledJobId(smileJobId)
        val isUserTagEnabled = inputData.getString("USER_TAG_")
        // The same startTime goes into the config and the token key, so the timestamp sent and the
        // key are derived from one value.
        startTime = System.currentTimeMillis()
        val config = if (isReEnrollment) SIDRequestUtils.getReEnrollConfig(context, isUserTagEnabled, userId, startTime) else
            SIDRequestUtils.getEnrollConfig(context, isUserTagEnabled, userId, startTime)
        mSINetworkRequest.getPartnerParams().setEnrolledJobId(smileJobId)
        mSINetworkRequest.getPartnerParams().setUserId(smileUserId)
        setPartnerParams(startTime, smileUserId, smileJobId)
        // Show pending notification
        NotificationUtils.showProgressNotification(context, if (isReEnrollment) "Re-enrolling..." else "Enrolling user...", "", NotificationUtils.ENROLLMENT_NOTIFICATION)
        // Submitted last, after the progress notification is shown and all params are in place.
        mSINetworkRequest.submit(config)

        // Reports success as soon as submit has been called; the upload's real outcome reaches
        // only the callbacks, not WorkManager.
        return Result.SUCCESS
    }

    /**
     * Stops the countdown so no timeout broadcast follows once WorkManager stops the work.
     */
    override fun onStopped(cancelled: Boolean) {
        super.onStopped(cancelled)
        countDownTimer.cancel()
    }

    /**
     * Mutates and returns the shared SIDMetadata params; doWork ignores the return value and
     * relies on the mutation. The token key is computed from startTime and userId, matching the
     * timestamp value added just before it.
     */
    private fun setPartnerParams(startTime: Long, smileUserId:String?, smileJobId:String?): PartnerParams {
        val partnerParams = SIDMetadata.INSTANCE.partnerParams
        partnerParams.setUserId(smileUserId)
        partnerParams.setEnrolledJobId(smileJobId)
        partnerParams.setJobType(8)
        partnerParams.additionalValue("timestamp", startTime.toString())
        val key = SIDRequestUtils.getIclockerKey(context, startTime, userId)
        Timber.tag(TAG).d("getAuthPartnerParams: key generated")
        partnerParams.additionalValue("token", key)
        // The data value is the string form of an Enrollment built from the three ids.
        val enr = Enrollment(smileUserId, smileJobId, userId)
        partnerParams.additionalValue("data", enr.toString())
        return partnerParams
    }

    /**
     * Handles both enrollment and authentication. The re_enroll broadcast, carrying the returned
     * user id and the success text, and the re-enroll notification are sent before isSuccess is
     * checked, so they go out for every response.
     */
    override fun onEnrolled(sidResponse: SIDResponse) {
        Timber.tag(TAG).d("onEnrolled: sidResponse-> $sidResponse")
        val intent = Intent()
        intent.action = "com.belsavo.iclocker.smile.upload.re_enroll"
        val userId = sidResponse.partnerParams.userId
        intent.putExtra("com.belsavo.iclocker.smile.upload.message.one", userId)
        val message = getString(R.string.re_enroll_successful)
        intent.putExtra("com.belsavo.iclocker.smile.upload.message.two", message)

        Utilities.showNotification(context, getString(R.string.re_enroll_title),
                message, NotificationUtils.ENROLLMENT_NOTIFICATION)

        context?.sendBroadcast(intent)
        // Always logged as a SUCCESS report, whatever isSuccess holds.
        logAuthMessage(sidResponse)
        // An IllegalArgumentException from unregistering is logged so the rest of the handler
        // still runs.
        try {
            mSINetworkRequest.unregisterListeners()
        } catch (e: IllegalArgumentException) {
            Timber.e(e, "onAuthenticated: ")
        }
        countDownTimer.cancel()
        // On success, the returned ids are stored in account settings and on the local User
        // record, which is marked enrolled.
        if (sidResponse.isSuccess) {
            val partnerParams = sidResponse.partnerParams
            val smileUserId = partnerParams.userId
            val statusResponse: StatusResponse = sidResponse.statusResponse
            val result: com.melvadex.libsmileid.net.model.status.Result = statusResponse.result
            val smileJobId: String? = result.smileJobID
            Timber.tag(TAG).d("onEnrolled: raw->%s", sidResponse.statusResponse.rawJsonString)
            AccountUtils.setSmileJobId(context, smileJobId)
            AccountUtils.setSmileUserId(context, smileUserId)
            val userViewModel = UserViewModel(MainApplication.getInstance())
            // The local record is updated only if the fetch returns a user; with null, only the
            // account settings keep the new ids.
            userViewModel.fetchSingleUser(this.userId, object : SingleUserListener {
                override fun onSingleUserFetched(user: User?) {
                    if (user != null) {
                        user.smileJobId = smileJobId
                        user.smileId = smileUserId
                        user.isEnrolled = true
                        userViewModel.updateSingleUser(user, object : SingleUserUpdatedListener {
                            override fun onSingleUserUpdated() {
                                // Nothing for now
                            }

                        })
                    }
                }

            })
            Utilities.showNotification(context, getString(R.string.enrollment_exist_title),
                    getString(R.string.enrollment_successful), NotificationUtils.ENROLLMENT_NOTIFICATION)
        } else {
            // On failure, the notification text is chosen by the re-enrollment flag.
            if(isReEnrollment) {
                Utilities.showNotification(context, getString(R.string.enrollment_exist_title),
                        getString(R.string.re_enroll_fail), NotificationUtils.ENROLLMENT_NOTIFICATION)
            } else {
                Utilities.showNotification(context, getString(R.string.enrollment_exist_title),
                        getString(R.string.enroll_fail), NotificationUtils.ENROLLMENT_NOTIFICATION)
            }
        }
    }

    /**
     * Duration is the current time minus startTime; for example, a start at 10000 and a stop at
     * 12500 logs 2500 ms.
     */
    private fun logAuthMessage(sidResponse: SIDResponse) {
        val stop = System.currentTimeMillis()
        val duration = stop - startTime
        AnswersLog.logAuthRequests(ClockInEvent.AuthServer.SMILE,
                ClockInEvent.Report.SUCCESS, ClockInRequest.ClockInMode.ONLINE,
                ClockInEvent.Event.ON_ENROLL,
                duration)
        AnswersLog.logSmileErrorRequest("SMILE ON_RE_ENROLL", "FROM=> NORMAL_USER",
                "JobId=> " + sidResponse.partnerParams.jobId,
                "Result Text=> " + sidResponse.resultText,
                "ConfidenceValue=> " + sidResponse.confidenceValue,
                "Duration => " + duration + "ms",
                "UserID=> " + AccountUtils.getUserId(context))
    }

    /**
     * Removes the progress notification by its id, stops the countdown and re-sends the intent
     * field, not a new intent.
     */
    override fun onComplete() {
        Timber.tag(TAG).d("[onComplete]: here Intent: ${intent.action}")
        // The result is cast to a non-null NotificationManager.
        val manager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(NotificationUtils.ENROLLMENT_NOTIFICATION)
        countDownTimer.cancel()
        context?.sendBroadcast(intent)
    }

    /**
     * Resolves resources through the context field, which must be non-null here.
     */
    private fun getString(stringId: Int): String {
        return context!!.getString(stringId)
    }

    override fun onError(sidException: SIDException) {
        Timber.tag(TAG).e("onError: %s", sidException.message)
        // For re-enrollment the progress notification is removed and the listeners and timer are
        // released; no error broadcast or log entry is sent.
        if(isReEnrollment) {
            getString(R.string.re_enroll_title)
            val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Removing on-progress notification
            manager.cancel(NotificationUtils.ENROLLMENT_NOTIFICATION)
            try {
                mSINetworkRequest.unregisterListeners()
            } catch (e: IllegalArgumentException) {
                Timber.tag(TAG).d(e)
            }
            countDownTimer.cancel()
        } else {
            // Outside re-enrollment, the error is logged, shown as a notification with a message
            // mapped from the exception, and broadcast on the error action before the listeners
            // and timer are released.
            logErrorMessage(sidException)
            val message = getString(Utilities.getSIDErrorMessage(sidException))
            Utilities.showNotification(context, "Error!", message, NotificationUtils.ENROLLMENT_NOTIFICATION)
            // Replaces the intent field, so a later onComplete re-sends this error broadcast.
            this.intent = Intent("com.belsavo.iclocker.smile.upload.error")
            this.intent.putExtra("com.belsavo.iclocker.smile.upload.message.one", message)
            context!!.sendBroadcast(intent)
            try {
                mSINetworkRequest.unregisterListeners()
            } catch (e: IllegalArgumentException) {
                Timber.tag(TAG).d(e)
            }
            countDownTimer.cancel()
        }
    }

    /**
     * Logs the error code, message and failed tag, with the time since startTime as the duration.
     */
    private fun logErrorMessage(sidException: SIDException) {
        val stop = System.currentTimeMillis()
        val duration = stop - startTime
        Timber.d("onError: exception--> $sidException")
        Timber.d("onError: Error Code: " + sidException.errorCode)
        AnswersLog.logAuthRequests(ClockInEvent.AuthServer.SMILE,
                ClockInEvent.Report.FAILED, ClockInRequest.ClockInMode.ONLINE,
                ClockInEvent.Event.ON_ERROR,
                duration)
        AnswersLog.logSmileErrorRequest("SMILE ON_ERROR", "FROM=> NORMAL_USER",
                "Message=> " + sidException.message,
                "Error code=>" + sidException.errorCode,
                "Failed tag=> " + sidException.failedTag,
                "Duration => " + duration + "ms",
                "UserID=> " + AccountUtils.getUserId(context))
    }

    /**
     * Every progress value is broadcast; only at exactly 100 is the upload duration also logged,
     * with a NONE report.
     */
    override fun onUpdate(progress: Int) {
        Timber.d("onUpdate: progress-> $progress")
        if (progress == 100) {
            val stop = System.currentTimeMillis()
            val duration = stop - startTime
            AnswersLog.logAuthRequests(ClockInEvent.AuthServer.SMILE,
                    ClockInEvent.Report.NONE, ClockInRequest.ClockInMode.ONLINE,
                    ClockInEvent.Event.ON_UPLOAD,
                    duration)
        }
        // We send broadcast so that we can show the progress
        val intent = Intent("com.belsavo.iclocker.smile.upload.update")
        intent.putExtra("com.belsavo.iclocker.smile.upload.update.progress", progress)
        context!!.sendBroadcast(intent)
    }

    /**
     * Called from the timer's onFinish on the main thread; it only broadcasts the timeout message
     * and leaves the request and its listeners registered.
     */
    fun onProcessCountDownExceeded() {
        Timber.tag(TAG).d("onProcessCountDownExceeded")
        val message = context!!.getString(R.string.failed_job_status_auth)
        val intent = Intent("com.belsavo.iclocker.smile.upload.timeout")
        intent.putExtra("com.belsavo.iclocker.smile.upload.message.one", message)
        context!!.sendBroadcast(intent)
    }

    private fun jobFinishedAndRetry() {

    }
}

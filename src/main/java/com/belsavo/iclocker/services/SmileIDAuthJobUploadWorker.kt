/*
 * Runs a Smile ID authentication upload for a clock-in request as a WorkManager job, and reports
 * progress and the outcome through broadcasts. scheduleOfflineJob packs the request into input
 * Data and replaces any queued job with the same tag. doWork unpacks that data, builds a
 * one-minute timeout timer on the main thread, fills the shared partner params and submits the
 * request. The SIDNetworkRequest then calls back onUpdate, onAuthenticated, onError and
 * onComplete, and each of these sends a broadcast. Only onAuthenticated also stores a ClockInLog.
 * If the timer runs out before any of the success, error or completion callbacks cancels it, a
 * timeout broadcast is sent instead.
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

import com.evernote.android.job.JobManager
import com.belsavo.iclocker.MainApplication
import com.belsavo.iclocker.R
import com.belsavo.iclocker.database.model.ClockInLog
import com.belsavo.iclocker.database.viewmodel.ClockInLogViewModel
import com.belsavo.iclocker.enums.ActionType
import com.belsavo.iclocker.events.AnswersLog
import com.belsavo.iclocker.events.ClockInEvent
import com.belsavo.iclocker.notifications.NotificationUtils
import com.belsavo.iclocker.rest.request.ClockInRequest
import com.belsavo.iclocker.utils.AccountUtils
import com.belsavo.iclocker.utils.FirebaseUtils
import com.belsavo.iclocker.utils.SIDRequestUtils
import com.belsavo.iclocker.utils.Utilities
import com.melvadex.libsmileid.core.SIDNetworkRequest
import com.melvadex.libsmileid.core.SIDResponse
import com.melvadex.libsmileid.exception.SIDException
import com.melvadex.libsmileid.model.PartnerParams
import com.melvadex.libsmileid.model.SIDMetadata

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Implements all four SIDNetworkRequest listener interfaces, so the request created in doWork
 * calls back into this same instance and reuses its fields (clockInRequest, startTime, intent,
 * countDownTimer).
 */
class SmileIDAuthJobUploadWorker(private var context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams), SIDNetworkRequest.OnAuthenticatedListener,
    SIDNetworkRequest.OnCompleteListener, SIDNetworkRequest.OnErrorListener,
    SIDNetworkRequest.OnUpdateListener {
    private val TIMEOUT = 1L
    /**
     * Assigned only inside the main-thread post in doWork. onStopped and the callbacks cancel it,
     * and being lateinit, any access before that assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var countDownTimer: CountDownTimer
    /**
     * Reassigned during the run. onComplete rebroadcasts whichever intent was stored last: the
     * progress-0 intent from doWork, or the error intent if onError ran first.
     */
    private lateinit var intent: Intent
    private lateinit var clockInRequest: ClockInRequest
    private var mSINetworkRequest: SIDNetworkRequest? = null
    /**
     * Set just before submit. Every duration logged later is measured from it, and the same value
     * feeds both the config and the token.
     */
    private var startTime: Long = 0
    private var isSingleDevice = false

    companion object {
        const val TAG = "SmileIDAuthJobUploader"
        private const val TIME_INTERVAL = 200L
        private const val REQUEST_TIME_LIMIT = 1L
        private var authImage = ""
        /**
         * The Data keys written here must match the keys doWork reads. A jobTag or smileUserId
         * that is null is stored as-is, and a null smile id is read back as an empty string.
         */
        fun scheduleOfflineJob(smileJobId: String, jobTag: String?, smileUserId: String?, clockInRequestString: String, isSingleDevice: Boolean) {
            Timber.tag(TAG).e("clockInRequestString $clockInRequestString")
            // The job runs only while a network connection is available.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val data = Data.Builder().putString(
                "CLOCK_IN_REQ",
                clockInRequestString
            )
                .putString("USER_TAG_", jobTag)
                .putString("smile_user_id", smileUserId)
                .putString("smile_job_id", smileJobId)
                .putInt("JOB_REQUEST_TYPE", 101)
                .putBoolean("SINGLE_DEVICE", isSingleDevice)
                .build()
            val request = OneTimeWorkRequest.Builder(SmileIDAuthJobUploadWorker::class.java)
                .addTag(TAG)
                .setInputData(data)
                .setConstraints(constraints)
                .build()

            // Cancelling by tag before enqueueing leaves at most the newest request of this type
            // queued. A job with the tag that is already running is also stopped, which invokes
            // its onStopped.
            WorkManager.getInstance().cancelAllWorkByTag(TAG)
            WorkManager.getInstance().enqueue(request)
        }
    }

    override fun doWork(): Result {
        // Switches to the application context, so broadcasts and string lookups do not depend on
        // the context passed to the constructor.
        context = applicationContext
        // CountDownTimer needs a running Looper, so it is built on the main thread
        val timerReady = CountDownLatch(1)

        // First broadcast carries no extras. It goes out before the timer exists.
        intent = Intent("com.belsavo.iclocker.smile.upload")
        context.sendBroadcast(intent)
        Handler(Looper.getMainLooper()).post {
            countDownTimer = object : CountDownTimer(TimeUnit.MINUTES.toMillis(TIMEOUT), 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    Timber.d("onTick")
                }

                override fun onFinish() {
                    onProcessCountDownExceeded()
                }
            }
            timerReady.countDown()
        }
        // Blocks the worker thread until the main thread has assigned countDownTimer. Without this
        // wait, countDownTimer.start() below could run on an uninitialized lateinit.
        timerReady.await()
        val data = inputData
        // Missing ids fall back to empty strings rather than null.
        val smileJobId = data.getString("smile_job_id") ?: ""
        val smileUserId = data.getString("smile_user_id") ?: ""
        isSingleDevice = data.getBoolean("SINGLE_DEVICE", false)
        clockInRequest = ClockInRequest.getClockInRequest(data.getString("CLOCK_IN_REQ"))
        // The mode is forced to ONLINE whatever mode the stored request carried.
        clockInRequest.clockInMode = ClockInRequest.ClockInMode.ONLINE
        val sidNetworkRequest: SIDNetworkRequest
        intent = Intent("com.belsavo.iclocker.smile.upload")
        intent.putExtra("com.belsavo.iclocker.smile.upload.update.progress", 0)
        context.sendBroadcast(intent)
        sidNetworkRequest = SIDNetworkRequest(context)
        mSINetworkRequest = sidNetworkRequest
        // All four listeners are attached before initialize, registerListeners and submit.
        mSINetworkRequest!!.setOnCompleteListener(this)
        mSINetworkRequest!!.setOnErrorListener(this)
        mSINetworkRequest!!.setOnUpdateListener(this)
        mSINetworkRequest!!.setOnAuthenticatedListener(this)
        mSINetworkRequest!!.initialize()
        mSINetworkRequest!!.registerListeners()
        // This is the shared SIDMetadata singleton. setPartnerParams writes the same userId and
        // jobId again on this same object, so the values here get overwritten before submit.
        val partnerParams = SIDMetadata.INSTANCE.partnerParams
        partnerParams.userId = smileUserId
        partnerParams.enrolledJobId = smileJobId
        val jobTag = data.getString("USER_TAG_")
        startTime = System.currentTimeMillis()
        // Uses the same startTime that setPartnerParams later passes to getIclockerKey, so the
        // config and the token share one timestamp.
        val sidConfig = SIDRequestUtils.getAuthSidConfig(
            context,
            jobTag,
            clockInRequest.userId,
            startTime
        )
        Timber.e("smileId->%s\njobTag->%s\nsmileJobId->%s", smileUserId, jobTag, smileJobId)
        // The returned PartnerParams is ignored. The call matters only for its changes to the
        // singleton and for the optional device subscription.
        setPartnerParams(
            clockInRequest,
            startTime,
            authImage,
            smileUserId,
            smileJobId
        )
        // Started right before submit. onFinish fires on the main looper after TIMEOUT unless
        // onAuthenticated, onError or onComplete cancels it first.
        countDownTimer.start()
        mSINetworkRequest!!.submit(sidConfig)
        // Returns SUCCESS as soon as the request is submitted. The real outcome arrives later
        // through the callbacks and broadcasts, not through this Result.
        return Result.SUCCESS
    }

    override fun onStopped(cancelled: Boolean) {
        super.onStopped(cancelled)
        countDownTimer.cancel()
        // Reading this property runs its getter, which is how the history fetch gets scheduled
        // when the worker is stopped.
        historyData
    }

    /**
     * A Unit property whose getter has a side effect. It does nothing when MainApplication has no
     * bioUser, and it needs clockInRequest to be initialized already.
     */
    private val historyData: Unit
        get() {
            val bioUser =
                MainApplication.getInstance().bioUser
            if (bioUser != null) {
                FetchUserSingleHistoryService.setHistoryRequestJob(
                    context,
                    clockInRequest.email,
                    bioUser.userId,
                    clockInRequest.locationId
                )
            }
        }

    private fun setPartnerParams(
        clockInRequest: ClockInRequest,
        startTime: Long,
        authImage: String?,
        smileUserId: String,
        smileJobId: String
    ): PartnerParams {
        // Subscribes to the user's device topic only for single-device jobs, before the params are
        // built.
        if (isSingleDevice) {
            FirebaseUtils.subscribeToUserDevices(clockInRequest.userId)
        }
        val partnerParams: PartnerParams = SIDMetadata.INSTANCE.partnerParams
        partnerParams.userId = smileUserId
        partnerParams.enrolledJobId = smileJobId
        partnerParams.setJobType(2)
        // startTime is stored as a decimal string, for example 1234 becomes "1234". This keeps it
        // equal to the value the token was derived from.
        partnerParams.additionalValue("timestamp", java.lang.Long.toString(startTime))
        partnerParams.additionalValue("data", clockInRequest.toString())
        // A null authImage is sent as an empty string.
        partnerParams.additionalValue("auth_image", authImage ?: "")
        val token = SIDRequestUtils.getIclockerKey(context, startTime, clockInRequest.userId)
        Timber.tag(TAG).d("getAuthPartnerParams: key generated")
        partnerParams.additionalValue("token", token)
        return partnerParams
    }

    /**
     * Broadcasts the response's userId, a success message and the request. It then saves a local
     * log, records metrics, detaches the listeners, stops the timer and cancels the reminder jobs,
     * in that order.
     */
    override fun onAuthenticated(sidResponse: SIDResponse) {
        Timber.tag(TAG).d("onAuthenticated: sidResponse-> $sidResponse")
        val intent = Intent()
        intent.action = "com.belsavo.iclocker.smile.upload.auth"
        val partnerParams = sidResponse.partnerParams
        intent.putExtra("com.belsavo.iclocker.smile.upload.message.one", partnerParams.userId)
        intent.putExtra("com.belsavo.iclocker.smile.upload.message.two", getString(R.string.authentication_successful))
        intent.putExtra("CLOCK_IN_REQ", clockInRequest)
        context.sendBroadcast(intent)
        saveSuccessfulLog(clockInRequest)
        logAuthMessage(sidResponse)
        // An IllegalArgumentException from unregistering is logged and swallowed, so the timer is
        // still cancelled afterwards.
        try {
            if (mSINetworkRequest != null) {
                mSINetworkRequest!!.unregisterListeners()
            }
        } catch (e: IllegalArgumentException) {
            Timber.e(e, "onAuthenticated: ")
        }
        countDownTimer.cancel()
        // Drop any pending reminder job
        JobManager.instance().cancelAllForTag("SetReminderJob")
    }

    private fun logAuthMessage(sidResponse: SIDResponse) {
        // Elapsed milliseconds since submit. The success event receives whole seconds, for example
        // 2500 ms becomes 2.
        val duration = System.currentTimeMillis() - startTime
        AnswersLog.logAuthRequests(
            ClockInEvent.AuthServer.SMILE,
            ClockInEvent.Report.SUCCESS,
            ClockInRequest.ClockInMode.ONLINE,
            ClockInEvent.Event.ON_AUTHENTICATED,
            duration
        )
        AnswersLog.logSmileErrorRequest(
            "SMILE ON_AUTHENTICATED",
            "FROM=> NORMAL_USER",
            "JobId=> " + sidResponse.partnerParams.jobId,
            "Result Text=> " + sidResponse.resultText,
            "ConfidenceValue=> " + sidResponse.confidenceValue,
            "Duration => " + duration + "ms",
            "UserID=> " + AccountUtils.getUserId(context)
        )
        AnswersLog.logAuthSuccessEvent(
            duration / 1000,
            sidResponse.resultText,
            sidResponse.confidenceValue
        )
    }

    /**
     * Clears the auth notification and stops the timer. It then rebroadcasts the stored intent
     * field rather than building a new one.
     */
    override fun onComplete() {
        Timber.tag(TAG).d("[onComplete]: here Intent: " + intent.action)
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancel(NotificationUtils.AUTH_NOTIFICATION)
        countDownTimer.cancel()
        context.sendBroadcast(intent)
    }

    private fun getString(stringId: Int): String {
        return context.getString(stringId)
    }

    /**
     * Maps the exception to a string resource through Utilities and broadcasts that text. It then
     * detaches the listeners and stops the timer, the same way the success path does.
     */
    override fun onError(sidException: SIDException) {
        Timber.tag(TAG).e("onError: %s", sidException.message)
        logErrorMessage(sidException)
        val messageId = Utilities.getSIDErrorMessage(sidException)
        val message = getString(messageId)
        // Replaces the shared intent field, so an onComplete that follows rebroadcasts this error
        // intent.
        intent = Intent("com.belsavo.iclocker.smile.upload.error")
        intent.putExtra("com.belsavo.iclocker.smile.upload.message.one", message)
        context.sendBroadcast(intent)
        try {
            if (mSINetworkRequest != null) {
                mSINetworkRequest!!.unregisterListeners()
            }
        } catch (e: IllegalArgumentException) {
            Timber.tag(TAG).d(e)
        }
        countDownTimer.cancel()
    }

    private fun logErrorMessage(sidException: SIDException) {
        // Integer division turns milliseconds into whole seconds for the error event, for example
        // 1999 ms becomes 1.
        val duration = System.currentTimeMillis() - startTime
        Timber.d("onError: exception--> $sidException")
        Timber.d("onError: Error Code: " + sidException.errorCode)
        AnswersLog.logAuthRequests(
            ClockInEvent.AuthServer.SMILE,
            ClockInEvent.Report.FAILED,
            ClockInRequest.ClockInMode.ONLINE,
            ClockInEvent.Event.ON_ERROR,
            duration
        )
        AnswersLog.logSmileErrorRequest(
            "SMILE ON_ERROR",
            "FROM=> NORMAL_USER",
            "Message=> " + sidException.message,
            "Error code=>" + sidException.errorCode,
            "Failed tag=> " + sidException.failedTag,
            "Duration => " + duration + "ms",
            "UserID=> " + AccountUtils.getUserId(context)
        )
        AnswersLog.logAuthErrorEvent(duration / 1000, sidException.message)
    }

    override fun onUpdate(progress: Int) {
        Timber.d("onUpdate: progress-> $progress")
        // Upload metrics are logged only when progress is exactly 100. Every progress value, that
        // one included, is still broadcast below.
        if (progress == 100) {
            val duration = System.currentTimeMillis() - startTime
            AnswersLog.logAuthRequests(
                ClockInEvent.AuthServer.SMILE,
                ClockInEvent.Report.NONE,
                ClockInRequest.ClockInMode.ONLINE,
                ClockInEvent.Event.ON_UPLOAD,
                duration
            )
            AnswersLog.logAuthUploadEvent(duration / 1000)
        }
        val intent = Intent("com.belsavo.iclocker.smile.upload.update")
        intent.putExtra("com.belsavo.iclocker.smile.upload.update.progress", progress)
        context.sendBroadcast(intent)
    }

    private fun saveSuccessfulLog(clockInRequest: ClockInRequest) {
        val log = ClockInLog()
        // A null actionType is recorded as CLOCK_IN. A null clockInTime throws
        // NullPointerException here, before anything is inserted.
        log.actionType = (clockInRequest.actionType ?: ActionType.CLOCK_IN).getName()
        log.timeOfAction = clockInRequest.clockInTime!!
        log.locationId = clockInRequest.locationId
        log.userId = clockInRequest.userId
        // A new view model is built on the application instance for each insert.
        val viewModel = ClockInLogViewModel(MainApplication.getInstance())
        viewModel.insertSingleClockInLog(log)
        Timber.tag(TAG).e("done inserting log %s", log)
    }

    private fun isClockIn(clockInRequest: ClockInRequest): Boolean {
        return clockInRequest.actionType == ActionType.CLOCK_IN
    }

    /**
     * Runs from the timer's onFinish on the main thread. It only sends the timeout broadcast and
     * leaves the SIDNetworkRequest and its listeners as they are.
     */
    fun onProcessCountDownExceeded() {
        Timber.tag(TAG).d("onProcessCountDownExceeded")
        val message = context.getString(R.string.failed_job_status_auth)
        val intent = Intent("com.belsavo.iclocker.smile.upload.timeout")
        intent.putExtra("com.belsavo.iclocker.smile.upload.message.one", message)
        context.sendBroadcast(intent)
    }
}

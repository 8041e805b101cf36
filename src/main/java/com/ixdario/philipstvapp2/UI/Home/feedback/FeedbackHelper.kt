/*
 * Decides when to ask the user to rate the app and runs the dialogs for that prompt. Its flag and
 * counters are stored in shared preferences through property accessors, so every read and write
 * goes to storage and the values survive restarts; the backing fields are written but never read.
 * Callers count launches with recordLaunchApp, then call autoShowFeedback from an activity, which
 * schedules the enjoy-app dialog. From that dialog the user can open the store listing, send
 * feedback through SubmitFeedbackDialog and then see a thank-you dialog, or cancel, and each path
 * can switch the automatic prompt off.
 */
package com.ixdario.philipstvapp2.UI.Home.feedback

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.ixdario.philipstvapp2.PTAApp
import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.UI.Widget.Error_Dialog
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils
import com.ixdario.philipstvapp2.UIUtils.SharedPreferencesUtils

class FeedbackHelper private constructor() {
    /**
     * When false, automatic prompts stop until resetCount sees a newer version code; a missing
     * preference reads as true.
     */
    private var ratingFlag: Boolean = true
        get() = SharedPreferencesUtils.getObjectParam(PTAApp.context, "ratingFlag", Boolean::class.java) ?: true
        set(value) {
            SharedPreferencesUtils.setObjectParam(PTAApp.context, "ratingFlag", value)
            field = value
        }
    /**
     * Starts at 0 when missing, so the first autoShowFeedback call on an install with a positive
     * version code resets all the counters.
     */
    private var preSwVersion: Int = 0
        get() = SharedPreferencesUtils.getObjectParam(PTAApp.context, "preSwVersion", Int::class.java) ?: 0
        set(value) {
            SharedPreferencesUtils.setObjectParam(PTAApp.context, "preSwVersion", value)
            field = value
        }
    /**
     * autoShowFeedback needs this above 10, so the prompt can first appear once 11 launches are
     * recorded.
     */
    private var launchCounter: Int = 0
        get() = SharedPreferencesUtils.getObjectParam(PTAApp.context, "launch_counter", Int::class.java) ?: 0
        set(value) {
            SharedPreferencesUtils.setObjectParam(PTAApp.context, "launch_counter", value)
            field = value
        }
    /**
     * Counts cancels only from recorded dialogs; the fourth one makes it 4, which is above 3, and
     * turns ratingFlag off.
     */
    private var cancelCounter: Int = 0
        get() = SharedPreferencesUtils.getObjectParam(PTAApp.context, "rating_cancel_counter", Int::class.java) ?: 0
        set(value) {
            SharedPreferencesUtils.setObjectParam(PTAApp.context, "rating_cancel_counter", value)
            field = value
        }
    /**
     * Every observer that autoShowFeedback registers reads this one field, so each acts on
     * whichever runnable was assigned last.
     */
    private var dialogRunnable: Runnable? = null
    /**
     * Built on the main looper, so the delayed dialog runs on the UI thread.
     */
    private val mHandle : Handler by lazy { Handler(PTAApp.context.mainLooper) }
    /**
     * Stored by showEnjoyAppDialog so that the thank-you dialog's OK handler, which runs later,
     * knows whether to clear ratingFlag.
     */
    private var isRecordAction = false

    companion object {
        private val instant : FeedbackHelper by lazy { FeedbackHelper() }
        @JvmStatic
        fun getInstance() = instant
    }

    fun recordLaunchApp() {
        // Reads the stored count, adds one and writes the result back.
        launchCounter ++
    }

    fun autoShowFeedback(context: Context, modelName : String? = null) {
        // Runs before the checks so that a newer version's reset state is what gets tested.
        resetCount(context)
        if (!ratingFlag) {
            return
        }
        // For example, a stored count of 10 returns here, while 11 goes on to schedule the dialog.
        if (launchCounter <= 10) {
            return
        }

        dialogRunnable = Runnable {
            showEnjoyAppDialog(context, modelName, true)
        }

        (context as AppCompatActivity).lifecycle.addObserver(object : DefaultLifecycleObserver {
            // An observer added after creation still gets onCreate as it catches up to the current
            // state, so the delayed post happens in either case.
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
                dialogRunnable?. let {
                    mHandle.postDelayed(it, 3000)
                }
            }

            // Pausing removes the pending post, and resuming does not add it back because only
            // onCreate posts it.
            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
                dialogRunnable?. let {
                    mHandle.removeCallbacks(it)
                }
            }
        })
        (context as AppCompatActivity).lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                dialogRunnable?. let {
                    mHandle.removeCallbacks(it)
                }
                // Clearing the field makes later callbacks from either observer do nothing.
                dialogRunnable = null
            }
        })
    }

    private fun showFeedback(context: Context, modelName: String? = null) {
        SubmitFeedbackDialog(context, modelName) { _, _ ->
            showThankYouDialog(context)
        }.show()
    }

    // A newer app version starts the rating prompt state over.
    private fun resetCount(context: Context) {
        val versionCode = context.packageManager.getPackageInfo(PTAApp.context.packageName, 0).versionCode
        if (versionCode > preSwVersion) {
            ratingFlag = true
            launchCounter = 0
            cancelCounter = 0
            preSwVersion = versionCode
        }
    }

    /**
     * Passing false shows the same dialog but leaves ratingFlag and cancelCounter untouched.
     */
    fun showEnjoyAppDialog(context: Context, modelName: String?, isRecordAction : Boolean = true) {
        this.isRecordAction = isRecordAction
        Dialog(context).apply {
            window?.setBackgroundDrawableResource(R.drawable.bg_dialog)
            setCanceledOnTouchOutside(false)
            setContentView(R.layout.layout_enjoy_app)

            findViewById<View>(R.id.wg_rate_app).setOnClickListener {
                // Opening the store listing ends automatic prompts only for a recorded dialog.
                if (isRecordAction) ratingFlag = false
                val packageName = context.packageName
                launchMarketDetail(context, packageName)
                dismiss()
            }
            findViewById<View>(R.id.wg_send_feedback).setOnClickListener {
                showFeedback(context, modelName)
                dismiss()
            }
            findViewById<View>(R.id.wg_cancel).setOnClickListener {
                if (isRecordAction) {
                    cancelCounter ++
                    if (cancelCounter > 3) {
                        ratingFlag = false
                    }
                }
                dismiss()
            }

            show()
        }
    }

    private fun showThankYouDialog(context: Context) {
        Error_Dialog(context).apply {
            setCanceledOnTouchOutside(false)
            hideCancelButton()
            setErrorTitle(context.getString(R.string.pta_rating_successful_popup_title))
            setErrorMessage(context.getString(R.string.pta_rating_successful_popup_body_msg))
            setupOptionHandle(object : Error_Dialog.DialogOptionHandle {
                override fun onOkClick() {
                    // Reads the field as it stands when OK is tapped, so another
                    // showEnjoyAppDialog call made in between decides the outcome.
                    if (isRecordAction) ratingFlag = false
                    AnalyticsUtils.traceToGA("app_rating_device_detail", null, null, null)
                    dismiss()
                }

                override fun onCancelClick() {}
            })
            show()
        }
    }

    private fun launchMarketDetail(context: Context, appPkg: String) {
        // Any failure, such as no app handling the market URI, is swallowed, so nothing opens and
        // no error reaches the caller.
        try {
            if (TextUtils.isEmpty(appPkg)) return
            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Needed because the context passed in might not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (ignore : Throwable) {}
    }
}

/*
 * Lets the user type text or a channel number for a TV and sends it through the shared remote
 * control. onCreate picks the mode: free text when launched from a notification or when the TV
 * reports its keyboard open, otherwise a numeric field. Each edit is forwarded live unless text
 * entry is unsupported. The IME Done action sends the final value, either as text with the TV
 * editor's action id or as a channel number, and then closes the screen. A state callback is
 * registered in initEvent and unregistered in onDestroy. It refills the field from the TV's
 * initial string and closes the screen when the keyboard disappears after a notification launch.
 */
package com.ixdario.philipstvapp2.UI.RemoteControl

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.ixdario.philipstvapp2.Presenter.PTASdk
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.DefaultTVStateCallback
import com.ixdario.philipstvapp2.Presenter.Utils.PresenterUtils
import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity
import com.ixdario.philipstvapp2.UI.Widget.TopBar
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils
import com.ixdario.philipstvapp2.UIUtils.UIUtils
import java.math.BigDecimal
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic
import org.json.JSONObject

class RcInputTextToTvActivity : BaseActivity() {

    /**
     * Falls back to an empty string when the extra is missing.
     */
    internal val deviceId: String by lazy {
        intent.getStringExtra("DEVICE_ID") ?: ""
    }

    val activity = this

    lateinit var inputText: EditText

    /**
     * Lazy, so the same instance is both registered in initEvent and unregistered in onDestroy.
     */
    private val statusCallback by lazy {
        object : DefaultTVStateCallback() {
            override fun onTvKeyboardStatus(keyboardStatus: Boolean?) {
                super.onTvKeyboardStatus(keyboardStatus)

                val infoModel = PresenterUtils.getAppDeviceByID(deviceId).tvCurrentInfo
                val initialString = infoModel.initialString
                if (initialString.isNotEmpty()) {
                    // The text watcher is attached by this point, so this setText sends the TV's
                    // own string back through sendInputText.
                    inputText.setText(initialString)
                    // The cursor is capped at position 32: a 40-character string puts it at 32, a
                    // 10-character one at its end, 10.
                    if (initialString.length > 32) {
                        inputText.setSelection(32)
                    } else {
                        inputText.setSelection(initialString.length)
                    }
                } else {
                    inputText.setText("")
                    // Deferred to the view's message queue rather than applied straight after
                    // clearing the text.
                    inputText.post {
                        inputText.setSelection(0)
                    }
                }

                // Only a notification launch closes when the TV hides its keyboard; a null status
                // never matches false.
                if (keyboardStatus == false && notifyLaunch) {
                    finish()
                }
            }
        }
    }

    val egValues: HashMap<String, String> by lazy {
        hashMapOf(
                "Input" to getString(R.string.pta_input_tv_guide_two),
                "OnlyNumber" to getString(R.string.pta_channel_find_ch_by_number)
        )
    }

    internal val notifyLaunch: Boolean by lazy {
        intent.getBooleanExtra(FROMNOTIFYLAUNCH, false)
    }

   override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_to_tv_layout)

        inputText = findViewById(R.id.wg_editText)
        val infoModel = PresenterUtils.getAppDeviceByID(deviceId).tvCurrentInfo
        // The numeric input type is set only in the channel-number branch; the text mode keeps the
        // layout's own input type.
        val eg: String? = if (notifyLaunch || infoModel.getCurrentKeyboardState()) {
            egValues["Input"]
        } else {
            inputText.inputType = InputType.TYPE_CLASS_NUMBER
            egValues["OnlyNumber"]
        }
        findViewById<TextView>(R.id.wg_eg).text = eg

        val textInfoModel = PresenterUtils.getAppDeviceByID(deviceId).tvCurrentInfo
        // initEvent runs after this, so the initial text is set before any watcher exists and is
        // not echoed to the TV.
        inputText.setText(textInfoModel.initialString)
        inputText.requestFocus()

        initTopbar()
        initEvent()
    }

    private fun initEvent() {
        PTASdk.getInstance().ptaRegisterDeviceInformationChange(deviceId, statusCallback)
        // Empty text returns false, leaving the action unhandled. Done sends the value and
        // finishes. Any other action with text is consumed without sending.
        inputText.setOnEditorActionListener(fun(editText: TextView?, actionId: Int, _: KeyEvent?): Boolean {
            Log.i("RcInputTextToTv", actionId.toString() )
            val characters: CharSequence = editText!!.text
            if (characters.isEmpty())
            {
                return false
            }
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                handleSendData()
                finish()
            }
            return true
        })
        inputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Sends the whole current text on each change, not only the changed part.
                if (!AppUtils.isTextEntryNotSupport()) {
                    PTASdk.getInstance().remoteControl?.sendInputText(deviceId, inputText.text.toString())
                }
            }
        })
        // Any touch on the root hides the keyboard if an EditText has focus. Returning false
        // leaves the touch unconsumed.
        findViewById<View>(R.id.root_view).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val view = activity.currentFocus
                if (view != null && view is EditText) {
                    UIUtils.hideKeyboard(view, activity)
                }
            }
            false
        }
    }

    private fun handleSendData() {
        val infoModel = PresenterUtils.getAppDeviceByID(deviceId).tvCurrentInfo
        val isKeyboardPopup = infoModel.currentKeyboardState
        if (isKeyboardPopup) {
            val editorInfo = infoModel.editorInfo
            // editorInfo must not be null, and it must be JSON holding "action_id". Otherwise
            // getString throws JSONException and nothing is sent.
            if (editorInfo!!.isNotEmpty() && !AppUtils.isTextEntryNotSupport()) {
                val info = JSONObject(editorInfo)
                val actionId = info.getString("action_id")
                PTASdk.getInstance().remoteControl?.sendInputText(deviceId, inputText.text.toString(), actionId)
            }
        } else {
            val num = inputText.text.toString()
            // Text that is not numeric is dropped silently in channel mode.
            if (isNumeric(num)) {
                sendChannelNumber(num)
            }
        }
    }

    private fun sendChannelNumber(keyPadOutput: String) {
        val dotLocate = keyPadOutput.indexOf(".")
        val deviceModel = PresenterUtils.getAppDeviceByID(deviceId).dbDevice
        val jsonVersion = deviceModel.jsonVersion
        val jsonMinorVersion = deviceModel.jsonMinorVersion
        // Dotted numbers and older JSON API versions are sent key by key
        if (dotLocate > 0 && dotLocate < keyPadOutput.length || jsonVersion < 6 || jsonVersion == 6 && jsonMinorVersion < 4) {
            // For example, on JSON API 6.3, "12.5" is sent as DIGIT1, DIGIT2, DOT, DIGIT5, and
            // "105" also goes key by key. On 6.4, "105" goes through sendNumberData(105) instead.
            val length = keyPadOutput.length
            for (i in 0 until length) {
                try {
                    if (i == dotLocate) {
                        PTASdk.getInstance().remoteControl?.sendKeyData(DeviceFunctions.TvInputKey.RcKeys.DOT)
                    } else {
                        // A digit maps straight to its index in mKeys. A character that is not a
                        // digit throws, the empty catch skips it, and the loop carries on.
                        val index = keyPadOutput[i].toString().toInt()
                        PTASdk.getInstance().remoteControl?.sendKeyData(mKeys[index])
                    }
                } catch (e: Exception) {

                }
            }
        } else {
            // Returns without sending when the value does not fit an Int.
            val channelNumber = keyPadOutput.toIntOrNull() ?: return
            PTASdk.getInstance().remoteControl?.sendNumberData(channelNumber)
        }
    }

    private fun initTopbar() {
        val topBar = findViewById<TopBar>(R.id.wg_topbar)
        topBar.setTitleText(getString(R.string.pta_connection_input_to_tv_label))
        topBar.showBack()
    }

    /**
     * Indexed by digit value: positions 0 to 9 hold DIGIT0 to DIGIT9. DOT at index 10 is not
     * reached by the digit lookup, which sends DOT by itself.
     */
    val mKeys = arrayOf(DeviceFunctions.TvInputKey.RcKeys.DIGIT0, DeviceFunctions.TvInputKey.RcKeys.DIGIT1, DeviceFunctions.TvInputKey.RcKeys.DIGIT2, DeviceFunctions.TvInputKey.RcKeys.DIGIT3, DeviceFunctions.TvInputKey.RcKeys.DIGIT4, DeviceFunctions.TvInputKey.RcKeys.DIGIT5, DeviceFunctions.TvInputKey.RcKeys.DIGIT6, DeviceFunctions.TvInputKey.RcKeys.DIGIT7, DeviceFunctions.TvInputKey.RcKeys.DIGIT8, DeviceFunctions.TvInputKey.RcKeys.DIGIT9, DeviceFunctions.TvInputKey.RcKeys.DOT)

    override fun onDestroy() {
        // Unregisters before super.onDestroy so the callback can no longer touch inputText on a
        // destroyed activity.
        PTASdk.getInstance().unRegisterTVStateChangeCallback(statusCallback)
        super.onDestroy()
    }

    companion object {
        const val FROMNOTIFYLAUNCH = "fromNotifyLaunch"

        @JvmStatic
        fun isNumeric(str: String?): Boolean {
            val numericString = try {
                BigDecimal(str).toString()
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
            val pattern = Pattern.compile("[0-9]+(\\.[0-9]+)?")
            val matcher = pattern.matcher(numericString)
            return matcher.matches()
        }

        @JvmStatic
        fun launch(context: Context, deviceId: String, fromNotifyLaunch: Boolean = false) {
            AnalyticsUtils.traceToGA("rc_text_entry", null, null, null)
            val intent = Intent(context, RcInputTextToTvActivity::class.java)
            intent.putExtra("DEVICE_ID", deviceId)
            intent.putExtra(FROMNOTIFYLAUNCH, fromNotifyLaunch)
            // The TV reports one keyboard twice (context and keyboard messages): one screen for it.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }
    }
}

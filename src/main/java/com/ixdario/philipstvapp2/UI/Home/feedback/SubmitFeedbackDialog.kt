/*
 * Bottom sheet in which the user picks a feedback category, types a message and sends both to the
 * server. The radio group and the text field both call enableSubmitStatus, so submit turns on only
 * when a category is checked and text is present. Submitting shows a loading dialog, disables
 * submit, marks the checked category in mCheckValue and calls ServerApi.saveFeedback. On success
 * the callback fires and the sheet closes. On failure, submit is enabled again and the message is
 * shown.
 */
package com.ixdario.philipstvapp2.UI.Home.feedback

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.ServerApi
import com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.base.BaseServerApi
import com.ixdario.philipstvapp2.UI.Widget.LoadingDialog

class SubmitFeedbackDialog(context: Context, val modelName: String?,
                           val callback: DialogInterface.OnClickListener)
    : BottomSheetDialog(context, R.style.BottomSheetDialog) {
    /**
     * Keys are preset to the three radio ids so that the reset loop in the submit handler clears
     * each of them.
     */
    val mCheckValue = mutableMapOf<Int, Boolean>()
    init {
        mCheckValue[R.id.wg_radio_tv] = false
        mCheckValue[R.id.wg_radio_app] = false
        mCheckValue[R.id.wg_radio_other] = false
    }

    /**
     * These lookups are only valid after onCreate has set the content view, and the !! makes a
     * missing view throw.
     */
    val wgSubmit by lazy { findViewById<View>(R.id.wg_submit)!! }
    val wgCancel by lazy { findViewById<View>(R.id.wg_cancel)!! }
    val wgCheckGroup by lazy { findViewById<RadioGroup>(R.id.radioGroup)!! }
    val wgEdFeedback by lazy { findViewById<EditText>(R.id.wg_feedback)!! }
    val loadingDialog by lazy { LoadingDialog(context)}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_feedback_submit)

        wgSubmit.setOnClickListener {
            loadingDialog.show()
            // Disabled so that a second tap cannot send the feedback again while the request is
            // pending.
            wgSubmit.isEnabled = false
            mCheckValue.keys.forEach { mCheckValue[it] = false }
            // An id other than the three keys adds a new entry and leaves all three flags false.
            mCheckValue[wgCheckGroup.checkedRadioButtonId] = true
            saveFeedbackServer()
        }
        wgCheckGroup.setOnCheckedChangeListener { _, _ ->
            enableSubmitStatus()
        }

        wgCancel.setOnClickListener { dismiss() }

        wgEdFeedback.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                enableSubmitStatus()
            }
            override fun afterTextChanged(s: Editable?) { }
        })
    }

    private fun saveFeedbackServer() {
        // The three category flags are sent separately, and a null model name is replaced with a
        // fixed default.
        ServerApi.instant.saveFeedback(
            mCheckValue[R.id.wg_radio_tv]?:false, mCheckValue[R.id.wg_radio_app]?:false, mCheckValue[R.id.wg_radio_other]?:false,
            wgEdFeedback.text.toString(), modelName?: "TPVTV", object: BaseServerApi.ApiCallback<Any> {
                override fun success(body: Any?) {
                    loadingDialog.dismiss()
                    // Passes 0 as the button index; FeedbackHelper ignores both arguments and
                    // shows its thank-you dialog.
                    callback.onClick(this@SubmitFeedbackDialog, 0)
                    dismiss()
                }

                override fun fail(code: Int, msg: String) {
                    // The entered text and choice stay in place, so the user can retry.
                    wgSubmit.isEnabled = true
                    loadingDialog.dismiss()
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                }
            })
    }

    // Submit needs both a selected category and some feedback text.
    private fun enableSubmitStatus() {
        // RadioGroup reports -1 when nothing is checked; a chosen category with empty text gives
        // false, so submit is disabled and dimmed to 0.4.
        val enable = wgCheckGroup.checkedRadioButtonId != -1 && wgEdFeedback.text.isNotEmpty()
        wgSubmit.isEnabled = enable
        wgSubmit.alpha = if (enable) 1f else 0.4f
    }
}

/*
 * Implements a feedback form screen. initView reads an optional title extra, wires the text
 * fields, the category radio group and the buttons, and keeps the chosen category in feedbackType.
 * Tapping submit validates the trimmed phone number and suggestion text, packs them with app and
 * device details into a FeedbackRequest, and passes it to presenter.getFeedback. The reply arrives
 * through presenter.feedbackResult, which observeData watches to show the message and close the
 * screen. A separate contact dialog is created once, reused, and copies a fixed contact string to
 * the clipboard.
 */
package com.dramenia.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.app.viewmodel.FeedbackViewModel
import com.mh.wifi.stdwf.R
import com.model.bean.FeedbackRequest
import com.calrolix.ulpkdb.base.BaseActivity

import app.common.util.TitleBarHelper
import app.common.util.ToastUtils
import app.common.util.DeviceUtils
import app.common.util.StringUtils
import app.common.util.PetAdapter
import org.jetbrains.anko.backgroundColor
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Feedback screen. It collects a suggestion text, a contact phone and a category, and submits them
 * through presenter.getFeedback. The screen closes once a result string arrives.
 */
class FeedbackActivity: BaseActivity<FeedbackViewModel>() {
    /**
     * Category code sent with the request: 1, 2, 3 or 99, as set by the radio listener. It starts
     * at 1, which matches rb_jy, so submitting without touching the group sends 1.
     */
    var feedbackType = 1
    /**
     * Created on the first showContactDialog call and kept for later calls, so the same Dialog
     * instance is reused.
     */
    var dialog: Dialog? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    /**
     * Obtains the view model through Koin's getViewModel, which ties its lifetime to this
     * activity.
     */
    override fun createViewModel(): FeedbackViewModel {
        return getViewModel<FeedbackViewModel>()
    }

    /**
     * Suppresses SetTextI18n for the literal and concatenated strings set into TextViews in this
     * method, such as the title and the character counter.
     */
    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.fitTitleBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        TitleBarHelper.setDarkStatusBar(this,true)

        // The title extra is used only when it is present and non-empty. A null intent, a missing
        // extra or an empty string all fall back to the default feedback title.
        if (intent!=null){
            if (intent.getStringExtra("title")==null||intent.getStringExtra("title")!!.isEmpty()){
                findViewById<TextView>(R.id.tv_title).text = "意见反馈"
            }else{
                findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
            }
        }else{
            findViewById<TextView>(R.id.tv_title).text = "意见反馈"
        }


        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val etIdea = findViewById<EditText>(R.id.et_idea)
        etIdea.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }
          override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // This only warns. The toast fires on every change while the text is 200
                // characters or more, and nothing here shortens the text.
                if (etIdea.text.length>=200){
                    ToastUtils.show("已达到最大输入限制")
                }
            }
          override fun afterTextChanged(editable: Editable) {
            }
        })
        val etPhone = findViewById<EditText>(R.id.et_phone)
        etPhone.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }
            override fun afterTextChanged(editable: Editable) {

            }
        })
        val rg = findViewById<RadioGroup>(R.id.rg_feedback)
        // Each branch stores the category code. It then paints the checked button with the
        // highlight colour and the other three with the plain one, so exactly one button looks
        // selected after any change.
        rg.setOnCheckedChangeListener { radioGroup, i ->
            when(i){
                R.id.rb_jy->{
                    feedbackType = 1
                    findViewById<View>(R.id.rb_jy).backgroundColor = resources.getColor(R.color.c_fa895c)
                    findViewById<View>(R.id.rb_ts).backgroundColor = resources.getColor(R.color.c_fafafa)
                    findViewById<View>(R.id.rb_gz).backgroundColor = resources.getColor(R.color.c_fafafa)
                    findViewById<View>(R.id.rb_qt).backgroundColor = resources.getColor(R.color.c_fafafa)
                }
                R.id.rb_ts->{
                    feedbackType = 2
                    findViewById<View>(R.id.rb_jy).backgroundColor = resources.getColor(R.color.c_fafafa)
                    findViewById<View>(R.id.rb_ts).backgroundColor = resources.getColor(R.color.c_fa895c)
                    findViewById<View>(R.id.rb_gz).backgroundColor = resources.getColor(R.color.c_fafafa)
                    findViewById<View>(R.id.rb_qt).backgroundColor = resources.getColor(R.color.c_fafafa)
                }
                R.id.rb_gz->{
                    feedbackType = 3
                    findViewById<View>(R.id.rb_jy).backgroundColor = resources.getColor(R.color.c_fafafa)
                    findViewById<View>(R.id.rb_ts).backgroundColor = resources.getColor(R.color.c_fafafa)
                    findViewById<View>(R.id.rb_gz).backgroundColor = resources.getColor(R.color.c_fa895c)
                    findViewById<View>(R.id.rb_qt).backgroundColor = resources.getColor(R.color.c_fafafa)
                }
                R.id.rb_qt->{
                    feedbackType = 99
                    findViewById<View>(R.id.rb_jy).backgroundColor = resources.getColor(R.color.c_fafafa)
                    findViewById<View>(R.id.rb_ts).backgroundColor = resources.getColor(R.color.c_fafafa)
                    findViewById<View>(R.id.rb_gz).backgroundColor = resources.getColor(R.color.c_fafafa)
                    findViewById<View>(R.id.rb_qt).backgroundColor = resources.getColor(R.color.c_fa895c)
                }
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            // The length is checked on the trimmed text. For example, " 1380000000" (a
            // space plus 10 digits) fails this check, since the trimmed 10-character value is what
            // gets sent.
            if (etPhone.text.toString().trim { it <= ' ' }.length!=11){
                ToastUtils.show("请输入正确的手机号码")
                return@setOnClickListener
            }

            // Trimming with it <= ' ' strips spaces and control characters from both ends. A
            // suggestion made only of blanks or newlines therefore counts as empty and is
            // rejected.
            if (TextUtils.isEmpty(etIdea.text.toString().trim { it <= ' ' })||TextUtils.isEmpty(etPhone.text.toString().trim { it <= ' ' })||etPhone.text.toString().trim { it <= ' ' }.length!=11){
                ToastUtils.show("反馈内容或者联系人不能为空")
                return@setOnClickListener
            }else{
                // The request carries the fixed app source tag, the version key and the device id
                // alongside the trimmed text, the phone number and the current category. The
                // outcome comes back only through feedbackResult.
                var feedbackRequest = FeedbackRequest()
                feedbackRequest.appSource = "stdwf"
                feedbackRequest.appVersion = StringUtils.getVersionKey()
                feedbackRequest.deviceId = DeviceUtils.getUniqueDeviceId()
                feedbackRequest.content = etIdea.text.toString().trim { it <= ' ' }
                feedbackRequest.contactInformation = etPhone.text.toString().trim { it <= ' ' }
                feedbackRequest.feedbackType = feedbackType
                presenter.getFeedback(feedbackRequest)
            }

        }

        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener {
            showContactDialog()
        }
        etIdea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {

            }
            override fun afterTextChanged(editable: Editable?) {
                // Keeps the counter in step with the suggestion text. For example, 57 characters
                // shows "57/200", and a null editable shows "0/200".
                findViewById<TextView>(R.id.tv_number).text = "${editable?.length ?: 0}/200"
            }
        })
    }


    override fun initData() {

    }

    override fun observeData() {
        // Every emitted message, null included, is shown as a toast and then the screen finishes.
        // Nothing here tells success from failure.
        presenter.feedbackResult.observe(this) { message: String? ->
            ToastUtils.show(message)
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Both keys are set to true on every pause, including when the screen finishes after
        // submitting or going back.
        PetAdapter.put("isFirst",true)
        PetAdapter.put("isFirst3",true)
    }

    fun showContactDialog() {
        if (dialog == null) {
            dialog = Dialog(this, R.style.dialogNoTitle)
        }
        // The content view is set anew on every call, so the buttons are looked up and their
        // listeners bound again each time the dialog opens.
        dialog!!.setContentView(R.layout.dialog_make_check)
        //设置Dialog
        val btnCancel = dialog!!.findViewById<View>(R.id.tv_cancel)
        btnCancel.setOnClickListener { dialog!!.dismiss() }
        val btnOk = dialog!!.findViewById<View>(R.id.ok)
        // Copies the fixed contact string as plain text and confirms with a toast. The dialog
        // stays open until cancel is tapped or the user touches outside it.
        btnOk.setOnClickListener {
            val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData = ClipData.newPlainText("Label", "123456789")
            clipboardManager.setPrimaryClip(mClipData)
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }
}

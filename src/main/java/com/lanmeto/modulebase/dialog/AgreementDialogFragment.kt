/*
 * Shows a modal dialog asking the user to accept a user agreement and a privacy policy. Both names
 * in the body text become tappable links that open in-app pages through ARouter. The sure and
 * cancel buttons call back to caller-supplied lambdas. Callers configure the fragment with the
 * chained setters and then call show(manager). onCreateView inflates the layout. onActivityCreated
 * wires up the views. onStart sizes the window and applies the outside-touch flag.
 */
package com.lanmeto.modulebase.dialog

import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.lanmeto.libcommon.base.BaseActivity
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.modulebase.R

class AgreementDialogFragment : DialogFragment() {

    /**
     * Each callback receives the tapped view and this fragment. A null listener makes the tap do
     * nothing, and nothing here dismisses the dialog, so a listener that wants it closed must call
     * dismiss itself.
     */
    private var sureClickListener: ((View, AgreementDialogFragment) -> Unit)? =
        null
    private var cancelClickListener: ((View, AgreementDialogFragment) -> Unit)? =
        null

    /**
     * Kept in a field because the dialog may not exist when the setter is called; onStart applies
     * it later.
     */
    private var canceledOnTouchOutside: Boolean = true


    companion object {
        private const val TAG = "AgreenmentDialogFragment"
    }

    /**
     * Throws if called before onCreateView or after the view is destroyed. That is why the setup
     * methods run from onActivityCreated.
     */
    private fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    private fun initClickListener() {
        requireView().findViewById<TextView>(R.id.txt_sure).setOnClickListener {
            sureClickListener?.invoke(it, this)
        }
        requireView().findViewById<TextView>(R.id.txt_cancel).setOnClickListener {
            cancelClickListener?.invoke(it, this)
        }
    }

    /**
     * The two link texts are built from the same wrapper template, each wrapping a different
     * label, and are then embedded in the full body text.
     */
    private fun initContentClick() {
        val agreement =
            ValuesUtil.getFormatString(
                R.string.dialog_agreement_content_1,
                ValuesUtil.getString(R.string.login_user_agreement)
            )
        val privacyPolicy = ValuesUtil.getFormatString(
            R.string.dialog_agreement_content_1,
            ValuesUtil.getString(R.string.login_privacy_policy)
        )
        val content = ValuesUtil.getFormatString(
            R.string.dialog_agreement_content,
            ValuesUtil.getString(R.string.app_name),
            agreement, privacyPolicy
        )

        //计算 [用户协议] 的起始位置
        val indexAgreementStart = content.indexOf(agreement)
        //计算 [用户协议] 的结束位置
        val indexAgreementEnd = indexAgreementStart + agreement.length
        //计算 [隐私政策] 的起始位置
        val indexPrivacyPolicyStart = content.indexOf(privacyPolicy)
        //计算 [隐私政策] 的结束位置
        val indexPrivacyPolicyEnd = indexPrivacyPolicyStart + privacyPolicy.length
        val ssb = SpannableStringBuilder(content)
        //给[用户协议]加上点击
        var clickableSpanForAgreement: ClickableSpan = object : ClickableSpan() {
            // The cast throws ClassCastException if the host activity is not a BaseActivity.
            override fun onClick(v: View) {
                ARouter.getInstance().build("/personal/AboutH5")
                    .withString("about_h5", "user_agreement").navigation()
                (requireActivity() as BaseActivity).overrideNextTransition()
            }
        }

        // If the text was not found, the start index is -1 and setSpan throws. The catch lets the
        // privacy-policy block still run, so only this link goes unstyled.
        try {
            ssb.setSpan(
                clickableSpanForAgreement,
                indexAgreementStart,
                indexAgreementEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val foregroundColorSpanForKey =
                ForegroundColorSpan(ValuesUtil.getColor(R.color.colorAccent))
            ssb.setSpan(
                foregroundColorSpanForKey,
                indexAgreementStart,
                indexAgreementEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //给[隐私政策]加上点击
        var clickableSpanForPrivacyPolicy: ClickableSpan = object : ClickableSpan() {
            override fun onClick(v: View) {
                ARouter.getInstance().build("/personal/AboutH5")
                    .withString("about_h5", "privacy_policy").navigation()
                (requireActivity() as BaseActivity).overrideNextTransition()
            }
        }

        // Kept separate from the block above so that a failure in one link does not stop the
        // other.
        try {
            ssb.setSpan(
                clickableSpanForPrivacyPolicy,
                indexPrivacyPolicyStart,
                indexPrivacyPolicyEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val foregroundColorSpanForKey =
                ForegroundColorSpan(ValuesUtil.getColor(R.color.colorAccent))
            ssb.setSpan(
                foregroundColorSpanForKey,
                indexPrivacyPolicyStart,
                indexPrivacyPolicyEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        requireView().findViewById<TextView>(R.id.txt_title).text = ValuesUtil.getFormatString(
            R.string.dialog_agreement_title,
            ValuesUtil.getString(R.string.login_user_agreement),
            ValuesUtil.getString(R.string.login_privacy_policy)
        )
        // Without LinkMovementMethod, the ClickableSpans would never receive taps.
        requireView().findViewById<TextView>(R.id.txt_content).movementMethod =
            LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.txt_content).text = ssb
    }


    /**
     * Any exception from the base dismissal is printed and swallowed, so listeners can call
     * dismiss without crashing the app.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The view already exists at this point, so the local requireView succeeds here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initClickListener()
        initContentClick()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The dialog has been created before onCreateView runs. The title must be removed before
        // the content is set.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(
            R.layout.dialog_agreement, container, false
        )
    }

    /**
     * The window attributes are changed here because the dialog window is available by onStart.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (null != dialog) {
            val window = dialog.window
            window?.let {
                val size = Point()
                val wm = it
                    .windowManager
                wm.defaultDisplay.getSize(size)
                val windowParams = it.attributes
                // The width is 80% of the display width; for example, a 1080 px wide display gives
                // 864 px.
                windowParams.width = (size.x * 0.8).toInt()
                windowParams.dimAmount = 0.5f
                it.attributes = windowParams
                // A transparent window background lets the layout's own background define how the
                // dialog looks.
                it.setBackgroundDrawable(ColorDrawable(0))
            }
        }

        dialog?.setCanceledOnTouchOutside(canceledOnTouchOutside)

    }


    /**
     * Returns this so that setters can be chained before show.
     */
    fun setCancelClickListener(block: (View, AgreementDialogFragment) -> Unit): AgreementDialogFragment {
        cancelClickListener = block
        return this
    }

    fun setSureClickListener(block: (View, AgreementDialogFragment) -> Unit): AgreementDialogFragment {
        sureClickListener = block
        return this
    }


    /**
     *展示Dialog
     */
    fun show(manager: FragmentManager) {
        // Any earlier instance with the same tag is removed first. Its removal is committed before
        // the new show transaction.
        var dialogFragment: Fragment? =
            manager.findFragmentByTag(TAG)
        if (dialogFragment != null) {
            try {
                manager.beginTransaction().remove(dialogFragment).commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        try {
            // Exceptions from showing, for example when the state has already been saved, are
            // printed and not rethrown.
            show(manager, TAG)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Updates the stored flag and also the live dialog if one exists, so the change takes effect
     * both before and after onStart.
     */
    fun setCanceledOnTouchOutside(cancel: Boolean) {
        canceledOnTouchOutside = cancel
        dialog?.setCanceledOnTouchOutside(cancel)
    }

}

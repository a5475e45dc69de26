/*
 * A fluent-builder dialog fragment. Setter calls record one DialogConfig per slot and one show or
 * dismiss listener in two in-memory maps. The keys are private constants, so each slot holds at
 * most one entry and a later call replaces an earlier one. After showInTopActivity adds the
 * fragment to the current activity, onCreate picks the no-title style and onCreateView inflates
 * the shared layout. onActivityCreated then walks both maps to fill the title, message, buttons
 * and radio button and to hook the dialog callbacks. Setters must run before onActivityCreated,
 * because later changes are never applied. Click behaviour lives entirely in the DialogConfig
 * callbacks, which receive the dialog so they can close it.
 */
package com.lanmeto.libcommon.dialog

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView

import com.lanmeto.libcommon.R
import com.lanmeto.libcommon.base.ActivityTracker
import com.lanmeto.libcommon.utils.ValuesUtil

class CommonDialog : DialogFragment() {
    companion object {
        private const val TITLE_KEY = "title"
        private const val MESSAGE_KEY = "message"
        private const val LEFT_BUTTON_KEY = "left_button"
        private const val RIGHT_BUTTON_KEY = "right_button"
        private const val RADIO_BUTTON_KEY = "radio_button"

        private const val SHOW_KEY = "show"
        private const val DISMISS_KEY = "dismiss"

        @JvmStatic
        fun create(): CommonDialog {
            return newInstance(null)
        }

        fun newInstance(args: Bundle?): CommonDialog {
            val fragment = CommonDialog()
            // Arguments are set before the fragment is attached, which is the only point where the
            // fragment manager accepts them.
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Slot key to config, filled by the setters and read once by applyDialogConfigs. The map is
     * never written to the saved-state bundle.
     */
    private val dialogConfigs: HashMap<String, DialogConfig> = HashMap()
    /**
     * Listener key to callback, applied to the framework dialog in onActivityCreated.
     */
    private val listeners: HashMap<String, DialogListener> = HashMap()

    /**
     * 设置消息类内容
     */
    fun setMessage(
        message: String?,
        @ColorRes textColorId: Int?
    ): CommonDialog {
        // Unlike the title, the message is a literal string rather than a string resource. A null
        // or empty message falls back to the DialogConfig default text "".
        dialogConfigs[MESSAGE_KEY] = MessageConfig(message, textColorId)
        return this
    }

    /**
     * 设置dialog消失回调
     */
    fun setDismissListener(dismissListener: DismissListener): CommonDialog {
        listeners[DISMISS_KEY] = dismissListener
        return this
    }

    /**
     * 设置dialog显示回调
     */
    fun setShowListener(showListener: ShowListener): CommonDialog {
        listeners[SHOW_KEY] = showListener
        return this
    }

    /**
     * 设置标题
     */
    fun setTitle(
        @StringRes title: Int?,
        @ColorRes titleColorId: Int?
    ): CommonDialog {
        // The title is a string resource id. If it is null, getText falls back to "", but the
        // title view is still made visible.
        dialogConfigs[TITLE_KEY] = TitleConfig(title, titleColorId)
        return this
    }

    /**
     * 设置右侧按钮
     */
    fun setRightButton(dialogConfig: DialogConfig): CommonDialog {
        // The right button reads getText, getTextColor and getBackgroundColor from the config and
        // forwards clicks to onButtonClick.
        dialogConfigs[RIGHT_BUTTON_KEY] = dialogConfig
        return this
    }

    /**
     * 设置左侧按钮
     */
    fun setLeftButton(dialogConfig: DialogConfig): CommonDialog {
        dialogConfigs[LEFT_BUTTON_KEY] = dialogConfig
        return this
    }


    /**
     * 设置RadioButton
     */
    fun setRadioButton(dialogConfig: DialogConfig): CommonDialog {
        // The radio button reads the same appearance methods as the buttons and reports through
        // both onRadioButtonChecked and onButtonClick.
        dialogConfigs[RADIO_BUTTON_KEY] = dialogConfig
        return this
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun showInTopActivity() {
        val topActivity = ActivityTracker.getInstance().currentActivity
        // The safe call makes a null top activity compare as null == false, which is false, so
        // nothing is shown. Activity.isDestroyed needs API 17, which is what the @TargetApi
        // annotation covers.
        if (topActivity?.isFinishing == false && !topActivity.isDestroyed) {
            // The top activity must be a FragmentActivity for this cast. The instance's toString()
            // serves as the fragment tag, so each instance gets its own tag.
            super.show((topActivity as FragmentActivity).supportFragmentManager, this.toString())
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // An instance the system recreated has lost its configs and listeners (see the maps
        // below), so it closes itself instead of staying up empty and uncloseable.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
            return
        }
        // Back presses and outside touches no longer close the dialog. It closes only when a
        // config callback or other code calls dismiss.
        isCancelable = false

        // The views exist at this point because onCreateView has already returned. That is why the
        // configs are applied here and not in onCreate.
        applyDialogConfigs()
        if (listeners.isNotEmpty()) {
            for ((key, value) in listeners) {
                when (key) {
                    // Each key sets exactly one framework listener, so only the latest
                    // DismissListener or ShowListener registered on this instance is used.
                    DISMISS_KEY -> dialog.setOnDismissListener {
                        (value as DismissListener).dismiss()
                    }
                    SHOW_KEY -> dialog.setOnShowListener {
                        (value as ShowListener).show()
                    }
                    else -> continue
                }
            }

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the framework dialog is built. onCreate comes before that step,
        // so the Dialog theme and the title-less window take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // All view ids that applyDialogConfigs looks up (title, message, content frame, both
        // buttons, radio button) come from this layout.
        return inflater.inflate(R.layout.layout_common_dialog, container)
    }


    private fun applyDialogConfigs() {
        if (dialogConfigs.isNotEmpty()) {
            // HashMap iteration order is undefined. This is harmless because each key writes only
            // to its own views.
            for ((key, value) in dialogConfigs) {
                when (key) {
                    // The title view is shown only when setTitle was called. Its color and text
                    // come from TitleConfig.
                    TITLE_KEY -> {
                        view!!.findViewById<TextView>(R.id.tv_common_dialog_title).visibility =
                            View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tv_common_dialog_title)
                            .setTextColor(value.getTextColor())
                        view!!.findViewById<TextView>(R.id.tv_common_dialog_title)
                            .text = value.getText()
                    }
                    MESSAGE_KEY -> {
                        // -1 is the DialogConfig default and means "use the built-in message
                        // TextView". Any other value is inflated as a layout and replaces
                        // everything inside the content frame.
                        if (value.getContentLayoutId() != -1) {
                            //自定义布局
                            view!!.findViewById<FrameLayout>(R.id.fl_dialog_content).removeAllViews()
                            val contentView =
                                View.inflate(
                                    context,
                                    value.getContentLayoutId(),
                                    null as ViewGroup?
                                )
                            contentView.parent?.run {
                                (this as ViewGroup).removeAllViews()

                            }
                            // MATCH_PARENT params make the custom content fill the whole content
                            // frame.
                            val layoutParams = FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            view!!.findViewById<FrameLayout>(R.id.fl_dialog_content)
                                .addView(contentView, layoutParams)
                            // The callback receives the freshly inflated root view so the config
                            // can bind its own widgets and keep the dialog reference for
                            // dismissing.
                            value.onContentView(
                                contentView,
                                this@CommonDialog
                            )
                        } else {
                            //默认布局
                            view!!.findViewById<TextView>(R.id.tv_common_dialog_message)
                                .setTextColor(value.getTextColor())

                            view!!.findViewById<TextView>(R.id.tv_common_dialog_message)
                                .text = value.getText()
                            // In the default branch, onContentView receives the message TextView
                            // itself.
                            view!!.findViewById<TextView>(R.id.tv_common_dialog_message)
                                .let { value.onContentView(it, this@CommonDialog) }
                        }

                    }
                    LEFT_BUTTON_KEY -> {
                        view!!.findViewById<TextView>(R.id.tv_common_dialog_left_btn).visibility =
                            View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tv_common_dialog_left_btn)
                            .setTextColor(value.getTextColor())
                        view!!.findViewById<TextView>(R.id.tv_common_dialog_left_btn)
                            .setBackgroundColor(value.getBackgroundColor())
                        view!!.findViewById<TextView>(R.id.tv_common_dialog_left_btn)
                            .text =
                            value.getText()
                        // Clicking does not close the dialog on its own. Closing depends on
                        // onButtonClick, which receives the dialog for that purpose.
                        view!!.findViewById<TextView>(R.id.tv_common_dialog_left_btn)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    view!!.findViewById<TextView>(R.id.tv_common_dialog_left_btn)
                                        .let {
                                            value.onButtonClick(
                                                it,
                                                this@CommonDialog
                                            )
                                        }
                                }
                            })
                    }
                    RIGHT_BUTTON_KEY -> {
                        view!!.findViewById<TextView>(R.id.tv_common_dialog_right_btn).visibility =
                            View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tv_common_dialog_right_btn)
                            .setTextColor(value.getTextColor())
                        view!!.findViewById<TextView>(R.id.tv_common_dialog_right_btn)
                            .setBackgroundColor(value.getBackgroundColor())
                        view!!.findViewById<TextView>(R.id.tv_common_dialog_right_btn)
                            .text =
                            value.getText()
                        view!!.findViewById<TextView>(R.id.tv_common_dialog_right_btn)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    view!!.findViewById<TextView>(R.id.tv_common_dialog_right_btn)
                                        .let {
                                            value.onButtonClick(
                                                it,
                                                this@CommonDialog
                                            )
                                        }
                                }
                            })
                    }
                    RADIO_BUTTON_KEY -> {
                        view!!.findViewById<RadioButton>(R.id.rb_common_dialog_choose).visibility =
                            View.VISIBLE
                        view!!.findViewById<RadioButton>(R.id.rb_common_dialog_choose)
                            .setTextColor(value.getTextColor())
                        view!!.findViewById<RadioButton>(R.id.rb_common_dialog_choose)
                            .setBackgroundColor(value.getBackgroundColor())
                        view!!.findViewById<RadioButton>(R.id.rb_common_dialog_choose)
                            .text = value.getText()
                        // Fires on every checked-state change, with isChecked passed through to
                        // the config.
                        view!!.findViewById<RadioButton>(R.id.rb_common_dialog_choose)
                            .setOnCheckedChangeListener(object :
                                CompoundButton.OnCheckedChangeListener {
                                override fun onCheckedChanged(
                                    buttonView: CompoundButton?,
                                    isChecked: Boolean
                                ) {
                                    view!!.findViewById<RadioButton>(R.id.rb_common_dialog_choose)
                                        .let {
                                            value.onRadioButtonChecked(
                                                it,
                                                this@CommonDialog, isChecked
                                            )
                                        }
                                }
                            })
                        // A click on an unchecked radio button first toggles it, which fires
                        // onRadioButtonChecked with true, and then fires onButtonClick. A
                        // RadioButton never unchecks itself on click, so clicking one that is
                        // already checked fires only onButtonClick.
                        view!!.findViewById<RadioButton>(R.id.rb_common_dialog_choose)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    view!!.findViewById<RadioButton>(R.id.rb_common_dialog_choose)
                                        .let {
                                            value.onButtonClick(
                                                it, this@CommonDialog
                                            )
                                        }
                                }
                            })
                    }
                    else -> continue
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Once the view goes, the configs and listeners are cleared. A view recreated later on the
        // same instance would therefore have nothing to apply.
        dialogConfigs.clear()
        listeners.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This repeats the clearing for the case where onDestroy runs without onDestroyView. If
        // both run, the second clear finds the maps already empty.
        dialogConfigs.clear()
        listeners.clear()
    }

    interface DialogListener

    interface DismissListener : DialogListener {
        fun dismiss()
    }

    interface ShowListener : DialogListener {
        fun show()
    }

    /**
     * Describes one dialog slot. Every method has a default, so an implementation overrides only
     * what it needs: appearance via text and colors, and behaviour via the callbacks.
     */
    interface DialogConfig {
        /**
         * 内容布局id
         */
        @LayoutRes
        fun getContentLayoutId(): Int {
            // The -1 sentinel sends applyDialogConfigs down the built-in message branch. Return a
            // layout id to supply custom content instead.
            return -1
        }


        fun onContentView(view: View, dialog: CommonDialog) {

        }

        /**
         * 按钮回调函数
         */
        fun onButtonClick(button: TextView, dialog: CommonDialog) {

        }

        /**
         * RadioButton回调函数
         */
        fun onRadioButtonChecked(
            button: RadioButton,
            dialog: CommonDialog,
            isChecked: Boolean
        ) {

        }

        /**
         * 获取按钮/标题文本默认样式为空文本
         */
        fun getText(): String {
            // An empty string leaves the target view blank while it still shows whatever
            // visibility applyDialogConfigs set.
            return ""
        }

        /**
         * 获取文本颜色
         */
        @ColorInt
        fun getTextColor(): Int {
            // The default color is the R.color.black_333333 resource, resolved through
            // ValuesUtil.getColor. The title and message configs also use it when no color id is
            // given.
            return ValuesUtil.getColor(R.color.black_333333)
        }
        /**
         *  获取按钮默认背景颜色为白色
         */
        @ColorInt
        fun getBackgroundColor(): Int {
            // The buttons and radio button receive this color through setBackgroundColor unless a
            // config overrides it.
            return ValuesUtil.getColor(R.color.white)
        }
    }

    private class TitleConfig(val title: Int?, val titleColorId: Int?) :
        DialogConfig {

        /**
         * The title resource id is resolved to a string through ValuesUtil.getString. For example,
         * TitleConfig(null, null) yields "" and the default color.
         */
        override fun getText(): String {
            title?.let {
                return ValuesUtil.getString(it)
            }
            return super.getText()
        }

        override fun getTextColor(): Int {
            // A null color id falls back to R.color.black_333333, so a title given with only a
            // resource id shows in the default color.
            return ValuesUtil.getColor(titleColorId ?: R.color.black_333333)
        }
    }

    private class MessageConfig(val message: String?, val titleColorId: Int?) :
        DialogConfig {

        /**
         * A non-empty message is returned as given, while both null and "" reach super.getText()
         * and yield "".
         */
        override fun getText(): String {
            message?.let {
                if (it.isNotEmpty()) {
                    return it
                }
            }
            return super.getText()
        }

        override fun getTextColor(): Int {
            // The field is named like the title's, but it holds the message color resource, with
            // the same black_333333 fallback when null.
            return ValuesUtil.getColor(titleColorId ?: R.color.black_333333)
        }
    }

}

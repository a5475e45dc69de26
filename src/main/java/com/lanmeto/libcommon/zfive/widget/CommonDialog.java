/*
 * Builds a themed dialog from one inflated layout. The nested Builder stores the title, a message
 * or message view, up to three buttons with their listeners, an extra content view, colours and
 * dismissal settings. create() then applies them to that layout's views and returns a new
 * CommonDialog. Apart from setPositiveTextColor, the setters only change Builder fields, so they
 * must run before create() to have an effect. Each create() inflates a fresh layout and replaces
 * the dialog, title view and positive button kept on the Builder.
 */
package com.lanmeto.libcommon.zfive.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.libcommon.R;

/**
 * The dialog class itself only forwards to Dialog's constructors; the Builder always picks the
 * R.style.Dialog theme.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context);
    }

    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Helper class for creating a custom dialog
     */
    @SuppressLint("WrongViewCast")
    public static class Builder {

        private Context context;

        private String message;
        /**
         * 提示框的标题
         */
        private String title;
        /**
         * 提示框正面按钮
         */
        private String positiveText;
        /**
         * 提示框反面按钮
         */
        private String negativeText;
        /**
         * 提示框中间唯一按钮
         */
        private String neutralText;

        private View messageView;

        /**
         * 弹出窗的设定的标题风格
         */
        private int titleStyle = 0;
        /**
         * 弹出窗的 标题文字的颜色
         */
        private int titleColor = Color.BLACK;
        /**
         * 弹出窗的 共用 按钮文字颜色
         */
        private int buttonTextColor = Color.WHITE;
        /**
         * 弹出窗的 共用 取消按钮文字颜色
         */
        private int negativeTextColor = Color.WHITE;

        /**
         * 增加布局;
         */
        private View contentView = null;

        private boolean cancelable = true;

        private boolean canceledOnTouchOutside = true;

        private DialogInterface.OnDismissListener dismissListener = null;


        /**
         * OnKeyListener and the OnClickListener fields below resolve to the DialogInterface types,
         * inherited through Dialog, which the enclosing class extends.
         */
        private OnKeyListener keyListener;

        private DialogInterface.OnShowListener showListener;

        private OnClickListener positiveListener;

        private OnClickListener negativeListener;

        private OnClickListener neutralListener;

        /**
         * Null until create() runs; each create() replaces it with the TextView from its new
         * layout.
         */
        private TextView titleView;

        /**
         * Set by create() only when positive text is present, otherwise it keeps its previous
         * value, null at first.
         */
        private Button positiveButton;

        private CommonDialog dialog;

        /**
         * Returns the dialog from the most recent create(), or null if create() has not been
         * called.
         */
        public CommonDialog getDialog() {
            return this.dialog;
        }

        public int getButtonTextColor() {
            return buttonTextColor;
        }

        public String getTitle() {
            return title;
        }

        public int getTitleColor() {
            return titleColor;
        }

        public void setTitleStyle(int titleStyle) {
            this.titleStyle = titleStyle;
        }

        public int getTitleStyle() {
            return titleStyle;
        }

        public View getContentView() {
            return contentView;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public boolean isCanceledOnTouchOutside() {
            return canceledOnTouchOutside;
        }

        /**
         * Keeps the default plain-title style 0, black title, white button text and no content
         * view.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 构造方法,参数说明:context-xxxActivity.this
         * titleStyle- 标题风格(1为无标题, 2为带顶部图片的标题, 其他为普通标题)
         * contentView- 最终要添加进框内的布局
         */
        public Builder(Context context, int titleStyle, View contentView) {
            this.titleStyle = titleStyle;
            this.context = context;
            this.context = context;
            this.contentView = contentView;
        }

        /**
         * 构造方法,参数说明:context-xxxActivity.this titleStyle- 标题风格
         * titleColor- 标题字体的颜色 buttonTextColor- 按钮文字颜色
         * negativeTextColor- 取消按钮文字颜色 contentView- 最终要添加进框内的布局
         */
        public Builder(Context context, int titleStyle, int titleColor, int buttonTextColor, int negativeTextColor, View contentView) {
            this.context = context;
            this.titleStyle = titleStyle;
            this.titleColor = titleColor;
            this.buttonTextColor = buttonTextColor;
            this.negativeTextColor = negativeTextColor;
            this.contentView = contentView;
        }

        /**
         * Set the Dialog message from string
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public int getNegativeTextColor() {
            return negativeTextColor;
        }

        /**
         * Recolours the live button right away, so this works only after a create() that had
         * positive text; before that positiveButton is null.
         */
        public void setPositiveTextColor(int color){
            positiveButton.setTextColor(color);
        }

        public void setButtonTextColor(int buttonTextColor) {
            this.buttonTextColor = buttonTextColor;
        }

        /**
         * 标题
         */
        public Builder setTitle(int title) {
            // The id is resolved through the Context when this setter runs, not in create().
            this.title = (String) context.getText(title);
            return this;
        }

        public void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public void setNegativeTextColor(int negativeTextColor) {
            this.negativeTextColor = negativeTextColor;
        }

        public void setContentView(View contentView) {
            this.contentView = contentView;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveText, OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
        }

        public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
        }

        public void setOnKeyListener(OnKeyListener keyListener) {
            this.keyListener = keyListener;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the positive button text and it's listener
         */
        public Builder setPositiveButton(String positiveText, OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public void setOnShowListener(DialogInterface.OnShowListener listener) {
            this.showListener = listener;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog.
         * If a message is set, the contentView is not
         * added to the Dialog...
         */
        public Builder setMessageView(View v) {
            // Used only when no message is set; a message, even an empty one, takes precedence in
            // create().
            this.messageView = v;
            return this;
        }

        /**
         * 仅一个确定按钮;
         */
        public Builder setNeutralButton(int neutralText, OnClickListener listener) {
            this.neutralText = (String) context.getText(neutralText);
            this.neutralListener = listener;
            return this;
        }

        public void setCancelable(boolean cancable) {
            this.cancelable = cancable;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(int negativeText, OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        /**
         * 仅一个确定按钮;
         */
        public Builder setNeutralButton(String neutralText, OnClickListener listener) {
            this.neutralText = neutralText;
            this.neutralListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         */
        public Builder setNegativeButton(String negativeText, OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * 生成CommonDialog
         */
        public CommonDialog create() {
            // A new dialog is built on every call; it is final so the click handlers below can
            // capture it.
            final CommonDialog dialog = new CommonDialog(context, R.style.Dialog);
            // 加载自定义的布局（zfive_dialog_normal_layout）
            View layout = View.inflate(context, R.layout.zfive_dialog_normal_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The container stays as the layout defines it unless a content view is supplied.
            final LinearLayout ll = (LinearLayout) layout
                    .findViewById(R.id.dialogAddviewline);

            titleView = (TextView) layout.findViewById(R.id.title);
            ImageView titleIv = (ImageView) layout.findViewById(R.id.iv_title_top);
            // Example: titleStyle 2 with the default titleColor shows the top image and a black
            // title, and only an explicit -1 gives the gray resource colour.
            switch (titleStyle) {
                case 1: // 1号无标题风格
                    titleIv.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                    break;
                case 2:// 2号带顶部图片的标题风格
                    titleIv.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                    int defaultColor = context.getResources().getColor(R.color.dialog_main_gray);
                    if (titleColor != -1) {
                        titleView.setTextColor(titleColor);
                    } else {
                        titleView.setTextColor(defaultColor);
                    }
                    break;
                default:
                    // 默认风格(仅显示标题)
                    titleIv.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(title);

                    int defaultColor2 = context.getResources().getColor(R.color.dialog_main_gray);
                    if (titleColor != -1) {
                        titleView.setTextColor(titleColor);
                    } else {
                        titleView.setTextColor(defaultColor2);
                    }
                    break;
            }
            // 添加自定义布局
            if (contentView != null) {
                ll.setVisibility(View.VISIBLE);
                // A View can have only one parent, and addView throws if contentView is still
                // attached elsewhere, for instance to the layout of an earlier create().
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                ll.addView(contentView);
            }

            // positive button text and action
            if (positiveText != null) {
                // Kept on the Builder so setPositiveTextColor can recolour it after creation.
                positiveButton = (Button) layout.findViewById(R.id.positiveButton);
                positiveButton.setText(positiveText);
                if (buttonTextColor != -1) {
                    positiveButton.setTextColor(buttonTextColor);
                }
                // Without a listener the button is still shown but does nothing on click; no click
                // handler here dismisses the dialog, so the listener gets the dialog to do so.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the dialog captured from this create() call, not the
                            // Builder's field, so older dialogs keep reporting themselves.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }

            // 关闭按钮
            if (negativeText != null) {
                // Unlike the positive button, this one is not kept on the Builder, so its colour
                // cannot be changed after creation.
                Button negativeButton = (Button) layout.findViewById(R.id.negativeButton);
                negativeButton.setText(negativeText);
                if (negativeTextColor != -1) {
                    negativeButton.setTextColor(negativeTextColor);
                }
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }

            // Whether the positive and negative buttons show is decided separately above, so a
            // lone middle button needs only neutral text set; the divider line is hidden whenever
            // it is shown.
            if (neutralText != null) {
                // 去除中间分割线;
                layout.findViewById(R.id.line).setVisibility(View.GONE);
                // 中间唯一按钮
                Button singleButton = (Button) layout.findViewById(R.id.singleButton);
                singleButton.setVisibility(View.VISIBLE);
                singleButton.setText(neutralText);
                if (buttonTextColor != -1) {
                    singleButton.setTextColor(buttonTextColor);
                }
                if (neutralListener != null) {
                    ((Button) layout.findViewById(R.id.singleButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reports BUTTON_POSITIVE as the which value, so a listener shared
                            // with the positive button cannot tell the two apart by that argument.
                            neutralListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.singleButton).setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                TextView msg = (TextView) layout.findViewById(R.id.message);
                if (message.equals("")) {
                    msg.setVisibility(View.GONE);
                } else {
                    msg.setVisibility(View.VISIBLE);
                    msg.setText(message);
                    msg.setTextColor(Color.GRAY);
                }
            } else if (messageView != null) {
                LinearLayout msg = (LinearLayout) layout.findViewById(R.id.message);
                msg.removeAllViews();
                msg.addView(messageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The Builder's dismissal settings and listeners are copied at this point, so later
            // changes to the Builder do not reach this dialog.
            dialog.setContentView(layout);
            dialog.setOnKeyListener(this.keyListener);

            dialog.setCancelable(this.cancelable);
            dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            dialog.setOnDismissListener(this.dismissListener);

            dialog.setOnShowListener(this.showListener);

            // Remembered so getDialog returns the latest dialog.
            this.dialog = dialog;
            return dialog;

        }
    }
}

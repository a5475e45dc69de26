/*
 * Builds a themed dialog from one inflated layout. The nested Builder collects the title, message,
 * button texts, colours, listeners and optional views through chained setters, and createDialog
 * applies them all in one pass. The title mode decides whether the title text and the top image
 * are shown. A button whose text was never set is hidden, and the whole button row and divider go
 * away when no button text was set. The builder keeps the last dialog it built and that dialog's
 * title view, so getDialog and getTitleView return null until create or createDialog has run.
 */
package com.lanmeto.libcommon.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.utils.ValuesUtil;

public class NormalDialog extends Dialog {
    public NormalDialog(Context context) {
        super(context);
    }

    /**
     * The theme is a style resource id; createDialog passes one of two styles, depending on
     * whether the parent background should be kept.
     */
    public NormalDialog(Context context, int theme) {
        super(context, theme);
    }

    @SuppressLint("WrongViewCast")
    public static class Builder {
        private Context context;
        private DialogInterface.OnKeyListener keyListener;
        private String title = null;
        /**
         * Any value other than 1 or 2, including the default 0, takes the switch's default branch
         * in createDialog: the title text is shown and the top image is hidden.
         */
        private int titleMode = 0;// 0：不显示标题图标；1：标题栏去掉；2：显示标题文字和图标
        /**
         * -1 is the same int as Color.WHITE. With that value createDialog uses the
         * dialog_main_gray colour resource for the title instead.
         */
        private int titleColor = Color.BLACK;
        /**
         * The default Color.WHITE equals -1, so by default createDialog keeps the layout's own
         * text colour on the positive and single buttons.
         */
        private int positiveColor = Color.WHITE;
        /**
         * The default Color.WHITE equals -1, so by default the negative button keeps the layout's
         * text colour.
         */
        private int negativeColor = Color.WHITE;
        private String message;
        private String positiveText;
        private String negativeText;
        private String singleText;
        private View customView = null;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener singleListener;
        private DialogInterface.OnDismissListener dismissListener = null;
        private DialogInterface.OnShowListener showListener;
        /**
         * Used in place of the message text only when message is null; createDialog puts it into
         * the ll_message container.
         */
        private View contentView;

        /**
         * Set on each createDialog call, so it points at the title of the most recent build.
         */
        private TextView titleView;
        private NormalDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The title colour and button colours keep their defaults, so the buttons keep the
         * layout's text colour unless a colour other than -1 is set later.
         */
        public Builder(Context context, int titleMode, View customView) {
            super();
            this.context = context;
            this.titleMode = titleMode;
            this.customView = customView;
        }

        public Builder(Context context, int titleMode, int titleColor, int positiveColor, int negativeColor, View customView) {
            super();
            this.context = context;
            this.titleMode = titleMode;
            this.titleColor = titleColor;
            this.positiveColor = positiveColor;
            this.negativeColor = negativeColor;
            this.customView = customView;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveColor(int color) {
            positiveColor = color;
            return this;
        }

        public int getPositiveColor() {
            return positiveColor;
        }

        public int getNegativeColor() {
            return negativeColor;
        }

        public Builder setNegativeColor(int color){
            this.negativeColor = color;
            return this;
        }
        public String getTitle() {
            return title;
        }

        public Builder setTitleColor(int color){
            this.titleColor = color;
            return this;
        }

        public int getTitleColor() {
            return titleColor;
        }

        public Builder setTitleMode(int mode) {
            this.titleMode = mode;
            return this;
        }

        public int getTitleMode() {
            return titleMode;
        }

        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        public View getCustomView() {
            return customView;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public boolean isCanceledOnTouchOutside() {
            return canceledOnTouchOutside;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Writes the same field as setPositiveColor, which colours both the positive button and
         * the single button.
         */
        public Builder setPositiveTextColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder setTitle(int title) {
            // getText returns a CharSequence, so the resource must be plain text for this String
            // cast to hold.
            this.title = (String) context.getText(title);
            return this;
        }

        public TextView getTitleView(){return titleView;}

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setPositiveButton(int positiveText, DialogInterface.OnClickListener
                listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOnShowListener(DialogInterface.OnShowListener listener) {
            this.showListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener
                listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * The single button replaces the pair visually in createDialog: it hides the divider line,
         * takes positiveColor and reports BUTTON_POSITIVE to its listener.
         */
        public Builder setSingleButton(int txt, DialogInterface.OnClickListener listener) {
            this.singleText = (String) context.getText(txt);
            this.singleListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setSingleButton(String txt, DialogInterface.OnClickListener listener) {
            this.singleText = txt;
            this.singleListener = listener;
            return this;
        }

        /**
         * 获取弹出的dialog;
         */
        public NormalDialog getDialog(){
            return this.dialog;
        }

        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener
                listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Uses the standard Dialog style, so the parent background is kept.
         */
        public NormalDialog create() {
            return createDialog(false);
        }


        /**
         * Each call makes a new dialog and new views from the current builder state, so a builder
         * can be reused after its setters are changed.
         */
        public NormalDialog createDialog(boolean noParentBackground) {
            // instantiate the dialog with the custom Theme
            NormalDialog mDialog;
            if (noParentBackground) {
                mDialog = new NormalDialog(this.context, R.style.Dialog_no_background);
            } else {
                mDialog = new NormalDialog(this.context, R.style.Dialog);
            }
            View layout = View.inflate(context, R.layout.dialog_normal_layout, null);
            mDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams
                    .WRAP_CONTENT));
            LinearLayout customContainer = (LinearLayout) layout
                    .findViewById(R.id.dialogAddviewline);
            // Kept in a field so callers can reach the title view through getTitleView after
            // building.
            titleView = (TextView) layout.findViewById(R.id.title);
            ImageView iv_logo = (ImageView)layout.findViewById(R.id.iv_title_top);
            // Mode 1 hides both the title and the image. Mode 2 shows both. Every other mode shows
            // only the text.
            switch (titleMode) {
                default:
                    iv_logo.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                    int color=ValuesUtil.getColor(R.color.dialog_main_gray);
                    // -1 is Color.WHITE, so a white title colour is replaced by the gray resource
                    // colour.
                    if (titleColor==-1){
                        titleView.setTextColor(color);
                    }else {
                        titleView.setTextColor(titleColor);
                    }
                    break;
                case 1:
                    iv_logo.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                    break;
                case 2:

                    iv_logo.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                    int color2=ValuesUtil.getColor(R.color.dialog_main_gray);
                    if (titleColor==-1){
                        titleView.setTextColor(color2);
                    }else {
                        titleView.setTextColor(titleColor);
                    }

                    break;
            }

            if (customView != null) {
                customContainer.setVisibility(View.VISIBLE);
                // A view can have only one parent, and addView throws if it already has one. The
                // custom view is therefore taken out of any earlier container, such as the one
                // from a previous build, before it is added here.
                ViewParent parent = customView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(customView);
                }
                customContainer.addView(customView);
            }

            if (positiveText != null) {
                Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
                positiveButton.setText(positiveText);
                // -1 leaves the layout's colour in place. Because Color.WHITE is -1, the default
                // white also leaves it unchanged.
                if (positiveColor != -1) {
                    positiveButton.setTextColor(positiveColor);
                }
                // A click is forwarded with the dialog and BUTTON_POSITIVE. Nothing here dismisses
                // the dialog, so the listener has to do that if it is wanted.
                if (null != positiveListener) {
                    layout.findViewById(R.id.positiveButton).setOnClickListener(v -> positiveListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE));
                }
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }

            if (negativeText != null) {
                Button negativeButton = (Button) layout.findViewById(R.id.negativeButton);
                negativeButton.setText(negativeText);
                if(negativeColor!=-1){
                    negativeButton.setTextColor(negativeColor);
                }
                if (null != negativeListener) {
                    // The same pattern as the positive button, reporting BUTTON_NEGATIVE.
                    layout.findViewById(R.id.negativeButton).setOnClickListener(v -> negativeListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE));
                }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }

            // Nothing here hides the positive or negative buttons, so if they were also set they
            // stay visible next to the single button.
            if (singleText != null) {
                layout.findViewById(R.id.line).setVisibility(View.GONE);
                Button singleButton = (Button) layout.findViewById(R.id.singleButton);
                singleButton.setVisibility(View.VISIBLE);
                singleButton.setText(singleText);
                if (positiveColor != -1) {
                    singleButton.setTextColor(positiveColor);
                }
                if (null != singleListener) {
                    layout.findViewById(R.id.singleButton).setOnClickListener(v -> singleListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE));
                }
            } else {
                layout.findViewById(R.id.singleButton).setVisibility(View.GONE);
            }

            // With no buttons at all, the button bar and the divider above it are removed, leaving
            // only the title and the content.
            if(singleText==null && negativeText==null && positiveText==null) {
                layout.findViewById(R.id.ll_buttons).setVisibility(View.GONE);
                layout.findViewById(R.id.view_divide).setVisibility(View.GONE);
            }

            // message takes priority over contentView: whenever message is non-null, contentView
            // is ignored. An empty message hides the message text but still skips contentView.
            if (message != null) {
                TextView messageTextView = (TextView) layout.findViewById(R.id.message);
                if(message.equals("")){
                    messageTextView.setVisibility(View.GONE);
                } else{
                    messageTextView.setVisibility(View.VISIBLE);
                    messageTextView.setText(message);

                    messageTextView.setTextColor(Color.GRAY);
                }
            } else if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.ll_message)).removeAllViews();
                // contentView goes through the same parent check as customView, so a view from an
                // earlier build can be moved into this dialog.
                ViewParent contentParent = contentView.getParent();
                if (contentParent != null) {
                    ((ViewGroup) contentParent).removeView(contentView);
                }
                ((LinearLayout) layout.findViewById(R.id.ll_message)).addView(contentView, new
                        ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The listeners and flags are copied onto the dialog at this point. Setter calls made
            // after building affect only later builds.
            mDialog.setContentView(layout);
            mDialog.setOnKeyListener(keyListener);
            mDialog.setCancelable(cancelable);
            mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            mDialog.setOnDismissListener(dismissListener);
            mDialog.setOnShowListener(showListener);
            // Saves the dialog so getDialog can return it; each build replaces the one saved
            // before.
            dialog=mDialog;
            return mDialog;
        }
    }
}

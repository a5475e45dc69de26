/*
 * Binds the SMS verification-code screen. It keeps the code, account, password, a LoginViewModel
 * and a BindingState whose loading, interval and safeNumber observables drive the login button,
 * the send/resend button and the sent-to text. Each setter or observable change ORs a bit into
 * mDirtyFlags and requests a rebind. executeBindings then takes and clears those bits and updates
 * only the views whose masks match. Text typed into etVcode flows back into vcode through
 * vcodeCallback. Button clicks reach onPositionClick through PositionClickListener, which hands
 * the current field values to the view model.
 */
package com.lanmeto.login.databinding;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.login.BR;
import com.lanmeto.login.R;
import com.lanmeto.login.listener.PositionClickListener;
import com.lanmeto.login.logic.LoginViewModel;
import com.lanmeto.login.ui.SmsVcodeActivity;

public class ActivitySmscodeBindingImpl extends ActivitySmscodeBinding implements PositionClickListener.PositionClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sViewBindingData = null;
    /**
     * Lists views that have ids but no binding expressions, with the slot each takes in the array
     * built by mapBindings.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // views
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final ASTextView tvNext;
    /**
     * Created with source id 2, so its clicks run the login branch of onPositionClick.
     */
    @Nullable
    private final View.OnClickListener mLoginClickListener;
    /**
     * Created with source id 1, so its clicks run the send-code branch of onPositionClick.
     */
    @Nullable
    private final View.OnClickListener mSendVcodeClickListener;
    // two-way binding: copies the text of etVcode back into vcode
    private android.databinding.InverseBindingListener vcodeCallback = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            final String vcodeReadVal = TextViewBindingAdapter.getTextString(etVcode);
            ActivitySmscodeBindingImpl binding = ActivitySmscodeBindingImpl.this;
            if (binding != null) {
                // setVcode marks 0x40 and schedules a rebind. That writes the same text back to
                // etVcode and recomputes whether tvLogin is enabled.
                binding.setVcode(vcodeReadVal);
            }
        }
    };
    // dirty flags: 0x1 loading, 0x2 interval, 0x4 safeNumber, 0x10 password, 0x20 account,
    // 0x40 vcode, 0x80 loginViewModel, 0x100 smsInfo, 0x200 everything
    private long mDirtyFlags = -1L;


    static {
        // Slots 6 to 8 are the indices the private constructor reads for ivUserlogo, tvSlogan and
        // llVcode.
        sViewsWithIds.put(R.id.iv_userlogo, 6);
        sViewsWithIds.put(R.id.tv_slogan, 7);
        sViewsWithIds.put(R.id.ll_vcode, 8);
    }

    public ActivitySmscodeBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root into a 9-slot array: slot 0 is the RelativeLayout, slots 1 to 5
        // are the bound views, and slots 6 to 8 come from sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sViewBindingData, sViewsWithIds));
    }

    private ActivitySmscodeBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindingRelated) {
        // The count 3 matches the registration ids 0, 1 and 2 used in executeBindings and
        // dispatched by onFieldChange.
        super(bindingComponent, root, 3, (android.widget.EditText) bindingRelated[2], (android.widget.ImageView) bindingRelated[6], (android.widget.LinearLayout) bindingRelated[8], (com.lanmeto.libcommon.widget.ASTextView) bindingRelated[3], (com.lanmeto.libcommon.widget.ASTextView) bindingRelated[7], (com.lanmeto.libcommon.widget.ASTextView) bindingRelated[1], (com.lanmeto.libcommon.widget.ASTextView) bindingRelated[4]);
        this.etVcode.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindingRelated[0];
        this.rootLayout.setTag(null);
        this.tvNext = (com.lanmeto.libcommon.widget.ASTextView) bindingRelated[5];
        this.tvNext.setTag(null);
        this.tvSendVcode.setTag(null);
        this.tvSendTo.setTag(null);
        this.tvLogin.setTag(null);
        // Stores this binding on the root view, so a later lookup from that view finds it.
        setRootTag(root);
        // listeners
        this.mLoginClickListener = new PositionClickListener(this, 2);
        this.mSendVcodeClickListener = new PositionClickListener(this, 1);
        // Sets only the 0x200 bit, which is part of every mask, so the first pass fills every view
        // and attaches the text watcher and send listener.
        invalidateAll();
    }

    @Override
    public void setLoginViewModel(@Nullable com.lanmeto.login.logic.LoginViewModel LoginViewModel) {
        this.loginViewModel = LoginViewModel;
        synchronized(this) {
            // No mask in executeBindings includes 0x80, so this refreshes no view. The view model
            // is read only when a button is clicked.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.loginViewModel);
        super.requestRebind();
    }

    @Override
    public void setSmsInfo(@Nullable com.lanmeto.login.ui.SmsVcodeActivity.BindingState SmsInfo) {
        this.smsInfo = SmsInfo;
        synchronized(this) {
            // 0x100 is part of 0x301, 0x302 and 0x304. A new BindingState therefore re-reads all
            // three observables and moves their registrations to the new objects.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(BR.smsinfo);
        super.requestRebind();
    }

    @Override
    public void setSms(@Nullable com.lanmeto.login.ui.SmsVcodeActivity Sms) {
        // Only stores the reference: no dirty bit, no property notification and no rebind.
        this.sms = Sms;
    }

    @Override
    public void setPassword(@Nullable java.lang.String Password) {
        this.password = Password;
        synchronized(this) {
            // 0x10 appears in no mask of executeBindings, so the password is used only when a
            // button is clicked.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.password);
        super.requestRebind();
    }

    @Override
    public void setAccount(@Nullable java.lang.String Account) {
        this.account = Account;
        synchronized(this) {
            // Like the password, 0x20 refreshes no view; the account is read only in
            // onPositionClick.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.account);
        super.requestRebind();
    }

    @Override
    public void setVcode(@Nullable java.lang.String Vcode) {
        this.vcode = Vcode;
        synchronized(this) {
            // 0x40 is in the 0x240 mask, so the rebind rewrites etVcode and re-evaluates tvLogin's
            // enabled state.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.vcode);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Also true before the constructor's invalidateAll, since the field starts at -1L with
            // every bit set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, dropping other pending bits, which is harmless because
            // 0x200 alone selects every block.
            mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for an id this layout does not declare, so callers can tell the value was
        // not applied.
        boolean variableSet = true;
        if (BR.loginViewModel == variableId) {
            setLoginViewModel((com.lanmeto.login.logic.LoginViewModel) variable);
        }
        else if (BR.smsinfo == variableId) {
            setSmsInfo((com.lanmeto.login.ui.SmsVcodeActivity.BindingState) variable);
        }
        else if (BR.sms == variableId) {
            setSms((com.lanmeto.login.ui.SmsVcodeActivity) variable);
        }
        else if (BR.password == variableId) {
            setPassword((java.lang.String) variable);
        }
        else if (BR.account == variableId) {
            setAccount((java.lang.String) variable);
        }
        else if (BR.vcode == variableId) {
            setVcode((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index given to updateRegistration: 0 loading, 1 interval, 2
        // safeNumber.
        switch (localFieldId) {
            case 0 :
                return onChangeLoading((android.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeCount((android.databinding.ObservableInt) object, fieldId);
            case 2 :
                return onChangeCode((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLoading(android.databinding.ObservableBoolean Loading, int fieldId) {
        // Only a whole-object change (BR._all) marks the view dirty. Any other field id returns
        // false and leaves the views alone.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCount(android.databinding.ObservableInt Count, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCode(android.databinding.ObservableField<java.lang.String> Code, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Bits are taken and cleared under the lock. A change arriving during this pass sets fresh
        // bits and triggers another pass, and is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String vcode = this.vcode;
        com.lanmeto.login.ui.SmsVcodeActivity.BindingState smsInfo = this.smsInfo;
        // read !TextUtils.isEmpty(vcode)
        boolean textIsNotNullOrEmpty = (dirtyFlags & 0x240L) != 0 ? !TextUtils.isEmpty(vcode) : false;
        // Locals keep these defaults when their block is skipped, but each view is written only
        // under the same mask that computes its value.
        boolean notLoading = false;
        java.lang.String tvLoginText = null;
        int confirmCount = 0;
        boolean isCounting = false;
        boolean isZero = false;
        int sendVcodeColor = 0;
        java.lang.String sendToText = null;

        // 0x307 is the union of the three smsInfo blocks, so a pass caused only by vcode (0x40)
        // skips all observable reads.
        if ((dirtyFlags & 0x307L) != 0) {

            if ((dirtyFlags & 0x301L) != 0) {
                ObservableBoolean smsInfoLoading = null;
                if (smsInfo != null) {
                    // read smsInfo.loading
                    smsInfoLoading = smsInfo.loading;
                }
                // Moves registration slot 0 to the current observable, or drops it when smsInfo is
                // null. In that case isLoading stays false.
                updateRegistration(0, smsInfoLoading);

                boolean isLoading = false;
                if (smsInfoLoading != null) {
                    // read smsInfo.loading.get()
                    isLoading = smsInfoLoading.get();
                }
                // The 0x4000 and 0x8000 bits are added only to the local copy, never to
                // mDirtyFlags.
                if ((dirtyFlags & 0x301L) != 0) {
                    if (isLoading) {
                        dirtyFlags |= 0x8000L;
                    }
                    else {
                        dirtyFlags |= 0x4000L;
                    }
                }

                // While loading, tvNext is not clickable, tvLogin ignores clicks, and tvLogin
                // shows login_verifing instead of login_to_verify.
                notLoading = !isLoading;

                // read isLoading ? @string/login_verifing : @string/login_to_verify
                tvLoginText = ((isLoading) ? (tvLogin.getResources().getString(R.string.login_verifing)) : (tvLogin.getResources().getString(R.string.login_to_verify)));
            }

            if ((dirtyFlags & 0x302L) != 0) {
                ObservableInt smsInfoInterval = null;
                if (smsInfo != null) {
                    // read smsInfo.interval
                    smsInfoInterval = smsInfo.interval;
                }
                updateRegistration(1, smsInfoInterval);

                if (smsInfoInterval != null) {
                    // read smsInfo.interval.get()
                    confirmCount = smsInfoInterval.get();
                }

                // With interval 30, the send button is disabled, shows btn_unenable and gets the
                // resend text formatted with 30. With 0 it is enabled with app_color and
                // login_send_vcode. A negative value makes both flags false, so it is disabled yet
                // shows the send text.
                isZero = confirmCount == 0;
                isCounting = confirmCount > 0;
                if ((dirtyFlags & 0x302L) != 0) {
                    if (isZero) {
                        dirtyFlags |= 0x800L;
                    }
                    else {
                        dirtyFlags |= 0x400L;
                    }
                }
                if ((dirtyFlags & 0x302L) != 0) {
                    if (isCounting) {
                        dirtyFlags |= 0x2000L;
                    }
                    else {
                        dirtyFlags |= 0x1000L;
                    }
                }

                // read smsInfo.interval.get() == 0 ? @color/app_color : @color/btn_unenable
                sendVcodeColor = ViewDataBinding.getColorFromResource(tvSendVcode, isZero ? R.color.app_color : R.color.btn_unenable);
            }

            if ((dirtyFlags & 0x304L) != 0) {
                ObservableField<String> smsInfoSafeNumber = null;
                if (smsInfo != null) {
                    // read smsInfo.safeNumber
                    smsInfoSafeNumber = smsInfo.safeNumber;
                }
                // Registration slot 2 watches safeNumber, so replacing its value re-formats the
                // sent-to text.
                updateRegistration(2, smsInfoSafeNumber);

                // A null smsInfo or an empty safeNumber leaves this null, and the format string
                // receives null as its argument.
                java.lang.String verifyNumber = null;
                if (smsInfoSafeNumber != null) {
                    // read smsInfo.safeNumber.get()
                    verifyNumber = smsInfoSafeNumber.get();
                }

                // read @string/login_vcode_send_to_number
                sendToText = tvSendTo.getResources().getString(R.string.login_vcode_send_to_number, verifyNumber);
            }
        }

        // read smsInfo.interval.get() > 0 ? @string/login_vcode_resend : @string/login_send_vcode
        java.lang.String sendVcodeStr = (dirtyFlags & 0x2000L) != 0
                ? tvSendVcode.getResources().getString(R.string.login_vcode_resend, Integer.valueOf(confirmCount))
                : null;
        // Only the 0x2000 bit (counting) keeps the resend text. Otherwise the plain send text
        // replaces it, and outside the 0x302 mask it is cleared, since tvSendVcode is not written
        // then.
        if ((dirtyFlags & 0x302L) != 0) {
            if (!isCounting) {
                sendVcodeStr = tvSendVcode.getResources().getString(R.string.login_send_vcode);
            }
        }
        else {
            sendVcodeStr = null;
        }

        // An empty or null code disables tvLogin. For example, clearing etVcode makes vcode "" and
        // turns the button off.
        if ((dirtyFlags & 0x240L) != 0) {
            TextViewBindingAdapter.setText(this.etVcode, vcode);
            this.tvLogin.setEnabled(textIsNotNullOrEmpty);
        }
        // The watcher and send listener are attached only on a full pass, so a repeated rebind
        // does not add them again.
        if ((dirtyFlags & 0x200L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.etVcode, null, null, null, vcodeCallback);
            this.tvSendVcode.setOnClickListener(mSendVcodeClickListener);
        }
        if ((dirtyFlags & 0x301L) != 0) {
            this.tvNext.setClickable(notLoading);
            TextViewBindingAdapter.setText(this.tvLogin, tvLoginText);
            // Passing notLoading as the clickable flag keeps the listener attached but blocks
            // clicks while a verification is running.
            ViewBindingAdapter.setOnClick(this.tvLogin, mLoginClickListener, notLoading);
        }
        if ((dirtyFlags & 0x302L) != 0) {
            this.tvSendVcode.setEnabled(isZero);
            TextViewBindingAdapter.setText(this.tvSendVcode, sendVcodeStr);
            this.tvSendVcode.setTextColor(sendVcodeColor);
        }
        // Rewritten whenever safeNumber or smsInfo changes, or on a full pass.
        if ((dirtyFlags & 0x304L) != 0) {
            TextViewBindingAdapter.setText(this.tvSendTo, sendToText);
        }
    }
    // Listener Stub Implementations

    @Override
    public final void onPositionClick(int sourceId , View view) {

        // sourceId is the number each PositionClickListener was built with in the constructor.
        switch(sourceId) {
            case 2: {
                String pwd = this.password;
                String vcode = this.vcode;
                LoginViewModel loginViewModel = this.loginViewModel;
                String account = this.account;

                // Without a view model the click is ignored. Null account, password or code values
                // are passed through unchanged.
                if (loginViewModel != null) {
                    loginViewModel.loginWithVcode(account, pwd, vcode);
                }
                break;
            }
            case 1: {
                String pwd = this.password;
                SmsVcodeActivity.BindingState smsInfo = this.smsInfo;
                LoginViewModel loginViewModel = this.loginViewModel;
                String account = this.account;

                // The phone number is passed on as read, including a null held inside number.
                if ((loginViewModel != null) && (smsInfo != null)) {
                    // The number is read at click time, so it reflects the latest value in
                    // smsInfo, not one captured during binding.
                    ObservableField<String> smsInfoPhoneNumber = smsInfo.number;
                    if (smsInfoPhoneNumber != null) {
                        loginViewModel.sendVcode(account, pwd, smsInfoPhoneNumber.get());
                    }
                }
                break;
            }
        }
    }
}

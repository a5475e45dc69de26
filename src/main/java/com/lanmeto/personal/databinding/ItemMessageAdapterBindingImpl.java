/*
 * Concrete binding for a message row: it stores the three variables, records which of them changed
 * in a bit mask, and on executeBindings pushes derived text and visibility into the views. Bit 0x1
 * is the file icon, 0x2 the MessageInfo, 0x4 the ShareMessageAdapter presenter and 0x8 a full
 * refresh. Each group of views is refreshed only when a mask containing its bits matches. Setters
 * and invalidateAll update the mask under the object's lock and call requestRebind, and clicks on
 * actionIcon come back through onItemClick to the presenter.
 */
package com.lanmeto.personal.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanmeto.libcommon.bean.MessageInfo;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.FileIconImageView;
import com.lanmeto.personal.BR;
import com.lanmeto.personal.R;
import com.lanmeto.personal.listener.PositionClickListener;
import com.lanmeto.personal.message.ShareMessageAdapter;

public class ItemMessageAdapterBindingImpl extends ItemMessageAdapterBinding implements PositionClickListener.ItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // ll_content has an id but no binding expression, so it is located by id and stored at
        // slot 12 of the mapped array.
        sViewsWithIds.put(R.id.ll_content, 12);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @Nullable
    private final android.view.View.OnClickListener mCallback;

    public ItemMessageAdapterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps the root view into a 13-slot array: slot 0 is the root LinearLayout, slots 1 to 11
        // are the bound views and slot 12 is ll_content.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for any variable id this layout does not declare, which tells the caller
        // the value was ignored; BR.mUtils is the id that sets the presenter.
        boolean variableSet = true;
        if (BR.fileIcon == variableId) {
            setFileIcon((Drawable) variable);
        } else if (BR.messageInfo == variableId) {
            setMessageInfo((MessageInfo) variable);
        } else if (BR.mUtils == variableId) {
            setPresenter((ShareMessageAdapter) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the 0x8 left by the constructor, means executeBindings has
            // not yet applied the latest values.
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the mask instead of ORing into it, because 0x8 alone is enough: every mask
            // tested in executeBindings includes it.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    private ItemMessageAdapterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.lanmeto.libcommon.widget.FileIconImageView) bindings[1]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageView) bindings[10]
                , (android.widget.LinearLayout) bindings[12]
                , (com.lanmeto.libcommon.widget.ASTextView) bindings[6]
                , (com.lanmeto.libcommon.widget.ASTextView) bindings[7]
                , (com.lanmeto.libcommon.widget.ASTextView) bindings[9]
                , (com.lanmeto.libcommon.widget.ASTextView) bindings[3]
                , (com.lanmeto.libcommon.widget.ASTextView) bindings[5]
                , (com.lanmeto.libcommon.widget.ASTextView) bindings[4]
                , (com.lanmeto.libcommon.widget.ASTextView) bindings[11]
                , (com.lanmeto.libcommon.widget.ASTextView) bindings[8]
        );
        // The layout tags were needed only by mapBindings to find each view; they are cleared now
        // that the references are held in fields.
        this.fileIconView.setTag(null);
        this.statusIcon.setTag(null);
        this.actionIcon.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.timeText.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.nameText.setTag(null);
        this.detailText.setTag(null);
        this.infoText.setTag(null);
        this.badgeText.setTag(null);
        this.reminderText.setTag(null);
        // Marks the root view with this binding.
        setRootTag(root);
        // listeners
        mCallback = new PositionClickListener(this, 1);
        // Must come last: it sets bit 0x8 so that the first executeBindings fills every view and
        // attaches the listener, and the fields assigned above must already be in place when the
        // rebind is requested.
        invalidateAll();
    }

    @Override
    public void setFileIcon(@Nullable Drawable fileIcon) {
        this.fileIcon = fileIcon;
        synchronized (this) {
            // The field is written before the bit is set, so an executeBindings that clears the
            // mask and then reads the fields sees the new drawable.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.fileIcon);
        super.requestRebind();
    }

    @Override
    public void setMessageInfo(@Nullable MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.messageInfo);
        super.requestRebind();
    }

    @Override
    public void setPresenter(@Nullable ShareMessageAdapter presenter) {
        this.presenter = presenter;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        // The change notification goes out under BR.mUtils, the same id that setVariable maps to
        // the presenter.
        notifyPropertyChanged(BR.mUtils);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable sub-objects are registered (the local field count is 0), so no field
        // change can dirty this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The mask is copied and cleared under the lock; a setter that runs after this point
            // sets its bit again and requests another pass, so its change is not lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Drawable fileIcon = this.fileIcon;
        MessageInfo messageInfo = this.messageInfo;
        ShareMessageAdapter presenter = this.presenter;

        int messageInfoIsreadVISIBILITYVISIBLEVISIBLEGONE = 0;
        String messageInfoReminderContent = null;
        android.content.res.Resources reminderTextResources = null;
        int messageInfoIsreadVISIBILITYVISIBLEVISIBLEGONEMessageInfoType28ViewVISIBLEVISIBLEGONE11 = 0;
        String reminderContentText = null;
        String mUtilsDenyPermText = null;
        boolean messageInfoIsread = false;
        String mUtilsExpirationText = null;
        String mUtilsDenyPermTextMessageInfo = null;
        String messageInfoFileName = null;
        String mUtilsAllowPermText = null;
        int messageInfoType = 0;
        String mUtilsAllowPermTextMessageInfo = null;
        int mUtilsIsShowDenyPerm = 0;
        int mUtilsIsShowDenyPermMessageInfo = 0;
        int mUtilsIsShowHighLevelFile = 0;

        // 0xe covers messageInfo, presenter and full refresh, the inputs to every text and
        // visibility computed below; a change to the file icon alone (0x1) skips all of it.
        if ((dirtyFlags & 0xeL) != 0) {


            if ((dirtyFlags & 0xaL) != 0) {
                // read messageInfo.isread
                if (messageInfo != null) {
                    // With a null MessageInfo the defaults stay: not read, type 0, and a null name
                    // and reminder content. The icons then show and the reminder is hidden.
                    messageInfoIsread = messageInfo.isIsread();
                    messageInfoType = messageInfo.getType();
                    messageInfoFileName = messageInfo.getFileName();
                    messageInfoReminderContent = messageInfo.getReminderContent();
                }
                if ((dirtyFlags & 0xaL) != 0) {
                    if (messageInfoIsread) {
                        dirtyFlags |= 0x80L;
                    }
                    else {
                        dirtyFlags |= 0x40L;
                    }
                }
                if ((dirtyFlags & 0xaL) != 0) {
                    if (messageInfoType == 28) {
                        dirtyFlags |= 0x20L;
                    } else {
                        dirtyFlags |= 0x10L;
                    }
                }


                // read messageInfo.isread() ? View.GONE : View.VISIBLE
                messageInfoIsreadVISIBILITYVISIBLEVISIBLEGONE = ((messageInfoIsread) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read messageInfo.getType() == 28
                boolean messageInfoTypeEquals28 = messageInfoType == 28;
                // read reminderText.getResources().getString(R.string.message_reminder_content, messageInfo.getReminderContent())
                if (reminderTextResources == null) {
                    reminderTextResources = this.reminderText.getResources();
                }
                // The reminder content is formatted into R.string.message_reminder_content even
                // when it is null; reminderText is visible only for type 28.
                reminderContentText = reminderTextResources.getString(R.string.message_reminder_content, messageInfoReminderContent);


                // read messageInfo.getType() == 28 ? View.VISIBLE : View.GONE
                messageInfoIsreadVISIBILITYVISIBLEVISIBLEGONEMessageInfoType28ViewVISIBLEVISIBLEGONE11 = ((messageInfoTypeEquals28) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Every value taken from the presenter is recomputed when either messageInfo or the
            // presenter changes, and each call gets the current messageInfo, which may be null.
            // With a null presenter the strings stay null and the visibilities stay 0, which is
            // View.VISIBLE.
            if (presenter != null) {
                // read mUtils.getShareMessage(messageInfo)
                mUtilsDenyPermText = presenter.getSenderName(messageInfo);
                // read mUtils.getIsShowAllowPerm(messageInfo)
                mUtilsIsShowDenyPerm = presenter.getIsShowAllowPerm(messageInfo);
                // read mUtils.getDenyPermText(messageInfo)
                mUtilsDenyPermTextMessageInfo = presenter.getDenyPerm(messageInfo);
                // read mUtils.getShareTime(messageInfo)
                mUtilsAllowPermText = presenter.getShareTime(messageInfo);
                // read mUtils.getExpirationText(messageInfo)
                mUtilsExpirationText = presenter.getDeadline(messageInfo);
                // read mUtils.getAllowPermText(messageInfo)
                mUtilsAllowPermTextMessageInfo = presenter.getAllowPerm(messageInfo);
                // read mUtils.getIsShowDenyPerm(messageInfo)
                mUtilsIsShowDenyPermMessageInfo = presenter.getIsShowDenyPerm(messageInfo);
            }

            // getIsShowHighLevelFile takes no message, so it is read again only when the presenter
            // changes or on a full refresh.
            if ((dirtyFlags & 0xcL) != 0) {

                if (presenter != null) {
                    // read mUtils.getIsShowHighLevelFile()
                    mUtilsIsShowHighLevelFile = presenter.getIsShowHighLevelFile();
                }
            }
        }
        // 0x9: the icon is pushed only for a new drawable or on a full refresh.
        if ((dirtyFlags & 0x9L) != 0) {

            this.fileIconView.setFileIcon(fileIcon);
        }
        // Example: a read message of type 28 hides statusIcon and actionIcon and shows
        // reminderText; an unread message of any other type shows both icons and hides the
        // reminder.
        if ((dirtyFlags & 0xaL) != 0) {

            this.statusIcon.setVisibility(messageInfoIsreadVISIBILITYVISIBLEVISIBLEGONE);
            this.actionIcon.setVisibility(messageInfoIsreadVISIBILITYVISIBLEVISIBLEGONE);
            TextViewBindingAdapter.setText(this.nameText, messageInfoFileName);
            this.reminderText.setVisibility(messageInfoIsreadVISIBILITYVISIBLEVISIBLEGONEMessageInfoType28ViewVISIBLEVISIBLEGONE11);
            TextViewBindingAdapter.setText(this.reminderText, reminderContentText);
        }
        // Only the full-refresh bit attaches the listener; later variable changes leave it in
        // place.
        if ((dirtyFlags & 0x8L) != 0) {

            this.actionIcon.setOnClickListener(mCallback);

        }
        // timeText shows getAllowPerm with the visibility from getIsShowAllowPerm, and titleText
        // shows getDenyPerm with the visibility from getIsShowDenyPerm. subtitleText shows the
        // deadline, detailText the sender name and infoText the share time.
        if ((dirtyFlags & 0xeL) != 0) {

            TextViewBindingAdapter.setText(this.timeText, mUtilsAllowPermTextMessageInfo);
            this.timeText.setVisibility(mUtilsIsShowDenyPerm);
            TextViewBindingAdapter.setText(this.titleText, mUtilsDenyPermTextMessageInfo);
            this.titleText.setVisibility(mUtilsIsShowDenyPermMessageInfo);
            TextViewBindingAdapter.setText(this.subtitleText, mUtilsExpirationText);
            TextViewBindingAdapter.setText(this.detailText, mUtilsDenyPermText);
            TextViewBindingAdapter.setText(this.infoText, mUtilsAllowPermText);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // The presenter's int is applied directly as a visibility value.
            this.badgeText.setVisibility(mUtilsIsShowHighLevelFile);
        }
    }
    // callback impls
    @Override
    public final void onItemClick(int position, android.view.View view) {
        // localize variables for thread safety
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // messageInfo
        MessageInfo messageInfo = this.messageInfo;
        // presenter
        ShareMessageAdapter presenter = this.presenter;

        // The fields are copied to locals first, so a concurrent setter cannot swap the presenter
        // between the null check and the call. The position and view arguments are not used, and a
        // null presenter makes the click do nothing.
        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {
            presenter.clickReadMessageImg(messageInfo);
        }
    }
    // dirty flag
    private long dirtyFlags = 0xffffffffffffffffL;
}

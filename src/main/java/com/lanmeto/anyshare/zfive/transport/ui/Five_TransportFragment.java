/*
 * Hosts a two-page transfer screen: a pager whose page 0 is a Five_DownloadFragment and page 1 a
 * Five_UploadFragment, with the tab labels recolored to follow the selected page. A multi-select
 * mode locks paging and tab switching and forwards the change to whichever child is current. It is
 * entered from rl_multi_select and left through cancel, back, a finished delete or the fragment
 * becoming visible again. EventBus events drive the clear-all dialog, the clear-all count shown by
 * Five_MainActivity and the select-all label, and each action finds its target child from the
 * pager's current item. createView must run before initData, since it assigns the views initData
 * uses, and it registers this fragment on the bus that onDestroy leaves.
 */
package com.lanmeto.anyshare.zfive.transport.ui;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.customview.viewpager.Five_NoScrollViewPager;
import com.lanmeto.anyshare.zfive.global.TaskEvents;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.zfive.base.Five_BaseFragment;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lanmeto.libcommon.zfive.widget.CommonDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Five_TransportFragment extends Five_BaseFragment implements View.OnClickListener {

    private LinearLayout transportLayout;
    private Five_ASTextView downloadTab;
    private Five_ASTextView uploadTab;
    private Five_NoScrollViewPager viewPager;
    /**
     * Child pages in pager order: index 0 download, index 1 upload. The getters fall back to these
     * indices when the child manager holds no matching instance.
     */
    public ArrayList<Five_BaseFragment> fragments;
    private TransportPagerAdapter pagerAdapter;
    /**
     * Set in onClick just before enterMultiSelect and cleared by exitMultiSelect. While it is
     * true, tab clicks and page-change recoloring are ignored and back presses are consumed.
     */
    private boolean multiSelectMode;
    private Five_ASTextView selectAllView;
    private Five_ASTextView cancelView;
    private RelativeLayout multiSelectLayout;
    /**
     * True while the clear-all dialog is open and reset by its dismiss listener, so a second
     * dialog is not opened on top of it.
     */
    private boolean dialogShowing = false;

    @Override
    protected void initData() {
        // The list and adapter are built only once per instance, so later calls keep the existing
        // pages and only reset the highlight and listener.
        if (fragments == null) {
            fragments = new ArrayList<>();
            fragments.add(new Five_DownloadFragment());
            fragments.add(new Five_UploadFragment());
            pagerAdapter = new TransportPagerAdapter(getChildFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
        }

        // Starts with the download tab highlighted, matching the pager's initial item 0.
        updateTabs(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // In multi-select the highlight stays as it is. Paging and tab clicks are locked
                // then, so only page changes made in code, such as selectTab, reach this check.
                if (multiSelectMode) return;
                switch (position) {
                    case 0:
                        updateTabs(0);
                        break;
                    case 1:
                        updateTabs(1);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected View createView() {
        View view = View.inflate(activity, R.layout.zfive_fragment_transport, null);

        transportLayout = (LinearLayout) view.findViewById(R.id.ll_transport);
        downloadTab = (Five_ASTextView) view.findViewById(R.id.tv_transport_download);
        uploadTab = (Five_ASTextView) view.findViewById(R.id.tv_transport_upload);
        viewPager = (Five_NoScrollViewPager) view.findViewById(R.id.vp_transport);
        // Swiping stays allowed until multi-select turns it off.
        viewPager.setScrollable(true);
        selectAllView = (Five_ASTextView) view.findViewById(R.id.tv_allselect);
        multiSelectLayout = (RelativeLayout) view.findViewById(R.id.rl_multi_select);
        cancelView = (Five_ASTextView) view.findViewById(R.id.tv_cancel);
        downloadTab.setOnClickListener(this);
        uploadTab.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        multiSelectLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // The check avoids registering twice if the view is inflated again, because EventBus
        // rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    /**
     * Returns true only when the press was used to leave multi-select. It returns false outside
     * multi-select, and also while the host's loading dialog is up, for example during a delete,
     * so multi-select is not left in the middle of that work.
     */
    public boolean handleBackPress() {
        if (multiSelectMode) {
            if (((BaseActivity) context).isLoadingDialogShowing()) {
                return false;
            }
            exitMultiSelect();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Undoes enterMultiSelect for the current page: the download page gets pauseAll and the upload
     * page exitSelectionMode. Then the entry button returns, select-all and cancel hide, the host
     * leaves selection mode and swiping is re-enabled.
     */
    private void exitMultiSelect() {
        int oneOrTwo = viewPager.getCurrentItem();
        if (oneOrTwo == 0) {
            if (getDownloadFragment() != null) {
                getDownloadFragment().pauseAll();
            }
        } else {
            if (getUploadFragment() != null) {
                getUploadFragment().exitSelectionMode();
            }
        }
        selectAllView.setVisibility(View.GONE);
        multiSelectLayout.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.GONE);
        ((Five_MainActivity) context).setSelectionMode(false);
        viewPager.setScrollable(true);
        multiSelectMode = false;
    }

    // Prefers the instance attached to the child fragment manager, falling back to the one created here.
    public Five_DownloadFragment getDownloadFragment() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof Five_DownloadFragment) {
                return (Five_DownloadFragment) fragment;
            }
        }
        return (Five_DownloadFragment) fragments.get(0);
    }

    /**
     * Same lookup as getDownloadFragment, falling back to index 1.
     */
    public Five_UploadFragment getUploadFragment() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof Five_UploadFragment) {
                return (Five_UploadFragment) fragment;
            }
        }
        return (Five_UploadFragment) fragments.get(1);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_transport_download:
                // Switches instantly, without animation, and the tab highlight then updates
                // through onPageSelected.
                if (!multiSelectMode) viewPager.setCurrentItem(0, false);
                break;
            case R.id.tv_transport_upload:
                if (!multiSelectMode) viewPager.setCurrentItem(1, false);
                break;
            case R.id.rl_multi_select:
                // The flag is set before the children are switched, and the host's clear-all count
                // is reset to 0 on entry.
                multiSelectMode = true;
                viewPager.setScrollable(false);
                enterMultiSelect();
                ((Five_MainActivity) context).updateClearAllButton(0);
                break;
            case R.id.tv_cancel:
                exitMultiSelect();
                break;
            case R.id.tv_allselect:
                // The label doubles as state. When it reads file_all_select, a tap switches it to
                // file_all_deselect and selects all. Any other text, including the deselect label,
                // takes the deselect branch.
                if (selectAllView.getText().toString().equals(ResourceUtil.getString(R.string.file_all_select, context))) {
                    selectAllView.setText(R.string.file_all_deselect);
                    selectAll();
                } else {
                    selectAllView.setText(R.string.file_all_select);
                    deselectAll();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Puts the current page into its selection state, with startAll on the download page or
     * setSelectionMode on the upload page. It then swaps the entry button for the select-all and
     * cancel controls and resets the label to file_all_select.
     */
    private void enterMultiSelect() {
        int oneOrTwo = viewPager.getCurrentItem();
        if (oneOrTwo == 0) {
            if (getDownloadFragment() != null) {
                getDownloadFragment().startAll();
            }
        } else {
            if (getUploadFragment() != null) {
                getUploadFragment().setSelectionMode();
            }
        }

        selectAllView.setVisibility(View.VISIBLE);
        selectAllView.setText(R.string.file_all_select);
        multiSelectLayout.setVisibility(View.GONE);
        cancelView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in createView; after this no further events reach the
        // handler below.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(TaskEvents.TaskStateEvent event) {
        switch (event.type) {
            case TaskEvents.TaskStateEvent.CLEAR_ALL_CLICKED: {
                // Repeated clicks do not stack dialogs. The flag is cleared by the dismiss
                // listener.
                if (!dialogShowing) {
                    showClearAllDialog();
                }
                break;
            }
            case TaskEvents.TaskStateEvent.REFRESH_CLEAR_ALL_COUNT: {
                // The count pushed to the host comes from the visible page's getTaskCount, and
                // nothing is pushed if that child cannot be resolved.
                if (viewPager.getCurrentItem() == 0) {
                    if (getDownloadFragment() != null) {
                        int count = getDownloadFragment().getTaskCount();
                        ((Five_MainActivity) context).updateClearAllButton(count);
                    }
                } else {
                    if (getUploadFragment() != null) {
                        int count = getUploadFragment().getTaskCount();
                        ((Five_MainActivity) context).updateClearAllButton(count);
                    }
                }
                break;
            }
            case TaskEvents.TaskStateEvent.REFRESH_SELECT_ALL_LABEL: {
                // Defaults to false, so the label falls back to file_all_select when the current
                // child cannot be resolved.
                boolean selectAll = false;
                if (viewPager.getCurrentItem() == 0) {
                    if (getDownloadFragment() != null) {
                        selectAll = getDownloadFragment().isAllTasksShown();
                    }
                } else {
                    if (getUploadFragment() != null) {
                        selectAll = getUploadFragment().isAllSelected();
                    }
                }
                // Keeps the label in step with onClick, which reads the label text to decide
                // whether the next tap selects or deselects.
                if (selectAll) {
                    selectAllView.setText(R.string.file_all_deselect);
                } else {
                    selectAllView.setText(R.string.file_all_select);
                }
                break;
            }
            default: {
            }
        }
    }

    private void showClearAllDialog() {
        // Set on entry. Both buttons dismiss the dialog, so the dismiss listener clears the flag
        // whichever one is chosen.
        dialogShowing = true;
        String message = ResourceUtil.getString(R.string.transport_clear_all_dialog_message, context);

        // The base message gains a second line, the downloading or uploading notice, only when the
        // visible page reports an active task.
        if (viewPager.getCurrentItem() == 0) {
            if (getDownloadFragment() != null && getDownloadFragment().hasActiveTask()) {
                message += "\n" + ResourceUtil.getString(R.string.transport_clear_all_dialog_message_has_downloading, context);
            }
        } else {
            if (getUploadFragment() != null && getUploadFragment().hasActiveTask()) {
                message += "\n" + ResourceUtil.getString(R.string.transport_clear_all_dialog_message_has_uploading, context);
            }
        }

        CommonDialog.Builder builder = new CommonDialog.Builder(context, -1, -1, context.getResources().getColor(R.color.blue_047AFF), -1, null);
        builder.setTitle(R.string.dialog_title_prompt);
        builder.setMessage(message);

        builder.setNegativeButton(ResourceUtil.getString(R.string.cancel, context),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(ResourceUtil.getString(R.string.ok, context),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses first, then hands off to deleteSelected, which acts on the
                        // page that is current at that moment.
                        dialog.dismiss();
                        deleteSelected();
                    }
                });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        // Touches outside the dialog do not close it.
        builder.setCanceledOnTouchOutside(false);
        builder.create().show();
    }

    /**
     * Shows the loading dialog with the delete text, then lets the current child do its work
     * asynchronously. The callback leaves multi-select, hides the dialog and restores the default
     * loading_text, which the next loading dialog would otherwise reuse.
     */
    private void deleteSelected() {
        ((BaseActivity) context).setLoadingText(getString(R.string.loading_to_delete));
        ((BaseActivity) context).showLoadingDialog();
        if (viewPager.getCurrentItem() == 0) {
            if (getDownloadFragment() != null) {
                // Only the download branch posts a TaskEvent DOWNLOAD_STATE_CHANGED before leaving
                // multi-select. The upload branch does not.
                getDownloadFragment().saveTasksAsync(new DeleteCallback() {
                    @Override
                    public void onFinished() {
                        EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.DOWNLOAD_STATE_CHANGED, ""));
                        exitMultiSelect();
                        ((BaseActivity) context).cancelLoadingDialog();
                        ((BaseActivity) context).setLoadingText(ResourceUtil.getString(R.string.loading_text, context));
                    }
                });
            }
        } else {
            if (getUploadFragment() != null) {
                getUploadFragment().commitSelection(new DeleteCallback() {
                    @Override
                    public void onFinished() {
                        exitMultiSelect();
                        ((BaseActivity) context).cancelLoadingDialog();
                        ((BaseActivity) context).setLoadingText(ResourceUtil.getString(R.string.loading_text, context));
                    }
                });
            }
        }
    }

    /**
     * Clears the current page, using setEditMode(false) for downloads and setAllSelected(false)
     * for uploads.
     */
    private void deselectAll() {
        int oneOrTwo = viewPager.getCurrentItem();
        if (oneOrTwo == 0) {
            if (getDownloadFragment() != null) {
                getDownloadFragment().setEditMode(false);
            }
        } else {
            if (getUploadFragment() != null) {
                getUploadFragment().setAllSelected(false);
            }
        }
        // Both select paths post REFRESH_CLEAR_ALL_COUNT afterwards, so the clear-all count
        // follows the new selection.
        postStateEvent();
    }

    /**
     * Mirrors deselectAll with true. onClick has already switched the label before either method
     * runs.
     */
    private void selectAll() {
        int oneOrTwo = viewPager.getCurrentItem();
        if (oneOrTwo == 0) {
            if (getDownloadFragment() != null) {
                getDownloadFragment().setEditMode(true);
            }
        } else {
            if (getUploadFragment() != null) {
                getUploadFragment().setAllSelected(true);
            }
        }
        postStateEvent();
    }

    // Asks for the clear-all count to be refreshed.
    public void postStateEvent() {
        EventBus.getDefault().post(new TaskEvents.TaskStateEvent(TaskEvents.TaskStateEvent.REFRESH_CLEAR_ALL_COUNT));
    }

    /**
     * Completion hook passed to the children's saveTasksAsync and commitSelection. deleteSelected
     * relies on onFinished to close the loading dialog and leave multi-select.
     */
    public interface DeleteCallback {
        void onFinished();
    }

    /**
     * Highlights the tab that matches position with app_color and the focused background, and
     * gives the other tab black_333333 and the normal background. For position 1, downloadTab goes
     * normal and uploadTab focused; any value outside 0 and 1 leaves both normal.
     */
    public void updateTabs(int position) {
        downloadTab.setTextColor(position == 0 ? context.getResources().getColor(R.color.app_color) : context.getResources().getColor(R.color.black_333333));
        uploadTab.setTextColor(position == 1 ? context.getResources().getColor(R.color.app_color) : context.getResources().getColor(R.color.black_333333));

        downloadTab.setBackgroundDrawable(position == 0 ? context.getResources().getDrawable(R.drawable.bg_top_navbar_focused) : context.getResources().getDrawable(R.drawable.bg_top_navbar_normal));
        uploadTab.setBackgroundDrawable(position == 1 ? context.getResources().getDrawable(R.drawable.bg_top_navbar_focused) : context.getResources().getDrawable(R.drawable.bg_top_navbar_normal));
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        if (viewPager.getCurrentItem() == 0) {
            getDownloadFragment().onFragmentVisible();
        } else if (1 == viewPager.getCurrentItem()) {
            getUploadFragment().onFragmentVisible();
        }
        if (cancelView.getVisibility() == View.VISIBLE) {
            exitMultiSelect();
        }
    }
    /**
     * Switches pages in code without checking multiSelectMode, unlike the tab clicks;
     * onPageSelected still skips the recolor while multi-select is on.
     */
    public void selectTab(int position) {
        viewPager.setCurrentItem(position, false);
    }

}

/*
 * Hosts a two-page pager, with download tasks on page 0 and upload tasks on page 1, and runs a
 * shared multi-select mode over whichever page is current. Clicks on the tab labels and the
 * multi-select bar, and file events from EventBus, reach getDownloadFragment or getUploadFragment,
 * chosen by the pager's current item. The multiSelectMode flag ties these together: while it is
 * set, tab clicks are ignored, paging is locked and page changes do not recolor the tabs. Clearing
 * runs showClearDialog, then clearAll, then a ClearCallback that leaves multi-select and hides the
 * loading dialog. initData relies on the views that createView binds.
 */
package com.lanmeto.anyshare.transport.ui;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.customview.viewpager.NoScrollViewPager;
import com.lanmeto.anyshare.global.AppEvent;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TransportFragment extends BaseFragment implements View.OnClickListener {
    private ASTextView downloadTab;
    private ASTextView uploadTab;
    private NoScrollViewPager viewPager;

    private ASTextView selectAllView;
    private RelativeLayout multiSelectLayout;
    private ASTextView cancelButton;

    /**
     * Built once in initData with DownloadFragment at index 0 and UploadFragment at index 1. The
     * two getters fall back to these indexes when the child fragment manager holds no matching
     * instance.
     */
    public ArrayList<BaseFragment> fragments;
    private TransportAdapter adapter;
    /**
     * Set when the multi-select bar is tapped and cleared only by exitMultiSelect. While it is
     * true, tab clicks and tab recoloring on page change are skipped, and paging is disabled.
     */
    private boolean multiSelectMode;

    private LinearLayout rootLayout;
    /**
     * Set at the start of showClearDialog and reset only by that dialog's dismiss listener, so a
     * clear event that arrives while the dialog is open is dropped.
     */
    private boolean isDeleting = false;//标记清空确认框正在显示
    @Override
    protected View createView() {
        View rootView = View.inflate(activity, R.layout.fragment_transport, null);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_transport);
        downloadTab = (ASTextView) rootView.findViewById(R.id.tv_transport_download);
        uploadTab = (ASTextView) rootView.findViewById(R.id.tv_transport_upload);
        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.vp_transport);
        viewPager.setScrollable(true);

        selectAllView = (ASTextView) rootView.findViewById(R.id.tv_allselect);
        multiSelectLayout = (RelativeLayout) rootView.findViewById(R.id.rl_multi_select);
        cancelButton = (ASTextView) rootView.findViewById(R.id.tv_cancel);
        downloadTab.setOnClickListener(this);
        uploadTab.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        multiSelectLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // createView can run again on the same instance, but unregistering happens only in
        // onDestroy. The check keeps EventBus from being asked to register this subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return rootView;

    }
    @Subscribe
    public void onEventMainThread(AppEvent.FileEvent fileEvent) {
        // Type 8 asks for the clear-all confirmation. Type 9, which postRefreshEvent posts, pushes
        // the current page's count to MainActivity. Type 10 resyncs the select-all label with the
        // current page.
        if (fileEvent.type == 8) {
            //添加了防护，避免AlertDialog对象创建次数过多
            if (isDeleting) {
                return;
            }
            showClearDialog();
        } else if (fileEvent.type == 9) {
            if (viewPager.getCurrentItem() == 0) {
                if (getDownloadFragment() != null) {
                    ((MainActivity) context).setSelectedCount(getDownloadFragment().getSelectedCount());
                }
            } else {
                if (getUploadFragment() != null) {
                    ((MainActivity) context).setSelectedCount(getUploadFragment().getTotalCount());
                }
            }
        } else if (fileEvent.type == 10) {
            boolean isAllSelected = false;
            if (viewPager.getCurrentItem() == 0) {
                if (getDownloadFragment() != null) {
                    isAllSelected = getDownloadFragment().isAllSelected();
                }
            } else {
                if (getUploadFragment() != null) {
                    isAllSelected = getUploadFragment().isAllSelected();
                }
            }
            // The label has to match the real state because onClick reads this text to decide
            // whether the next tap selects or deselects.
            if (isAllSelected) {
                selectAllView.setText(R.string.file_all_deselect);
            } else {
                selectAllView.setText(R.string.file_all_select);
            }

        }
    }
    /**
     * Builds the message from the base text and adds a second line when the current page's
     * fragment reports an active task. For example, on page 1 with an upload running, the message
     * gains the line about uploading.
     */
    private void showClearDialog() {
        isDeleting = true;
        String message = ResourceUtil.getString(R.string.transport_clear_all_dialog_message , context);
        if (viewPager.getCurrentItem() == 0) {
            if (getDownloadFragment() != null && getDownloadFragment().hasActiveTask()) {
                message += "\n" + ResourceUtil.getString(R.string.transport_clear_all_dialog_message_has_downloading , context);
            }
        } else {
            if (getUploadFragment() != null && getUploadFragment().hasActiveTask()) {
                message += "\n" + ResourceUtil.getString(R.string.transport_clear_all_dialog_message_has_uploading , context);
            }
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(context, -1, -1, context.getResources().getColor(R.color.blue_047AFF), -1, null);
        builder.setTitle(R.string.dialog_title_prompt);
        builder.setMessage(message);
        builder.setNegativeButton(ResourceUtil.getString(R.string.cancel , context), new DialogInterface.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(ResourceUtil.getString(R.string.ok, context), new DialogInterface.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
                // Confirming dismisses the dialog, and through the dismiss listener that resets
                // isDeleting, before the clear starts.
                clearAll();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isDeleting = false;
            }
        });
        // Back presses and outside taps leave the dialog open. The two buttons dismiss it, and
        // through the listener they reset isDeleting.
        builder.setCancelable(false);
        CustomDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Shows a loading dialog with the deletion text, then hands the work to the current page's
     * child. Its callback then leaves multi-select, hides the loader and restores the default
     * loading text.
     */
    private void clearAll(){
        ((BaseActivity) context).setLoadingText(getString(R.string.loading_to_delete));
        ((BaseActivity) context).showLoadingDialog();
        if (viewPager.getCurrentItem() == 0) {
            if(getDownloadFragment()!=null){
                getDownloadFragment().deleteSelected(new ClearCallback() {
                    @Override
                    public void onFinished() {
                        // Only the download path posts this action event, with code 5, before
                        // leaving multi-select.
                        EventBus.getDefault().post(new AppEvent.ActionEvent(5,""));
                        exitMultiSelect();
                        ((BaseActivity) context).cancelLoadingDialog();
                        ((BaseActivity) context).setLoadingText(ResourceUtil.getString(R.string.loading_text , context));

                    }
                });
            }

        } else {
            if(getUploadFragment()!=null){
                // The upload page is cleared through persistTasks, with the same callback teardown
                // minus the action event.
                getUploadFragment().persistTasks(new ClearCallback() {
                    @Override
                    public void onFinished() {
                        exitMultiSelect();
                        ((BaseActivity) context).cancelLoadingDialog();
                        ((BaseActivity) context).setLoadingText(ResourceUtil.getString(R.string.loading_text , context));

                    }
                });
            }
        }
    }
    @Override
    protected void initData() {
        // The list and adapter are built only on the first call; later calls keep the existing
        // ones.
        if (fragments == null) {
            fragments = new ArrayList<>();
            fragments.add(new DownloadFragment());
            fragments.add(new UploadFragment());
            adapter = new TransportAdapter(getChildFragmentManager(), fragments);
            viewPager.setAdapter(adapter);
        }
        // Starts with the download tab highlighted, in step with page 0.
        updateTabs(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // While multi-select is active, page changes leave the tab colors as they are.
                if (!multiSelectMode) {
                    switch (arg0) {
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
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Position 0 gives the download tab the app color and focused background and gives the upload
     * tab the normal look. Position 1 does the reverse, and any other value leaves both tabs
     * normal.
     */
    public void updateTabs(int position) {
        downloadTab.setTextColor(position == 0 ? context.getResources().getColor(R.color.app_color) : context.getResources().getColor(R.color.black_333333));
        uploadTab.setTextColor(position == 1 ? context.getResources().getColor(R.color.app_color) : context.getResources().getColor(R.color.black_333333));
        downloadTab.setBackgroundDrawable(position == 0 ? context.getResources().getDrawable(R.drawable.bg_top_navbar_focused) : context.getResources().getDrawable(R.drawable.bg_top_navbar_normal));
        uploadTab.setBackgroundDrawable(position == 1 ? context.getResources().getDrawable(R.drawable.bg_top_navbar_focused) : context.getResources().getDrawable(R.drawable.bg_top_navbar_normal));

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                exitMultiSelect();
                break;
            case R.id.tv_allselect:
                // The label doubles as the select state. If it reads the select-all string, the
                // tap selects everything and flips the label to deselect; otherwise it does the
                // reverse.
                if (selectAllView.getText().toString().equals(ResourceUtil.getString(R.string.file_all_select , context))) {
                    selectAllView.setText(R.string.file_all_deselect);
                    selectAll();
                } else {
                    selectAllView.setText(R.string.file_all_select);
                    deselectAll();
                }
                break;
            case R.id.rl_multi_select:
                // Paging is locked because exitMultiSelect acts on whatever page is current. A
                // page switch in between would leave the first page's child in select mode. The
                // activity's selected count also starts at 0.
                multiSelectMode = true;
                viewPager.setScrollable(false);
                enterMultiSelect();
                ((MainActivity) context).setSelectedCount(0);

                break;
            case R.id.tv_transport_download:
                // Tab clicks do nothing during multi-select, in keeping with the paging lock.
                if (!multiSelectMode){
                    viewPager.setCurrentItem(0, false);
                }
                break;
            case R.id.tv_transport_upload:
                if (!multiSelectMode) {
                    viewPager.setCurrentItem(1, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the current page's selection, through setEditMode(false) on the upload page. It then
     * posts a type 9 event so the count shown by MainActivity is refreshed.
     */
    private void deselectAll() {
        if (viewPager.getCurrentItem() == 0) {
            if (getDownloadFragment() != null) {
                getDownloadFragment().selectAll(false);
            }
        } else {
            if (getUploadFragment() != null) {
                getUploadFragment().setEditMode(false);
            }
        }
        postRefreshEvent();
    }

    /**
     * Mirror of deselectAll: selectAll(true) on the download page or setEditMode(true) on the
     * upload page, then a type 9 event.
     */
    private void selectAll() {
        if (viewPager.getCurrentItem() == 0) {
            if (getDownloadFragment() != null) {
                getDownloadFragment().selectAll(true);
            }
        } else {
            if (getUploadFragment() != null) {
                getUploadFragment().setEditMode(true);
            }
        }
        postRefreshEvent();
    }

    /**
     * Refreshes only the visible child. A visible cancel button means multi-select is active, so
     * it is exited as well.
     */
    @Override
    protected void refreshPage() {
        super.refreshPage();
        if (viewPager.getCurrentItem() == 0) {
            getDownloadFragment().refreshPage();
        } else if (1 == viewPager.getCurrentItem()) {
            getUploadFragment().refreshPage();
        }
        if (cancelButton.getVisibility() == View.VISIBLE) {
            exitMultiSelect();
        }
    }

    /**
     * Restores normal mode: the current page's child leaves select or edit mode, the multi-select
     * bar returns, the activity hides its selection bar, paging unlocks and the flag clears.
     * Cancel, back, refresh and a finished clear all use it.
     */
    private void exitMultiSelect() {
        if (viewPager.getCurrentItem() == 0) {
            if (getDownloadFragment() != null) {
                getDownloadFragment().exitSelectMode();
            }
        } else {
            if (getUploadFragment() != null) {
                getUploadFragment().exitEditMode();
            }

        }

        selectAllView.setVisibility(View.GONE);
        multiSelectLayout.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        ((MainActivity) context).setSelectionBarVisible(false);
        viewPager.setScrollable(true);
        multiSelectMode = false;
    }

    /**
     * Puts the current page's child into select or edit mode and swaps the bar for the select-all
     * label, reset to select, and the cancel button. The caller in onClick sets the flag and the
     * paging lock.
     */
    private void enterMultiSelect() {
        if (viewPager.getCurrentItem() == 0) {
            if (getDownloadFragment() != null) {
                getDownloadFragment().enterSelectMode();
            }
        } else {
            if (getUploadFragment() != null) {
                getUploadFragment().enterEditMode();
            }
        }
        selectAllView.setVisibility(View.VISIBLE);
        selectAllView.setText(R.string.file_all_select);
        multiSelectLayout.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    /**
     * Prefers the instance the child fragment manager actually holds, which after state
     * restoration can differ from the one in the fragments list. Only when none is attached does
     * it fall back to index 0 of that list, which initData must have filled.
     */
    public DownloadFragment getDownloadFragment() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof DownloadFragment) {
                return (DownloadFragment) fragment;
            }
        }
        return (DownloadFragment) this.fragments.get(0);
    }

    /**
     * Same lookup as getDownloadFragment for UploadFragment, falling back to index 1.
     */
    public UploadFragment getUploadFragment() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof UploadFragment) {
                return (UploadFragment) fragment;
            }
        }
        return (UploadFragment) this.fragments.get(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here rather than when the view is torn down, which pairs with the guarded
        // register in createView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * onEventMainThread handles type 9 by pushing the current page's count to MainActivity.
     */
    public void postRefreshEvent() {
        EventBus.getDefault().post(new AppEvent.FileEvent(9));

    }

    /**
     * Returns true when the back press was used to leave multi-select. It returns false outside
     * multi-select, and also while a loading dialog is up, such as the one clearAll shows; in that
     * case multi-select is left as it is.
     */
    public boolean handleBackPressed() {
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
     * Switches without animation and does not check multiSelectMode, unlike the tab clicks.
     */
    public void selectTab(int tabIndex) {
        viewPager.setCurrentItem(tabIndex, false);
    }
    /**
     * Passed to the child's delete or persist call. onFinished is where clearAll tears down
     * multi-select and the loading dialog.
     */
    public interface ClearCallback {
        public void onFinished();
    }
}

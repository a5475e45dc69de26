/*
 * Looks up the recycle bin screen's views in a source view tree, stores them in the activity's
 * fields, and routes clicks on eight of them to the activity's single onClickView. The constructor
 * does every lookup at once, so each id must exist in the layout, and views that also get a typed
 * field are class-checked as they are fetched. The clickable views are also kept in this object,
 * so unbind can detach their listeners after clearing the activity's fields. unbind may be called
 * only once per binding.
 */
package com.lanmeto.personal.recyclebin.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.RefreshAndLoadMoreView;
import com.lanmeto.personal.R;

public class RecycleBinActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. unbind sets it to null and treats null as the sign that the bindings are
   * already cleared.
   */
  private RecycleBinActivity target;
  /**
   * These eight fields hold the clickable views apart from the activity's fields, so unbind can
   * still reach them to remove listeners after the activity's references are nulled.
   */
  private View backView;
  private View allSelectView;
  private View sortView;
  private View cancelView;
  private View multipleSelectView;
  private View searchView;
  private View moreOperateView;
  private View clearTopView;

  @UiThread
  public RecycleBinActivity_ViewBinding(RecycleBinActivity target) {
    // Uses the window's decor view as the search root, so ids are found anywhere in the activity's
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecycleBinActivity_ViewBinding(final RecycleBinActivity target, View source) {
    this.target = target;

    // Required lookups throw IllegalStateException naming the quoted field if the id is missing. A
    // layout change that drops one of these ids therefore fails at bind time, not later on first
    // use.
    target.refresh_and_loadmore_view = Utils.findRequiredViewAsType(source, R.id.refresh_and_loadmore_view, "field 'refresh_and_loadmore_view'", RefreshAndLoadMoreView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ll_back, "field 'll_back' and method 'onClickView'");
    target.ll_back = view;
    backView = view;
    // Each listener is the library's debouncing wrapper, so doClick runs only for clicks it lets
    // through. All eight forward to the same onClickView, which must tell the views apart by the
    // view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickView(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_allselect, "field 'tv_allselect' and method 'onClickView'");
    // castView checks the found view against ASTextView and throws if the layout uses another
    // class. The listener is still set on the same view object.
    target.tv_allselect = Utils.castView(view, R.id.tv_allselect, "field 'tv_allselect'", ASTextView.class);
    allSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickView(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_sort, "field 'rl_sort' and method 'onClickView'");
    target.rl_sort = view;
    sortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickView(view);
      }
    });
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", ASTextView.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tv_cancel' and method 'onClickView'");
    target.tv_cancel = Utils.castView(view, R.id.tv_cancel, "field 'tv_cancel'", ASTextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickView(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_multiple_select, "field 'rl_multiple_select' and method 'onClickView'");
    target.rl_multiple_select = view;
    multipleSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickView(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_searchView, "field 'll_searchView' and method 'onClickView'");
    target.ll_searchView = view;
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickView(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more_operate, "field 'tv_more_operate' and method 'onClickView'");
    target.tv_more_operate = Utils.castView(view, R.id.tv_more_operate, "field 'tv_more_operate'", ASTextView.class);
    moreOperateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickView(view);
      }
    });
    // These five views get fields but no click listener, so unbind only nulls them.
    target.ll_root = Utils.findRequiredView(source, R.id.ll_root, "field 'll_root'");
    target.ll_network_exception = Utils.findRequiredView(source, R.id.ll_network_exception, "field 'll_network_exception'");
    target.iv_error_icon = Utils.findRequiredViewAsType(source, R.id.iv_error_icon, "field 'iv_error_icon'", ImageView.class);
    target.tv_error_text = Utils.findRequiredViewAsType(source, R.id.tv_error_text, "field 'tv_error_text'", ASTextView.class);
    target.fl_content = Utils.findRequiredView(source, R.id.fl_content, "field 'fl_content'");
    view = Utils.findRequiredView(source, R.id.ib_clear_top, "field 'ib_clear_top' and method 'onClickView'");
    target.ib_clear_top = Utils.castView(view, R.id.ib_clear_top, "field 'ib_clear_top'", ImageButton.class);
    clearTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickView(view);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecycleBinActivity target = this.target;
    // A second unbind fails here instead of calling setOnClickListener on views already set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refresh_and_loadmore_view = null;
    target.ll_back = null;
    target.tv_allselect = null;
    target.rl_sort = null;
    target.tv_title = null;
    target.tv_cancel = null;
    target.rl_multiple_select = null;
    target.ll_searchView = null;
    target.tv_more_operate = null;
    target.ll_root = null;
    target.ll_network_exception = null;
    target.iv_error_icon = null;
    target.tv_error_text = null;
    target.fl_content = null;
    target.ib_clear_top = null;

    // Listeners are detached after the activity's fields are cleared; this works because the views
    // are read from this object's fields, not from the activity.
    backView.setOnClickListener(null);
    backView = null;
    allSelectView.setOnClickListener(null);
    allSelectView = null;
    sortView.setOnClickListener(null);
    sortView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    multipleSelectView.setOnClickListener(null);
    multipleSelectView = null;
    searchView.setOnClickListener(null);
    searchView = null;
    moreOperateView.setOnClickListener(null);
    moreOperateView = null;
    clearTopView.setOnClickListener(null);
    clearTopView = null;
  }
}

/*
 * Connects two views of FresherHelperActivity's layout to its onClickView handler and detaches
 * them again. The constructor finds each required view under source, keeps it, and installs a
 * debouncing click listener that forwards the clicked view to the target; unbind clears the
 * target, the listeners and the kept views.
 */
package com.lanmeto.anyshare.file.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;

public class FresherHelperActivity_ViewBinding implements Unbinder {
	private FresherHelperActivity target;

	private View checkDetailView;

	private View cancelView;

	@UiThread
	public FresherHelperActivity_ViewBinding(FresherHelperActivity target) {
		// Without an explicit source, the views are looked up under the activity window's decor
		// view.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public FresherHelperActivity_ViewBinding(final FresherHelperActivity target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.tv_fresherhelper_checkdetail, "method 'onClickView'");
		checkDetailView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClickView(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.ib_fresherman_cancel, "method 'onClickView'");
		cancelView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClickView(p0);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		// A second unbind throws, since target is already null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target = null;

		checkDetailView.setOnClickListener(null);
		checkDetailView = null;
		cancelView.setOnClickListener(null);
		cancelView = null;
	}
}

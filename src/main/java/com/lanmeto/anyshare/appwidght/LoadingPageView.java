/*
 * Presenter for a page that covers its activity with either a loading panel or an error panel with
 * a tappable message, plus an optional search view. createView inflates the layout and keeps its
 * sub-views in fields, so the other methods need it to have run first. onReady then makes the root
 * consume touches. showLoading, hideLoading and setErrorState switch the root and the two panels,
 * and taps reach the retry or item listener through onClick.
 */
package com.lanmeto.anyshare.appwidght;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.base.ActivityPresenter;

public class LoadingPageView extends ActivityPresenter implements View.OnClickListener {
    private OnItemClickListener itemClickListener;
    private OnRetryListener retryListener;

    private View searchView;

    private LinearLayout loadingLayout;
    private TextView loadingText;

    private LinearLayout errorLayout;
    private ImageView errorIcon;
    private TextView errorText;

    public LoadingPageView(Activity activity) {
        super(activity);
    }

    /**
     * Always leaves the loading panel shown and the error panel hidden; only the root's visibility
     * depends on visible. INVISIBLE keeps the root's space in the layout.
     */
    private void setLoadingVisibility(boolean visible) {
        if (visible) {
            // Each check skips setVisibility when the state already matches.
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() != View.INVISIBLE) {
                view.setVisibility(View.INVISIBLE);
            }
        }
        if (errorLayout.getVisibility() != View.INVISIBLE) {
            errorLayout.setVisibility(View.INVISIBLE);
        }
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setContentBackground(int backgroundId) {
        // The id goes to setBackgroundColor, so it must be a color value, not a resource id.
        view.setBackgroundColor(backgroundId);
    }

    public void setErrorBackground(int backgroundId) {
        errorLayout.setBackgroundColor(backgroundId);
    }

    public void hideLoading() {
        setLoadingVisibility(false);
    }

    public void setErrorText(String errorText) {
        this.errorText.setText(errorText);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onReady() {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch that reaches the root itself, so those taps
                // do not pass to views beneath the page.
                return true;
            }
        });
    }

    @Override
    public View createView() {
        View view = View.inflate(context, R.layout.page_loading, null);
        loadingLayout = view.findViewById(R.id.ll_loading_page);
        loadingText = view.findViewById(R.id.tv_loading_text);
        errorLayout = view.findViewById(R.id.ll_error_page);
        errorText = view.findViewById(R.id.tv_error_text);
        searchView = view.findViewById(R.id.view_search);
        // A tap on the error text retries; a tap on the search view goes to the item click
        // listener, which opens search.
        errorText.setOnClickListener(this);
        searchView.setOnClickListener(this);
        return view;
    }

    public void showLoading() {
        setLoadingVisibility(true);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id, so only the two views registered in createView lead
        // anywhere. A missing listener makes the tap do nothing.
        switch (v.getId()) {
            case R.id.tv_error_text:
                if (retryListener != null) {
                    retryListener.onRetry();
                }
                break;
            case R.id.view_search:
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v);
                }
                break;
        }
    }

    public void setOnRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public interface OnRetryListener {
        void onRetry();
    }

    public void setLoadingText(String text) {
        this.loadingText.setText(text);
    }

    public void setSearchVisible(boolean visible) {
        // GONE frees the search view's space, unlike the INVISIBLE used for the panels.
        searchView.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * true shows the root with the error panel in place of the loading panel. false restores the
     * loading panel, hides the error panel and hides the whole root, matching hideLoading.
     */
    public void setErrorState(boolean isError) {
        if (isError) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
            if (loadingLayout.getVisibility() != View.INVISIBLE) {
                loadingLayout.setVisibility(View.INVISIBLE);
            }
            errorLayout.setVisibility(View.VISIBLE);
        } else {

            if (loadingLayout.getVisibility() != View.VISIBLE) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
                errorLayout.setVisibility(View.INVISIBLE);
            if (view.getVisibility() != View.INVISIBLE) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Toggles errorText; GONE removes it from the layout.
     */
    public void setErrorTextVisible(boolean visible) {
        if (visible) {
            errorText.setVisibility(View.VISIBLE);
        } else {
            errorText.setVisibility(View.GONE);
        }
    }
}

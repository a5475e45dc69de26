/*
 * An overlay holding a loading panel and an error panel. rootView and context come from
 * ActivityHelper, and createRootView and onReady override its hooks. showLoading, hideLoading and
 * setErrorShown choose which panel is visible and whether the whole root is shown. The root
 * consumes every touch, so views underneath cannot be used while it is visible. Taps on the error
 * text and the search view go through onClick to optional listeners.
 */
package com.lanmeto.anyshare.zfive.appwidght;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.zfive.base.ActivityHelper;

public class LoadingPageView extends ActivityHelper implements View.OnClickListener{
    /**
     * 正在加载界面
     */
    private LinearLayout loadingPage;
    /**
     * 错误界面
     */
    private LinearLayout errorPage;
    private TextView loadingText;
    private TextView errorText;
    private ImageView errorImage;
    private View searchView;
    /**
     * 点击 错误界面监听事件
     */
    private LoadingPageView.OnPageClickListener pageClickListener;
    /**
     * 点击search监听事件
     */
    private LoadingPageView.OnSearchClickListener searchListener;


    public LoadingPageView(Activity activity) {
        super(activity);
    }

    /**
     * description : 显示正在加载界面 /是否显示错误界面
     *
     * @param IsShowLoadingPage :动画界面
     */
    private void updateLoadingState(boolean IsShowLoadingPage) {
        // Both branches hide the error panel and leave the loading panel visible; only the root's
        // visibility differs. hideLoading therefore hides the loading panel by hiding the root.
        // Each visibility is read before it is set, so a call is made only when the state changes.
        if (IsShowLoadingPage) {
            if (rootView.getVisibility() != View.VISIBLE) {
                rootView.setVisibility(View.VISIBLE);
            }
        } else {
            if (rootView.getVisibility() != View.INVISIBLE) {
                rootView.setVisibility(View.INVISIBLE);
            }
        }
        if (errorPage.getVisibility() != View.INVISIBLE) {
            errorPage.setVisibility(View.INVISIBLE);
        }

        loadingPage.setVisibility(View.VISIBLE);
    }

    /**
     * description :错误界面的点击事件
     */
    public interface OnPageClickListener {
        /**
         * description :错误界面的点击事件
         */
        void onPageClick(View view);
    }

    public interface OnSearchClickListener {
        void onSearchClick();
    }

    public void setSearchListener(OnSearchClickListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * description :错误界面的点击事件
     *
     * @param listener : 点击事件
     */
    public void setPageClickListener(OnPageClickListener listener) {
        this.pageClickListener = listener;
    }

    /**
     * description : 设置 loadPageView / ErrorPageView 背景色
     *
     * @param loadingColoe :正在加载界面 背景色.
     */
    public void setLoadingBackgroundColor(int loadingColoe) {
        // The colour goes on rootView, not on the loading panel itself.
        rootView.setBackgroundColor(loadingColoe);
    }

    /**
     * description : 设置 loadPageView / ErrorPageView 背景色
     *
     * @param ErrorColoe : 错误界面背景色
     */
    public void setErrorBackgroundColor(int ErrorColoe) {
        errorPage.setBackgroundColor(ErrorColoe);
    }

    /**
     * description : 隐藏动画界面
     */
    public void hideLoading() {
        updateLoadingState(false);
    }

    /**
     * description :正在加载界面 的文字
     */
    public void setLoadingText(String text) {
        loadingText.setText(text);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onReady() {
       //屏蔽触摸
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every event means no touch reaches views behind the overlay while it
                // is shown.
                return true; //返回true不在dispatchTouchEvent中再分发此事件
            }
        });
    }

    @Override
    public View createRootView() {
        // All the panel and text fields are assigned here, so the setters and show/hide methods
        // need this to have run first, or they throw NullPointerException.
        View view = View.inflate(context, R.layout.zfive_page_loading, null);
        loadingPage = (LinearLayout) view.findViewById(R.id.ll_loading_page);
        loadingText = (TextView) view.findViewById(R.id.tv_loading_text);
        errorPage = (LinearLayout) view.findViewById(R.id.ll_error_page);
        errorText = (TextView) view.findViewById(R.id.tv_error_text);
        searchView = view.findViewById(R.id.view_search);

        // Only these two views get this class as their click handler, so onClick only has to tell
        // their two ids apart.
        errorText.setOnClickListener(this);
        searchView.setOnClickListener(this);

        return view;
    }

    /**
     * description : 显示正在加载界面
     */
    public void showLoading() {
        updateLoadingState(true);
    }

    public void setLoadingTextVisible(boolean isVisible) {
        if (isVisible) {
            loadingText.setVisibility(View.VISIBLE);
        } else {
            // GONE takes the text out of the layout so it uses no space, whereas INVISIBLE would
            // keep its space.
            loadingText.setVisibility(View.GONE);
        }

    }

    public void setSearchVisible(boolean isVisible) {
        if (isVisible) {
            searchView.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Both branches check for a null listener, so a tap before a listener is set does
            // nothing.
            case R.id.view_search:
                if (searchListener != null) {
                    searchListener.onSearchClick();
                }
                break;
            case R.id.tv_error_text:
                if (pageClickListener != null) {
                    pageClickListener.onPageClick(v);
                }
                break;
            default:
                break;
        }
    }

    /**
     * description : 错误界面的显示的文字
     */
    public void setErrorText(String failText) {
        errorText.setText(failText);
    }

    /**
     * description : 是否显示错误界面页面
     */
    public void setErrorShown(boolean isShown) {
        if (isShown) {
            if (rootView.getVisibility() != View.VISIBLE) {
                rootView.setVisibility(View.VISIBLE);
            }
            if (loadingPage.getVisibility() != View.INVISIBLE) {
                loadingPage.setVisibility(View.INVISIBLE);
            }

            // The true branch shows the root with only the error panel visible. The false branch
            // brings the loading panel back and hides the root, which is the same state
            // hideLoading leaves.
            errorPage.setVisibility(View.VISIBLE);
        } else {
            if (loadingPage.getVisibility() != View.VISIBLE) {
                loadingPage.setVisibility(View.VISIBLE);
            }
            errorPage.setVisibility(View.INVISIBLE);

            if (rootView.getVisibility() != View.INVISIBLE) {
                rootView.setVisibility(View.INVISIBLE);
            }

        }
    }


}

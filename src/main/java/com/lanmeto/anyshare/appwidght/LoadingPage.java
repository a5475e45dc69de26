/*
 * Shows an overlay page with a loading indicator and a search entry, and forwards taps on the
 * search entry to a registered callback. createView inflates the layout and caches its sub-views,
 * so every other method that touches those views needs createView to have run first. initEvents
 * makes the root view swallow all touches. showLoading and hideLoading both go through
 * setLoadingVisible, which toggles the root view and also resets the inner error and loading
 * areas.
 */
package com.lanmeto.anyshare.appwidght;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.base.BasePage;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 加载状态切换页面
 */
public class LoadingPage extends BasePage implements View.OnClickListener {

    private LinearLayout loadingLayout;
    private TextView loadingText;
    private LinearLayout errorLayout;
    private TextView errorText;
    private LoadingPageListener listener;
    private View searchView;
    private ISearchClickListner searchClickListener;

    public interface LoadingPageListener {
    }
    public void setLoadingPageListener(LoadingPageListener listener) {
        this.listener = listener;
    }
    public void setSearchClickListener(ISearchClickListner searchClickListener) {
        this.searchClickListener = searchClickListener;
    }

    public LoadingPage(Activity activity) {
        super(activity);
    }

    public void showLoading(){
        setLoadingVisible(true);
    }

    /**
     * 隐藏数据加载界面
     */
    public void hideLoading(){
        setLoadingVisible(false);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO analytics agent before the id is dispatched.
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.view_search://点击跳转至搜索页面
                // With no search listener registered, the tap is ignored.
                if(searchClickListener != null)searchClickListener.onClick();
                break;
        }
    }

    @Override
    public View createView() {
        View view = View.inflate(activity, R.layout.page_loading,null);
        loadingLayout= (LinearLayout) view.findViewById(R.id.ll_loading_page);
        loadingText= (TextView) view.findViewById(R.id.tv_loading_text);
        errorLayout= (LinearLayout) view.findViewById(R.id.ll_error_page);
        errorText= (TextView) view.findViewById(R.id.tv_error_text);
        searchView = view.findViewById(R.id.view_search);

        errorText.setOnClickListener(this);
        searchView.setOnClickListener(this);
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initEvents() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the root view, so taps cannot fall
                // through to views underneath while the page is shown.
                return true;
            }
        });
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the root view keeps its layout space. Both
     * branches hide the error area and show the loading area, so after hideLoading the loading
     * area is still visible inside the hidden root.
     */
    private void setLoadingVisible(boolean isVisble){
        if(isVisble){
            // The visibility check skips the setVisibility call when the root is already in the
            // wanted state.
            if(rootView.getVisibility()!= View.VISIBLE){
                rootView.setVisibility(View.VISIBLE);
            }
        }else{
            if(rootView.getVisibility()!= View.INVISIBLE){
                rootView.setVisibility(View.INVISIBLE);
            }
        }
        if(errorLayout.getVisibility()!= View.INVISIBLE){
            errorLayout.setVisibility(View.INVISIBLE);
        }
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void setPageBackground(int color) {
         rootView.setBackgroundColor(color);
    }

    public void setLoadingText(String string) {
        loadingText.setText(string);
    }

    public interface ISearchClickListner{
        void onClick();
    }
}

/*
 * Previews a text document in a web view. initView adds a loading page view, reads the file item
 * from the intent and asks PreviewUrlFetcher for a preview URL of its docid. The fetcher answers
 * through onResult, which configures the web view and loads that URL. A result returned from the
 * mark screen can remove a mark from the page by script, and onDestroy detaches and destroys the
 * web view.
 */
package com.lanmeto.anyshare.preview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.appwidght.CustomWebView;
import com.lanmeto.anyshare.appwidght.LoadingPageView;
import com.lanmeto.anyshare.preview.PreviewUrlFetcher;
import com.lanmeto.anyshare.callback.StringCallback;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.global.ActivityCode;

public class TextPreviewActivity extends BaseActivity implements StringCallback {

    private ANObjectItem fileItem;
    private String filePath;
    /**
     * Created in initView with this activity as its StringCallback, so its answer arrives in
     * onResult.
     */
    private PreviewUrlFetcher presenter;
    private LoadingPageView webViewHelper;
    private String fileName;
    private String textCache;
    private String encoding;

    @BindView(R.id.fl_content)
    public FrameLayout fl_content;
    @BindView(R.id.fl_webview_parent)
    public FrameLayout fl_webview_parent;
    @BindView(R.id.ll_webview_parent)
    public LinearLayout ll_webview_parent;
    @BindView(R.id.tv_title)
    public TextView tv_title;
    @BindView(R.id.wv_textcontent)
    public CustomWebView wv_textcontent;

    /**
     * 初始化视图
     */
    private void initWebViewHelper() {
        webViewHelper = new LoadingPageView(this);
        fl_webview_parent.addView(webViewHelper.view);
        webViewHelper.onReady();
    }


    @Override
    public void onResult(String url) {
        wv_textcontent.setConv(false);
        wv_textcontent.requestFocus();
        wv_textcontent.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images on the page are blocked. The wide viewport with overview mode fits the
        // page to the screen width, and zoom is enabled on top of that.
        wv_textcontent.getSettings().setBlockNetworkImage(true);
        wv_textcontent.getSettings().setUseWideViewPort(true);
        wv_textcontent.getSettings().setLoadWithOverviewMode(true);
        wv_textcontent.getSettings().setBuiltInZoomControls(true);
        wv_textcontent.getSettings().setSupportZoom(true);
        wv_textcontent.getSettings().setSavePassword(false);
        wv_textcontent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Removes these three names from the web view's script interfaces before the page loads,
        // so page scripts cannot call objects registered under them.
        wv_textcontent.removeJavascriptInterface("searchBoxJavaBridge_");
        wv_textcontent.removeJavascriptInterface("accessibility");
        wv_textcontent.removeJavascriptInterface("accessibilityTraversal");
        wv_textcontent.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the mark screen closes without a result intent, and the result is then
        // ignored.
        if (requestCode == ActivityCode.CODE_TEXTPREVIEW_TO_TEXTMARKACTIVITY && data != null) {
            Bundle bundle = data.getExtras();
            int markCommentCount = bundle.getInt("markCommentCount");
            // Only when the returned comment count is 0 is the mark removed. This calls the page's
            // removeFormal function with markId as a quoted string argument.
            if (markCommentCount == 0) {
                String markId = bundle.getString("markId");
                wv_textcontent.loadUrl("javascript:removeFormal('" + markId + "')");
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePreviousTransition();
    }

    /**
     * Reached through the debounced listener set by the view binding, which is attached only to
     * ll_back.
     */
    @OnClick(R.id.ll_back)
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        fileItem = null;
        wv_textcontent.clearCache(true);
        wv_textcontent.clearHistory();
        // The web view is taken out of its parent and emptied before destroy, because destroy has
        // to be the last call made on it.
        ll_webview_parent.removeView(wv_textcontent);
        wv_textcontent.removeAllViews();
        wv_textcontent.destroy();
        filePath = null;
        super.onDestroy();
    }

    @Override
    public void initView() {
        presenter = new PreviewUrlFetcher(this);
        Intent intent = getIntent();
        initWebViewHelper();
        // Without an intent a toast is shown and no fetch starts, so the loading page view stays
        // in place.
        if (intent != null) {
            fileItem = (ANObjectItem) intent.getExtras().getSerializable("file");
            presenter.onSourceSelected(fileItem.docid);
        } else {
            Toast.makeText(activityContext, "出错了,该文本无法预览", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.activity_textpreview, null);
    }
}

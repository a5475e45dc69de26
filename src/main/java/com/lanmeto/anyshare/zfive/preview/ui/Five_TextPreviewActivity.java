/*
 * Previews a text file in a web view. initView creates a FileDataLoader with this activity as its
 * StringCallback, places a loading page over the web view area and asks the loader for the file
 * named by the "file" extra; the loader answers through onResult with a URL, which the web view
 * then loads with zoom and overview settings. When the mark activity returns with zero comments,
 * onActivityResult calls the page's removeFormal function for that mark, and onDestroy tears down
 * the web view.
 */
package com.lanmeto.anyshare.zfive.preview.ui;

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
import com.lanmeto.anyshare.player.FileDataLoader;
import com.lanmeto.anyshare.callback3.StringCallback;
import com.lanmeto.anyshare.zfive.appwidght.Five_CustomWebView;
import com.lanmeto.anyshare.zfive.appwidght.LoadingPageView;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;

public class Five_TextPreviewActivity extends BaseActivity implements StringCallback {

    @BindView(R.id.fl_content)
    public FrameLayout fl_content;
    @BindView(R.id.fl_webview_parent)
    public FrameLayout fl_webview_parent;
    @BindView(R.id.ll_webview_parent)
    public LinearLayout ll_webview_parent;
    @BindView(R.id.tv_title)
    public TextView tv_title;
    @BindView(R.id.wv_textcontent)
    public Five_CustomWebView wv_textcontent;
    private Five_ANObjectItem fileItem;
    private String contentUrl;
    private String localPath;
    private String cachePath;
    private String displayName;
    private FileDataLoader presenter;

    /**
     * A loading page placed inside the web view's parent frame.
     */
    private LoadingPageView titleBar;

    private void initTitleBar() {
            titleBar = new LoadingPageView(this);
            fl_webview_parent.addView(titleBar.rootView);
            titleBar.init();
    }

    @OnClick(R.id.ll_back)
    public void onClickView(View view) {
        int id = view.getId();
        if (id == R.id.ll_back) {
            this.onBackPressed();
        }
    }

    @Override
    public void initView() {
        presenter = new FileDataLoader(this.activityContext, this);
        Intent intent = this.getIntent();
        initTitleBar();
         // A non-null intent must carry a serializable Five_ANObjectItem under "file"; without it,
         // getExtras or docid fails.
         if (intent != null) {
            fileItem = (Five_ANObjectItem) intent.getExtras().getSerializable("file");
            presenter.onUrlChanged(fileItem.docid);
        } else {
            Toast.makeText(this.activityContext, "出错了,该文本无法预览", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View createContentView() {
        return View.inflate(this.activityContext, R.layout.zfive_activity_textpreview, null);
    }

    @Override
    public void onResult(String url) {
        wv_textcontent.setConv(false);
        wv_textcontent.requestFocus();
        wv_textcontent.loadUrl(url);
        wv_textcontent.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Images that need the network are not fetched, which keeps the page to its text.
        wv_textcontent.getSettings().setBlockNetworkImage(true);
        wv_textcontent.getSettings().setUseWideViewPort(true);
        wv_textcontent.getSettings().setLoadWithOverviewMode(true);
        wv_textcontent.getSettings().setBuiltInZoomControls(true);
        wv_textcontent.getSettings().setSupportZoom(true);  //支持缩放
        wv_textcontent.getSettings().setSavePassword(false); // 禁止保存密码input框自动填充
        // Removes the interfaces that older WebView versions expose to page JavaScript by default.
        wv_textcontent.removeJavascriptInterface("searchBoxJavaBridge_");
        wv_textcontent.removeJavascriptInterface("accessibility");
        wv_textcontent.removeJavascriptInterface("accessibilityTraversal");

        wv_textcontent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        wv_textcontent.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the mark activity that carry data are handled.
        if (requestCode == ActivityCode.CODE_TEXTPREVIEW_TO_TEXTMARKACTIVITY && data != null) {
            Bundle bundle = data.getExtras();
            int commentCount = bundle.getInt("markCommentCount");
            // A mark whose comment count drops to 0 is removed from the page; any other count
            // leaves the page as it is.
            if (commentCount == 0) {
                String markId = bundle.getString("markId");
                // escape the id so it cannot break out of the JavaScript string literal
                if (markId != null) {
                    // Backslashes are doubled first so that the escapes added for quotes are not
                    // doubled again; for example, an id of a'b becomes a\'b inside the quoted
                    // argument.
                    markId = markId.replace("\\", "\\\\").replace("'", "\\'");
                }
                // If the bundle holds no id, concatenation inserts the text null as the argument.
                wv_textcontent.loadUrl("javascript:removeFormal('" + markId + "')");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        this.overridePreviousTransition();
    }

    @Override
    protected void onDestroy() {
        fileItem = null;
        // The web view is cleared and removed from its parent before destroy is called, and
        // super.onDestroy runs last so these bound fields are still set at that point.
        wv_textcontent.clearCache(true);
        wv_textcontent.clearHistory();
        ll_webview_parent.removeView(wv_textcontent);
        wv_textcontent.removeAllViews();
        wv_textcontent.destroy();
        contentUrl = null;
        super.onDestroy();
    }


}

/*
 * Shows a single message inside a WebView by loading a bundled HTML page and passing the message
 * text into that page's script. Every constructor calls setupWebView, which sets the view and page
 * clients, turns on JavaScript, registers the ZDAndroid bridge and starts the page load. When the
 * load finishes, EditorWebViewClient calls appendText with the stored content and the show more
 * and show less labels. The page reads its colors and bubble direction back through
 * EditorJsBridge, which asks the current editorListener. Any link the page tries to open is sent
 * to a custom tab, and the view stays on the message page.
 */
package com.zoho.desk.conversation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zoho.desk.conversation.chat.util.ZDUtil;
import com.zoho.desk.conversation.util.ZDResourceUtil;

import org.json.JSONObject;

public class ZDRichTextEditor extends WebView {

    /**
     * Defaults to an empty string, so if the page finishes loading before setContent is called, an
     * empty message is appended.
     */
    public String content = "";

    public ZDRichTextEditor( Context context) {
        super(context);
        setupWebView();
    }

    public ZDRichTextEditor( Context context , AttributeSet attrs) {
        super(context, attrs);
        setupWebView();
    }

    public ZDRichTextEditor( Context context , AttributeSet attrs , int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupWebView();
    }

    public ZDRichTextEditor( Context context , AttributeSet attrs , int defStyleAttr , boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        setupWebView();
    }

    /**
     * The clients and the bridge are set up before loadUrl, so the first load reports to
     * EditorWebViewClient and the page script can find ZDAndroid as soon as it runs.
     */
    public final void setupWebView() {


        setWebViewClient(new EditorWebViewClient());
        setWebChromeClient(new EditorChromeClient());

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        WebSettings settings = getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Uses a cached copy of the asset page if one exists, even a stale one, and goes to the
        // source only when none is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        // The page script calls the bridge by the name "ZDAndroid", so this string and the name in
        // the HTML must stay the same.
        addJavascriptInterface(new EditorJsBridge(), "ZDAndroid");
        loadUrl("file:///android_asset/ZDMessageView.html");
    }

    /**
     * Only stores the text. It reaches the page in onPageFinished, so text set after the load has
     * finished does not appear until the page loads again.
     */
    public void setContent( String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    public void setOnEditListener( ZDEditorUtils.EditorListener listener) {
        this.editorListener = listener;
    }

    /**
     * Field initializers run before the constructor body, so this default listener is in place
     * before setupWebView registers the bridge that calls it.
     */
    public ZDEditorUtils.EditorListener editorListener = new DefaultEditorListener();


    /**
     * Handles full screen content from the page by adding the view to the activity's decor view
     * and saving the system UI flags and orientation so they can be restored later. The casts need
     * the context to be an Activity and the decor view to be a FrameLayout.
     */
    public final class EditorChromeClient extends WebChromeClient {

        public View customView;
        public WebChromeClient.CustomViewCallback customViewCallback;
        public int originalOrientation;
        public int systemUiVisibility;

        @Override
        public Bitmap getDefaultVideoPoster() {
            if (customView == null) {
                return null;
            }
            // A poster bitmap is returned only while a custom view is showing. Otherwise the
            // result is null.
            return BitmapFactory.decodeResource(getContext().getResources(), 2130837573);
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout) ((Activity) getContext()).getWindow().getDecorView()).removeView(customView);
            // Clearing the view here lets the next onShowCustomView add a new one instead of going
            // down the hide path.
            customView = null;
            ((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            ((Activity) getContext()).setRequestedOrientation(originalOrientation);
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }

        @Override
        public void onShowCustomView( View view , WebChromeClient.CustomViewCallback callback) {
            // If a custom view is already showing, a second show request hides the current one and
            // does not add the new view.
            if (this.customView != null) {
                onHideCustomView();
                return;
            }
            this.customView = view;
            systemUiVisibility = ((Activity) getContext()).getWindow().getDecorView().getSystemUiVisibility();
            originalOrientation = ((Activity) getContext()).getRequestedOrientation();
            this.customViewCallback = callback;
            ((FrameLayout) ((Activity) getContext()).getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(-1, -1));
            ((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }

    public final class EditorWebViewClient extends WebViewClient {


        @Override
        public void onPageFinished( WebView view , String url) {
            super.onPageFinished(view, url);
            // args[0] is the function name and the other entries are its arguments.
            // JSONObject.quote wraps each one in double quotes and escapes any inner quotes, so
            // content such as Hi "x" becomes "Hi \"x\"" and stays one string literal in the
            // script.
            Object[] args = {"appendText", JSONObject.quote(content), JSONObject.quote(ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SHOW_MORE)), JSONObject.quote(ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SHOW_LESS))};
            // Builds "javascript:appendText(content,showMore,showLess)"
            StringBuilder script = new StringBuilder("javascript:");
            script.append(args[0]);
            script.append("(");
            String separator = "";
            // The loop starts at 1 to skip the function name. The separator is empty for the first
            // argument, so the call reads appendText(a,b,c) with no leading comma.
            for (int i = 1; i < args.length; i++) {
                script.append(separator);
                script.append(args[i]);
                separator = ",";
            }
            // The null callback means the script's return value is ignored.
            evaluateJavascript(script.append(")").toString(), null);
        }

        @Override
        public boolean shouldOverrideUrlLoading( WebView view , String url) {
            // Any exception while opening the tab is caught and ignored.
            try {
                ZDUtil.INSTANCE.openCustomTab((Activity) view.getContext(), url);
            } catch ( Exception e) {
            }
            // The method returns true for every URL, so the WebView never navigates away from the
            // message page.
            return true;
        }
    }

    public final class EditorJsBridge {


        @JavascriptInterface
        public String getEditorTextColor() {
            return editorListener.editorTextColor();
        }


        @JavascriptInterface
        public String showMoreTextColor() {
            return editorListener.showMoreTextColor();
        }

        @JavascriptInterface
        public String bubbleBackground() {
            return editorListener.bubbleBackground();
        }

        @JavascriptInterface
        public String bubbleDirection() {
            return editorListener.bubbleDirection();
        }
    }



}

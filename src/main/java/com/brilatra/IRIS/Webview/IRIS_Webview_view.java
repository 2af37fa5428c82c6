/*
 * Wraps the WebView of a web fragment. The constructor finds the views in the fragment's already
 * created layout, turns on JavaScript and shows the progress bar from page start to page finish.
 * load_url remembers the link it was given so refresh can load it again. share_clicked offers the
 * page currently shown, or that remembered link, to a share chooser.
 */
package com.brilatra.IRIS.Webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.ShareCompat;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilatra.IRIS.Fragments.FRA_Webview;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.R;

/**
 * The web page screen: loads a link in the WebView of iris_webview, with the progress bar shown
 * while a page loads.
 */
public class IRIS_Webview_view {

    private Activity act;
    private WebView wv;
    private View p_bar;
    private String url;

    /**
     * This must run after the fragment's onCreateView, because fra.getView() returns null before
     * it.
     */
    public IRIS_Webview_view(FRA_Webview fra, Boolean is_home) {
        act = fra.getActivity();
        View root_view = fra.getView();
        p_bar = root_view.findViewById(R.id.p_bar);
        wv = (WebView) root_view.findViewById(R.id.wv);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                p_bar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                p_bar.setVisibility(View.GONE);
            }
        });
    }

    public void load_url(String url) {
        this.url = url;
        // The link is stored even when string_exists rejects it. In that case nothing loads, and a
        // later refresh repeats the same check.
        if (IRIS_ParseStr.string_exists(url)) wv.loadUrl(url);
    }

    public void refresh() {
        // Reloads the link last passed to load_url, not the page the user has since navigated to
        // inside the WebView.
        load_url(url);
    }

    public void share_clicked() {
        // Prefers the page the WebView shows now, which differs from url after in-page navigation.
        String link = IRIS_ParseStr.string_exists(wv.getUrl()) ? wv.getUrl() : url;
        try {
            act.startActivity(ShareCompat.IntentBuilder.from(act)
                    .setType("text/plain")
                    .setText(link)
                    .createChooserIntent());
        } catch (Exception ex) {
            // A failure to open the chooser is reported to the server instead of being thrown to
            // the caller.
            IRIS_ParseStr.error_to_server(ex.toString());
        }
    }
}

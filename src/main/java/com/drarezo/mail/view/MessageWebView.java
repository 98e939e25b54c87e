/*
 * Sets up a WebView to show message HTML, then loads that HTML after pointing its cid: references
 * at the Uris the attachment resolver holds, and tells an optional listener when the page
 * finishes.
 */
package com.drarezo.mail.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarezo.mail.mailstore.AttachmentResolver;

import java.util.Map;

/** Shows a message's HTML text, its inline parts ("cid:" references) from the message's attachments. */
public class MessageWebView extends WebView {
    public interface OnPageFinishedListener {
        void onPageFinished();
    }

    public MessageWebView(Context context) {
        super(context);
    }

    public MessageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No scripts, no network loads of the text's own: a message is shown as it came. */
    public void configure() {
        setVerticalScrollBarEnabled(false);
        WebSettings webSettings = getSettings();
        // Scripts are off and network loads are blocked, so the page runs no code and fetches
        // nothing over the network.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setBlockNetworkLoads(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // The page is laid out at the view's width and zoomed out to fit, with pinch zoom but no
        // on-screen zoom buttons.
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
    }

    public void displayHtmlContentWithInlineAttachments(String htmlText, AttachmentResolver attachmentResolver,
                                                        final OnPageFinishedListener onPageFinishedListener) {
        if (attachmentResolver != null) {
            for (Map.Entry<String, Uri> entry : attachmentResolver.getContentIds().entrySet()) {
                // Every occurrence of cid:<id> becomes the text of the mapped Uri, e.g. cid:logo
                // becomes the Uri stored under logo.
                htmlText = htmlText.replace("cid:" + entry.getKey(), entry.getValue().toString());
            }
        }
        // Each call replaces the previous client; a null listener is allowed.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (onPageFinishedListener != null) {
                    onPageFinishedListener.onPageFinished();
                }
            }
        });
        loadDataWithBaseURL("about:blank", htmlText, "text/html", "utf-8", null);
    }
}

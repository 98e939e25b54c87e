/*
 * Handles the lift of a tap on a TextView's link: the touch point is mapped to a character offset,
 * and when a URLSpan covers that offset its URL is sorted by prefix and posted on the default
 * EventBus as one of three event types. All other touches go to LinkMovementMethod.
 */
package com.branoro.commonui.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

/**
 * Link handling of message text: a tap on a link (a URLSpan, as Linkify makes them) posts what was tapped instead of
 * opening it directly, so the screen's LinkBean decides: a web address (OnWebLinkClickEvent), an e-mail address
 * ("mailto:", OnEmailClickEvent) or a phone number ("tel:", OnPhoneClickEvent).
 */
public class MideaLinkMovementMethod extends LinkMovementMethod {
    private static final String MAILTO = "mailto:";
    private static final String TEL = "tel:";
    /**
     * A single shared instance, created lazily by the first getInstance call.
     */
    private static MideaLinkMovementMethod instance;

    public static MideaLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new MideaLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Down and move events keep the standard handling; only ACTION_UP decides whether a link
        // was tapped.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }
        // Touch coordinates become layout coordinates by subtracting the text's padding and adding
        // the current scroll.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        // A zero-length range finds the spans that cover that offset; when several overlap, only
        // the first one is posted.
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        if (links.length == 0) {
            return super.onTouchEvent(widget, buffer, event);
        }
        post(links[0].getURL());
        // Returning true consumes the lift, so LinkMovementMethod does not run its own click on
        // the link.
        return true;
    }

    /** Posts the event for a tapped link's URL. */
    public static void post(String url) {
        // The prefix is stripped, so "tel:12345" posts "12345" and a "mailto:" URL likewise loses
        // its prefix; any other URL is posted whole.
        if (url.startsWith(MAILTO)) {
            EventBus.getDefault().post(new OnEmailClickEvent(url.substring(MAILTO.length())));
        } else if (url.startsWith(TEL)) {
            EventBus.getDefault().post(new OnPhoneClickEvent(url.substring(TEL.length())));
        } else {
            EventBus.getDefault().post(new OnWebLinkClickEvent(url));
        }
    }

    public static class OnWebLinkClickEvent {
        private final String url;

        public OnWebLinkClickEvent(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class OnEmailClickEvent {
        private final String email;

        public OnEmailClickEvent(String email) {
            this.email = email;
        }

        public String getEmail() {
            return email;
        }
    }

    public static class OnPhoneClickEvent {
        private final String phone;

        public OnPhoneClickEvent(String phone) {
            this.phone = phone;
        }

        public String getPhone() {
            return phone;
        }
    }
}

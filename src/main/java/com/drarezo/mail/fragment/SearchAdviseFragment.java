/*
 * Builds in code a vertical list with one tappable row per Option, in declaration order. A tap
 * passes the row's option to the host activity through OnOptionClickListener, so the host activity
 * must implement that interface.
 */
package com.drarezo.mail.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarezo.mail.R;

/**
 * The search screen's page before a keyword is typed: the options that narrow the current
 * folder (unread, flagged, with attachments); a tap hands the option to the screen.
 */
public class SearchAdviseFragment extends Fragment {

    public enum Option {
        Unread(R.string.search_option_unread),
        Flagged(R.string.search_option_flagged),
        Attachment(R.string.search_option_attachment);

        /**
         * String resource id of the row's label.
         */
        final int title;

        Option(int title) {
            this.title = title;
        }
    }

    public interface OnOptionClickListener {
        void onClick(Option option);
    }

    public static SearchAdviseFragment newInstance() {
        return new SearchAdviseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout options = new LinearLayout(getContext());
        options.setOrientation(LinearLayout.VERTICAL);
        // One dimension serves as padding on all four sides of each row.
        int padding = getResources().getDimensionPixelSize(R.dimen.mail_footer_padding);
        for (final Option option : Option.values()) {
            TextView view = new TextView(getContext());
            view.setText(option.title);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setPadding(padding, padding, padding, padding);
            // The listener captures the loop's final option, so each row reports its own option.
            view.setOnClickListener(new View.OnClickListener() {
                // The activity is cast on each tap, which throws ClassCastException if it does not
                // implement OnOptionClickListener.
                @Override
                public void onClick(View v) {
                    ((OnOptionClickListener) getActivity()).onClick(option);
                }
            });
            options.addView(view);
        }
        return options;
    }
}

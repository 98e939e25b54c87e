/*
 * Runnable that shows a long toast with the remote search error text, using the activity of the
 * fragment that owns the listener.
 */
package com.melletix.k9.fragment;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.melletix.k9.R;

class MessageListFragment$MessageListActivityListener$1 implements Runnable {
    final MessageListFragment.MessageListActivityListener this$1;

    MessageListFragment$MessageListActivityListener$1(MessageListFragment.MessageListActivityListener listener) {
        this.this$1 = listener;
    }

    @Override
    public void run() {
        FragmentActivity parentActivity = this.this$1.this$0.getActivity();
        // getActivity returns null once the fragment is detached, for instance if this runs after
        // the user has left the screen; the toast is then skipped instead of being given a null
        // context.
        if (parentActivity != null) {
            Toast.makeText(parentActivity, R.string.remote_search_error, Toast.LENGTH_LONG).show();
        }
    }
}

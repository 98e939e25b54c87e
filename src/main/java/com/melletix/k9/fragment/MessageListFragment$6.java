/*
 * On confirmation, hands the fragment's checked messages to access$1000, then resets the selection
 * and reports the new count to the activity.
 */
package com.melletix.k9.fragment;

import android.content.DialogInterface;

class MessageListFragment$6 implements DialogInterface.OnClickListener {
    final MessageListFragment this$0;

    MessageListFragment$6(MessageListFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MessageListFragment.access$1000(this.this$0, this.this$0.getCheckedMessages());
        // Count, set and activity display are reset together so they agree; the activity is given
        // size() after clear, which is 0.
        this.this$0.mSelectedCount = 0;
        this.this$0.mSelected.clear();
        this.this$0.mActivity.setSelectedNum(this.this$0.mSelected.size());
    }
}

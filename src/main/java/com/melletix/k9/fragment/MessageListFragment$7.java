/*
 * Runnable that calls the owning fragment's checkMail, so a mail check can be passed to anything
 * that accepts a Runnable.
 */
package com.melletix.k9.fragment;

class MessageListFragment$7 implements Runnable {
    final MessageListFragment this$0;

    MessageListFragment$7(MessageListFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public void run() {
        this.this$0.checkMail();
    }
}

/*
 * Keeps the incoming port field in step with its SSL checkbox: checked sets 995, the standard
 * POP3-over-SSL port, and unchecked sets 110, plain POP3, replacing any port already typed.
 */
package com.melletix.k9.fragment;

import android.widget.CompoundButton;

class POPFragment$1 implements CompoundButton.OnCheckedChangeListener {
    final POPFragment this$0;

    POPFragment$1(POPFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            this.this$0.mail_receive_port.setText("995");
        } else {
            this.this$0.mail_receive_port.setText("110");
        }
    }
}

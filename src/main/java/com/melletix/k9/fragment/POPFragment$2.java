/*
 * Keeps the outgoing port field in step with its SSL checkbox: checked sets 465, SMTP over SSL,
 * and unchecked sets 587, the submission port, replacing any port already typed.
 */
package com.melletix.k9.fragment;

import android.widget.CompoundButton;

class POPFragment$2 implements CompoundButton.OnCheckedChangeListener {
    final POPFragment this$0;

    POPFragment$2(POPFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            this.this$0.mail_send_port.setText("465");
        } else {
            this.this$0.mail_send_port.setText("587");
        }
    }
}

/*
 * Stand-in for com.doodle.android.chips.ChipsView, which no package registry serves. Written from
 * its callers (the compose screen's To / Cc / Bcc fields, RecipientMvpView): the chips of a field
 * above a text box; a typed address becomes a chip on the keyboard's action or when the field
 * loses focus, and a tapped chip is removed.
 */
package com.doodle.android.chips;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.doodle.android.chips.model.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChipsView extends LinearLayout {
    private final List<Chip> mChips = new ArrayList<>();
    private final EditText mEditText;
    private OnFocusChangedListener mFocusListener;

    public ChipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mEditText = new EditText(context);
        mEditText.setInputType(EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                return commitText();
            }
        });
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    commitText();
                }
                if (mFocusListener != null) {
                    mFocusListener.onFocusChanged(hasFocus);
                }
            }
        });
    }

    /** The typed text as a chip (display name and address alike); false when nothing was typed. */
    private boolean commitText() {
        String text = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        mEditText.setText("");
        addChip(text, null, new Contact(null, null, text, text, null));
        return true;
    }

    public void addChip(String displayName, String avatarUrl, Contact contact) {
        final Chip chip = new Chip(contact);
        TextView label = new TextView(getContext());
        label.setText(displayName);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mChips.remove(chip);
                removeView(v);
            }
        });
        addView(label, mChips.size());
        mChips.add(chip);
    }

    public List<Chip> getChips() {
        return Collections.unmodifiableList(mChips);
    }

    public void requestEditFocus() {
        mEditText.requestFocus();
    }

    public void setOnFocusChangedListener(OnFocusChangedListener listener) {
        mFocusListener = listener;
    }

    public interface OnFocusChangedListener {
        void onFocusChanged(boolean hasFocused);
    }

    public static class Chip {
        private final Contact mContact;

        Chip(Contact contact) {
            mContact = contact;
        }

        public Contact getContact() {
            return mContact;
        }
    }
}

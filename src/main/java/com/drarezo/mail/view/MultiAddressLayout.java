/*
 * Lists email addresses as single-line rows reading "name (address)", with the name and address
 * parts styled by separate colors and sizes taken from XML attributes. setData stores the full
 * array, rebuilds rows for at most mMaxVisibleItemCount entries and, when more entries exist,
 * appends a row with id action_more. Every row sends clicks to onClick, which hands the listener
 * the clicked view's id and its tagged Address. The constructor can also add one preview row built
 * from the entry_name and entry_address attributes.
 */
package com.drarezo.mail.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melletix.k9.mail.Address;
import com.drarezo.mail.R;

public class MultiAddressLayout extends LinearLayoutCompat implements View.OnClickListener {
    private static final int DEFAULT_MAX_VISIBLE_ITEM_COUNT = 3;
    /**
     * Theme attribute resolved to the press-feedback background given to each row.
     */
    private static final int[] ITEM_SELECT_BACKGROUND = {android.R.attr.selectableItemBackground};

    private int mMaxVisibleItemCount;
    /**
     * The full array from the last setData call, including entries beyond the visible cap; null
     * until setData runs.
     */
    private Address[] addresses;

    private int mNameTextColor;
    private int mAddressTextColor;
    private int mDisplayTextColor;

    private int mNameTextSize;
    private int mAddressTextSize;

    private ColorStateList mNameTextColorStateList;
    private ColorStateList mAddressTextColorStateList;
    private ColorStateList mDisplayTextColorStateList;

    private OnItemClickListener mOnItemClickListener;


    public MultiAddressLayout(Context context) {
        this(context, null);
    }

    public MultiAddressLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiAddressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MultiAddressLayout);
        // Each color attribute may be a color state list or a plain color; with a state list only
        // its default color is kept, since spans take a single color.
        mNameTextColorStateList = typedArray.getColorStateList(R.styleable.MultiAddressLayout_name_text_color);
        if (mNameTextColorStateList == null) {
            // Fallbacks are opaque black for names, grey for addresses and blue for the more row.
            mNameTextColor = typedArray.getColor(R.styleable.MultiAddressLayout_name_text_color, 0xFF000000);
        } else {
            mNameTextColor = mNameTextColorStateList.getDefaultColor();
        }

        mAddressTextColorStateList = typedArray.getColorStateList(R.styleable.MultiAddressLayout_address_text_color);
        if (mAddressTextColorStateList == null) {
            mAddressTextColor = typedArray.getColor(R.styleable.MultiAddressLayout_address_text_color, 0xFF888888);
        } else {
            mAddressTextColor = mAddressTextColorStateList.getDefaultColor();
        }

        mDisplayTextColorStateList = typedArray.getColorStateList(R.styleable.MultiAddressLayout_display_text_color);
        if (mDisplayTextColorStateList == null) {
            mDisplayTextColor = typedArray.getColor(R.styleable.MultiAddressLayout_display_text_color, 0xFF0000FF);
        } else {
            mDisplayTextColor = mDisplayTextColorStateList.getDefaultColor();

        }

        // getDimension gives pixels, truncated to int; the defaults 36 and 32 are raw pixels, not
        // scaled by density, matching their use with AbsoluteSizeSpan and COMPLEX_UNIT_PX.
        mNameTextSize = (int) typedArray.getDimension(R.styleable.MultiAddressLayout_name_text_size, 36f);
        mAddressTextSize = (int) typedArray.getDimension(R.styleable.MultiAddressLayout_address_text_size, 32f);

        mMaxVisibleItemCount = typedArray.getInt(R.styleable.MultiAddressLayout_max_visible_count, DEFAULT_MAX_VISIBLE_ITEM_COUNT);

        String name = typedArray.getString(R.styleable.MultiAddressLayout_entry_name);
        String address = typedArray.getString(R.styleable.MultiAddressLayout_entry_address);
        typedArray.recycle();

        setOrientation(VERTICAL);
        // The preview row needs both attributes; it carries no tag, so clicking it reports a null
        // Address, and any setData call removes it.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(address)) {
            TextView child = createItem(name, address);

            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(child, layoutParams);
        }
    }

    /**
     * data must not be null; an empty array leaves the layout with no rows and no more row.
     */
    public void setData(@NonNull Address... data) {
        addresses = data;
        removeAllViews();

        // With a cap of 3 and 5 addresses, rows for indexes 0 to 2 are added, then the more row
        // because 5 is greater than 3.
        int maxIndex = Math.min(mMaxVisibleItemCount, data.length);
        for (int i = 0; i < maxIndex; i++) {
            Address entry = data[i];
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // An entry with an empty personal name uses its address as the name, so the address
            // appears both before and inside the parentheses.
            String name = TextUtils.isEmpty(entry.getPersonal()) ? entry.getAddress() : entry.getPersonal();
            TextView child = createItem(name, entry.getAddress());
            // The tag is what onClick passes back to the listener for this row.
            child.setTag(entry);
            addView(child, layoutParams);
        }

        if (data.length > mMaxVisibleItemCount) {
            AppCompatTextView moreAction = new AppCompatTextView(getContext());
            moreAction.setText(R.string.mail_display_all_address);
            moreAction.setTextColor(mDisplayTextColor);
            // The more row uses the name text size, in pixels.
            moreAction.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNameTextSize);
            moreAction.setSingleLine();
            moreAction.setBackgroundDrawable(getItemSelectBackground());

            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The fixed id lets the listener recognise the more row; its tag stays null.
            moreAction.setId(R.id.action_more);
            moreAction.setOnClickListener(this);
            addView(moreAction, layoutParams);
        }
    }

    private TextView createItem(String name, String address) {
        AppCompatTextView textView = new AppCompatTextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // The name occupies indexes 0 to name.length() and everything after, from the space on, is
        // the address part: for name "Ann" and address "x", "Ann (x)" gets name styling on 0 to 3
        // and address styling on 3 to 7.
        SpannableString spannableString = new SpannableString(String.format("%s (%s)", name, address));
        spannableString.setSpan(new ForegroundColorSpan(mNameTextColor), 0, name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(mNameTextSize), 0, name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(mAddressTextColor), name.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(mAddressTextSize), name.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        textView.setText(spannableString);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setBackgroundDrawable(getItemSelectBackground());
        // All rows, like the more row, share this view's onClick.
        textView.setOnClickListener(this);

        return textView;
    }

    private Drawable getItemSelectBackground() {
        //获取selectableItemBackground drawable
        TypedArray typedArray = getContext().obtainStyledAttributes(ITEM_SELECT_BACKGROUND);
        // Index 0 is the only attribute in ITEM_SELECT_BACKGROUND.
        Drawable drawable = typedArray.getDrawable(0);
        typedArray.recycle();
        return drawable;
    }

    @Nullable
    public Address[] getAddresses() {
        // Returns the stored array itself, which is the array passed to setData.
        return addresses;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // Only address rows carry a tag, so the more row and preview row report a null
            // Address; address rows have no id set and report View.NO_ID, while the more row
            // reports action_more.
            mOnItemClickListener.onClick(v.getId(), v.getTag() == null ? null : (Address) v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int id, Address address);
    }
}

/*
 * Turns a menu resource into a grid of clickable item views and shows that grid as a drop-down
 * popup under an anchor view. The constructor reads the menu, column count and orientation from
 * XML attributes and calls setup when a menu is given. setup inflates the menu and places each
 * visible item at a row and column derived from its menu index. show opens the popup and dims the
 * hosting activity window; a click on an item moves the selection, notifies the listener and
 * dismisses the popup, and the dismiss listener restores the window alpha.
 */
package com.drarezo.mail.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.MenuRes;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.drarezo.mail.R;

public class MailDropDownView extends GridLayout {

    private Menu mMenu;
    private PopupWindow mPopupWindow;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Child marked selected by the last click or setSelect call, shared by both so only one child
     * shows as selected; null until then.
     */
    private View mSelectItem;


    public MailDropDownView(Context context) {
        this(context, null);
    }

    public MailDropDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MailDropDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MailDropDownView, defStyleAttr, 0);
        int menuRes = typedArray.getResourceId(R.styleable.MailDropDownView_menu_res, 0);
        // Without these attributes the grid has 4 columns and vertical orientation.
        int columnCount = typedArray.getInt(R.styleable.MailDropDownView_column_count, 4);
        int orientation = typedArray.getInt(R.styleable.MailDropDownView_android_orientation, GridLayout.VERTICAL);
        typedArray.recycle();

        setColumnCount(columnCount);
        setOrientation(orientation);
        setUseDefaultMargins(true);

        // A resource id of 0 means no menu attribute was set, so the grid stays empty until setup
        // is called directly.
        if (menuRes != 0) {
            setup(menuRes);
        }
    }


    public void setup(@MenuRes int menuRes) {
        // Clears earlier item views so a second setup call replaces the grid instead of appending
        // to it.
        removeAllViews();

        inflateMenu(getContext(), menuRes);
        int columnCount = getColumnCount();
        int size = mMenu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = mMenu.getItem(i);
            if (item.isVisible()) {
                // Position comes from the menu index, not from a count of visible items: with 4
                // columns, index 5 lands at row 1, column 1, so a hidden item leaves its cell
                // empty.
                addItemView(item, i / columnCount, i % columnCount);
            }
        }
    }

    private void inflateMenu(Context context, @MenuRes int menuRes) {
        SupportMenuInflater inflater = new SupportMenuInflater(context);
        // A new MenuBuilder on each call, so mMenu holds only the items of the last inflated
        // resource.
        mMenu = new MenuBuilder(context);
        inflater.inflate(menuRes, mMenu);
    }

    private void addItemView(MenuItem menuItem, int row, int column) {

        OptionLayout itemView = new OptionLayout(getContext(), null, R.attr.mailDropDownItemViewStyle);
        // The view id is the menu item id, so a listener can tell items apart with getId().
        itemView.setId(menuItem.getItemId());
        itemView.setIcon(menuItem.getIcon());
        itemView.setTextOn(menuItem.getTitle());

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unselecting the previous child first keeps at most one item selected.
                if (mSelectItem != null) {
                    mSelectItem.setSelected(false);
                }
                v.setSelected(true);
                mSelectItem = v;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v);
                }
                // Dismissing runs the listener set in show, which resets the window alpha.
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
            }
        });

        // Weight 1 on both specs lets all rows and columns share spare space equally.
        Spec rowSpec = GridLayout.spec(row, 1F);
        Spec columnSpec = GridLayout.spec(column, 1F);
        LayoutParams lp = new LayoutParams(rowSpec, columnSpec);

        addView(itemView, lp);
    }

    public void show(View anchor) {
        // The popup hosts this view itself, at full width and as tall as its content.
        mPopupWindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        // A background drawable together with focusable and outside-touchable lets a touch outside
        // the popup or the back key close it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        // Dims the activity window to half opacity while the popup is open; onDismiss sets it back
        // to 1.
        setBackgroundAlpha(0.5f);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
                mPopupWindow = null;
            }
        });
        mPopupWindow.showAsDropDown(anchor);
    }

    private void setBackgroundAlpha(float bgAlpha) {
        // Only an Activity context has a window to dim; with any other context this does nothing.
        if (getContext() instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
            lp.alpha = bgAlpha;
            ((Activity) getContext()).getWindow().setAttributes(lp);
        }
    }

    public void setSelect(int index) {
        // index is a child position, and children exist only for visible menu items, so it can
        // differ from the menu index; indexes at or past the child count are ignored. Unlike a
        // click, this neither notifies the listener nor touches the popup.
        if (index < getChildCount()) {
            if (mSelectItem != null) {
                mSelectItem.setSelected(false);
            }
            mSelectItem = getChildAt(index);
            mSelectItem.setSelected(true);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView);
    }
}

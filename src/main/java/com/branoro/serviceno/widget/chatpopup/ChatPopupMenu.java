/*
 * Shows a horizontal row of menu items in a PopupWindow next to a tapped view, with a small arrow
 * pointing at the touch point. show stores the click listener and calls showPopupWindow, which
 * builds the list, sizes the window from the item count, positions the arrow and picks above or
 * below the view. The single instance holds the current window, context and listener, which the
 * dismiss callback clears only for the window it belongs to; hiddenPopupWindow and isShowing act
 * on that window alone.
 */
package com.branoro.serviceno.widget.chatpopup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.branoro.commonui.util.ScreenUtil;
import com.branoro.serviceno.R;
import com.branoro.serviceno.type.ChatPopupMenuType;

import java.util.List;

/**
 * Process-wide singleton. It keeps the context and window until that popup is dismissed, so only the most recently shown
 * popup can be hidden or queried.
 */
public class ChatPopupMenu {

    private static final int ITEM_VIEW_HEIGHT = 40;
    private static final int ITEM_VIEW_WIDTH = 50;
    private static final int DIVIDER_COLOR = 0xFF444444;
    private static final int DIVIDER_SIZE = 1;
    private static final int ARROW_WIDTH = 15;
    private static final int ARROW_HEIGHT = 7;
    private static final int WINDOW_CORNERS_RADIUS = 5;

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ChatPopupMenu instance = null;

    /**
     * Set by show before each popup is built and handed to that popup's adapter; cleared when that
     * popup is dismissed.
     */
    PopupListAdapter.OnPopupListClickListener onPopupListClickListener;

    private Context mContext;
    private PopupWindow popupListWindow;

    public static ChatPopupMenu getInstance() {
        if (instance == null) { // Single Checking
            synchronized (ChatPopupMenu.class) {
                if (instance == null) { // Double Checking
                    instance = new ChatPopupMenu();
                }
            }
        }
        return instance;
    }

    private ChatPopupMenu() {

    }

    /**
     * Returns without showing anything when the context is a finishing Activity. The context must
     * be an Activity, since it is cast for the status bar height.
     */
    private void showPopupWindow(Context context, View clickView, List<ChatPopupMenuType> popupList, float x, float y) {
        this.mContext = context;
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        ViewGroup layoutView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.view_chat_popup_list, null);
        RecyclerView recyclerView = (RecyclerView) layoutView.findViewById(R.id.rv_popup);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        //RecyclerView添加LinearLayoutManager布局管理器
        recyclerView.setLayoutManager(linearLayoutManager);

        PopupListAdapter popupListAdapter = new PopupListAdapter(this, popupList);
        popupListAdapter.setContextView(clickView);
        popupListAdapter.setOnPopupListClickListener(onPopupListClickListener);

        recyclerView.setAdapter(popupListAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, LinearLayoutManager.HORIZONTAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        //PopupWindow弹出窗口的宽、高，x、y轴的偏移值
        final int PopupWindowWidth = recyclerView.getAdapter().getItemCount()
                * ScreenUtil.dip2px(mContext, ITEM_VIEW_WIDTH) + (recyclerView.getAdapter().getItemCount() - 1)
                * ScreenUtil.dip2px(mContext, DIVIDER_SIZE);

        // Width is n items of 50 dp plus n-1 one-dp dividers, e.g. 3 items give 152 dp; height is
        // one 40 dp row plus the 7 dp arrow.
        final int PopupWindowHeight = ScreenUtil.dip2px(mContext, ITEM_VIEW_HEIGHT + ARROW_HEIGHT);
        boolean needDowm = false;
        ImageView iv = new ImageView(mContext);
        float left = x;
        float right = ScreenUtil.getDisplayWidth(mContext) - x;
        // The arrow follows the touch point when x is within half the popup width of either screen
        // edge, and is centred otherwise.
        if (left < PopupWindowWidth / 2) {
            // Within half an arrow width of the left edge, the arrow is pinned just inside the
            // rounded corner at 5 dp.
            if (left < ScreenUtil.dip2px(mContext, ARROW_WIDTH / 2f)) {
                iv.setTranslationX(ScreenUtil.dip2px(mContext, WINDOW_CORNERS_RADIUS));
            } else {
                iv.setTranslationX(left - ScreenUtil.dip2px(mContext, ARROW_WIDTH / 2f));
            }
        } else if (right < PopupWindowWidth / 2) {
            if (right < ScreenUtil.dip2px(mContext, ARROW_WIDTH / 2f)) {
                // Mirrors the left case: the arrow's offset is the width minus the distance to the
                // right edge, less a further corner radius near the edge.
                iv.setTranslationX(PopupWindowWidth - right - ScreenUtil.dip2px(mContext, ARROW_WIDTH / 2f)
                        - ScreenUtil.dip2px(mContext, WINDOW_CORNERS_RADIUS));
            } else {
                iv.setTranslationX(PopupWindowWidth - right - ScreenUtil.dip2px(mContext, ARROW_WIDTH / 2f));
            }
        } else {
            // Centred: half the popup width minus half the 15 dp arrow, e.g. 76 dp - 7.5 dp for a
            // 152 dp popup.
            iv.setTranslationX(PopupWindowWidth / 2 - ScreenUtil.dip2px(mContext, ARROW_WIDTH / 2f));
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dip2px(mContext, ARROW_WIDTH),
                ScreenUtil.dip2px(mContext, ARROW_HEIGHT));
        Rect rect = new Rect();
        clickView.getGlobalVisibleRect(rect);
        // Space above the view below the action bar and status bar is compared with the popup
        // height less 30 px; if short, the popup opens below.
        if ((rect.top - context.getResources().getDimension(R.dimen.actionbar_height) - ScreenUtil
                .getStatusBarHeight((Activity) context)) < (PopupWindowHeight - 30)) {
            needDowm = true;
            y = rect.bottom;
            iv.setImageResource(R.drawable.mc_ic_chat_popup_arrow_up);
            // Opening downward puts the up-pointing arrow first, above the list; otherwise the
            // down arrow goes after the list at index 1.
            layoutView.addView(iv, 0, lp);
        } else {
            iv.setImageResource(R.drawable.mc_ic_chat_popup_arrow_down);
            layoutView.addView(iv, 1, lp);
        }
        // Focusable, so the window takes input while shown.
        popupListWindow = new PopupWindow(layoutView, PopupWindowWidth, PopupWindowHeight, true);
        final PopupWindow shownWindow = popupListWindow;
        popupListWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A later show replaces popupListWindow, so this check keeps an older window's
                // dismissal from clearing the newer popup's state.
                if (popupListWindow == shownWindow) {
                    popupListWindow = null;
                    mContext = null;
                    onPopupListClickListener = null;
                }
            }
        });
        popupListWindow.setTouchable(true);
        //点击外部popupWindow消失
        popupListWindow.setBackgroundDrawable(new BitmapDrawable());
        if (!needDowm) {
            // With CENTER gravity the offsets are from the screen centre; subtracting half the
            // popup height leaves its bottom edge at y, e.g. x = 540 on a 1080 px screen gives x
            // offset 0.
            popupListWindow.showAtLocation(clickView, Gravity.CENTER, (int) x
                    - ScreenUtil.getDisplayWidth(mContext) / 2, (int) y - ScreenUtil.getDisplayHeight(mContext)
                    / 2 - PopupWindowHeight / 2);
        } else {
            int xoff = (int) x - ScreenUtil.getDisplayWidth(mContext) / 2;
            // The drop-down overload taking a gravity exists only from KitKat; older versions use
            // default gravity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                popupListWindow.showAsDropDown(clickView, xoff, 0, Gravity.CENTER);
            } else {
                popupListWindow.showAsDropDown(clickView, xoff, 0);
            }

        }
    }

    public void hiddenPopupWindow() {
        // Dismissing triggers the dismiss listener, which clears the stored window, context and
        // listener.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        if (popupListWindow != null) {
            popupListWindow.dismiss();
        }
    }

    public PopupWindow getPopupListWindow() {
        return popupListWindow;
    }

    public void show(Context context, View clickView, List<ChatPopupMenuType> popupMenuItemList, PopupListAdapter.OnPopupListClickListener
            popupListOnClickListener, float x, float y) {
        if (clickView == null || popupMenuItemList == null || popupMenuItemList.isEmpty()) return;
        // Stored first because showPopupWindow reads this field when building the adapter.
        this.onPopupListClickListener = popupListOnClickListener;
        showPopupWindow(context, clickView, popupMenuItemList, x, y);
    }

    public boolean isShowing() {
        // False when no popup has been shown or the last one was dismissed.
        if (popupListWindow != null) {
            return popupListWindow.isShowing();
        }

        return false;
    }
}

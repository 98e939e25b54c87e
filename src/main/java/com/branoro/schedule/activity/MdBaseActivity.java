package com.branoro.schedule.activity;

import android.os.Bundle;
import android.support.v7.view.menu.MenuBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.branoro.schedule.R;

import com.branoro.commonui.activity.BaseActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the schedule screens: requests (addDisposable) end with the screen, and the options
 * menu's visible items show at the right of the action bar (the window has no bar of its own): one
 * item as a button with the item's id, several behind one button (action_overflow) that lists them.
 */
public class MdBaseActivity extends BaseActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        MenuBuilder menu = new MenuBuilder(this);
        onCreateOptionsMenu(menu);
        final List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) items.add(menu.getItem(i));
        }
        if (items.size() == 1) {
            addAction(items.get(0).getItemId(), items.get(0).getTitle()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(items.get(0));
                }
            });
        } else if (items.size() > 1) {
            // several items: one button that lists them
            addAction(R.id.action_overflow, "\u22EE").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(MdBaseActivity.this, v);
                    for (MenuItem item : items) {
                        popup.getMenu().add(0, item.getItemId(), 0, item.getTitle());
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            return onOptionsItemSelected(item);
                        }
                    });
                    popup.show();
                }
            });
        }
    }

    /** A text button at the right of the action bar. */
    private TextView addAction(int id, CharSequence title) {
        TextView button = new TextView(this);
        button.setId(id);
        button.setText(title);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, 0, pad, 0);
        getCustomActionBar().addRightView(button);
        return button;
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}

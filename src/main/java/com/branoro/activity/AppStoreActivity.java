package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branoro.bean.AppBean;
import com.branoro.fragment.AppStoreFragment;
import com.branoro.type.AppSortMode;
import com.yonghui.zsyh.R;

/**
 * The app store: every usable module, to add to the favourites grid (AppStoreFragment, by category
 * when the apps tab shows categories). Started by the apps tab.
 */
public class AppStoreActivity extends McBaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, AppStoreActivity.class);
        start(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainScreen(R.string.screen_app_store);
        if (savedInstanceState == null) {
            int type = AppBean.getInstance().getMode() == AppSortMode.CATEGORY_YES ? AppStoreFragment.TYPE_CATEGORY : 0;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.screen_content, AppStoreFragment.newInstance(type))
                    .commit();
        }
    }
}

/*
 * Lets the user walk the stored department tree and tick departments. path is a breadcrumb of
 * opened departments starting from a blank top one. open() redraws the path and loads the last
 * department's children synchronously through Organization.getChildrenDepart. chosen keeps ticked
 * departments by id across levels, and showChosen refreshes the boxes and the OK count after every
 * change. OK serialises chosen's values with Gson as the result, and a TeamCreatedEvent delivered
 * on the main thread finishes the screen.
 */
package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.adapter.OrganizationGroupsAdapter;
import com.branoro.adapter.OrganizationTitleIndexAdapter;
import com.branoro.common.sdk.log.MLog;
import com.branoro.core.impl.Organization;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.drarezo.util.ToastUtils;
import com.google.gson.Gson;
import com.yonghui.zsyh.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chooses departments of the organisation (action {@code <package>.DepartChooseActivity}, started
 * by the web plugins): the departments the directory sync stored, opened level by level below the
 * path (a row of the path goes back to it). A department's box chooses it, at most "limit" of them
 * (0: any number); OK returns the chosen ones as JSON under "choose_depart".
 */
public class OrganizationDeptChooserActivity extends McBaseActivity {
    public static final String EXTRA_LIMIT = "limit";
    public static final String EXTRA_CHOOSE_DEPART = "choose_depart";

    private final List<OrganizationNode> path = new ArrayList<>();
    /**
     * Keyed by department id, so a second tap on the same box unticks it instead of adding a
     * duplicate. Insertion order is kept, which is also the order of the returned JSON array.
     */
    private final Map<String, OrganizationDepart> chosen = new LinkedHashMap<>();
    private OrganizationTitleIndexAdapter pathAdapter;
    private OrganizationGroupsAdapter departAdapter;
    private TextView ok;
    /**
     * 0 or any negative value means no cap, since the cap is checked only when limit > 0.
     */
    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_dept_chooser);
        getCustomActionBar().setTitle(R.string.dept_chooser_title);
        limit = getIntent().getIntExtra(EXTRA_LIMIT, 0);
        ListView pathList = findViewById(R.id.org_title_list);
        pathAdapter = new OrganizationTitleIndexAdapter();
        pathList.setAdapter(pathAdapter);
        pathList.setOnItemClickListener((parent, view, position, id) -> {
            // Drops every entry after the tapped one. Tapping the last entry clears an empty range
            // and just reloads the same department.
            path.subList(position + 1, path.size()).clear();
            open();
        });
        departAdapter = new OrganizationGroupsAdapter() {
            @Override
            public boolean isChoose(OrganizationNode info) {
                // The adapter asks this for each row, so a box's state comes from chosen and
                // survives moving between levels.
                return chosen.containsKey(info.getId());
            }
        };
        departAdapter.setParentDepartIds(Organization.getInstance(this).getParentIds());
        departAdapter.setOnClickRightOrLeft((info, view, isRight) -> {
            // The left side opens the department. The right side toggles its box: remove returns
            // null only when the department was not already chosen, and only then is adding
            // considered.
            if (!isRight) {
                path.add(info);
                open();
            } else if (chosen.remove(info.getId()) == null) {
                // For example, with limit 2 and two chosen, a third tick is refused with a toast.
                // Unticking still works, because the removal above runs first.
                if (limit > 0 && chosen.size() >= limit) {
                    ToastUtils.showShort(this, getString(R.string.dept_chooser_limit, limit));
                } else {
                    chosen.put(info.getId(), (OrganizationDepart) info);
                }
            }
            showChosen();
        });
        ((ListView) findViewById(R.id.listView)).setAdapter(departAdapter);
        ok = findViewById(R.id.chooser_ok);
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_CHOOSE_DEPART, new Gson().toJson(chosen.values())));
            finish();
        });
        path.add(new OrganizationDepart());
        open();
    }

    /** Shows the path and the departments below its last one. */
    private void open() {
        pathAdapter.setData(path);
        pathAdapter.notifyDataSetChanged();
        try {
            // On a database error the failure is only logged and the adapter gets no new data,
            // while the path row already shows the new level.
            departAdapter.setData(Organization.getInstance(this).getChildrenDepart(path.get(path.size() - 1)));
        } catch (SQLException e) {
            MLog.e(e);
        }
        showChosen();
    }

    private void showChosen() {
        departAdapter.notifyDataSetChanged();
        ok.setText(getString(R.string.contact_chooser_ok, chosen.size()));
    }

    @Override
    public void onBackPressed() {
        // Back climbs one level while below the top; at the top it leaves the screen.
        if (path.size() > 1) {
            path.remove(path.size() - 1);
            open();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        departAdapter.destroy();
        super.onDestroy();
    }

    /** A group was created (from the departments chosen): the chooser closes. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamCreatedEvent event) {
        finish();
    }
}

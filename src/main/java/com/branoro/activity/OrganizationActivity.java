/*
 * Browses the organisation as a drill-down. path holds the departments opened so far, starting
 * with a blank OrganizationDepart for the top. open() is the one place that redraws the path row,
 * empties the list and asks Organization.getChildren for the last department. A click on a child
 * department, a click on a path entry, and back each only edit path and then call open() again.
 * Results are delivered on the main thread and dropped if the path has moved on since the request
 * was made.
 */
package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.branoro.adapter.OrganizationDeptHorizontalAdapter;
import com.branoro.adapter.OrganizationTitleAdapterHolder;
import com.branoro.common.sdk.log.MLog;
import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.yonghui.zsyh.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The organisation tree, reached from the contacts tab header: the path of departments opened
 * (the first, nameless one is the top) over the departments and people of the last one. A
 * department opens below the path; a person opens the card; a department of the path, or back,
 * goes up again.
 */
public class OrganizationActivity extends McBaseActivity {
    /**
     * Never empty, and it holds only departments: entries are added only for non-user nodes, and
     * open() casts the last entry to OrganizationDepart.
     */
    private final List<OrganizationNode> path = new ArrayList<>();
    private OrganizationTitleAdapterHolder titleAdapter;
    private OrganizationDeptHorizontalAdapter nodeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization);
        getCustomActionBar().setTitle(R.string.screen_organization);
        RecyclerView titles = findViewById(R.id.org_title_list);
        titles.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        titleAdapter = new OrganizationTitleAdapterHolder(this);
        titleAdapter.setOnItemClickListener((view, position) -> {
            // Only entries before the last one react, since the last is the department already
            // shown. For example, with path [top, A, B], position 0 trims the path to [top] and
            // reloads it.
            if (position >= 0 && position < path.size() - 1) {
                path.subList(position + 1, path.size()).clear();
                open();
            }
        });
        titles.setAdapter(titleAdapter);
        RecyclerView nodes = findViewById(R.id.org_node_list);
        nodes.setLayoutManager(new LinearLayoutManager(this));
        nodeAdapter = new OrganizationDeptHorizontalAdapter(this);
        nodeAdapter.setOnItemClickListener((view, position) -> {
            // A user opens VCardActivity with its uid and appkey and leaves the path unchanged.
            // Any other node is treated as a department and pushed onto the path.
            OrganizationNode node = nodeAdapter.getDatas().get(position);
            if (node instanceof OrganizationUser) {
                startActivity(new Intent(this, VCardActivity.class).putExtra("uid", node.getId())
                        .putExtra("appkey", ((OrganizationUser) node).getAppkey()));
            } else {
                path.add(node);
                open();
            }
        });
        nodes.setAdapter(nodeAdapter);
        path.add(new OrganizationDepart());
        open();
    }

    /** Shows the path and loads the last department's departments and people. */
    private void open() {
        titleAdapter.setData(path);
        titleAdapter.notifyDataSetChanged();
        // Emptied before the load so the previous department's children can't be seen or clicked
        // while the new ones are fetched.
        nodeAdapter.clearData();
        nodeAdapter.notifyDataSetChanged();
        OrganizationDepart depart = (OrganizationDepart) path.get(path.size() - 1);
        addDisposable(Organization.getInstance(this).getChildren(OrgRequestHeaderBuilder.min(), depart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(children -> {
                    // Reference check against the department this request was made for. If the
                    // user opened or left a department in the meantime, the late result is ignored
                    // and cannot overwrite the newer list.
                    if (path.get(path.size() - 1) == depart) {
                        nodeAdapter.setData(children);
                        nodeAdapter.notifyDataSetChanged();
                    }
                }, MLog::e));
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
}

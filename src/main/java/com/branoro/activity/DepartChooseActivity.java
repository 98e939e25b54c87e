package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationDepart;
import com.branoro.utils.AppUtil;
import com.google.gson.Gson;
import com.yonghui.zsyh.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Chooses departments for a web module (action {@code <package>.DepartChooseActivity}, extra limit: at most that
 * many): the organisation's departments level by level (a name opens the departments below it, Back goes up), each
 * with a check box. OK returns the chosen ones as choose_depart (a JSON array of the departments).
 */
public class DepartChooseActivity extends McBaseActivity {
    private final Deque<String> parents = new ArrayDeque<>();
    private final List<OrganizationDepart> shown = new ArrayList<>();
    private final Map<String, OrganizationDepart> chosen = new LinkedHashMap<>();
    private int limit;
    private TextView okButton;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depart_choose);
        getCustomActionBar().setTitle(R.string.depart_choose_title);
        limit = Math.max(1, getIntent().getIntExtra("limit", 1));
        okButton = findViewById(R.id.depart_ok);
        okButton.setOnClickListener(v -> {
            String departs = new Gson().toJson(new ArrayList<>(chosen.values()));
            setResult(RESULT_OK, new Intent().putExtra("choose_depart", departs));
            finish();
        });
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return shown.size();
            }

            @Override
            public OrganizationDepart getItem(int position) {
                return shown.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = LayoutInflater.from(DepartChooseActivity.this).inflate(R.layout.view_depart_choose_item, parent, false);
                }
                final OrganizationDepart depart = getItem(position);
                TextView name = view.findViewById(R.id.depart_name);
                name.setText(depart.getName());
                name.setOnClickListener(v -> open(depart.getId()));
                CheckBox check = view.findViewById(R.id.depart_check);
                check.setOnCheckedChangeListener(null);
                check.setChecked(chosen.containsKey(depart.getId()));
                check.setOnCheckedChangeListener((box, checked) -> choose(depart, checked, box));
                return view;
            }
        };
        ((ListView) findViewById(R.id.depart_list)).setAdapter(adapter);
        refreshOk();
        open("");
    }

    private void choose(OrganizationDepart depart, boolean checked, View box) {
        if (!checked) {
            chosen.remove(depart.getId());
        } else if (chosen.size() < limit) {
            chosen.put(depart.getId(), depart);
        } else {
            ((CheckBox) box).setChecked(false);
            ToastBean.getInstance().showToast(getString(R.string.depart_choose_limit, limit));
        }
        refreshOk();
    }

    private void refreshOk() {
        okButton.setText(getString(R.string.contact_chooser_ok, chosen.size()));
        okButton.setEnabled(!chosen.isEmpty());
    }

    /** Shows the departments below parent ("" for the top ones), from the organisation server. */
    private void open(final String parent) {
        Organization.getInstance(this).getDepartments(parent)
                .subscribeOn(AppUtil.appPool())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<OrganizationDepart>>bindToLifecycle())
                .subscribe(departs -> {
                    if (departs.isEmpty() && !parents.isEmpty()) {
                        return;
                    }
                    parents.push(parent);
                    shown.clear();
                    shown.addAll(departs);
                    adapter.notifyDataSetChanged();
                }, throwable -> {
                    MLog.e(throwable);
                    ToastBean.getInstance().showToast(getString(com.branoro.wrap.R.string.network_fail));
                });
    }

    @Override
    public void onBackPressed() {
        if (parents.size() > 1) {
            parents.pop();
            String parent = parents.pop();
            open(parent);
        } else {
            super.onBackPressed();
        }
    }
}

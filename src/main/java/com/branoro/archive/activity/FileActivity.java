/*
 * Reads both intent extras once in onCreate and lists the names of the folder's direct entries in
 * a single-line list; subfolders show up as plain names.
 */
package com.branoro.archive.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.activity.McBaseActivity;
import com.yonghui.zsyh.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the files of an unpacked archive. Extras: FILE_PATH (the folder it was unpacked into) and
 * DISPLAY_NAME (the archive's name, shown as title).
 */
public class FileActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        String title = getIntent().getStringExtra("DISPLAY_NAME");
        // A missing or empty extra falls back to the screen_file string.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.screen_file);
        }
        getCustomActionBar().setTitle(title);
        ((TextView) findViewById(R.id.screen_title)).setText(title);

        List<String> names = new ArrayList<>();
        String path = getIntent().getStringExtra("FILE_PATH");
        if (!TextUtils.isEmpty(path)) {
            // File.list returns null when the path is not a readable directory, which leaves the
            // list empty.
            String[] children = new File(path).list();
            if (children != null) {
                // String order is case-sensitive: "B.txt" sorts before "a.txt".
                Arrays.sort(children);
                names.addAll(Arrays.asList(children));
            }
        }
        ListView listView = findViewById(R.id.file_list);
        // With no names, the file_empty view shows in place of the list.
        listView.setEmptyView(findViewById(R.id.file_empty));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}

package com.branoro.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.branoro.adapter.PdfViewPageAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yonghui.zsyh.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows documents one page of the pager each: the extra pdfs_json ([{title, url}]) or pdfs (the urls). The title
 * bar shows the current document's title.
 */
public class PdfDisplayActivity extends McBaseActivity {
    private ArrayList<PdfEntity> pdfEntities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_display);
        String json = getIntent().getStringExtra("pdfs_json");
        if (json != null) {
            List<PdfEntity> entities = new Gson().fromJson(json, new TypeToken<List<PdfEntity>>() {
            }.getType());
            for (PdfEntity entity : entities) {
                pdfEntities.add(new PdfEntity(entity.title, entity.url));
            }
        } else if (getIntent().getStringArrayListExtra("pdfs") != null) {
            for (String url : getIntent().getStringArrayListExtra("pdfs")) {
                pdfEntities.add(new PdfEntity(null, url));
            }
        }
        ViewPager pager = findViewById(R.id.pdf_pager);
        pager.setAdapter(new PdfViewPageAdapter(getSupportFragmentManager(), pdfEntities));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        showTitle(0);
    }

    private void showTitle(int position) {
        String title = position < pdfEntities.size() ? pdfEntities.get(position).title : null;
        getCustomActionBar().setTitle(title == null ? "" : title);
    }

    /** One document: its title, url and type (the url's extension, pdf without one). */
    public static class PdfEntity {
        public String title;
        public String url;
        public String type;

        PdfEntity(String title, String url) {
            this.title = title;
            this.url = url;
            String path = url == null ? "" : android.net.Uri.parse(url).getPath();
            int dot = path == null ? -1 : path.lastIndexOf('.');
            type = dot < 0 || dot < path.lastIndexOf('/') ? "pdf" : path.substring(dot + 1).toLowerCase(Locale.US);
        }
    }
}

/*
 * Shows one document: newInstance stores the url and type as arguments, and onCreateView either
 * loads a picture with Glide or starts an Rx job that downloads the PDF into the cache directory,
 * renders each page to a bitmap on the app pool, then adds one ImageView per page on the main
 * thread. loading holds that job so onDestroyView can dispose it; a failed download or render
 * shows tv_failed instead.
 */
package com.branoro.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.glide.GlideApp;
import com.branoro.utils.AppUtil;
import com.yonghui.zsyh.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * One document of PdfDisplayActivity: a picture (its type an image's) is shown as it is; a PDF is downloaded
 * and its pages are drawn one under the other.
 */
public class PdfDisplayFragment extends Fragment {
    private static final String ARG_URL = "url";
    private static final String ARG_TYPE = "type";
    /**
     * The PDF job from onCreateView; it stays null on the picture path.
     */
    private Disposable loading;

    public static PdfDisplayFragment newInstance(String url, String type) {
        PdfDisplayFragment fragment = new PdfDisplayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_display, container, false);
        final LinearLayout pages = view.findViewById(R.id.pages);
        final TextView failed = view.findViewById(R.id.tv_failed);
        final String url = URL.resolve(getArguments().getString(ARG_URL));
        String type = getArguments().getString(ARG_TYPE);
        // Only these lowercase types take the picture path; any other type, null included, is
        // treated as a PDF.
        if ("png".equals(type) || "jpg".equals(type) || "jpeg".equals(type) || "bmp".equals(type) || "gif".equals(type)) {
            ImageView image = new ImageView(getContext());
            image.setAdjustViewBounds(true);
            pages.addView(image);
            GlideApp.with(this).load(url).into(image);
            return view;
        }
        // One cache file per url hash, so loading the same url again overwrites that file instead
        // of adding another.
        final File file = new File(getContext().getCacheDir(), "pdf" + url.hashCode() + ".pdf");
        loading = Observable.fromCallable(() -> render(download(url, file)))
                .subscribeOn(AppUtil.appPool())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmaps -> {
                    for (Bitmap bitmap : bitmaps) {
                        ImageView page = new ImageView(getContext());
                        page.setAdjustViewBounds(true);
                        page.setImageBitmap(bitmap);
                        pages.addView(page);
                    }
                }, throwable -> {
                    MLog.e(throwable);
                    failed.setVisibility(View.VISIBLE);
                });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Disposing keeps the subscribe callbacks from adding pages to, or showing the failure on,
        // a view that is gone.
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroyView();
    }

    private static File download(String url, File file) throws Exception {
        // try-with-resources closes both streams even when the copy fails; the exception then
        // reaches the error callback through fromCallable.
        try (InputStream in = new java.net.URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    /**
     * The pages of the PDF, each drawn on white at twice its size in points, or smaller where all of them together
     * would take more than a quarter of the heap (they are all held at once).
     */
    private static List<Bitmap> render(File file) throws Exception {
        List<Bitmap> bitmaps = new ArrayList<>();
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            // Starts at 1 so the divisor below is never zero, even for a document with no pages.
            long points = 1;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next is opened.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    points += (long) page.getWidth() * page.getHeight();
                }
            }
            // 4 bytes a pixel, and a scale of s takes s * s pixels a point
            double scale = Math.min(2, Math.sqrt(Runtime.getRuntime().maxMemory() / 4.0 / 4 / points));
            // Example: with a 256 MiB heap a quarter is 67108864 bytes, or 16777216 pixels; ten
            // pages of 595 by 842 points give 5009901 points, about 3.35 pixels a point, and a
            // scale of about 1.83, under the cap of 2.
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Math.max keeps each side at least 1 pixel, because a bitmap with a zero side
                    // cannot be created.
                    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (page.getWidth() * scale)),
                            Math.max(1, (int) (page.getHeight() * scale)), Bitmap.Config.ARGB_8888);
                    // A new ARGB_8888 bitmap is transparent; filling it white first gives the page
                    // a paper background wherever the PDF draws nothing.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    bitmaps.add(bitmap);
                }
            }
        }
        return bitmaps;
    }
}

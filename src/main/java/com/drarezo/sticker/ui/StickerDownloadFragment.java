/*
 * Shows a package's name and a download button. A tap runs the package's download on an I/O thread
 * and brings the outcome back to the main thread, where success calls the listener and failure
 * logs the error and enables the button again. The pending download is disposed along with the
 * view.
 */
package com.drarezo.sticker.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.common.sdk.log.MLog;
import com.drarezo.sticker.R;
import com.drarezo.sticker.model.StickerPackage;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The page of a sticker package not downloaded yet: its name and a download button. Once the
 * stickers are in, the listener is told (the pager then shows them instead).
 */
public class StickerDownloadFragment extends Fragment {
    private StickerPackage stickerPackage;
    private OnDownloadFinishListener listener;
    private Disposable download;

    public interface OnDownloadFinishListener {
        void onFinished();
    }

    public static StickerDownloadFragment newInstance(StickerPackage stickerPackage, OnDownloadFinishListener listener) {
        StickerDownloadFragment fragment = new StickerDownloadFragment();
        fragment.stickerPackage = stickerPackage;
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_download, container, false);
        ((TextView) view.findViewById(R.id.sticker_package_name)).setText(stickerPackage.getName());
        final TextView button = view.findViewById(R.id.sticker_download);
        button.setOnClickListener(v -> {
            // Disabled at once so a second tap cannot start another download while one runs; the
            // button comes back only on failure.
            button.setEnabled(false);
            // Kept so onDestroyView can dispose it; a later tap replaces the reference.
            download = Completable.fromAction(stickerPackage::download)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> listener.onFinished(), e -> {
                        MLog.e(e);
                        button.setEnabled(true);
                    });
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Null when the button was never tapped. Disposing stops the callbacks from touching the
        // button or the listener after the view is gone.
        if (download != null) {
            download.dispose();
        }
        super.onDestroyView();
    }
}

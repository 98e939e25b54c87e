/*
 * Each button gives the camera app a new file to write and keeps its path in output;
 * onActivityResult reads that file back, so only the most recently started capture is answered. A
 * picture is returned as taken. For a video, a MediaMetadataRetriever reads the duration and first
 * frame, the frame is saved as a JPEG beside the video, and the retriever is released in every
 * case. If any of those steps fails, the video is still returned, but without a picture and with
 * duration 0.
 */
package com.branoro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.FileProvider7;
import com.branoro.common.sdk.util.URL;
import com.yonghui.zsyh.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Activity 拍摄 (action {@code <pkg>.VideoRecordActivity}, a page's videoRecord): takes a picture or
 * records a video, of at most the extra record_time_limit seconds, with the device's camera app.
 * A video answers result 101 with data_video, its first frame (if readable) as data_picture and data_duration
 * (seconds); a picture answers result 102 with data_picture. The files are kept under
 * URL.CACHE_PATH/record.
 */
public class VideoRecordActivity extends McBaseActivity {
    /**
     * Result codes handed back to the caller in place of RESULT_OK.
     */
    public static final int RESULT_VIDEO = 101;
    public static final int RESULT_PICTURE = 102;
    /**
     * Request codes sent to the camera app; onActivityResult tells a picture from a video by them.
     */
    private static final int REQUEST_PICTURE = 1;
    private static final int REQUEST_VIDEO = 2;

    /**
     * File given to the last started capture; null until a button is tapped. It is not saved with
     * instance state, so after recreation the result is ignored.
     */
    private File output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record);
        getCustomActionBar().setTitle(R.string.video_record_title);
        findViewById(R.id.video_record_picture).setOnClickListener(v -> capture(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", REQUEST_PICTURE));
        findViewById(R.id.video_record_video).setOnClickListener(v -> capture(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", REQUEST_VIDEO));
    }

    /** Hands the camera app a new file of the given type to write. */
    private void capture(String action, String type, int requestCode) {
        File dir = new File(URL.CACHE_PATH, "record");
        // A failed mkdirs is only logged; if the camera app then cannot write the file, the isFile
        // check in onActivityResult drops the result.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            MLog.w("VideoRecordActivity: cannot create %s", dir);
        }
        // Named by the current millisecond time plus the extension, e.g. 123456789.mp4.
        output = new File(dir, System.currentTimeMillis() + type);
        Intent intent = new Intent(action);
        // The camera app gets a content uri, together with the read and write grants below,
        // instead of a file path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider7.getUriForFile(this, output));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        int limit = getIntent().getIntExtra("record_time_limit", 0);
        // A limit of 0 or less sends no duration limit, and pictures never get one.
        if (requestCode == REQUEST_VIDEO && limit > 0) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, limit);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or a missing file returns without finishing, so the user can try
        // again.
        if (resultCode != RESULT_OK || output == null || !output.isFile()) {
            return;
        }
        if (requestCode == REQUEST_PICTURE) {
            setResult(RESULT_PICTURE, new Intent().putExtra("data_picture", output.getPath()));
            finish();
        } else if (requestCode == REQUEST_VIDEO) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(output.getPath());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                Bitmap frame = retriever.getFrameAtTime(0);
                // The frame is stored under the video's name with .jpg, e.g. 123.mp4 becomes
                // 123.jpg.
                File picture = new File(output.getPath().replace(".mp4", ".jpg"));
                try (OutputStream out = new FileOutputStream(picture)) {
                    // If no frame can be read, frame is null and this throws, so the catch below
                    // returns the video without a picture.
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                setResult(RESULT_VIDEO, new Intent().putExtra("data_picture", picture.getPath())
                        .putExtra("data_video", output.getPath())
                        .putExtra("data_duration", duration == null ? 0 : (int) (Long.parseLong(duration) / 1000)));
                finish();
            } catch (Exception e) {
                MLog.e(e);
                setResult(RESULT_VIDEO, new Intent().putExtra("data_video", output.getPath())
                        .putExtra("data_duration", 0));
                finish();
            } finally {
                try {
                    // Runs after both the success and the failure path; an error while releasing
                    // is only logged.
                    retriever.release();
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        }
    }
}

/*
 * Shows one mail attachment and lets the user download or open it through the AttachmentController
 * taken from the DataStore singleton, so a controller must be stored there before this screen
 * starts. onCreate fills the name, size and icon from the controller's attachment, sets the button
 * label from needsDownloading, and registers this activity as the download listener. A tap runs
 * download, which either starts a download or opens the file. The two listener callbacks restore
 * the button afterwards, and onDestroy unregisters the listener.
 */
package com.melletix.k9.midea;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.utils.FileUtil;
import com.melletix.k9.R;
import com.melletix.k9.helper.SizeFormatter;
import com.melletix.k9.ui.messageview.AttachmentController;

public class ChatFileActivity extends AppCompatActivity implements AttachmentController.DownloadListener {

    private View back;
    private TextView title;
    private View rightText;
    ImageView chat_file_image;
    TextView chat_file_name;
    TextView chat_file_size;
    TextView chat_file_wifi;
    RelativeLayout chat_file_process_layout;
    TextView chat_file_downloading;
    ProgressBar chat_file_process;
    LinearLayout chat_file_handle;
    TextView chat_file_transfer;
    TextView chat_file_save;
    TextView chat_file_net_disk;

    String mc_chat_file_download;
    String mc_chat_file_open;
    String mc_chat_file_down_msg;
    private AttachmentController controller;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.toolBarColor));
        setContentView(R.layout.activity_chat_file_email);
        back = findViewById(R.id.lly_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.text_title);
        rightText = findViewById(R.id.text_right);
        rightText.setVisibility(View.GONE);
        title.setText(R.string.mail_attachments_download);

        chat_file_image = (ImageView) findViewById(R.id.chat_file_image);
        chat_file_name = (TextView) findViewById(R.id.chat_file_name);
        chat_file_size = (TextView) findViewById(R.id.chat_file_size);
        chat_file_wifi = (TextView) findViewById(R.id.chat_file_wifi);
        chat_file_process_layout =(RelativeLayout)findViewById(R.id.chat_file_process_layout);
        chat_file_downloading =(TextView)findViewById(R.id.chat_file_downloading);
        chat_file_process=(ProgressBar)findViewById(R.id.chat_file_process);
        chat_file_handle = (LinearLayout)findViewById(R.id.chat_file_handle);
        chat_file_transfer=(TextView)findViewById(R.id.chat_file_transfer);
        chat_file_save=(TextView)findViewById(R.id.chat_file_save);
        chat_file_net_disk=(TextView)findViewById(R.id.chat_file_net_disk);

        mc_chat_file_open = getResources().getString(R.string.mc_chat_file_open);
        mc_chat_file_download = getResources().getString(R.string.mc_chat_file_download);
        mc_chat_file_down_msg = getResources().getString(R.string.mail_mc_chat_file_down_msg);

        // The notice is hidden only when the network type is exactly 4 and is shown for every
        // other value.
        if (NetWorkUtil.getNetWorkType(this) != 4) {
            chat_file_wifi.setVisibility(View.VISIBLE);
        } else {
            chat_file_wifi.setVisibility(View.INVISIBLE);
        }
        // The label depends on the controller's state when the screen opens: "download" if the
        // attachment still has to be fetched, "open" if it is already available.
        controller = DataStore.getInstance().getmAttachmentController();
        if (controller.needsDownloading()) {
            chat_file_save.setText(mc_chat_file_download);
        } else {
            chat_file_save.setText(mc_chat_file_open);
        }
        // Registered before the user can tap, so a download started from this screen always
        // reports back here.
        controller.setDownloadListener(this);
        chat_file_name.setText(controller.getAttachment().displayName);
        chat_file_size.setText(SizeFormatter.formatSize(this, controller.getAttachment().size));
        chat_file_image.setImageResource(FileUtil.getFileIcon(FileUtil.getExtensionName(controller.getAttachment().displayName)));
        chat_file_handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Clearing the listener stops the controller from calling back into a destroyed activity
        // whose views are gone.
        if (controller != null) {
            controller.setDownloadListener(null);
        }
        super.onDestroy();
    }
    /**
     * The same handler serves both labels, because needsDownloading is checked again on each tap
     * rather than read from the button text.
     */
    final void download()
    {
        if (controller.needsDownloading()) {
            // The handle stays disabled until one of the two callbacks runs, which blocks a second
            // download while one is in progress.
            chat_file_handle.setEnabled(false);
            chat_file_save.setText(R.string.mail_mc_chat_file_down_msg);
            controller.downloadAndViewAttachment();
        } else {
            controller.viewAttachment();
        }
    }

    @Override
    public void onDownloadFinished() {
        // Posting through a view runs the update on the UI thread, whichever thread the controller
        // calls from.
        chat_file_save.post(new Runnable() {
            @Override
            public void run() {
                // Only the label and enabled state change here; the next tap goes through download
                // again, which asks needsDownloading afresh.
                chat_file_save.setText(R.string.mc_chat_file_open);
                chat_file_handle.setEnabled(true);
            }
        });
    }

    @Override
    public void onDownloadFailed() {
        // On failure the toast is shown and the label goes back to "download", so the user can tap
        // to retry.
        chat_file_save.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(ChatFileActivity.this,R.string.mc_chat_file_download_failed,Toast.LENGTH_SHORT);
                chat_file_save.setText(R.string.mc_chat_file_download);
                chat_file_handle.setEnabled(true);
            }
        });
    }
}

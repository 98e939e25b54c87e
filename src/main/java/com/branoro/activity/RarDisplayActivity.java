/*
 * Shows the entries of one archive, named by the fileId and sysFlag intent extras, and opens the
 * entry the user taps. onCreate requests the entry list through the lazily built Retrofit client
 * and gives it to ItemAdapter, whose row clicks call openFile. openFile picks a viewer by file
 * type: txt files and png, jpg, jpeg or bmp images open their download URL in a viewer activity.
 * Any other type is first sent to the server for conversion, and the returned page list goes to
 * PdfDisplayActivity as JSON. Failures go to showErrorDialog, which closes this screen only when
 * the entry list itself cannot be loaded.
 */
package com.branoro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.interceptor.MamLanguageInterceptor;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.rest.RarClient;
import com.branoro.rest.result.PdfListResult;
import com.branoro.rest.result.RarFileListResult;
import com.branoro.utils.AppUtil;
import com.yonghui.zsyh.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * RAR文件展示界面
 **/
public class RarDisplayActivity extends McBaseActivity {
    /**
     * Intent extra keys read in onCreate; a caller must put the values under these exact strings
     * or both fields stay null.
     */
    private final static String KEY_FILE_ID = "fileId";
    private final static String KEY_SYS_FLAG = "sysFlag";
    @BindView(R.id.receiver)
    RecyclerView recyclerView;
    private String fileId;
    private String sysFlag;
    private ItemAdapter itemAdapter;
    private RarClient rarClient;

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rar_display);
        // ButterKnife.bind must follow setContentView, or the required receiver view is not found
        // and binding throws.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        fileId = intent.getStringExtra(KEY_FILE_ID);
        sysFlag = intent.getStringExtra(KEY_SYS_FLAG);
        itemAdapter = new ItemAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(itemAdapter);
        RarDisplayActivity activity = this;
        // The loading indicator appears on subscribe, and doFinally hides it after success, error
        // or disposal; the request runs on AppUtil.appPool and results are handled on the main
        // thread.
        getRarClient().getRarFileList("mas.rar.file",
                MapSDK.getAccessToken(), sysFlag, fileId)
                .doOnSubscribe(disposable -> showLoading(false))
                .subscribeOn(AppUtil.appPool())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> hideLoading())
                .subscribe(rarFileListResult -> {
                    // Code 0 is success; any other code shows the server message and closes the
                    // screen once OK is pressed.
                    if (rarFileListResult.getCode() == 0) {
                        activity.refreshAdapter(rarFileListResult.getData().getFileList());
                    } else {
                        activity.showErrorDialog(rarFileListResult.getMsg(), true);
                    }
                }, throwable -> {
                    // Any thrown error, including a failed response parse, gets the generic
                    // network message and closes the screen once OK is pressed.
                    activity.showErrorDialog(activity.getString(com.branoro.wrap.R.string.network_fail), true);
                });
    }

    /**
     * Because setDatas ignores null or empty lists, an empty archive leaves the list with zero
     * rows rather than clearing earlier data.
     */
    private void refreshAdapter(List<RarFileListResult.FileListBean> datas) {
        itemAdapter.setDatas(datas);
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * 错误弹出提示Dialog.
     **/
    private void showErrorDialog(String errorMsg, boolean finishPage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);//建立一个对话框
        builder.setTitle(getString(com.branoro.wrap.R.string.tips));
        builder.setMessage(errorMsg);
        RarDisplayActivity activity = this;
        // The dialog stays cancelable, so only the OK button finishes the activity; dismissing it
        // with back leaves the page open even when finishPage is true.
        builder.setPositiveButton(com.branoro.im.sdk.R.string.ok, (dialog, which) -> {
            if (finishPage) {
                activity.finish();
            }
        });
        builder.create().show(); //最后创建并显示对话框
    }

    /**
     * Built on first use and cached; both callers run on the main thread (onCreate and row
     * clicks), so only one instance is created.
     */
    private RarClient getRarClient() {
        if (rarClient != null) {
            return rarClient;
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //添加自定义拦截器
        builder.addNetworkInterceptor(new MapRestInterceptor())
                .addNetworkInterceptor(new StethoInterceptor())
                .addNetworkInterceptor(new MamLanguageInterceptor());
        OkHttpClient okHttpClient = builder.build();

        rarClient = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(URL.resolve("https://files.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(RarClient.class);
        return rarClient;
    }

    /**
     * 获取下载链接
     **/
    private String getDownloadFileUrl(String id) {
        return URL.resolve(String.format("%s/mas-api/proxy?alias=mas.rar.original&accessToken=%s&id=%s",
                "https://files.example/", MapSDK.getAccessToken(), id));
    }

    /**
     * 打开文件.
     **/
    @SuppressLint("CheckResult")
    private void openFile(RarFileListResult.FileListBean fileListBean) {
        // Lower-casing makes the type checks case-insensitive, so "JPG" and "Jpeg" both go to the
        // image viewer.
        String fileType = fileListBean.getFileType().toLowerCase();
        if (TextUtils.equals(fileType, "txt")) {  //如果是txt，打开
            Intent intent = new Intent(this, TxtDisplayActivity.class);
            // The file name serves as both identifier and title for TxtDisplayActivity, which
            // receives the download URL rather than the content.
            intent.putExtra("txt_identifier", fileListBean.getFileName());
            intent.putExtra("txt_title", fileListBean.getFileName());
            intent.putExtra("txt_url", getDownloadFileUrl(fileListBean.getId()));
            startActivity(intent);
        } else if (TextUtils.equals(fileType, "png")
                || TextUtils.equals(fileType, "jpg")
                || TextUtils.equals(fileType, "jpeg")
                || TextUtils.equals(fileType, "bmp")) {
            //如果是图片
            String imgUrl = getDownloadFileUrl(fileListBean.getId());
            ImageDisplayActivity.start(this, fileListBean.getFileName(), imgUrl);
        } else { //如果是其他类型，转成pdf展示
            // Everything else, zip and rar included, is sent for conversion with the type in its
            // original case and "pdf" as the target.
            RarDisplayActivity activity = this;
            //请求服务器获取转换后的PDF页面列表
            getRarClient().getPdfList("mas.x2pr.file"
                    , MapSDK.getAccessToken()
                    , fileListBean.getFileType()
                    , fileListBean.getId()
                    , "filetransfer"
                    , "pdf")
                    .doOnSubscribe(disposable -> activity.showLoading(false))
                    .subscribeOn(AppUtil.appPool())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> hideLoading())
                    .subscribe(pdfListResult -> {
                        // Each page becomes a PdfEntity, and the list is sent as one JSON array;
                        // two pages give [{"title":…,"url":…},{"title":…,"url":…}].
                        if (pdfListResult.isSuccess()) {
                            Intent pdfIntent = new Intent(activity, PdfDisplayActivity.class);
                            List<PdfEntity> pdfUrls = new ArrayList<PdfEntity>(pdfListResult.getPages().size());
                            for (PdfListResult.PagesBean pagesBean : pdfListResult.getPages()) {
                                pdfUrls.add(new PdfEntity(pagesBean.getTitle(), pagesBean.getUrl()));
                            }
                            Gson gson = new Gson();
                            pdfIntent.putExtra("pdfs_json", gson.toJson(pdfUrls));
                            activity.startActivity(pdfIntent);
                        } else {
                            // A failed conversion of a nested zip or rar shows a fixed local
                            // message instead of the server's; either way the page stays open so
                            // another entry can be chosen.
                            if (TextUtils.equals(fileType, "zip") ||
                                    TextUtils.equals(fileType, "rar")) {
                                activity.showErrorDialog(activity.getString(R.string.rar_display_zip_error), false);
                            } else {
                                activity.showErrorDialog(pdfListResult.getMsg(), false);
                            }
                        }


                    }, throwable -> {
                        // Unlike the list request, a network failure here keeps the page open.
                        activity.showErrorDialog(activity.getString(com.branoro.wrap.R.string.network_fail), false);
                    });
        }
    }

    /**
     * 适配器.
     **/
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
        private Context context;
        private List<RarFileListResult.FileListBean> datas;

        private ItemAdapter(Context context) {
            this.context = context;
        }

        /**
         * Keeps the caller's list reference without copying; the caller must call
         * notifyDataSetChanged afterwards, as refreshAdapter does.
         */
        public void setDatas(List<RarFileListResult.FileListBean> datas) {
            if (datas == null || datas.isEmpty()) {
                return;
            }
            this.datas = datas;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_rar_display_item, parent, false));
        }

        @SuppressLint("CheckResult")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The listener is set again on every bind and reads the entry at the bound position
            // when it is clicked.
            holder.tv.setText(datas.get(position).getFileName());
            holder.tv.setOnClickListener(v -> {
                getRarDisplayActivity().openFile(datas.get(position));
            });
        }

        @Override
        public int getItemCount() {
            // Returning 0 while datas is null keeps onBindViewHolder from running before the list
            // arrives.
            return datas != null ? datas.size() : 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tv;

            private ViewHolder(View view) {
                super(view);
                tv = view.findViewById(R.id.textview);
            }
        }

        private RarDisplayActivity getRarDisplayActivity() {
            return RarDisplayActivity.this;
        }
    }


    /**
     * Gson writes the public fields title and url as the keys of each element in the pdfs_json
     * extra.
     */
    private static class PdfEntity {
        public PdfEntity(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public String title;
        public String url;
    }
}

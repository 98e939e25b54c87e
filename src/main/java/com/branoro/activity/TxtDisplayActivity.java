/*
 * Shows a plain-text file in a scrollable TextView, taking its path or URL, a cache identifier and
 * a title from the launching Intent. onCreate reads the extras and calls afterViews, which either
 * opens a local file directly through display or, for http and ftp addresses, runs downloadTxt.
 * downloadTxt checks connectivity, builds a cache path from identifier, then starts a download
 * whose completion feeds the same display method. Failure paths end in showReload, which hides the
 * loading indicator and swaps the text for the reload view; onDestroy pauses a download held in
 * mTask.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.filedownloader.MideaFileDownloadListener;
import com.branoro.filedownloader.MideaFileDownloader;
import com.branoro.utils.ChatUtil;
import com.branoro.schedule.tool.NetWorkUtil;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yonghui.zsyh.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.reactivestreams.Subscription;

public class TxtDisplayActivity extends McBaseActivity {

	/**
	 * Intent extra keys: callers put the text location under TXT_URL, the cache file name stem
	 * under TXT_IDENTIFIER and the action-bar title under TXT_TITLE.
	 */
	public static final String TXT_URL = "txt_url";
	public static final String TXT_IDENTIFIER = "txt_identifier";
	public static final String TXT_TITLE = "txt_title";

	@BindView(com.branoro.wrap.R.id.content)
	TextView content;
	@BindView(R.id.tv_reload)
	TextView tvReload;

	private String url;
	private String identifier;
	private String title;

	/**
	 * Set only when a download starts, so it stays null for local files and onDestroy must check
	 * it before use.
	 */
	private BaseDownloadTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_txt_display);
		ButterKnife.bind(this);

		url = getIntent().getStringExtra(TXT_URL);
		identifier = getIntent().getStringExtra(TXT_IDENTIFIER);
		title = getIntent().getStringExtra(TXT_TITLE);

		afterViews();
	}

	private void afterViews() {

		getCustomActionBar().setTitle(title);

		content.setMovementMethod(ScrollingMovementMethod.getInstance());

		// An empty or missing URL leaves the screen blank: neither the loading indicator nor the
		// reload view is shown.
		if (!TextUtils.isEmpty(url)) {
			if (isDownloadUrl(url.toLowerCase())) {
				downloadTxt(url);
			} else {
				display(new File(url));
			}
		}
	}

	/**
	 * Plain prefix check, so https and ftps addresses also match.
	 */
	private boolean isDownloadUrl(String url) {
		return url.startsWith("http") || url.startsWith("ftp");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pausing stops a transfer that is still running when the screen closes.
		if (mTask != null) {
			mTask.pause();
		}
	}

	private void downloadTxt(final String url) {
		Flowable.create(new FlowableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(FlowableEmitter<Boolean> e) throws Exception {
				// Emits one Boolean for connectivity and then completes, so each later stage runs
				// at most once.
				e.onNext(NetWorkUtil.isNetworkAvailable(context));
				e.onComplete();
			}
		}, BackpressureStrategy.LATEST)
				.subscribeOn(Schedulers.io())
				.subscribeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(new Consumer<Subscription>() {
					@Override
					public void accept(Subscription subscription) throws Exception {
						// The loading indicator is shown at subscription time; doOnTerminate below
						// hides it when the chain completes or errors.
						showLoading(false);
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.filter(new Predicate<Boolean>() {
					@Override
					public boolean test(Boolean aBoolean) throws Exception {
						// Offline: a toast is shown and the value is dropped, so the chain
						// completes without reaching map or the download and no reload view
						// appears.
						if (!aBoolean) {
							ToastBean.getInstance().showToast(com.branoro.wrap.R.string.tips_network_fail);
						}
						return aBoolean;
					}
				})
				.observeOn(Schedulers.io())
				.map(new Function<Boolean, String>() {
					@Override
					public String apply(Boolean aBoolean) throws Exception {
						// Runs on the io scheduler because it touches the file system; the Boolean
						// is ignored. Example: identifier "abc" gives CACHE_PATH/txt/abc.txt, and
						// a null identifier gives null.txt by string concatenation.
						File file = new File(URL.CACHE_PATH + "/txt");
						if (!file.exists()) {
							file.mkdirs();
						}
						file = new File(file.getAbsolutePath(), identifier + ".txt");
						return file.getAbsolutePath();
					}
				})
				.compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
				.observeOn(AndroidSchedulers.mainThread())
				.doOnTerminate(new Action() {
					@Override
					public void run() throws Exception {
						hideLoading();
					}
				})
				.subscribe(new Consumer<String>() {
					@Override
					public void accept(String filePath) throws Exception {
						// setSyncCallback(true) has the downloader call the listener on its own
						// thread instead of posting to the main thread, and progress callbacks are
						// switched off, so only completion and error arrive here.
						mTask = MideaFileDownloader.getInstance()
								.newTask(url, filePath, new MideaFileDownloadListener() {
									@Override
									protected void completed(BaseDownloadTask task) {
										super.completed(task);
										File file = new File(task.getTargetFilePath());
										// A completed event is rechecked against the disk; if the
										// target file is absent the reload view is shown instead
										// of text.
										if (file.exists()) {
											display(file);
										} else {
											showReload();
										}
									}

									@Override
									public void error(BaseDownloadTask task, Throwable e) {
										MLog.e(e);
										// A download error is logged, reported with the timeout
										// message and leaves the reload view visible.
										ToastBean.getInstance().showToast(R.string.pdf_connect_timeout);
										showReload();
									}
								})
								.setSyncCallback(true)
								.setCallbackProgressIgnored();

						mTask.start();
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// An exception anywhere in the chain, such as from creating the cache
						// directory, switches to the reload view and then closes the screen with
						// RESULT_CANCELED.
						MLog.e(throwable);
						showReload();
						setResult(RESULT_CANCELED);
						finish();
					}
				});
	}

	private void display(File file) {
		// Reading is delegated to ChatUtil: a successful read hides the reload view and sets the
		// text, an error shows the reload view.
		ChatUtil.displayText(file.getPath(), new ChatUtil.TxtCallback() {
			@Override
			public void onResult(final String c) {
				tvReload.setVisibility(View.GONE);
				content.setText(c);
			}

			@Override
			public void onError() {
				showReload();
			}
		}, false);
	}

	private void showReload() {
		// An empty Flowable observed on the main thread runs the view changes on the UI thread
		// whichever thread calls this, including the download listener's thread; the subscription
		// is registered through addDisposable.
		addDisposable(Flowable.empty().observeOn(AndroidSchedulers.mainThread())
				.doOnComplete(new Action() {
					@Override
					public void run() throws Exception {
						hideLoading();
						tvReload.setVisibility(View.VISIBLE);
						content.setVisibility(View.INVISIBLE);
					}
				})
				.subscribe());
	}

}

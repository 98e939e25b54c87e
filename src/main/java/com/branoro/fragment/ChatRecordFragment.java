/*
 * Runs a hold-to-talk voice recorder inside the chat screen. Touches reach it from the host
 * ChatActivity through a registered listener, not from its own views. A press on the speak area
 * starts the IM audio manager and a one-second timer. Dragging out toward the delete or trial
 * circles enlarges their margins and highlights them. Release discards the clip, opens a playback
 * dialog, or sends it. The touch handler, the timer, update() and the dialog share isRecording,
 * showRecordTime and currentMillions, and these flags decide which of them act.
 */
package com.branoro.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.PermissionChecker;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.activity.ChatActivity;
import com.branoro.bean.ChatBean;
import com.branoro.bean.PreferencesBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.AudioManager;
import com.branoro.im.sdk.manager.SidManager;
import com.yonghui.zsyh.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

/**
 * Needs a ChatActivity host: afterViews, the touch listener and onDestroy all cast getActivity()
 * to it.
 */
public class ChatRecordFragment extends McBaseFragment {

    @BindView(R.id.view_press_speak)
    View view_press_speak;
    @BindView(R.id.record_start)
    ImageView record_start;
    @BindView(R.id.view_record_trial)
    View view_record_trial;
    @BindView(R.id.record_trail)
    ImageView record_trail;
    @BindView(R.id.view_record_delete)
    View view_record_delete;
    @BindView(R.id.record_delete)
    ImageView record_delete;
    @BindView(R.id.record_tip)
    TextView record_tip;
    @BindView(R.id.img_line)
    ImageView img_line;

    /**
     * Default preferences, read only for the stored keyboard height that sizes the review dialog.
     */
    SharedPreferences sp;
    private AudioManager audioManager;
    /**
     * Session values from the fragment arguments; they stay null when a key is absent and are
     * passed as they are to the send calls.
     */
    String mSid;
    String mUid;
    String mName;

    /**
     * True only from a permitted press until release, cancel or the one-minute cap; the timer's
     * takeWhile ends the tick stream once it turns false.
     */
    private boolean isRecording = false;
    /**
     * Lets update() write the elapsed time into record_tip; cleared while the finger is over
     * delete or trial so their prompts are not overwritten.
     */
    private boolean showRecordTime = false;
    float distance; //手指移动距离

    /**
     * Working copies of the icons' layout params whose margins are changed while dragging and
     * restored to 12dp by resetView.
     */
    FrameLayout.LayoutParams deleteParams;
    FrameLayout.LayoutParams trailParams;

    /**
     * Start time of the current recording in milliseconds; 0 means no valid start, and
     * sendChatAudio then treats the clip as too short.
     */
    long currentMillions = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("mSid")) {
                mSid = bundle.getString("mSid");
            }
            if (bundle.containsKey("mName")) {
                mName = bundle.getString("mName");
            }
            if (bundle.containsKey("mUid")) {
                mUid = bundle.getString("mUid");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View viewGroup = inflater.inflate(R.layout.fragment_chat_record, container, false);
        ButterKnife.bind(this, viewGroup);
        // Must follow bind, since afterViews reads the bound icons' layout params.
        afterViews();
        return viewGroup;
    }

    void afterViews() {
        sp = PreferencesBean.getInstance().getDefaultPreferences();
        audioManager = MIMClient.getManager(AudioManager.class);

        deleteParams = new FrameLayout.LayoutParams(record_delete.getLayoutParams());
        trailParams = new FrameLayout.LayoutParams(record_trail.getLayoutParams());

        ChatActivity activity = (ChatActivity) getActivity();
        // Registering with the activity lets the fragment follow a gesture that starts on the
        // speak view after the finger moves anywhere on screen.
        activity.registerMyTouchListener(listener);
        activity.getCurrentFocus();
    }

    ChatActivity.TouchListener listener = new ChatActivity.TouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            ChatActivity activity = (ChatActivity) getActivity();
            if (activity != null && !activity.isFinishing()) {
                // A press starts a recording only when the record panel is visible and the touch
                // lands inside view_press_speak.
                if (event.getAction() == MotionEvent.ACTION_DOWN && activity.recordVisible()
                        && pointInView(event.getX(), event.getY(), view_press_speak)) {
                    // Reset first so that a press without permission leaves isRecording false and
                    // the following MOVE and UP events return early.
                    isRecording = false;
                    currentMillions = 0;
                    if (pointInView(event.getX(), event.getY(), view_press_speak)) {//在view_press_speak区域按下
                        // Checked on every press; when not granted, the runtime request is shown,
                        // and the user must press again once it is accepted.
                        int result = PermissionChecker.checkSelfPermission(getContext(), "android.permission.RECORD_AUDIO");
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            img_line.setVisibility(View.VISIBLE);
                            view_record_trial.setVisibility(View.VISIBLE);
                            view_record_delete.setVisibility(View.VISIBLE);

                            // Set before updateRecordTime because its interval fires the first
                            // tick at once and takeWhile reads this flag.
                            isRecording = true;
                            audioManager.ready();
                            audioManager.start();
                            currentMillions = System.currentTimeMillis();
                            showRecordTime = true;
                            updateRecordTime();
                            scale();
                        } else {
                            RxPermissionsUtils.request(getContext(), "android.permission.RECORD_AUDIO")
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) throws Exception {
                                            if (!aBoolean) {
                                                Toast.makeText(getActivity(), com.branoro.wrap.R.string.permission_record_audio_failed, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE && activity.recordVisible()) {
                    // Moves after a press that did not start a recording are ignored.
                    if (!isRecording)
                        return;
                    if (!pointInView(event.getX(), event.getY(), view_press_speak)) {
                        int[] location = new int[2];
                        view_press_speak.getLocationInWindow(location);
                        // Right of the speak view's left edge, distance counts from its right edge
                        // and resizes the delete icon; otherwise it counts from the left edge and
                        // resizes the trial icon. Example: view at x=300, width 200, finger at 560
                        // gives 60.
                        if (event.getX() > location[0]) {
                            distance = event.getX() - location[0] - view_press_speak.getWidth();
                            zoomDeleteViewSize(distance);
                        } else {
                            distance = location[0] - event.getX();
                            zoomTrailViewSize(distance);
                        }
                        // Hovering delete shows the cancel prompt and stops the timer text; trial
                        // below does the same with the listen prompt.
                        if (pointInView(event.getX(), event.getY(), view_record_delete)) {//删除
                            record_tip.setText(getString(R.string.slide_up_to_cancel));
                            view_record_delete.setBackgroundResource(R.drawable.mc_shape_gray_oval_fill);
                            record_delete.setImageResource(R.drawable.ic_chat_record_delete_checked);
                            record_tip.setCompoundDrawables(null, null, null, null);
                            showRecordTime = false;
                        } else if (pointInView(event.getX(), event.getY(), view_record_trial)) {//试听
                            record_tip.setText(getString(R.string.slide_up_to_listen));
                            view_record_trial.setBackgroundResource(R.drawable.mc_shape_gray_oval_fill);
                            record_trail.setImageResource(R.drawable.ic_chat_record_trial_checked);
                            record_tip.setCompoundDrawables(null, null, null, null);
                            showRecordTime = false;
                        } else {
                            // Between the areas the timer text comes back at once and both circles
                            // are un-highlighted.
                            showRecordTime = true;
                            update();
                            view_record_delete.setBackgroundResource(R.drawable.mc_shape_gray_oval_empty);
                            record_delete.setImageResource(R.drawable.ic_chat_record_delete);
                            view_record_trial.setBackgroundResource(R.drawable.mc_shape_gray_oval_empty);
                            record_trail.setImageResource(R.drawable.ic_chat_record_trial);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    showRecordTime = false;
                    resetView();
                    if (!isRecording)
                        return;
                    audioManager.stop();
                    audioManager.deleteOldFile();
                    currentMillions = 0;
                    isRecording = false;
                } else if (event.getAction() == MotionEvent.ACTION_UP && activity.recordVisible()) {
                    showRecordTime = false;
                    resetView();
                    if (!isRecording)
                        return;
                    isRecording = false;
                    update();
                    // The release point picks the outcome: delete discards the file, trial opens
                    // the review dialog, anywhere else sends with the release time.
                    if (pointInView(event.getX(), event.getY(), view_record_delete)) {//删除
                        audioManager.stop();
                        audioManager.deleteOldFile();
                    } else if (pointInView(event.getX(), event.getY(), view_record_trial)) {//试听
                        audioManager.stop();
                        showReviewDialog();
                    } else {//发送语音
                        audioManager.stop();
                        sendChatAudio(System.currentTimeMillis());
                    }
                }
            }
        }
    };

    /**
     * Gives a brief press feedback: both axes shrink to 80% and return within 700 ms, played
     * together.
     */
    void scale() {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view_press_speak, "scaleX", 1.0f, 0.8f, 1.0f);//后放大的效果类似弹簧效果
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view_press_speak, "scaleY", 1.0f, 0.8f, 1.0f);

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(scaleX).with(scaleY);
        animSet.setDuration(700);
        animSet.start();
    }

    //录音试听界面
    private Dialog mReviewDialog;
    /**
     * Dialog views, looked up once when mReviewDialog is first built and reused on later opens.
     */
    private TextView record_review_cancel;
    private TextView record_review_send;
    private ImageView record_play_and_pause;
    private TextView record_duration;
    private View view_record_play;

    /**
     * stopMillions is taken when the dialog opens, so the shown length and a later send use the
     * stop moment, not the tap on Send.
     */
    private void showReviewDialog() {
        final long stopMillions = System.currentTimeMillis();
        if (mReviewDialog == null) {
            mReviewDialog = new Dialog(getActivity(), R.style.Dialogstyle);
            mReviewDialog.setContentView(R.layout.view_dialog_audio_review);
            record_review_cancel = mReviewDialog.findViewById(R.id.record_review_cancel);
            record_review_send = mReviewDialog.findViewById(R.id.record_review_send);
            record_duration = mReviewDialog.findViewById(R.id.record_duration);
            record_play_and_pause = mReviewDialog.findViewById(R.id.record_play_and_pause);
            view_record_play = mReviewDialog.findViewById(R.id.view_record_play);
            mReviewDialog.setCancelable(false);
            mReviewDialog.setCanceledOnTouchOutside(false);
            Window dialogWindow = mReviewDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ScreenUtil.getDisplayWidth(getActivity());
            // Height comes from the stored keyboard height, 400 when absent, with the dialog
            // pinned to the bottom at full display width.
            lp.height = sp.getInt("sys_keyboard_height", 400);
            dialogWindow.setAttributes(lp);
        }

        // Formats elapsed milliseconds as minutes and seconds, e.g. 75,000 becomes 1:15.
        record_duration.setText(new SimpleDateFormat("m:ss").format(stopMillions - currentMillions));
        // Listeners are set again on each open so they capture this call's stopMillions.
        record_review_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReviewDialog.dismiss();
                // Cancel deletes the recorded file and stops any preview that is playing.
                audioManager.deleteOldFile();
                if (audioManager.isPlaying()) {
                    audioManager.close();
                }
            }
        });

        record_review_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReviewDialog.dismiss();
                if (audioManager.isPlaying()) {
                    audioManager.close();
                }
                // Still subject to sendChatAudio's one-second minimum and its currentMillions
                // check.
                sendChatAudio(stopMillions);
            }
        });

        view_record_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles playback; the icon shows pause while playing and returns to
                // the listen icon when it stops or completes.
                if (audioManager.isPlaying()) {
                    audioManager.close();
                    record_play_and_pause.setImageResource(R.drawable.ic_chat_record_audition);
                } else {
                    record_play_and_pause.setImageResource(R.drawable.ic_chat_record_pause);
                    audioManager.play(audioManager.getAudioFilePath(), new AudioManager.CompleteListener() {
                        @Override
                        public void onStart() {
                            // Playback is routed to the speaker as soon as it starts.
                            audioManager.changeToSpeaker();
                        }

                        @Override
                        public void onComplete(boolean finish) {
                            record_play_and_pause.setImageResource(R.drawable.ic_chat_record_audition);
                        }
                    });
                }
            }
        });
        mReviewDialog.show();
    }

    /**
     * Sends the clip with its length as stop minus start. Example: start 10,000 and stop 10,800
     * give 800, below 1000, so the user sees the too-short toast and the file is deleted.
     * currentMillions is zeroed in both branches, so another call before a new press is treated as
     * too short.
     */
    void sendChatAudio(long stopMillions) {
        long diff = stopMillions - currentMillions;
        if (currentMillions == 0 || diff < 1000) {
            ToastBean.getInstance().showToast(getString(R.string.message_too_short));
            audioManager.deleteOldFile();
        } else {
            ChatBean.getInstance().chatAudioMessage(mSid, mUid,
                    audioManager.getAudioFilePath(), diff, "", MIMClient.getManager(SidManager.class).getCrossDomainAppkey(mSid));
        }
        currentMillions = 0;
    }

    /**
     * Emits 0 at once and then every second on the io scheduler, delivered on the main thread; the
     * stream is passed to addDisposable and ends at the first tick after isRecording turns false.
     */
    void updateRecordTime() {//显示秒数计时
        addDisposable(Flowable.interval(0, 1, TimeUnit.SECONDS)
                .takeWhile(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Exception {
                        return isRecording;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // isRecording can change between takeWhile and delivery on the main
                        // thread, so the flag is checked again and the idle view is restored
                        // instead.
                        if (isRecording) {
                            update();
                        } else {
                            resetView();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                }));
    }

    /**
     * Shows the elapsed time with recording icons on both sides of record_tip, unless
     * showRecordTime is off.
     */
    void update() {
        if (!showRecordTime)
            return;
        long speakTime = (System.currentTimeMillis() - currentMillions);
        Drawable drawableLeft = getResources().getDrawable(
                R.drawable.ic_chat_recording_left);
        Drawable drawableRight = getResources().getDrawable(
                R.drawable.ic_chat_recording_right);

        // 按图片自身尺寸设置边界
        drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
        drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight());

        record_tip.setCompoundDrawables(drawableLeft, null, drawableRight, null);
        SimpleDateFormat formatter = new SimpleDateFormat("m:ss");
        String time = formatter.format(speakTime);
        record_tip.setText(time);
        // At 60,000 ms the recording stops and is sent directly with speakTime, bypassing
        // sendChatAudio. Clearing isRecording makes the later UP return early and ends the timer
        // stream.
        if (speakTime >= 60000) {
            showRecordTime = false;
            resetView();
            isRecording = false;
            audioManager.stop();
            ChatBean.getInstance().chatAudioMessage(mSid, mUid,
                    audioManager.getAudioFilePath(), speakTime, "", MIMClient.getManager(SidManager.class).getCrossDomainAppkey(mSid));
        }
    }

    /**
     * Restores the idle look: plain circles, 12dp icon margins, the press-to-speak prompt, and the
     * line and both circles hidden.
     */
    void resetView() {
        view_record_delete.setBackgroundResource(R.drawable.mc_shape_gray_oval_empty);
        record_delete.setImageResource(R.drawable.ic_chat_record_delete);
        view_record_trial.setBackgroundResource(R.drawable.mc_shape_gray_oval_empty);
        record_trail.setImageResource(R.drawable.ic_chat_record_trial);

        int m = ScreenUtil.dip2px(mContext, 12);
        deleteParams.setMargins(m, m, m, m);
        record_delete.setLayoutParams(deleteParams);
        trailParams.setMargins(m, m, m, m);
        record_trail.setLayoutParams(trailParams);

        record_tip.setText(getString(R.string.press_to_speak));
        record_tip.setCompoundDrawables(null, null, null, null);

        img_line.setVisibility(View.GONE);
        view_record_trial.setVisibility(View.GONE);
        view_record_delete.setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void zoomDeleteViewSize(float distance) {
        // Applies only while distance is under the circle's width. The margin is 12dp plus a third
        // of the distance, and values outside 12dp to 24dp are skipped. Example at 36 px per 12dp:
        // distance 60 gives 56 and is applied; 120 gives 76 and keeps the last margin.
        if (distance < view_record_delete.getWidth()) {
            int margin = (int) (ScreenUtil.dip2px(mContext, 12) + distance / 3);
            if (margin > ScreenUtil.dip2px(mContext, 12) * 2 || margin < ScreenUtil.dip2px(mContext, 12)) {
                return;
            }
            deleteParams.setMargins(margin, margin, margin, margin);
            record_delete.setLayoutParams(deleteParams);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void zoomTrailViewSize(float distance) {
        // Same rule as zoomDeleteViewSize, applied to the trial icon and its circle.
        if (distance < view_record_trial.getWidth()) {
            int margin = (int) (ScreenUtil.dip2px(mContext, 12) + distance / 3);
            if (margin > ScreenUtil.dip2px(mContext, 12) * 2 || margin < ScreenUtil.dip2px(mContext, 12)) {
                return;
            }
            trailParams.setMargins(margin, margin, margin, margin);
            record_trail.setLayoutParams(trailParams);
        }
    }

    /**
     * Compares against the view's window position with strict bounds, so points on an edge count
     * as outside; x and y must be in the same window frame.
     */
    public boolean pointInView(float x, float y, View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return x > location[0] && x < location[0] + view.getWidth() && y > location[1] && y < location[1] + view.getHeight();
    }

    @Override
    public void onDestroy() {
        // A null or non-ChatActivity host throws here; the catch logs it, and finally still lets
        // super.onDestroy run.
        try {
            if (audioManager.isPlaying()) {
                audioManager.close();
            }
            ((ChatActivity) getActivity()).unRegisterMyTouchListener(listener);
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            super.onDestroy();
        }
    }

}

package com.branoro.bean;

import android.os.Handler;
import android.os.Looper;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * IM requests whose answer is handed to a callback.
 */
public class SyncImBean {

    /** The answer of a request, on the main thread. */
    public interface Callback<T> {
        void onSuccess(T result);

        void onFailed(String msg);
    }

    /** Stops waiting for the answer: the callback is not called any more. */
    public interface Cancelable {
        void cancel();
    }

    /**
     * Asks the server to create a team of the members with the head picture and title; the callback gets the
     * created team (the first created team of that title), or a failure when the request cannot be sent.
     */
    public static Cancelable createGroup(List<UserIdentifierInfo> items, String head, String uid, final String title,
                                         final Callback<TeamInfo> callback) {
        final TeamWaiter waiter = new TeamWaiter(title, callback);
        EventBus.getDefault().register(waiter);
        final Cancelable cancelable = new Cancelable() {
            @Override
            public void cancel() {
                if (EventBus.getDefault().isRegistered(waiter)) {
                    EventBus.getDefault().unregister(waiter);
                }
            }
        };
        if (!MIMClient.getManager(GroupChatManager.class).createGroup(items, head, uid, title)) {
            cancelable.cancel();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed("not connected");
                }
            });
        }
        return cancelable;
    }

    /** Waits for the created team of a title (EventBus calls only public classes' handlers). */
    public static class TeamWaiter {
        private final String title;
        private final Callback<TeamInfo> callback;

        TeamWaiter(String title, Callback<TeamInfo> callback) {
            this.title = title;
            this.callback = callback;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(TeamCreatedEvent event) {
            if (event.getData() != null && title.equals(event.getData().getName())) {
                EventBus.getDefault().unregister(this);
                callback.onSuccess(event.getData());
            }
        }
    }
}

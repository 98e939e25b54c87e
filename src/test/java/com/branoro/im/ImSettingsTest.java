package com.branoro.im;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.CacheInfoEvent;
import com.branoro.im.sdk.manager.SettingManager;
import com.branoro.im.sdk.model.CacheInfo;
import com.branoro.stub.ImServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings sync (setCache) against the IM stand-in, and the mute window of the synced settings. */
@RunWith(RobolectricTestRunner.class)
public class ImSettingsTest {
    private ImServer server;
    private final List<CacheInfoEvent> events = new ArrayList<>();

    @Before
    public void login() throws Exception {
        server = ImTestSupport.loginAlice();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() throws Exception {
        ImTestSupport.stop(server);
    }

    @Subscribe
    public void onEvent(CacheInfoEvent event) {
        events.add(event);
    }

    /** A pushed setting is stored with what changed; one older than the stored settings is ignored. */
    @Test
    public void settingsSyncKeepsTheNewest() throws Exception {
        server.pushSettings("alice", new JSONObject().put("mute_start", 1320).put("mute_end", 480).put("timestamp", 200).put("from", "web"));
        CacheInfoEvent first = ImTestSupport.await(() -> events.isEmpty() ? null : events.get(0));
        assertTrue(first.getDiffCacheEvent().getChanged().contains("mute_start"));
        assertFalse(first.getDiffCacheEvent().getChanged().contains("timestamp"));
        server.pushSettings("alice", new JSONObject().put("mute_start", 60).put("timestamp", 100));
        server.pushSettings("alice", new JSONObject().put("mute_start", 1320).put("mute_end", 480).put("push_voice", false).put("timestamp", 300));
        CacheInfoEvent last = ImTestSupport.await(() -> events.size() < 2 ? null : events.get(1));
        assertEquals("[push_voice]", last.getDiffCacheEvent().getChanged().toString());
        CacheInfo stored = MIMClient.getManager(SettingManager.class).getCacheInfo();
        assertEquals(Integer.valueOf(1320), stored.getMute_start());
        assertFalse(stored.isPush_voice());
        assertEquals(2, events.size());
    }

    /** The mute window in minutes of the day: over midnight when start is after end; unset when both are 0. */
    @Test
    public void muteWindowCrossesMidnight() {
        Calendar now = Calendar.getInstance(Locale.CHINA);
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        CacheInfo info = new CacheInfo();
        assertFalse(info.isInAntiHarassmentTime());
        info.setMute_start((minute + 1430) % 1440); // from 10 minutes ago over midnight to 20 minutes ago
        info.setMute_end((minute + 1420) % 1440);
        assertTrue(info.isInAntiHarassmentTime());
        info.setMute_start((minute + 10) % 1440); // from in 10 minutes over midnight to 10 minutes ago
        info.setMute_end((minute + 1430) % 1440);
        assertFalse(info.isInAntiHarassmentTime());
    }

    /** A mute window within one day (start before end) mutes only inside it. */
    @Test
    public void muteWindowWithinADay() {
        Calendar now = Calendar.getInstance(Locale.CHINA);
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int start = minute < 720 ? minute + 10 : minute - 20; // ten minutes, later or earlier today
        CacheInfo info = new CacheInfo();
        info.setMute_start(start);
        info.setMute_end(start + 10);
        assertFalse(info.isInAntiHarassmentTime());
    }
}

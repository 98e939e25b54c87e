/*
 * Keeps one shared instance per SDK manager interface, keyed by the interface's fully qualified
 * class name. getManager looks the key up in a concurrent map. On a miss it builds the matching
 * implementation through createManager, then stores it with putIfAbsent, so racing callers all end
 * up with whichever instance was stored first. put and remove let callers register or drop an
 * instance under any key directly. After a remove, the next getManager call for that class builds
 * a fresh one.
 */
package com.branoro.im.sdk.manager;

import android.text.TextUtils;

import com.branoro.im.sdk.impl.AudioManagerImpl;
import com.branoro.im.sdk.impl.ChatManagerImpl;
import com.branoro.im.sdk.impl.EventManagerImpl;
import com.branoro.im.sdk.impl.FileManagerImpl;
import com.branoro.im.sdk.impl.GroupChatManagerImpl;
import com.branoro.im.sdk.impl.LoginHistoryManagerImpl;
import com.branoro.im.sdk.impl.MessageManagerImpl;
import com.branoro.im.sdk.impl.SessionManagerImpl;
import com.branoro.im.sdk.impl.SettingManagerImpl;
import com.branoro.im.sdk.impl.SidManagerImpl;
import com.branoro.im.sdk.impl.SqManagerImpl;
import com.branoro.im.sdk.impl.TidManagerImpl;
import com.branoro.im.sdk.impl.TrafficManagerImpl;
import com.branoro.im.sdk.impl.UserManagerImpl;
import com.branoro.im.sdk.network.ResponseHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ManagerFactory {

    /**
     * Shared by every caller for the life of the process. The concurrent map lets lookups and
     * inserts from different threads proceed without extra locking.
     */
    private static final ConcurrentHashMap<String, Object> mManagerMap = new ConcurrentHashMap<>();
    /**
     * Each constant is the key getManager derives from a Class, so createManager recognizes only
     * names produced by Class.getName, not simple names.
     */
    private static final String mSidManager = SidManager.class.getName();
    private static final String mGroupChatManager = GroupChatManager.class.getName();
    private static final String mChatManager = ChatManager.class.getName();
    private static final String mMessageManager = MessageManager.class.getName();
    private static final String mEventManager = EventManager.class.getName();
    private static final String mFileManager = FileManager.class.getName();
    private static final String mAudioManager = AudioManager.class.getName();
    private static final String mSqManager = SqManager.class.getName();
    private static final String mUserManager = UserManager.class.getName();
    private static final String mSettingManager = SettingManager.class.getName();
    private static final String mTidManager = TidManager.class.getName();
    private static final String mResponseHandler = ResponseHandler.class.getName();
    private static final String mTrafficManager = TrafficManager.class.getName();
    private static final String mSessionManager = SessionManager.class.getName();
    private static final String mLoginHistoryManager = LoginHistoryManager.class.getName();

    /**
     * Maps a class name to a new implementation through a chain of exact string comparisons. It
     * never reads or fills the map, so each call returns a distinct object. The cast to T is
     * unchecked, so a mismatched T fails only where the caller uses the result.
     */
    public static <T> T createManager(String name) {
        if (TextUtils.equals(name, mSidManager)) {
            return (T) new SidManagerImpl();
        }else if (TextUtils.equals(name, mGroupChatManager)) {
            return (T) new GroupChatManagerImpl();
        }else if (TextUtils.equals(name, mChatManager)) {
            return (T) new ChatManagerImpl();
        }else if (TextUtils.equals(name, mMessageManager)) {
            return (T) new MessageManagerImpl();
        }else if (TextUtils.equals(name, mEventManager)) {
            return (T) new EventManagerImpl();
        }else if (TextUtils.equals(name, mFileManager)) {
            return (T) new FileManagerImpl();
        }else if (TextUtils.equals(name, mAudioManager)) {
            return (T) new AudioManagerImpl();
        }else if (TextUtils.equals(name, mSqManager)) {
            return (T) new SqManagerImpl();
        }else if (TextUtils.equals(name, mUserManager)) {
            return (T) new UserManagerImpl();
        }else if (TextUtils.equals(name, mSettingManager)) {
            return (T) new SettingManagerImpl();
        }else if (TextUtils.equals(name, mTidManager)) {
            return (T) new TidManagerImpl();
        }else if (TextUtils.equals(name, mResponseHandler)) {
            return (T) new ResponseHandler();
        }else if (TextUtils.equals(name, mTrafficManager)) {
            return (T) new TrafficManagerImpl();
        }else if (TextUtils.equals(name, mSessionManager)) {
            return (T) new SessionManagerImpl();
        }else if (TextUtils.equals(name, mLoginHistoryManager)) {
            return (T) new LoginHistoryManagerImpl();
        }
        // Unknown or null names fall through to null, which getManager returns without caching.
        return null;
    }

    /**
     * Overwrites any instance already stored under the key, so a later getManager for that class
     * returns this value instead of creating one.
     */
    public static void put(String key, Object value) {
        mManagerMap.put(key, value);
    }

    public static void remove(String key) {
        mManagerMap.remove(key);
    }

    /**
     * Returns the live map itself, so changes made through it affect every later lookup.
     */
    public static Map<String, Object> getManagers() {
        return mManagerMap;
    }

    public static <T> T getManager(Class<T> clazz) {
        String simpleName = clazz.getName();
        T instance = (T) mManagerMap.get(simpleName);
        if (instance==null) {
            instance = createManager(simpleName);
            if (instance!=null) {
                // If another thread stored an instance between the get and this call, the one just
                // built is discarded and the stored one is returned, keeping a single instance per
                // key.
                T existing = (T) mManagerMap.putIfAbsent(simpleName, instance);
                if (existing != null) {
                    instance = existing;
                }
            }
        }
        return instance;
    }


}

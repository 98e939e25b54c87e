/*
 * Maps subscriber classes to ready-made lists of EventBus handler methods, so EventBus can learn
 * how a class subscribes without scanning it by reflection. The static initializer builds one
 * SimpleSubscriberInfo per listed class and stores it through putIndex in one static HashMap keyed
 * by that Class. getSubscriberInfo then answers lookups from that map. Each SubscriberMethodInfo
 * names a handler method and the event type it takes, and may also give the thread mode, priority
 * and sticky flag EventBus uses when delivering to it. The map is filled once during class
 * initialization and only read after that. An instance takes part in lookups once it is passed to
 * an EventBus builder with addIndex.
 */
package com.branoro.eventbus;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Implements the single lookup method that EventBus's SubscriberInfoIndex interface declares.
 * Instances hold no state of their own, so every instance answers from the same shared static map.
 */
public class ConnectEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact Class object of a subscriber, so a subclass of a listed class is a
     * different key and has no entry here. putIndex writes it only during static initialization,
     * and getSubscriberInfo only reads it afterwards. The JVM's class-initialization ordering
     * makes those writes visible to any thread that later uses the class.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Must be assigned before the first putIndex call below, because putIndex writes into this
        // map and would throw NullPointerException on a null field. The static block runs top to
        // bottom, so this assignment has to stay first.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The second constructor argument is true on every entry in this block; it is the value
        // SimpleSubscriberInfo reports from shouldCheckSuperclass. Every ChatActivity handler is
        // an overload named onEvent, told apart only by its parameter type, so each entry must
        // pair the name with the exact event class the method declares. The MsgUpdateRemindEvent
        // entry gives no thread mode, so it takes the two-argument constructor's defaults:
        // POSTING, priority 0, not sticky. That handler runs on whatever thread posts the event.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.ChatActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.ChatAtEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.ToChatSettingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamQuitEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.GroupDismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamInfoChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AtUserEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.MessageReadStatusChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.MessageHasReadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", com.branoro.events.RecallEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.MsgUpdateRemindEvent.class),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.MdEvent.MessageClearEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.ReplyCreateEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", com.branoro.events.NewMsgCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.ChatItemViewEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.event.ChatClearTopEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.commonui.event.MeetingAddEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.RefreshHomeUnreadEvent.class, ThreadMode.MAIN),
        }));

        // FilePauseEvent is delivered in BACKGROUND mode while the other three file events go to
        // MAIN. The pause handler can therefore run on a different thread from the progress, error
        // and done handlers for the same transfer, and out of order with them. State shared
        // between these handlers cannot rely on being touched only from the main thread.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.ChatFileActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.FilePauseEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.FileTransProcessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.FileErrorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.FileTransDoneEvent.class, ThreadMode.MAIN),
        }));

        // EventBus resolves this entry as a method onEvent(AccessChangeEvent) declared on
        // McBaseAccessFragment itself. It looks the method up by name and parameter type, and
        // throws an EventBusException while collecting subscriber methods if no such declared
        // method exists.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.McBaseAccessFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.AccessChangeEvent.class, ThreadMode.MAIN),
        }));

        // Priority 6 with sticky true has two effects. On registration, the latest
        // GestureTrainEvent posted with postSticky, if one is stored, is delivered at once. On
        // regular posts, this handler is queued ahead of lower-priority subscribers to the same
        // event type.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.SettingLockActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.MdEvent.GestureTrainEvent.class, ThreadMode.MAIN, 6, true),
        }));

        // A nested class is its own subscriber key. The outer ConnectionChangeReceiver has no
        // entry here, so registering an instance of the outer class would not match this entry.
        putIndex(new SimpleSubscriberInfo(com.branoro.receiver.ConnectionChangeReceiver.Observer.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.ConnectionChangeEvent.class, ThreadMode.MAIN),
        }));

        // Event types come from several packages, including ServiceSearchResult; any class can
        // serve as an event type. Delivery matches on the posted object's class and, with
        // EventBus's default event inheritance, on its supertypes too.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.SearchActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.serviceno.rest.ServiceSearchResult.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.FinishEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.HideSyncLoadingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.GroupDismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamQuitEvent.class, ThreadMode.MAIN),
        }));

        // HideSyncLoadingEvent also has MAIN handlers in SearchActivity, ContactGroupFragment and
        // MainActivity. One post reaches every registered instance of these four classes, each on
        // the main thread.
        putIndex(new SimpleSubscriberInfo(com.branoro.service.ConnectService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.SyncOrganizationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.HideSyncLoadingEvent.class, ThreadMode.MAIN),
        }));

        // AuthEvent is subscribed with different priorities across this index, all sticky: 6 here
        // and in LoginSelectActivity, 4 in SessionMessageFragment, 3 in ConnectApplication and 0
        // in HomeFragment. EventBus keeps each event type's subscriptions sorted highest first, so
        // with all five registered a post is handed out in the order 6, 6, 4, 3, 0. Ties keep
        // registration order. MAIN handlers posted from a background thread are queued to the main
        // looper, so being handed out in that order does not mean they finish in it.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.LoginActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.AuthEvent.class, ThreadMode.MAIN, 6, true),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.LoginEvent.class, ThreadMode.MAIN),
        }));

        // MessageReceivedEvent, MessageMineReadEvent and MessageScrollEvent use BACKGROUND; the
        // rest use MAIN. With BACKGROUND, a post from a non-main thread runs the handler directly
        // on that thread. A post from the main thread is queued to EventBus's single background
        // thread, which handles events one at a time. Those three handlers must switch to the main
        // thread before touching views.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.ChatFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.event.ConferenceStatusRefreshEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.AVChatGroupNoticeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.ClearSessionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.MessageSentEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.MessageReceivedEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.MessageReadStatusChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.MessageMineReadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", com.branoro.events.MessageScrollEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", com.branoro.events.TimeZoneChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.event.AudioAutoPlayEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.ChatItemViewEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.MessageSentErrorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.MdEvent.MessageClearEvent.class, ThreadMode.MAIN),
        }));

        // A single MAIN handler. RefreshMultiForwardEvent has no other subscriber in this index,
        // so ContactCreateFragment is the only indexed receiver of that event type.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.ContactCreateFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.event.RefreshMultiForwardEvent.class, ThreadMode.MAIN),
        }));

        // Sticky at priority 0, so only the replay on registration differs from a plain MAIN
        // subscription. The latest PrivateGroupEvent posted with postSticky is redelivered every
        // time an instance registers, until that sticky event is removed from the bus.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.PrivateGroupActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.PrivateGroupEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // The last entry binds refreshTopView rather than onEvent, and the string must match the
        // declared method name exactly. Here McLoginEvent is sticky at priority 0.
        // ContactGroupFragment and MainActivity take it sticky at 6, FoundWebFragment sticky at 0,
        // and AppFragment not sticky. Of these five, only AppFragment misses the last McLoginEvent
        // posted with postSticky before it registered.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.SessionFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.commonui.event.SessionUpdateReadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.MessageMineReadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", com.branoro.events.MessageSetReadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", com.branoro.events.SessionChangeEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", com.branoro.events.SessionClearEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.MuteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.TimeZoneChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.RecModeChangeEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidSessionRemoveEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", com.branoro.serviceno.event.ServiceMessageChangeEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", com.branoro.events.McLoginEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("refreshTopView", com.branoro.events.WaitDoTopMessageChangeEvent.class, ThreadMode.MAIN),
        }));

        // Shares the RefreshExtInfoEvent and WalletEvent handlers with MeFragment. The two are
        // separate keys, so editing one entry leaves the other unchanged.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.MeFragment2.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.RefreshExtInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.WalletEvent.class, ThreadMode.MAIN),
        }));

        // onEventMainThread is only a method name to look up. The delivery thread comes from the
        // ThreadMode.MAIN argument, not from the name, so renaming the method requires changing
        // only the string here.
        putIndex(new SimpleSubscriberInfo(com.branoro.adapter.OrganizationGroupsAdapter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventMainThread", com.branoro.events.ConnectEvent.GroupDeleteEvent.class, ThreadMode.MAIN),
        }));

        // TeamQuitEvent and GroupDismissEvent are also handled in MAIN mode by ChatActivity,
        // SearchActivity, GroupFragment and ChatSettingActivity. One post of either event reaches
        // every registered instance of those five classes on the main thread.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.GroupMemberActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.AddTeamManagerEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.RemoveTeamManagerEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamQuitEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.GroupCreatorChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.GroupDismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamMemberAddEvent.class, ThreadMode.MAIN),
        }));

        // The subscriber lives outside com.branoro, which the index allows because keys are plain
        // Class objects. With POSTING and sticky true, a regular post runs the handler
        // synchronously on the posting thread before post returns. The sticky replay at
        // registration runs it on the thread that calls register. ConnectApplication takes the
        // same event sticky but in BACKGROUND mode.
        putIndex(new SimpleSubscriberInfo(com.drarezo.aop.checker.MucChecker.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.event.MucServerListOkEvent.class, ThreadMode.POSTING, 0, true),
        }));

        // Only FileTransDoneEvent is handled here, in MAIN mode, with none of the progress or
        // error events the file-transfer subscribers further on also take.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.ChatRecordImageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.FileTransDoneEvent.class, ThreadMode.MAIN),
        }));

        // Seven MAIN handlers, all overloads of onEvent on GroupFragment. When this index answers
        // for a class, EventBus uses this list and does not scan that class for annotated methods.
        // A handler added to GroupFragment without a matching line here therefore never receives
        // events.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.GroupFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamLoadedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamQuitEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.GroupDismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamLoadedFailedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamInfoChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamJoinEvent.class, ThreadMode.MAIN),
        }));

        // A nested class registered with a sticky MAIN handler. The latest WebServiceConnectEvent
        // posted with postSticky reaches each AfterViews instance as soon as it registers.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.ModuleWebActivity.AfterViews.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.web.WebServiceConnectEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Each nested ContactChangeEvent type is a separate event class with its own onEvent
        // overload. McLoginEvent is taken sticky at priority 6, the same priority MainActivity
        // uses for it.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.ContactGroupFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.ContactChangeEvent.AddContactEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.ContactChangeEvent.RemoveContactEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.HideSyncLoadingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.ContactChangeEvent.ChangeUIEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.ContactChangeEvent.EditRemarksEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.McLoginEvent.class, ThreadMode.MAIN, 6, true),
        }));

        // MessageReceivedEvent is MAIN here but BACKGROUND in ChatFragment and ConnectApplication.
        // When that event is posted from a background thread, those two handlers run directly on
        // the posting thread, while this one is queued to the main thread.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.CallRecordFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.MessageReceivedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.MessageSentEvent.class, ThreadMode.MAIN),
        }));

        // RefreshAppUpdateProgressEvent also has a MAIN handler in MainActivity, so both classes
        // receive each post while registered.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.SettingAboutActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.MdEvent.RefreshAppUpdateProgressEvent.class, ThreadMode.MAIN),
        }));

        // FilePauseEvent is MAIN here but BACKGROUND in ChatFileActivity, so the same post can
        // reach these two subscribers on different threads.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.ChatRecordFileFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.FileTransProcessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.FileTransDoneEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.FilePauseEvent.class, ThreadMode.MAIN),
        }));

        // MessageRecallEvent is handled in BACKGROUND mode, so the handler runs off the main
        // thread whenever the event is posted from the main thread.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.PhotoViewerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.MessageRecallEvent.class, ThreadMode.BACKGROUND),
        }));

        // The first event type is a class nested inside SearchActivity, used here by a different
        // subscriber. An event type does not need to belong to its subscriber.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.ContactChooserActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.activity.SearchActivity.FinishActivityEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.MessageSentEvent.class, ThreadMode.MAIN),
        }));

        // The RefreshModuleFailEvent and RefreshModuleProgressEvent handlers also appear in
        // FoundWebFragment, ModuleWebActivity, AppFragment and AppStoreFragment.
        // DownloadInterruption also appears in AppFragment, AppStoreFragment and MainActivity. All
        // of these use MAIN.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.ModuleDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.DownloadInterruption.class, ThreadMode.MAIN),
        }));

        // Four of the nine handlers are sticky: RefreshAppBadgeEvent, AuthEvent, FoundCountEvent
        // and CheckUpgradeEvent. A freshly registered HomeFragment may receive a replay for each
        // of those with a stored sticky event. The AuthEvent and CheckUpgradeEvent replays use
        // BACKGROUND, so they run off the main thread when register is called on the main thread.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.HomeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.RefreshHomeUnreadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.event.RefreshAppBadgeEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.AuthEvent.class, ThreadMode.BACKGROUND, 0, true),
            new SubscriberMethodInfo("onEvent", com.branoro.event.FoundCountEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", com.branoro.event.RefreshFoundCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.event.WelcomeWeexCardEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.event.CheckUpgradeEvent.class, ThreadMode.BACKGROUND, 0, true),
            new SubscriberMethodInfo("onEvent", com.branoro.events.BottomBarEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.UpdateTabUnreadEvent.class, ThreadMode.BACKGROUND),
        }));

        // ContactChangeEvent.ChangeEvent is also handled by VCardActivity in MAIN mode.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.NewOrganizationFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.ContactChangeEvent.ChangeEvent.class, ThreadMode.MAIN),
        }));

        // TeamLoadedEvent is sticky here but not sticky in GroupFragment. Only SessionTeamFragment
        // gets the last stored TeamLoadedEvent replayed when it registers.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.SessionTeamFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamLoadedEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamInfoChangeEvent.class, ThreadMode.MAIN),
        }));

        // GroupCreatorChangedEvent is BACKGROUND here but MAIN in GroupMemberActivity.
        // RecModeChangeEvent is MAIN here but BACKGROUND in SessionFragment. Thread mode is set
        // per subscriber, not per event type.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.ChatSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.GetTeamMembersEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamMemberAddEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.AddTeamManagerEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.RemoveTeamManagerEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.GetTeamInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamInfoChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.GroupDismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamQuitEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.GroupCreatorChangedEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.RecModeChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.GroupBulletAddEvent.class, ThreadMode.MAIN),
        }));

        // Overlaps MeFragment2 on RefreshExtInfoEvent and WalletEvent. This class also takes
        // ContactChangeEvent.SignatureEvent and RefreshHeadInfoEvent.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.MeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.RefreshExtInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.ContactChangeEvent.SignatureEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.RefreshHeadInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.WalletEvent.class, ThreadMode.MAIN),
        }));

        // AidSessionRemoveEvent runs on the main thread here but in BACKGROUND mode in
        // SessionFragment.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.AidActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidSessionRemoveEvent.class, ThreadMode.MAIN),
        }));

        // TitleBarEvent, CordovaResumeEvent and McLoginEvent are sticky, so each can be replayed
        // on registration. The three module events are delivered only when posted while the
        // fragment is registered.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.FoundWebFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.TitleBarEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", com.branoro.event.CordovaResumeEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", com.branoro.events.McLoginEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // AuthEvent at priority 4 places this handler after the two priority-6 subscribers and
        // before ConnectApplication's priority-3 one in AuthEvent's subscription list.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.SessionMessageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.AuthEvent.class, ThreadMode.MAIN, 4, true),
        }));

        // LoginEvent is BACKGROUND at priority 0 here, while MainActivity takes it in BACKGROUND
        // at priority 5, sticky. A LoginEvent post therefore reaches MainActivity's handler first,
        // then the priority-0 handlers in this class, LoginActivity, GuidePageActivity and
        // SplashActivity. Three of the handlers here are sticky, counting MucServerListOkEvent and
        // AuthEvent, and each replay runs in BACKGROUND mode.
        putIndex(new SimpleSubscriberInfo(com.branoro.ConnectApplication.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.VideoConferenceReceiveEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.commonui.event.MeetingAddEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.LoginEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", com.branoro.event.MucServerListOkEvent.class, ThreadMode.BACKGROUND, 0, true),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.AuthEvent.class, ThreadMode.BACKGROUND, 3, true),
            new SubscriberMethodInfo("onEvent", com.branoro.serviceno.event.ServiceOpenContentDcEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.MessageReceivedEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", com.branoro.filepicker.model.FileEvent.class, ThreadMode.BACKGROUND),
        }));

        // SessionChangeEvent is BACKGROUND here and in SessionFragment, so both handlers run off
        // the main thread when the event is posted from the main thread.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.MessageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.event.MessageCreateGroupEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.SessionChangeEvent.class, ThreadMode.BACKGROUND),
        }));

        // Four different method names, each taking one event type; EventBus picks the method by
        // the name string together with the parameter type.
        // PhotoViewerActivity.ImageLoaderListener has the same layout under its own key, so a
        // change to one entry does not carry over to the other.
        putIndex(new SimpleSubscriberInfo(com.branoro.widget.MideaGlideImageView.ImageLoaderListener.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventPre", com.branoro.im.sdk.events.FileTransFileInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventLoading", com.branoro.im.sdk.events.FileTransProcessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventDone", com.branoro.im.sdk.events.FileTransDoneEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventError", com.branoro.im.sdk.events.FileErrorEvent.class, ThreadMode.MAIN),
        }));

        // TeamCreatedEvent is also handled in MAIN mode by GroupFragment, ChatSettingActivity,
        // SessionMessageFragment and GroupAndDiscussionActivity.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.OrganizationDeptChooserActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamCreatedEvent.class, ThreadMode.MAIN),
        }));

        // ModuleWebActivity and its nested AfterViews class are separate keys. Registering an
        // AfterViews instance uses only that entry, not this list.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.ModuleWebActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlKickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.H5CallbackFunctionEvent.class, ThreadMode.MAIN),
        }));

        // GetTeamMembersEvent is also handled in MAIN mode by ChatSettingActivity,
        // OpenTeamWorkActivity, GroupCallActivity and GroupAnnouncementActivity.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.GroupMemberListChooserFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.GetTeamMembersEvent.class, ThreadMode.MAIN),
        }));

        // RefreshFoundCountEvent is also handled by HomeFragment, in MAIN mode and not sticky in
        // both places.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.FoundFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.event.RefreshFoundCountEvent.class, ThreadMode.MAIN),
        }));

        // Suppose an activity extends McBaseActivity and has no entry of its own. The lookup for
        // its own class returns null, so EventBus scans that class by reflection. EventBus then
        // asks again for McBaseActivity, and this entry supplies the ShowLoadingDialogEvent
        // handler.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.McBaseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.ShowLoadingDialogEvent.class, ThreadMode.MAIN),
        }));

        // LoginEvent is MAIN here and in SplashActivity and LoginActivity, so these handlers are
        // queued to the main thread when the event is posted from elsewhere.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.GuidePageActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.LoginEvent.class, ThreadMode.MAIN),
        }));

        // The explicit false keeps this entry non-sticky while raising its priority to 3. The
        // other FileTransDoneEvent subscribers, ChatFileActivity, ChatRecordImageFragment,
        // ChatRecordFileFragment and both ImageLoaderListener classes, are at 0, so this
        // BACKGROUND handler is handed the event first. Because the others are MAIN, being handed
        // the event first does not mean it runs first.
        putIndex(new SimpleSubscriberInfo(com.branoro.bean.GroupBean.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.FileTransDoneEvent.class, ThreadMode.BACKGROUND, 3, false),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.MessageSentEvent.class, ThreadMode.BACKGROUND),
        }));

        // UpdateTeamTaskmngEvent has no other subscriber in this index.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.OpenTeamWorkActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.GetTeamMembersEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.UpdateTeamTaskmngEvent.class, ThreadMode.MAIN),
        }));

        // Takes only GetTeamMembersEvent, delivered on the main thread.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.GroupCallActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.GetTeamMembersEvent.class, ThreadMode.MAIN),
        }));

        // AppSortMode is used directly as an event type, which works for any class. McLoginEvent
        // is not sticky here, unlike its other subscribers, so a login posted before registration
        // is not replayed to this fragment.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.AppFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.RefreshModuleTaskCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.MdEvent.ModuleDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.type.AppSortMode.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.McLoginEvent.class, ThreadMode.MAIN),
        }));

        // VcardContactEvent is the only event type unique to VCardActivity. The two nested
        // ContactChangeEvent types are shared with other subscribers.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.VCardActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.ContactChangeEvent.ChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.ContactChangeEvent.EditRemarksEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.VcardContactEvent.class, ThreadMode.MAIN),
        }));

        // SelectGroupCallEvent gives no thread mode, so it takes the defaults: POSTING, priority
        // 0, not sticky. Its handler runs synchronously on the posting thread.
        // MideaCallMessageEvent is BACKGROUND, and the remaining handlers are MAIN.
        putIndex(new SimpleSubscriberInfo(com.branoro.bean.CallBean.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.commonui.event.GNetTangEvent.SingleChatEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.commonui.event.GNetTangEvent.GroupChatEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.commonui.event.GNetTangEvent.GroupMemberAddEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.commonui.event.GNetTangEvent.SingleChangeGroupEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.MideaCallMessageEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", com.branoro.events.SelectGroupCallEvent.class),
        }));

        // All three event types are classes nested in MideaLinkMovementMethod, each matched to its
        // own onEvent overload on the main thread.
        putIndex(new SimpleSubscriberInfo(com.branoro.bean.LinkBean.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.commonui.widget.MideaLinkMovementMethod.OnWebLinkClickEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.commonui.widget.MideaLinkMovementMethod.OnEmailClickEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.commonui.widget.MideaLinkMovementMethod.OnPhoneClickEvent.class, ThreadMode.MAIN),
        }));

        // LoginEvent is handled on the main thread, not sticky, so only posts made while the
        // activity is registered reach it.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.SplashActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.LoginEvent.class, ThreadMode.MAIN),
        }));

        // AuthEvent is sticky at priority 6, the same as LoginActivity. Between the two, delivery
        // order follows registration order.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.LoginSelectActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.AuthEvent.class, ThreadMode.MAIN, 6, true),
        }));

        // Takes the same module events as AppFragment except RefreshModuleTaskCountEvent,
        // AppSortMode and McLoginEvent, all in MAIN mode.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.AppStoreFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.MdEvent.ModuleDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
        }));

        // Same method names and event types as MideaGlideImageView.ImageLoaderListener, but keyed
        // by this nested class.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.PhotoViewerActivity.ImageLoaderListener.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventPre", com.branoro.im.sdk.events.FileTransFileInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventLoading", com.branoro.im.sdk.events.FileTransProcessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventDone", com.branoro.im.sdk.events.FileTransDoneEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventError", com.branoro.im.sdk.events.FileErrorEvent.class, ThreadMode.MAIN),
        }));

        // Thirteen handlers with mixed settings. McLoginEvent is sticky at priority 6,
        // HuaweiConnectionFailedEvent is sticky at 0, and LoginEvent is BACKGROUND, sticky, at
        // priority 5. On registration, each of those three can be replayed from a stored sticky
        // event, with the LoginEvent replay running off the main thread when register is called
        // there.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.RefreshThemeEventMc.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.RefreshLanguageEventMc.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.LoginEventMc.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.McLoginEvent.class, ThreadMode.MAIN, 6, true),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.MdEvent.RefreshAppUpdateProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.MdEvent.RefreshLanguageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.UpdateAppEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.HideSyncLoadingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.push.events.HuaweiConnectionFailedEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.LoginEvent.class, ThreadMode.BACKGROUND, 5, true),
            new SubscriberMethodInfo("onEvent", com.branoro.commonui.event.ArchiveEvent.class, ThreadMode.MAIN),
        }));

        // GroupBulletAddEvent is also handled by ChatSettingActivity in MAIN mode.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.GroupAnnouncementActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.GetTeamBulletinEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.GetTeamMembersEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.GroupBulletAddEvent.class, ThreadMode.MAIN),
        }));

        // ConstantsCreateGroupEvent has no other subscriber in this index.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.GroupAndDiscussionActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.event.ConstantsCreateGroupEvent.class, ThreadMode.MAIN),
        }));

        // The subscriber is a web plugin class rather than an activity or fragment; the index
        // treats any Class the same.
        putIndex(new SimpleSubscriberInfo(com.branoro.web.plugin.MideaWalletPlugin.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlWXPayResultEvent.class, ThreadMode.MAIN),
        }));

        // GetTeamInfoEvent is shared with ChatSettingActivity, and TeamJoinEvent with
        // GroupFragment, all in MAIN mode.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.GroupJoinActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.GetTeamInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamJoinEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.ApplyTeamEvent.class, ThreadMode.MAIN),
        }));

        // RefreshHomeUnreadEvent is also handled by ChatActivity and HomeFragment on the main
        // thread.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.GroupNoticeActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.PassTeamApplyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.TeamApplyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.RefreshHomeUnreadEvent.class, ThreadMode.MAIN),
        }));
    }

    /**
     * Uses the info's getSubscriberClass as the key, so the class passed to the
     * SimpleSubscriberInfo constructor is what lookups must match. HashMap.put replaces an earlier
     * entry for the same key without error, so listing a class twice keeps only the later handler
     * list.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * EventBus calls this for each class it visits while walking up a subscriber's class
     * hierarchy. A non-null result supplies that class's handlers directly, with no reflection
     * scan of that class. A null result makes EventBus try any other added index, then fall back
     * to scanning that class by reflection.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // An exact Class match; the map does no superclass matching itself. A lookup for an
        // unlisted class, such as an anonymous subclass of a listed fragment, finds nothing.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            // Null is the expected answer for every unlisted class and signals EventBus to use its
            // fallback, not an error.
            return null;
        }
    }
}

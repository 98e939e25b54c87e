/*
 * Shows the default account's mail folders in two sections, a common list and a custom folder
 * tree, stacked in one RecyclerView through a vlayout DelegateAdapter. Each onResume asks
 * MessagingController to list folders; mActivityListener filters them by the account's folder
 * display mode, sorts them and hands them to replaceAll, which splits them into the two sections.
 * On the UI thread each section's holders go through initData and dataBaseGetFolder, which fill
 * shared scratch lists of Element nodes; these are then copied into that section's own lists. The
 * first load adds a header and an adapter per section, and later loads call setData. initView must
 * run before any load, because addAdapter uses delegateAdapter.
 */
package com.drarezo.mail.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.melletix.k9.mail.Folder;
import com.melletix.k9.mail.MessagingException;
import com.drarezo.mail.Account;
import com.drarezo.mail.Preferences;
import com.drarezo.mail.adapter.BaseAdapter;
import com.drarezo.mail.adapter.MoreMailCommonAdapter;
import com.drarezo.mail.adapter.TreeViewAdapter;
import com.drarezo.mail.adapter.TreeViewItemClickListener;
import com.drarezo.mail.adapter.VLSingleViewAdapter;
import com.drarezo.mail.controller.MessagingController;
import com.drarezo.mail.entity.Element;
import com.drarezo.mail.event.MoreMailEvent;
import com.drarezo.mail.mailstore.LocalFolder;
import com.yonghui.zsyh.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;

/**
 * The section adapters report folder clicks back through onFolderItemClick, and
 * TreeViewItemClickListener calls onScrollRecyclerViewListener.
 */
public class MoreMailFoldersActivity extends MailBaseActivity implements BaseAdapter.FolderItemClickListenerImpl, TreeViewItemClickListener.ScrollRecyclerView {

    @BindView(R.id.recycle_view)
    RecyclerView recycleView;

    private DelegateAdapter delegateAdapter;

    private MoreMailCommonAdapter moreMailCommonAdapter;
    private TreeViewAdapter treeViewAdapter;
    /**
     * COMMON_HEADER and CUSTOM are passed to setSortKey on the two header adapters.
     */
    private int COMMON_HEADER = 0;
    private int COMMON_LIST = 1;
    private int CUSTOM = 2;
    private int CUSTOM_LIST = 3;

    /**
     * Holds every section adapter in the order it was added, and the whole list is handed to
     * delegateAdapter on each addition. On a first load with both sections the screen order is
     * common header, common list, custom header, custom tree.
     */
    private List<DelegateAdapter.Adapter> adapters = new ArrayList<>();

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private ActivityListener mActivityListener = new ActivityListener() {
        @Override
        public void listFolders(Account account, List<LocalFolder> folders) {
            super.listFolders(account, folders);
            // Callbacks for any account other than the one shown here are ignored.
            if (account.equals(mAccount)) {
                List<FolderInfoHolder> newFolders = new ArrayList<>();
                List<FolderInfoHolder> topFolders = new ArrayList<>(6);
                Account.FolderMode aMode = account.getFolderDisplayMode();
                // Inserts the flagged-messages folder at index 1 when it is not in the store, so
                // it goes through the same filtering as real folders. This mutates the caller's
                // list, and on an empty list add(1, …) throws; the catch then skips the insertion.
                try {
                    LocalFolder folder = account.getLocalStore().getFolder("K9Mail-FLAGGED");
                    if (!folder.exists()) {
                        folders.add(1, folder);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (LocalFolder folder : folders) {
                    Folder.FolderClass fMode = folder.getDisplayClass();
                    // Skips folders hidden by the display mode. FIRST_CLASS keeps only first-class
                    // folders, FIRST_AND_SECOND_CLASS keeps first and second class,
                    // NOT_SECOND_CLASS drops second class, and any other mode keeps all.
                    if ((aMode == Account.FolderMode.FIRST_CLASS &&
                            fMode != Folder.FolderClass.FIRST_CLASS)
                            || (aMode == Account.FolderMode.FIRST_AND_SECOND_CLASS &&
                            fMode != Folder.FolderClass.FIRST_CLASS &&
                            fMode != Folder.FolderClass.SECOND_CLASS)
                            || (aMode == Account.FolderMode.NOT_SECOND_CLASS &&
                            fMode == Folder.FolderClass.SECOND_CLASS)) {
                        continue;
                    }
                    FolderInfoHolder holder = null;
                    if (holder == null) {
                        holder = new FolderInfoHolder(context, folder, mAccount, -1);
                    } else {
                        holder.populate(context, folder, mAccount, -1);
                    }
                    // Top-group folders are kept only when their name matches the inbox, flagged,
                    // drafts, sent, trash or spam folder; other top-group folders are dropped.
                    // Folders outside the top group all go to newFolders.
                    if (folder.isInTopGroup()) {
                        if (TextUtils.equals(folder.getName(), mAccount.getInboxFolderName()) ||
                                TextUtils.equals(folder.getName(), "K9Mail-FLAGGED") ||
                                TextUtils.equals(folder.getName(), mAccount.getDraftsFolderName()) ||
                                TextUtils.equals(folder.getName(), mAccount.getSentFolderName()) ||
                                TextUtils.equals(folder.getName(), mAccount.getTrashFolderName()) ||
                                TextUtils.equals(folder.getName(), mAccount.getSpamFolderName())) {
                            topFolders.add(holder);
                        }
                    } else {
                        newFolders.add(holder);
                    }
                }
                // Each group is sorted by FolderInfoHolder's natural order, and the special
                // folders are placed ahead of the rest.
                Collections.sort(newFolders);
                Collections.sort(topFolders);
                topFolders.addAll(newFolders);
                replaceAll(topFolders);
            }
        }

        @Override
        public void listFoldersFinished(Account account) {
            super.listFoldersFinished(account);
        }
    };


    /**
     * Wraps a header view in a one-item adapter at full width (-1) and wrap-content height (-2),
     * with 5dp margins above and below. The sort key tells the header adapters apart.
     */
    private void addHeaderView(View itemView, int type) {
        VirtualLayoutManager.LayoutParams lp = new VirtualLayoutManager.LayoutParams(-1, -2);
        lp.topMargin = dip2px(this, 5);
        lp.bottomMargin = dip2px(this, 5);
        itemView.setLayoutParams(lp);
        LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper(0, 1);
        VLSingleViewAdapter singleViewAdapter = new VLSingleViewAdapter(itemView, linearLayoutHelper);
        singleViewAdapter.setSortKey(type);
        addAdapter(singleViewAdapter);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; 5dp at density 1.5 gives 7.5 +
     * 0.5 = 8 px.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Hands the full adapter list back to delegateAdapter and redraws, so each call rebuilds every
     * section's positions.
     */
    private void addAdapter(DelegateAdapter.Adapter adapter) {
        adapters.add(adapter);
        delegateAdapter.setAdapters(adapters);
        delegateAdapter.notifyDataSetChanged();
    }

    /**
     * Resets the shared scratch state and picks the root folders for one section;
     * dataBaseGetFolder then fills elements and elementsData from those roots. count is not reset
     * here, so Element ids keep growing across sections and reloads.
     */
    private void initData(List<FolderInfoHolder> customHolders) {
        if (elements == null) {
            elements = new ArrayList<>();
        } else {
            elements.clear();
        }
        if (elementsData == null) {
            elementsData = new ArrayList<>();
        } else {
            elementsData.clear();
        }
        parentMap.clear();
        topParentList.clear();
        // Collects the folder ids present in this section. A folder whose parent id is absent from
        // this set is treated as a root of the section.
        Set<String> keySet = new TreeSet<>();
        for (FolderInfoHolder folderInfoHolder : customHolders) {
            Folder folder = folderInfoHolder.folder;
            if (folder instanceof LocalFolder) {
                LocalFolder exchangeFolder = (LocalFolder) folder;
                String id = exchangeFolder.getFolderId();
                if (!TextUtils.isEmpty(id)) {
                    keySet.add(id);
                }
            }
        }
        Map<String, List<Element>> childrenOne = new HashMap<>();
        for (FolderInfoHolder folderInfoHolder : customHolders) {
            Folder folder = folderInfoHolder.folder;
            if (folder instanceof LocalFolder) {
                LocalFolder exchangeFolder = (LocalFolder) folder;
                String id = exchangeFolder.getFolderId();
                if (!TextUtils.isEmpty(id)) {
                    String parentIdStr = exchangeFolder.getParentId();
                    if (!keySet.contains(parentIdStr)) {
                        Element element = new Element(exchangeFolder.getName(), 0, topParentList.size() - 1, -1, true, false, folderInfoHolder, null);
                        topParentList.add(element);
                    } else {
                        String name = exchangeFolder.getName();
                        Element element = new Element(name, 0, 0, -1, false, false, folderInfoHolder, parentIdStr);
                        if (childrenOne.containsKey(parentIdStr)) {
                            List<Element> list = childrenOne.get(parentIdStr);
                            list.add(element);
                            childrenOne.put(parentIdStr, list);
                        } else {
                            List<Element> list = new ArrayList<>();
                            list.add(element);
                            childrenOne.put(parentIdStr, list);
                        }
                    }
                } else {
                    // A folder with no id becomes a root.
                    Element element = new Element(exchangeFolder.getName(), 0, 0, -1, true, false, folderInfoHolder, null);
                    topParentList.add(element);
                }
            }
        }
        // An exception from the walk is printed and swallowed, leaving whatever was filled so far
        // in the lists.
        try {
            dataBaseGetFolder(topParentList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursively numbers and places each element, reading child folders from the local store by
     * folder id. A parent is always added to elementsData before its descendants, so that list is
     * in pre-order. An element that has children is registered in parentMap under its own id, so
     * the children found next can look up their parent's id and level. An element lacking an id or
     * a parent id becomes a childless root at level 0.
     */
    private void dataBaseGetFolder(List<Element> elements) {
        for (Element element : elements) {
            try {
                LocalFolder exchangeFolder = (LocalFolder) element.getFolderInfoHolder().folder;
                String id = exchangeFolder.getFolderId();
                String parentIdStr = exchangeFolder.getParentId();
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(parentIdStr)) {
                    List<Element> elementList = mAccount.getLocalStore().getFolders(exchangeFolder.getFolderId());
                    if (parentMap.containsKey(parentIdStr)) {
                        Element element1 = parentMap.get(parentIdStr);
                        element.setParendId(element1.getId());
                        // Depth is the parent's level plus one, capped at 5; a chain of seven
                        // nested folders gives levels 0, 1, 2, 3, 4, 5, 5.
                        element.setLevel(element1.getLevel() + 1 <= 5 ? element1.getLevel() + 1 : 5);
                    } else {
                        element.setParendId(-1);
                        element.setLevel(0);
                    }
                    element.setId(count);
                    count++;
                    if (elementList.size() > 0) {
                        element.setHasChildren(true);
                        parentMap.put(id, element);
                        MoreMailFoldersActivity.this.elementsData.add(element);
                        // Only elements that started as roots of this pass are visible initially;
                        // deeper ones live only in elementsData.
                        if (topParentList.contains(element)) {
                            MoreMailFoldersActivity.this.elements.add(element);
                        }
                        dataBaseGetFolder(elementList);
                    } else {
                        element.setHasChildren(false);
                        if (topParentList.contains(element)) {
                            MoreMailFoldersActivity.this.elements.add(element);
                        }
                        MoreMailFoldersActivity.this.elementsData.add(element);
                    }
                } else {
                    element.setParendId(-1);
                    element.setLevel(0);
                    element.setId(count);
                    element.setHasChildren(false);
                    MoreMailFoldersActivity.this.elements.add(element);
                    MoreMailFoldersActivity.this.elementsData.add(element);
                    count++;
                }
            } catch (MessagingException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Maps a folder id to its Element, filled only for folders that have children.
     */
    private Map<String, Element> parentMap = new HashMap<>();
    private List<Element> topParentList = new ArrayList<>();
    /**
     * elements holds the initially visible roots, and elementsData holds every node in pre-order.
     * Both are shared by the two sections, so replaceAll copies them right after each initData
     * call.
     */
    private ArrayList<Element> elements;
    private ArrayList<Element> elementsData;
    private ArrayList<Element> commonElements = new ArrayList<>();
    private ArrayList<Element> commonElementsData = new ArrayList<>();
    private ArrayList<Element> customElements = new ArrayList<>();
    private ArrayList<Element> customElementsData = new ArrayList<>();
    /**
     * Running Element id counter, used only by dataBaseGetFolder.
     */
    private int count = 0;

    /**
     * Splits the folders into two groups. First-class folders, the flagged folder and "Virus
     * Items" (given a localized name and icon) go to the common group, and everything else goes to
     * the custom group. The view work is posted to the UI thread, so this may be called from the
     * listing thread.
     */
    private void replaceAll(List<FolderInfoHolder> folders) {
        List<FolderInfoHolder> commonHolders = new ArrayList<>();
        List<FolderInfoHolder> customHolders = new ArrayList<>();
        for (FolderInfoHolder folderInfoHolder : folders) {
            if (folderInfoHolder.folder.getDisplayClass().equals(Folder.FolderClass.FIRST_CLASS)) {
                commonHolders.add(folderInfoHolder);
            } else if (TextUtils.equals(folderInfoHolder.folder.getName(), "K9Mail-FLAGGED")) {
                commonHolders.add(folderInfoHolder);
            } else if (folderInfoHolder.folder.getName().equals("Virus Items")) {
                folderInfoHolder.displayName = context.getString(com.drarezo.mail.R.string.folder_virus_items);
                folderInfoHolder.iconRes = com.drarezo.mail.R.drawable.virus_item_icon;
                commonHolders.add(folderInfoHolder);
            } else {
                customHolders.add(folderInfoHolder);
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty group leaves its section untouched, keeping whatever a previous load
                // showed.
                if (commonHolders.size() > 0) {
                    initData(commonHolders);
                    commonElements.clear();
                    commonElementsData.clear();
                    commonElements.addAll(elements);
                    commonElementsData.addAll(elementsData);

                    if (moreMailCommonAdapter == null) {
                        View commonHeader = initCommonHeader(MoreMailFoldersActivity.this.getString(com.drarezo.mail.R.string.folder_more_common_header_name));
                        addHeaderView(commonHeader, COMMON_HEADER);
                        moreMailCommonAdapter = new MoreMailCommonAdapter(commonElements, commonElementsData, MoreMailFoldersActivity.this);
                        addAdapter(moreMailCommonAdapter);
                        TreeViewItemClickListener commonItemClickListener = new TreeViewItemClickListener(moreMailCommonAdapter, MoreMailFoldersActivity.this);
                        moreMailCommonAdapter.setOnItemClickListener(commonItemClickListener);
                    } else {
                        // setData takes the full node list first and the visible list second, the
                        // reverse of the constructor's order.
                        moreMailCommonAdapter.setData(commonElementsData, commonElements);
                    }
                }
                if (customHolders.size() > 0) {
                    // Runs after the common section is built because it reads commonElementsData.
                    // This keeps a folder already placed in the common tree, including its
                    // store-loaded descendants, from appearing again under custom.
                    moveCommonChildren(customHolders);
                    initData(customHolders);
                    customElements.clear();
                    customElementsData.clear();
                    customElements.addAll(elements);
                    customElementsData.addAll(elementsData);
                    if (treeViewAdapter == null) {
                        View commonHeader = initCommonHeader(MoreMailFoldersActivity.this.getString(com.drarezo.mail.R.string.folder_more_custom_header_name));
                        addHeaderView(commonHeader, CUSTOM);
                        treeViewAdapter = new TreeViewAdapter(customElements, customElementsData, MoreMailFoldersActivity.this);
                        addAdapter(treeViewAdapter);
                        TreeViewItemClickListener treeViewItemClickListener = new TreeViewItemClickListener(treeViewAdapter, MoreMailFoldersActivity.this);
                        treeViewAdapter.setOnItemClickListener(treeViewItemClickListener);
                    } else {
                        treeViewAdapter.setData(customElementsData, customElements);
                    }
                }
            }
        });
    }

    /**
     * Publishes the chosen folder and its position as a MoreMailEvent for subscribers, then closes
     * the screen.
     */
    @Override
    public void onFolderItemClick(FolderInfoHolder folderInfo, int position) {
        EventBus.getDefault().post(new MoreMailEvent(position, folderInfo));
        this.finish();
    }

    @Override
    public void onScrollRecyclerViewListener() {
        // Scrolls to the last item across all sections, not just the tree that was clicked.
        int position = delegateAdapter.getItemCount() - 1;
        recycleView.getLayoutManager().scrollToPosition(position);
    }

    private void moveCommonChildren(List<FolderInfoHolder> customHolders) {
        for (Element element : commonElementsData) {
            FolderInfoHolder folderInfoHolder = element.getFolderInfoHolder();
            // Matching relies on FolderInfoHolder.equals.
            if (customHolders.contains(folderInfoHolder)) {
                customHolders.remove(folderInfoHolder);
            }
        }
    }

    private View initCommonHeader(String headername) {
        // Inflated without a parent, so addHeaderView supplies the layout params.
        View commonView = LayoutInflater.from(this).inflate(com.drarezo.mail.R.layout.more_folders_item_header, null);
        TextView tv_header = (TextView) commonView.findViewById(com.drarezo.mail.R.id.header_tv);
        tv_header.setText(headername);
        return commonView;
    }

    private Account mAccount;

    /**
     * Views must be bound before initActionbar and initView use toolbar and recycleView. The
     * folders shown are always those of the default account.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.drarezo.mail.R.layout.activity_more_mail_folders);
        ButterKnife.bind(this);
        initActionbar(toolbar);
        Preferences prefs = Preferences.getPreferences(getApplicationContext());
        mAccount = prefs.getDefaultAccount();
        initView();

    }

    @Override
    public int getCustomActionBarLayout() {
        return com.drarezo.mail.R.layout.layout_more_mail_folder_view_bar;
    }

    @Override
    public Toolbar.LayoutParams getCustomActionBarLayoutParams() {
        // The custom action bar layout fills the toolbar in both directions (-1).
        return new Toolbar.LayoutParams(-1, -1);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads folders on every resume; results arrive through mActivityListener, and repeat
        // loads refresh the existing adapters.
        MessagingController.getInstance(getApplication())
                .listFolders(mAccount, false, mActivityListener);
    }

    private void initView() {
        // delegateAdapter must exist before any addAdapter call from replaceAll.
        final VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recycleView.setLayoutManager(layoutManager);
        recycleView.setAdapter(delegateAdapter);
    }

    @Override
    protected void initActionbar(@NonNull Toolbar actionBar) {
        super.initActionbar(actionBar);
        // The back button comes from the custom bar layout and behaves like the system back key.
        ImageView backButton = (ImageView) actionBar.findViewById(com.drarezo.mail.R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreMailFoldersActivity.this.onBackPressed();
            }
        });
    }


}

package com.drarezo.mail.adapter;

import com.drarezo.mail.entity.Element;

import java.util.List;

/** The folder picker's section of the account's own folders, a tree of subfolders. */
public class TreeViewAdapter extends BaseAdapter {
    public TreeViewAdapter(List<Element> elements, List<Element> elementsData, FolderItemClickListenerImpl folderItemClickListener) {
        super(elements, elementsData, folderItemClickListener);
    }
}

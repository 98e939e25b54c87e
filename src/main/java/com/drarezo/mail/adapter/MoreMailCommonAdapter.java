package com.drarezo.mail.adapter;

import com.drarezo.mail.entity.Element;

import java.util.List;

/** The folder picker's section of the common folders (the server's top folders, flagged, virus items). */
public class MoreMailCommonAdapter extends BaseAdapter {
    public MoreMailCommonAdapter(List<Element> elements, List<Element> elementsData, FolderItemClickListenerImpl folderItemClickListener) {
        super(elements, elementsData, folderItemClickListener);
    }
}

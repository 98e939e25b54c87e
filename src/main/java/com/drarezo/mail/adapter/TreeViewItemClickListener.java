package com.drarezo.mail.adapter;

import com.drarezo.mail.entity.Element;

import java.util.List;

/**
 * The clicks of a folder picker section: a row's tap picks its folder; its arrow shows its
 * subfolders right after it (and asks to scroll when it is the last row) or hides its whole
 * subtree.
 */
public class TreeViewItemClickListener {
    private final BaseAdapter adapter;
    private final ScrollRecyclerView scrollRecyclerView;

    public TreeViewItemClickListener(BaseAdapter adapter, ScrollRecyclerView scrollRecyclerView) {
        this.adapter = adapter;
        this.scrollRecyclerView = scrollRecyclerView;
    }

    public void onItemClick(int position) {
        Element element = adapter.getElements().get(position);
        adapter.getFolderItemClickListener().onFolderItemClick(element.getFolderInfoHolder(), position);
    }

    public void onExpandClick(int position) {
        List<Element> elements = adapter.getElements();
        Element element = elements.get(position);
        if (!element.isHasChildren()) {
            return;
        }
        if (element.isExpanded()) {
            element.setExpanded(false);
            // the rows after it that are deeper are its subtree
            while (position + 1 < elements.size() && elements.get(position + 1).getLevel() > element.getLevel()) {
                elements.get(position + 1).setExpanded(false);
                elements.remove(position + 1);
            }
        } else {
            element.setExpanded(true);
            boolean last = position == elements.size() - 1;
            int at = position + 1;
            for (Element child : adapter.getElementsData()) {
                if (child.getParendId() == element.getId()) {
                    elements.add(at++, child);
                }
            }
            if (last) {
                scrollRecyclerView.onScrollRecyclerViewListener();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** Scrolls the picker's list to its end. */
    public interface ScrollRecyclerView {
        void onScrollRecyclerViewListener();
    }
}

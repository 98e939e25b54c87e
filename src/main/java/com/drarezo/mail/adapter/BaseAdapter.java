/*
 * Subclasses only pass their lists to the constructor; all binding happens here. Rows are drawn
 * from elements. TreeViewItemClickListener reads elementsData, inserts and removes entries of
 * elements, then calls notifyDataSetChanged on this adapter. Each row's tap and arrow tap report
 * the bound position, and do nothing until setOnItemClickListener has been called.
 * FolderItemClickListenerImpl is only held and handed out here; the click listener is what calls
 * it.
 */
package com.drarezo.mail.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.drarezo.mail.R;
import com.drarezo.mail.activity.FolderInfoHolder;
import com.drarezo.mail.entity.Element;

import java.util.List;

/**
 * A section of the folder picker: the rows shown (elements: the roots, and the subfolders of
 * each expanded row after it) out of all the section's folders (elementsData, parent before its
 * subtree). A row's tap picks its folder, its arrow shows or hides its subfolders; both go
 * through the TreeViewItemClickListener set.
 */
public abstract class BaseAdapter extends DelegateAdapter.Adapter<BaseAdapter.FolderViewHolder> {
    /**
     * The shown rows; the expand handler adds to and removes from this list in place, so it must
     * support both.
     */
    private List<Element> elements;
    /**
     * Every folder of the section, shown or not; this adapter never changes it.
     */
    private List<Element> elementsData;
    private final FolderItemClickListenerImpl folderItemClickListener;
    private TreeViewItemClickListener onItemClickListener;

    public BaseAdapter(List<Element> elements, List<Element> elementsData, FolderItemClickListenerImpl folderItemClickListener) {
        this.elements = elements;
        this.elementsData = elementsData;
        this.folderItemClickListener = folderItemClickListener;
    }

    /**
     * Takes the full list first and the shown list second, the reverse of the constructor's order.
     */
    public void setData(List<Element> elementsData, List<Element> elements) {
        this.elementsData = elementsData;
        this.elements = elements;
        notifyDataSetChanged();
    }

    public List<Element> getElements() {
        return elements;
    }

    public List<Element> getElementsData() {
        return elementsData;
    }

    public FolderItemClickListenerImpl getFolderItemClickListener() {
        return folderItemClickListener;
    }

    public void setOnItemClickListener(TreeViewItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.more_folders_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, final int position) {
        Element element = elements.get(position);
        FolderInfoHolder folder = element.getFolderInfoHolder();
        holder.name.setText(folder.displayName);
        // An iconRes of 0 means the folder has no icon of its own, so the generic folder icon is
        // used.
        holder.icon.setImageResource(folder.iconRes != 0 ? folder.iconRes : R.drawable.mc_mail_ic_custom_folder);
        // each level is indented by the icon's width
        int indent = (int) (24 * holder.itemView.getResources().getDisplayMetrics().density * element.getLevel());
        // Only the left padding is replaced. For example, level 2 at density 3.0 gives 24 × 3.0 ×
        // 2 = 144 px, and level 0 gives none.
        holder.itemView.setPadding(indent, holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), holder.itemView.getPaddingBottom());
        // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without children
        // line up.
        holder.expand.setVisibility(element.isHasChildren() ? View.VISIBLE : View.INVISIBLE);
        // Turned 90 degrees while expanded, flat while collapsed.
        holder.expand.setRotation(element.isExpanded() ? 90 : 0);
        // The position is the one captured at bind; each expand or collapse calls
        // notifyDataSetChanged, which rebinds every row and so refreshes it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap is dropped.
                if (onItemClickListener != null) onItemClickListener.onItemClick(position);
            }
        });
        holder.expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) onItemClickListener.onExpandClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final ImageView expand;

        FolderViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.folder_icon);
            name = (TextView) itemView.findViewById(R.id.folder_name);
            expand = (ImageView) itemView.findViewById(R.id.folder_expand);
        }
    }

    /** Told of the folder picked. */
    public interface FolderItemClickListenerImpl {
        /**
         * Gets the folder and its index among the shown rows, not among all of the section's
         * folders.
         */
        void onFolderItemClick(FolderInfoHolder folderInfo, int position);
    }
}

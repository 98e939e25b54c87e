/*
 * Builds a chooser screen from fragment_group_discussion: it binds the tab group and frame with
 * ButterKnife, reads four label strings from resources, and places a newly created
 * GroupChooseFragment in my_group_frame through the child fragment manager.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.utils.FragmentUtil;
import com.branoro.widget.NestRadioGroup;
import com.yonghui.zsyh.R;

public class GroupAndDiscussionChooseFragment extends McBaseChooserFragment {
    String chatLabel;
    String groupTitle;
    String discussionAddLabel;
    String groupAddLabel;


    GroupChooseFragment groupChooseFragment;

    /**
     * Package-private rather than private because the generated _ViewBinding class in the same
     * package assigns these fields directly.
     */
    @BindView(R.id.my_group_frame)
    FrameLayout my_group_frame;

    @BindView(R.id.tabs)
    NestRadioGroup tabs;

    public static GroupAndDiscussionChooseFragment newInstance() {
        GroupAndDiscussionChooseFragment fragment = new GroupAndDiscussionChooseFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_discussion, container, false);
        ButterKnife.bind(this, view);
        setup();
        return view;
    }

    /**
     * Runs on every onCreateView, so each new view gets a newly created GroupChooseFragment.
     * createGroupFragment must come first, or on the first pass the replace call would receive
     * null.
     */
    void setup() {
        createGroupFragment();
        chatLabel = getString(R.string.groupchat);
        groupTitle = getString(R.string.group_title);
        discussionAddLabel = getString(R.string.discussion_add);
        groupAddLabel = getString(R.string.group_add);
        FragmentUtil.replaceFragment(getChildFragmentManager(), groupChooseFragment, R.id.my_group_frame);
    }

    /**
     * A subclass can override this to put a different fragment in my_group_frame, as long as it
     * assigns a GroupChooseFragment (or subclass) to groupChooseFragment.
     */
    protected void createGroupFragment() {
        groupChooseFragment = new GroupChooseFragment();
    }

    @Override
    public void onEmptySelection() {

    }
}

package com.branoro.model;

import com.branoro.im.sdk.model.Member;

/**
 * A team member with the display data of the person (from the organisation table).
 */
public class GroupMemberSortModel {
    private Member member;
    private SortModel sortModel;

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public SortModel getSortModel() {
        return sortModel;
    }

    public void setSortModel(SortModel sortModel) {
        this.sortModel = sortModel;
    }
}

package com.drarezo.mail.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarezo.mail.search.SearchSpecification.Attribute;
import com.melletix.k9.mail.Folder;
import com.drarezo.mail.search.SearchSpecification.SearchCondition;
import com.drarezo.mail.search.SearchSpecification.SearchField;

import java.util.ArrayList;
import java.util.List;

/**
 * A search over the local store: the accounts and folders it covers and its conditions. A manual
 * search is one the user typed (the search screen); one with remote search enabled may also ask
 * the server.
 */
public class LocalSearch implements Parcelable {
    private String mName;
    private final List<String> mFolders = new ArrayList<>();
    private final List<String> mAccountUuids = new ArrayList<>();
    private final List<SearchCondition> mConditions = new ArrayList<>();
    private final List<SearchCondition> mAlternatives = new ArrayList<>();
    private Folder.SearchCondition mRemoteSearchCondition = Folder.SearchCondition.TEXT;
    private boolean mManualSearch;
    private boolean mRemoteSearch;
    private Object mTag;

    public LocalSearch() {
        this(null);
    }

    public LocalSearch(String name) {
        mName = name;
    }

    public void setName(String name) {
        mName = name;
    }

    /** The flagged pseudo-folder's search: the flagged messages of every folder. */
    public static LocalSearch newFlaggedSearch() {
        LocalSearch search = new LocalSearch("K9Mail-FLAGGED");
        search.and(SearchField.FLAGGED, "1", Attribute.EQUALS);
        return search;
    }

    public void addAllowedFolder(String name) {
        mFolders.add(name);
    }

    public void addAccountUuid(String uuid) {
        mAccountUuids.add(uuid);
    }

    public void and(SearchField field, String value, Attribute attribute) {
        mConditions.add(new SearchCondition(field, attribute, value));
    }

    public void and(SearchCondition condition) {
        mConditions.add(condition);
    }

    /** One of the conditions given with or must hold. */
    public void or(SearchCondition condition) {
        mAlternatives.add(new SearchCondition(condition.field, condition.attribute, condition.value, true));
    }

    /** What a remote search of this search matches its text against. */
    public void setRemoteSearchCondition(Folder.SearchCondition condition) {
        mRemoteSearchCondition = condition;
    }

    public Folder.SearchCondition getRemoteSearchCondition() {
        return mRemoteSearchCondition;
    }

    public String getName() {
        return mName;
    }

    public List<String> getFolderNames() {
        return mFolders;
    }

    public String[] getAccountUuids() {
        return mAccountUuids.toArray(new String[0]);
    }

    /** The conditions: one of the folders (when any are named) and each of the others. */
    public List<SearchCondition> getConditions() {
        List<SearchCondition> conditions = new ArrayList<>();
        for (String folder : mFolders) {
            conditions.add(new SearchCondition(SearchField.FOLDER, Attribute.EQUALS, folder));
        }
        conditions.addAll(mConditions);
        conditions.addAll(mAlternatives);
        return conditions;
    }

    public boolean isFlaggedSearch() {
        for (SearchCondition condition : mConditions) {
            if (condition.field == SearchField.FLAGGED && condition.attribute == Attribute.EQUALS && "1".equals(condition.value)) {
                return true;
            }
        }
        return false;
    }

    public boolean isManualSearch() {
        return mManualSearch;
    }

    public void setManualSearch(boolean manualSearch) {
        mManualSearch = manualSearch;
    }

    public boolean enableRemoteSearch() {
        return mRemoteSearch;
    }

    public void setRemoteSearch(boolean remoteSearch) {
        mRemoteSearch = remoteSearch;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    /** The text a remote search sends: the value of the first text condition (null if none). */
    public String getRemoteSearchArguments() {
        for (SearchCondition condition : getConditions()) {
            if (condition.attribute == Attribute.CONTAINS) {
                return condition.value;
            }
        }
        return null;
    }

    /** The required and forbidden flags of a remote search, or null when the search has no flag conditions. */
    @SuppressWarnings("unchecked")
    public java.util.Set<com.melletix.k9.mail.Flag>[] getRemoteSearchFlags() {
        java.util.Set<com.melletix.k9.mail.Flag> required = new java.util.HashSet<>();
        java.util.Set<com.melletix.k9.mail.Flag> forbidden = new java.util.HashSet<>();
        for (SearchCondition condition : mConditions) {
            com.melletix.k9.mail.Flag flag = condition.field == SearchField.FLAGGED ? com.melletix.k9.mail.Flag.FLAGGED
                    : condition.field == SearchField.READ ? com.melletix.k9.mail.Flag.SEEN : null;
            if (flag != null) {
                ("1".equals(condition.value) == (condition.attribute == Attribute.EQUALS) ? required : forbidden).add(flag);
            }
        }
        return required.isEmpty() && forbidden.isEmpty() ? null : new java.util.Set[]{required, forbidden};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeStringList(mFolders);
        dest.writeStringList(mAccountUuids);
        List<SearchCondition> conditions = new ArrayList<>(mConditions);
        conditions.addAll(mAlternatives);
        dest.writeInt(conditions.size());
        for (SearchCondition condition : conditions) {
            dest.writeString(condition.field.name());
            dest.writeString(condition.attribute.name());
            dest.writeString(condition.value);
            dest.writeInt(condition.alternative ? 1 : 0);
        }
        dest.writeString(mRemoteSearchCondition.name());
        dest.writeInt(mManualSearch ? 1 : 0);
        dest.writeInt(mRemoteSearch ? 1 : 0);
        dest.writeValue(mTag);
    }

    public static final Creator<LocalSearch> CREATOR = new Creator<LocalSearch>() {
        @Override
        public LocalSearch createFromParcel(Parcel in) {
            LocalSearch search = new LocalSearch(in.readString());
            in.readStringList(search.mFolders);
            in.readStringList(search.mAccountUuids);
            for (int i = in.readInt(); i > 0; i--) {
                SearchCondition condition = new SearchCondition(SearchField.valueOf(in.readString()),
                        Attribute.valueOf(in.readString()), in.readString(), in.readInt() == 1);
                (condition.alternative ? search.mAlternatives : search.mConditions).add(condition);
            }
            search.mRemoteSearchCondition = Folder.SearchCondition.valueOf(in.readString());
            search.mManualSearch = in.readInt() == 1;
            search.mRemoteSearch = in.readInt() == 1;
            search.mTag = in.readValue(LocalSearch.class.getClassLoader());
            return search;
        }

        @Override
        public LocalSearch[] newArray(int size) {
            return new LocalSearch[size];
        }
    };
}

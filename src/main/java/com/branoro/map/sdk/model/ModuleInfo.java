/*
 * Holds one app-store module both as an ORMLite row keyed by identifier and, through
 * JsonParcelable, as a parcel of its JSON form. The state, displayType and old build and version
 * fields record the local copy next to what the server offers. isUpdatable compares buildNo with
 * oldBuildNo, isBusy reads state and isDeletable reads displayType. Because equals and hashCode
 * look only at identifier, list and set lookups match two copies of a module whatever their other
 * fields hold.
 */
package com.branoro.map.sdk.model;

import com.branoro.utils.JsonParcelable;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A module (app) of the app store, as sent by the MAM server and stored in ModuleTable.
 * state: 0 idle/failed, 1 downloaded or install failed, 2 unzipping, 3 installed, 5 downloading,
 * 6 waiting. modType: 0 H5 zip, 1 URL, 2 foreign APK, 3 action JSON. displayType: below 3 recent
 * or favourite (2 favourite, 1 fixed), 3 removed. Two modules are equal when their identifiers
 * are.
 */
@DatabaseTable(tableName = "ModuleTable")
public class ModuleInfo extends JsonParcelable {
    /**
     * Primary key and the only input of equals and hashCode, so it must not change while the
     * object is held in a hashed collection.
     */
    @DatabaseField(id = true)
    private String identifier;
    @DatabaseField
    private int platform;
    @DatabaseField
    private String name;
    @DatabaseField
    private String alias;
    @DatabaseField
    private String icon;
    /**
     * The server's build, compared by isUpdatable with oldBuildNo.
     */
    @DatabaseField
    private String buildNo;
    @DatabaseField
    private String version;
    @DatabaseField
    private String modifiedTime;
    @DatabaseField
    private int size;
    @DatabaseField
    private String bundle;
    @DatabaseField
    private int seq;
    @DatabaseField
    private boolean autoDownload;
    @DatabaseField
    private boolean autoUpdate;
    @DatabaseField
    private boolean hidden;
    /**
     * isDeletable refuses only the value 1.
     */
    @DatabaseField
    private int displayType;
    @DatabaseField
    private String categoryName;
    /**
     * Build of the local copy; while it is null, any non-null buildNo makes isUpdatable true.
     */
    @DatabaseField
    private String oldBuildNo;
    @DatabaseField
    private String oldVersion;
    /**
     * Uses the codes in the class comment; isBusy treats 2, 5 and 6 as busy.
     */
    @DatabaseField
    private int state;
    @DatabaseField
    private int taskCount;
    @DatabaseField
    private String taskCountUrl;
    /**
     * Written only through setOrder; this class has no getter for it.
     */
    @DatabaseField
    private int sort;
    /**
     * Separate from displayType: setFavorite changes only this flag.
     */
    @DatabaseField
    private boolean isFavorite;
    @DatabaseField
    private int modType;
    @DatabaseField
    private boolean deprecated;
    @DatabaseField
    private String foreignUrl;
    @DatabaseField
    private String androidPackage;
    @DatabaseField
    private boolean frequent;
    @DatabaseField
    private int seqShopping;
    @DatabaseField
    private String cornerPic;
    @DatabaseField
    private boolean cornerPicAvailable;
    @DatabaseField
    private String h5GuideUrl;
    @DatabaseField
    private String releaseNote;
    /**
     * Kept as the raw string, not parsed.
     */
    @DatabaseField
    private String extras;
    @DatabaseField
    private boolean forceUpdate;
    @DatabaseField
    private String summary;
    /**
     * Not stored: download progress (Integer) or the row's category (CategoryInfo).
     */
    private transient Object tag;
    /**
     * Not stored: the category alias, filled by the category query.
     */
    private transient String arg2;

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Changes the row this object saves to and its hash, so take it out of any HashSet or HashMap
     * first.
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBuildNo() {
        return buildNo;
    }

    public void setBuildNo(String buildNo) {
        this.buildNo = buildNo;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getBundle() {
        return bundle;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * A module delivered as a native package rather than H5 files. None of the module types of
     * this app (modType 0..3: H5 zip, URL, foreign APK, action JSON) is one.
     */
    public boolean isNative() {
        // Always false, so any check on it takes the non-native branch for every module.
        return false;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getOldBuildNo() {
        return oldBuildNo;
    }

    /**
     * Setting this equal to buildNo makes isUpdatable return false.
     */
    public void setOldBuildNo(String oldBuildNo) {
        this.oldBuildNo = oldBuildNo;
    }

    public String getOldVersion() {
        return oldVersion;
    }

    public void setOldVersion(String oldVersion) {
        this.oldVersion = oldVersion;
    }

    public int getState() {
        return state;
    }

    /**
     * Changes only this object; the row changes only once a DAO saves it.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public String getTaskCountUrl() {
        return taskCountUrl;
    }

    public void setTaskCountUrl(String taskCountUrl) {
        this.taskCountUrl = taskCountUrl;
    }

    /**
     * Writes the sort field under a different name.
     */
    public void setOrder(int sort) {
        this.sort = sort;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getModType() {
        return modType;
    }

    public void setModType(int modType) {
        this.modType = modType;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
    }

    public String getForeignUrl() {
        return foreignUrl;
    }

    public void setForeignUrl(String foreignUrl) {
        this.foreignUrl = foreignUrl;
    }

    public String getAndroidPackage() {
        return androidPackage;
    }

    public void setAndroidPackage(String androidPackage) {
        this.androidPackage = androidPackage;
    }

    public void setFrequent(boolean frequent) {
        this.frequent = frequent;
    }

    public void setSeqShopping(int seqShopping) {
        this.seqShopping = seqShopping;
    }

    public void setCornerPic(String cornerPic) {
        this.cornerPic = cornerPic;
    }

    public void setCornerPicAvailable(boolean cornerPicAvailable) {
        this.cornerPicAvailable = cornerPicAvailable;
    }

    public String getH5GuideUrl() {
        return h5GuideUrl;
    }

    public void setH5GuideUrl(String h5GuideUrl) {
        this.h5GuideUrl = h5GuideUrl;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }

    /**
     * Typed as Object, so callers cast it back to what was stored, and a cast to the wrong type
     * throws ClassCastException.
     */
    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * The server has a build other than the installed one (a module never installed has no old
     * build, so it counts as updatable too).
     */
    public boolean isUpdatable() {
        // Example: buildNo "12" with oldBuildNo "11" gives true, and both "12" gives false. A null
        // buildNo gives false even when oldBuildNo is set.
        return buildNo != null && !buildNo.equals(oldBuildNo);
    }

    /**
     * Waiting, downloading or unzipping.
     */
    public boolean isBusy() {
        // Example: state 5 gives true, while 0, 1 and 3 give false.
        return state == 2 || state == 5 || state == 6;
    }

    /**
     * Fixed modules (displayType 1) cannot be removed from the favourites.
     */
    public boolean isDeletable() {
        // Example: displayType 2 or 3 gives true; only 1 gives false.
        return displayType != 1;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is equal before any field is read.
        if (this == o) {
            return true;
        }
        // instanceof also rejects null and lets a subclass compare equal by identifier.
        if (!(o instanceof ModuleInfo)) {
            return false;
        }
        String other = ((ModuleInfo) o).identifier;
        // Two modules with null identifiers count as equal.
        return identifier == null ? other == null : identifier.equals(other);
    }

    @Override
    public int hashCode() {
        // A null identifier hashes to 0, matching equals, which treats two null identifiers as
        // equal.
        return identifier == null ? 0 : identifier.hashCode();
    }

    /** Parcelled as its JSON form (it crosses to the web process through IModule and is deep-copied by McParcelableUtil). */
    public static final Creator<ModuleInfo> CREATOR = creator(ModuleInfo.class);
}

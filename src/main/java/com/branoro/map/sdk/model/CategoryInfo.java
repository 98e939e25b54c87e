/*
 * Maps one category row in CategoryTable. Because name is the primary key, a createOrUpdate for a
 * category with an existing name replaces that row.
 */
package com.branoro.map.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * An app-store category (CategoryTable). The server sends its modules with it; they are stored in
 * ModuleTable, not here.
 */
@DatabaseTable(tableName = "CategoryTable")
public class CategoryInfo {
    @DatabaseField(id = true)
    private String name;
    @DatabaseField
    private String alias;
    @DatabaseField
    private String icon;
    /**
     * Ordering key used by CategoryDao.queryAllBySort.
     */
    @DatabaseField
    private int seq;
    @DatabaseField
    private String summary;

    /**
     * Has no DatabaseField, so it is never stored and stays null on categories read back from the
     * table.
     */
    private List<ModuleInfo> modules;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<ModuleInfo> getModules() {
        return modules;
    }
}

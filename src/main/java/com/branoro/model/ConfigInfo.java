package com.branoro.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One app setting (table configinfo): a key and its text value, global or, with uid set, per user.
 */
@DatabaseTable(tableName = "configinfo")
public class ConfigInfo {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "config_key", index = true)
    private String key;

    @DatabaseField(columnName = "config_value")
    private String value;

    @DatabaseField(columnName = "uid")
    private String uid;

    ConfigInfo() {
        // for ORMLite
    }

    public ConfigInfo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}

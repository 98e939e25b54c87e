/*
 * A public-field holder for one to-do entry, with creator, subject, link, module, model and time
 * data and two extra params; it has no logic or defaults.
 */
package com.branoro.waitdo;

public class ToDoVo {
    public String id;
    public String key;
    public String creator;
    public String creatorName;
    public String subject;
    public String link;
    public int level;
    public String moduleName;
    public String modelName;
    public String createTime;
    public String modelId;
    public int type;
    public String param1;
    public String param2;
    public String appName;
}

package com.branoro.map.sdk.rest.result;

import com.branoro.map.sdk.model.CategoryInfo;

import java.util.List;

/**
 * The user's app-store content: categories with their modules.
 */
public class GetWidgets {
    private List<CategoryInfo> categories;

    public List<CategoryInfo> getCategories() {
        return categories;
    }
}

package com.branoro.adapter;

import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app store's rows (AppListAdapter): category headers and live download progress. */
@RunWith(RobolectricTestRunner.class)
public class AppListAdapterTest {
    private static ModuleInfo module(String identifier, String category) {
        ModuleInfo module = new ModuleInfo();
        module.setIdentifier(identifier);
        module.setCategoryName(category);
        module.setBuildNo("2");
        return module;
    }

    /** Each category's modules follow its header row; the headers are the sticky rows. */
    @Test
    public void categoryHeaderPrecedesItsModules() {
        AppListAdapter adapter = new AppListAdapter(true);
        adapter.setModules(Arrays.asList(module("a", "Office"), module("b", "Office"), module("c", "Tools")));
        assertEquals(5, adapter.getItemCount());
        boolean[] headers = {true, false, false, true, false};
        for (int i = 0; i < headers.length; i++) {
            assertEquals("row " + i, headers[i], adapter.isStickyHeader(i));
        }
        assertEquals("Tools", adapter.itemList.get(3).obj);
        assertEquals("c", ((ModuleInfo) adapter.itemList.get(4).obj).getIdentifier());
    }

    /** A progress event updates its module's row; once installed (state 3) the module's build is the installed one. */
    @Test
    public void progressEventsReachTheirModule() {
        AppListAdapter adapter = new AppListAdapter(true);
        ModuleInfo tools = module("c", "Tools");
        adapter.setModules(Arrays.asList(module("a", "Office"), tools));
        adapter.notifyItemProgress(new RefreshModuleProgressEvent("c", 40));
        assertEquals(5, tools.getState());
        assertEquals(40, tools.getTag());
        assertTrue(tools.isUpdatable());
        adapter.notifyItemProgress(new RefreshModuleProgressEvent(3, "c"));
        assertFalse(tools.isUpdatable());
    }
}

package com.branoro.map.sdk.event;

import com.branoro.map.sdk.model.ModuleInfo;

import java.util.Collection;

/**
 * Events of the module platform (MAM), posted on EventBus.
 */
public class MdEvent {

    public enum Status {
        Success, Fail
    }

    /**
     * The module list in the database changed; screens reload it.
     */
    public static class RefreshModuleEvent {
    }

    /**
     * The app language changed; screens are rebuilt.
     */
    public static class RefreshLanguageEvent {
    }

    /**
     * The messages of a chat were cleared.
     */
    public static class MessageClearEvent {
    }

    /**
     * Result of removing modules from the favourites.
     */
    public static class ModuleDeleteEvent {
        private final Collection<ModuleInfo> modules;
        private final boolean success;
        private final Throwable error;

        public ModuleDeleteEvent(Collection<ModuleInfo> modules, boolean success) {
            this.modules = modules;
            this.success = success;
            this.error = null;
        }

        public ModuleDeleteEvent(Collection<ModuleInfo> modules, Throwable error) {
            this.modules = modules;
            this.success = false;
            this.error = error;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * Progress of the app update download. progress is 0..100 while downloading,
     * Integer.MIN_VALUE when it failed and above 100 (101) when done, with path naming the file.
     */
    public static class RefreshAppUpdateProgressEvent {
        private final int progress;
        private final String path;

        public RefreshAppUpdateProgressEvent(int progress, String path) {
            this.progress = progress;
            this.path = path;
        }

        public int getProgress() {
            return progress;
        }

        public String getPath() {
            return path;
        }
    }
}

package com.branoro.map.sdk.event;

/**
 * State or download progress of one module. States: 0 idle/failed, 1 downloaded, 2 unzipping,
 * 3 installed, 5 downloading, 6 waiting.
 */
public class RefreshModuleProgressEvent {
    private final String moduleId;
    private final int state;
    private final int progress;

    /**
     * A state change without progress.
     */
    public RefreshModuleProgressEvent(int state, String moduleId) {
        this.state = state;
        this.moduleId = moduleId;
        this.progress = 0;
    }

    /**
     * Download progress in percent; the module is downloading (state 5).
     */
    public RefreshModuleProgressEvent(String moduleId, int progress) {
        this.state = 5;
        this.moduleId = moduleId;
        this.progress = progress;
    }

    public String getModuleId() {
        return moduleId;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }
}

package com.branoro.events;

/**
 * A page opens another module or page and names a JS function of its own to run when the user comes back.
 */
public class H5CallbackFunctionEvent {
    private final String function;

    public H5CallbackFunctionEvent(String function) {
        this.function = function;
    }

    public String getFunction() {
        return function;
    }
}

package com.branoro.serviceno.event;

import com.branoro.serviceno.info.ServiceInfo;

/**
 * Posted on EventBus when a service account was switched off and must leave the lists.
 */
public class ServiceDisableEvent {
    private final ServiceInfo serviceInfo;

    public ServiceDisableEvent(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }
}

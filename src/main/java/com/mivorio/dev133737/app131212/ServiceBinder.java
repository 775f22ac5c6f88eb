/*
 * Returns the wrapped service, so a client in the same process can cast it directly, as
 * RadioConnection does.
 */
package com.mivorio.dev133737.app131212;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service itself.
 */
public final class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}

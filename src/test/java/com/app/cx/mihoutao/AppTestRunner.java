package com.app.cx.mihoutao;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * Robolectric as the app's host, with the stand-in backend started on 127.0.0.1 before the app's
 * classes load, so MConstans.SERVER_IP points at it.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        Backend.start();
    }
}

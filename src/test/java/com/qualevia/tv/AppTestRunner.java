package com.qualevia.tv;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the API server stand-in's package loaded outside the sandbox, so a test
 * reaches the server that ServerHost started, and the request signer on Robolectric's clock, so a
 * test can fix the time it signs.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.qualevia.tv.server")
                .addInstrumentedClass("com.qualevia.tv.net.RetrofitClient$HeaderInterceptor")
                .build();
    }
}

package app.test;

import android.os.Bundle;
import android.test.InstrumentationTestRunner;

import androidx.multidex.MultiDex;

/**
 * Runs instrumentation tests in a multidex build.
 */
public class MultiDexTestRunner extends InstrumentationTestRunner {

    @Override
    public void onCreate(Bundle arguments) {
        // Must run before super.onCreate, so that classes in secondary dex files can be loaded
        // before the runner loads the tests.
        MultiDex.installInstrumentation(getContext(), getTargetContext());
        super.onCreate(arguments);
    }
}

package init;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import app.imagepipeline.PipelineConfigFactory;

/**
 * Opens what every process needs before anything reads it: the MMKV store behind AppStore/UserStore
 * and the Fresco image pipeline. The application's hooks call it more than once; only the first
 * call does the work.
 */
public class ModuleInitializer {

    public static boolean initialized;

    /**
     * @param context  the application context
     * @param withImagePipeline false when only the store is needed
     */
    public void initialize(Context context, boolean withImagePipeline) {
        synchronized (ModuleInitializer.class) {
            if (initialized) {
                return;
            }
            MMKV.initialize(context);
            if (withImagePipeline) {
                new PipelineConfigFactory().configureImagePipeline(context);
                initialized = true;
            }
        }
    }
}

/*
 * Pool factory whose create returns a new DefaultTempFileManager on every call, typed as Object.
 */
package tempfile;

import pool.FactoryPools.Factory;

public class TempFileManagerFactory implements Factory {
    public TempFileManager newTempFileManager() {
        return new DefaultTempFileManager();
    }

    @Override
    public Object create() {
        return newTempFileManager();
    }
}

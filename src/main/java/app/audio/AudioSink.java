/*
 * Declares an audio output that takes a path, starts, receives sample buffers with volume and
 * timestamp, and closes.
 */
package app.audio;

import java.io.IOException;

public interface AudioSink {


    void setOutputPath(String path);

    void start() throws IOException;

    void writeSamples(byte[] data, int size, float volume, long presentationTimeUs) throws Exception;

    void close();
}

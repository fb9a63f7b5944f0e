// Stand-in for ExoPlayer's DatabaseProvider: the cache keeps its index in files, no database.
package com.google.android.exoplayer2.database;

public interface DatabaseProvider {
}

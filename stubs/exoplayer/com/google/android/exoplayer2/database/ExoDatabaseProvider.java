// Stand-in for ExoPlayer's ExoDatabaseProvider: the cache keeps its index in files, no database.
package com.google.android.exoplayer2.database;

import android.content.Context;

public final class ExoDatabaseProvider implements DatabaseProvider {

    public ExoDatabaseProvider(Context context) {
    }
}

// Stand-in for ExoPlayer's DefaultAllocator: keeps the buffer settings for DefaultLoadControl.
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator {

    public final boolean trimOnReset;
    public final int individualAllocationSize;
    public final int initialAllocationCount;

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize, int initialAllocationCount) {
        this.trimOnReset = trimOnReset;
        this.individualAllocationSize = individualAllocationSize;
        this.initialAllocationCount = initialAllocationCount;
    }

    public int getIndividualAllocationLength() {
        return individualAllocationSize;
    }
}

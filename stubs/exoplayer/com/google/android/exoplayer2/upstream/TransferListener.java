// Stand-in for ExoPlayer's TransferListener: the stand-in sources report no transfers.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}

/*
 * Holds one feed video, its list position and an expiry time in a single process-wide instance.
 */
package app.viewmodel;

import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;

public class FeedVideoCache {
    public static final FeedVideoCache INSTANCE = new FeedVideoCache();
    public long expireTime;
    public int feedPosition;
    public UniversityFeedVideoBean feedVideo;

    public void setFeed(int position, UniversityFeedVideoBean video) {
        feedPosition = position;
        feedVideo = video;
    }

    public static FeedVideoCache getInstance() {
        return INSTANCE;
    }

    public int getPosition() {
        return feedPosition;
    }

    public UniversityFeedVideoBean getFeedVideo() {
        return feedVideo;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * expireTime starts at 0, so the cache counts as expired until setExpireTime gets a future
     * time in epoch milliseconds.
     */
    public boolean isExpired() {
        return expireTime < System.currentTimeMillis();
    }
}

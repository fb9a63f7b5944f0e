/*
 * Wraps one feed entry as a type number, an untyped payload, and token, position, count and flag
 * values. Gson maps it through UniversityFeedAdapter rather than by reflecting over its fields.
 * Only token, position, count and flags go into a Parcel, so a rebuilt bean has type 0 and a null
 * payload. The nested annotation types only hold short constants.
 */
package com.ixrorel.promise.beans.university;

import android.os.Parcel;
import android.os.Parcelable;

import app.feed.json.UniversityFeedAdapter;

import com.google.gson.annotations.JsonAdapter;

/**
 * 学院Feed数据实体类
 **/
@JsonAdapter(UniversityFeedAdapter.class)
public class UniversityFeedBean implements Parcelable {

    // feed类型
    public int type;
    /**
     * Typed as Object so one wrapper can carry any bean; getPayload casts it to whatever type the
     * caller chooses.
     */
    public Object payload;
    public String token;
    public int position;
    public int count;
    public int flags;

    public UniversityFeedBean() {
    }

    /**
     * Reads in writeToParcel's order; type and payload are not read.
     */
    public UniversityFeedBean(Parcel in) {
        token = in.readString();
        position = in.readInt();
        count = in.readInt();
        flags = in.readInt();
    }

    public static final Creator<UniversityFeedBean> CREATOR = new Creator<UniversityFeedBean>() {
        @Override
        public UniversityFeedBean createFromParcel(Parcel in) {
            return new UniversityFeedBean(in);
        }

        @Override
        public UniversityFeedBean[] newArray(int size) {
            return new UniversityFeedBean[size];
        }
    };

    public void setCount(int count) {
        this.count = count;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCount() {
        return count;
    }

    @SuppressWarnings("unchecked")
    public <T> T getPayload() {
        return (T) payload;
    }

    public int getPosition() {
        return position;
    }

    public String getToken() {
        return token;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeInt(position);
        dest.writeInt(count);
        // The parameter named flags shadows the field, so this.flags is needed to write the bean's
        // own value instead of the parcel flags.
        dest.writeInt(this.flags);
    }

    public void setType(int type) {
        this.type= type;
    }

    public @interface FeedKind {
        short KIND_FIRST = 0;
        short KIND_SECOND = 1;
        short KIND_THIRD = 2;
        short KIND_FOURTH = 3;
        /**
         * This value is 5, so the kind constants skip 4.
         */
        short KIND_FIFTH = 5;
    }

    public @interface FeedLayout {
        short LAYOUT_FIRST = 0;
        short LAYOUT_SECOND = 1;
        short LAYOUT_THIRD = 2;
        short LAYOUT_FOURTH = 3;
        short LAYOUT_FIFTH = 4;
    }

    public @interface FeedState {
        short STATE_FIRST = 0;
        short STATE_SECOND = 1;
        short STATE_THIRD = 2;
    }

    public @interface FeedOrder {
        short ORDER_FIRST = 0;
        short ORDER_SECOND = 1;
        short ORDER_THIRD = 2;
        short ORDER_FOURTH = 3;
        short ORDER_FIFTH = 4;
    }
}

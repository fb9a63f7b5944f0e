/*
 * Holds one poem record that Gson fills from JSON through the SerializedName keys, and carries it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must stay
 * in step, handling the same fields in the same order: the leading strings, the config and media
 * lists, status and score, two more strings, groupNews, and finally poemInfoExt. PoemInfo is not
 * Parcelable, so poemInfoExt entries are flattened into title and content strings behind a count.
 */
package com.ixrorel.promise.beans.poetry;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.media.AudioBean;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class PoetryBean implements Parcelable {
    public static final int TYPE_RECITE_POEM = 1;
    public static final int TYPE_PICTURE_TALK = 2;
    public static final int TYPE_READ_ALOUD = 3;
    public static final int TYPE_IDENTIFY_INSTRUMENT = 4;
    public static final int TYPE_READ_PICTURE_BOOK = 5;

    @SerializedName("poemId")
    public String poemId;
    @SerializedName("author")
    public String author;
    @SerializedName("status")
    public int status;
    @SerializedName("name")
    public String name;
    @SerializedName("dynasty")
    public String dynasty;
    @SerializedName("poemInfo")
    public String poemInfo;
    @SerializedName("score")
    public int score;
    @SerializedName("difficultyRecord")
    public String difficultyRecord;
    @SerializedName("comments")
    public String comments;

    @SerializedName("config")
    public List<String> config;
    /**
     * The JSON key is "contentJson", not the field name, and Gson maps by the annotation: renaming
     * the field leaves parsing unchanged, while changing the key string does not.
     */
    @SerializedName("contentJson")
    public GroupNewsBean groupNews;

    @SerializedName("media")
    public List<AudioBean> media;
    /**
     * Null and empty stay distinct through a parcel: null is written as count -1 and read back as
     * null, while an empty list is written as 0 and read back as a new empty list.
     */
    @SerializedName("poemInfoExt")
    public List<PoemInfo> poemInfoExt;

    /**
     * This is a non-static inner class, so each PoemInfo keeps a hidden reference to the
     * PoetryBean that built it. The Parcel constructor can call new PoemInfo() only because it
     * runs inside a PoetryBean instance.
     */
    public class PoemInfo {
        @SerializedName("title")
        public String title;
        @SerializedName("content")
        public String content;

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public void setMedia(List<AudioBean> media) {
        this.media = media;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public List<AudioBean> getMedia() {
        return media;
    }

    public void setConfig(List<String> config) {
        this.config = config;
    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
    }

    public void setGroupNews(GroupNewsBean groupNews) {
        this.groupNews = groupNews;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setPoemId(String poemId) {
        this.poemId = poemId;
    }

    public void setPoemInfo(String poemInfo) {
        this.poemInfo = poemInfo;
    }

    public void setPoemInfoExt(List<PoetryBean.PoemInfo> poemInfoExt) {
        this.poemInfoExt = poemInfoExt;
    }

    public String getComments() {
        return comments;
    }

    public void setDifficultyRecord(String difficultyRecord) {
        this.difficultyRecord = difficultyRecord;
    }

    public List<String> getConfig() {
        return config;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDynasty() {
        return dynasty;
    }

    public GroupNewsBean getGroupNews() {
        return groupNews;
    }

    public String getName() {
        return name;
    }

    public String getPoemId() {
        return poemId;
    }

    public String getPoemInfo() {
        return poemInfo;
    }

    public List<PoemInfo> getPoemInfoExt() {
        return poemInfoExt;
    }

    public String getDifficultyRecord() {
        return difficultyRecord;
    }

    public int getScore() {
        return score;
    }

    public int getStatus() {
        return status;
    }

    public PoetryBean() {
    }

    /**
     * Lets Android rebuild a PoetryBean by delegating to the Parcel constructor; newArray only
     * allocates an array of nulls of the requested size.
     */
    public static final Creator<PoetryBean> CREATOR = new Creator<PoetryBean>() {
        @Override
        public PoetryBean createFromParcel(Parcel in) {
            return new PoetryBean(in);
        }

        @Override
        public PoetryBean[] newArray(int size) {
            return new PoetryBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(poemId);
        parcel.writeString(name);
        parcel.writeString(author);
        parcel.writeString(dynasty);
        parcel.writeString(poemInfo);
        // For a null list, writeStringList and writeTypedList record a length of -1, and the
        // matching create calls in the constructor then return null, so null lists survive the
        // round trip.
        parcel.writeStringList(config);
        parcel.writeTypedList(media);
        parcel.writeInt(status);
        parcel.writeInt(score);
        parcel.writeString(difficultyRecord);
        parcel.writeString(comments);
        // writeParcelable records a null groupNews as null, and passes the flags value i on to the
        // nested object.
        parcel.writeParcelable(groupNews, i);
        // PoemInfo is not Parcelable: its size (-1 for null) is written, then each title and
        // content.
        parcel.writeInt(poemInfoExt == null ? -1 : poemInfoExt.size());
        if (poemInfoExt != null) {
            // Each element must be non-null, because its title and content are read directly.
            for (PoemInfo info : poemInfoExt) {
                parcel.writeString(info.title);
                parcel.writeString(info.content);
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A field added to one method must
     * go in at the same position in the other, or every later read picks up the wrong bytes.
     */
    public PoetryBean(Parcel parcel) {
        poemId = parcel.readString();
        name = parcel.readString();
        author = parcel.readString();
        dynasty = parcel.readString();
        poemInfo = parcel.readString();
        config = parcel.createStringArrayList();
        media = parcel.createTypedArrayList(AudioBean.CREATOR);
        status = parcel.readInt();
        score = parcel.readInt();
        difficultyRecord = parcel.readString();
        comments = parcel.readString();
        // Passing GroupNewsBean's class loader lets the nested Parcelable's class be resolved
        // during unparcelling.
        groupNews = parcel.readParcelable(GroupNewsBean.class.getClassLoader());
        int poemInfoCount = parcel.readInt();
        // A count of -1 leaves poemInfoExt null. A count of 2 builds a list and reads title then
        // content twice, in the order the pairs were written.
        if (poemInfoCount >= 0) {
            poemInfoExt = new ArrayList<>();
            for (int j = 0; j < poemInfoCount; j++) {
                PoemInfo info = new PoemInfo();
                info.title = parcel.readString();
                info.content = parcel.readString();
                poemInfoExt.add(info);
            }
        }
    }
}

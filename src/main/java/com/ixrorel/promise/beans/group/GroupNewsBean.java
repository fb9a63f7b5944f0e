/*
 * Holds one group news item as Gson decodes it. The item has ids, text, image, video and audio
 * lists, dig and comment data, teacher reviews and flags, plus a nested child record and a task
 * extension. writeToParcel flattens the fields into a Parcel, and the Parcel constructor, which
 * CREATOR calls, reads them back in the same order. Nested objects go through their own Parcelable
 * code. Each list is written as a typed list and rebuilt with the CREATOR of its element type. The
 * accessors only read and assign the fields.
 */
package com.ixrorel.promise.beans.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.beans.AuthorBean;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class GroupNewsBean implements Parcelable {

    @SerializedName(value = "momentId")
    public String momentId;

    @SerializedName(value = "userId")
    public String userId;

    @SerializedName(value = "childId")
    public String childId;

    @SerializedName(value = "childResponse")
    public GroupNewsChildBean childResponse;

    @SerializedName(value = "ext")
    public GroupNewsTaskBean ext;

    @SerializedName(value = "content")
    public String content;

    /**
     * A list field is null when its JSON key is absent. writeTypedList records null as a length of
     * -1, and createTypedArrayList returns null for that, so null survives a round trip. An empty
     * list comes back as a new empty ArrayList.
     */
    @SerializedName(value = "imgs")
    public ArrayList<ImageBean> imgs;

    @SerializedName(value = "videos")
    public ArrayList<VideoBean> videos;

    @SerializedName(value = "audios")
    public ArrayList<AudioBean> audios;

    /**
     * digCount is stored separately from digList, and nothing in this class keeps the two in step.
     */
    @SerializedName(value = "digCount")
    public int digCount;

    @SerializedName(value = "digList")
    public List<AuthorBean> digList;

    @SerializedName(value = "commentCount")
    public int commentCount;

    /**
     * Gson fills this list from either the commentList key or the comments key and writes it back
     * as commentList. commentCount is its own field and is not taken from the list's size.
     */
    @SerializedName(value = "commentList", alternate = "comments")
    public List<CommentBean> commentList;

    @SerializedName(value = "shareCount")
    public int shareCount;

    @SerializedName(value = "shareLink")
    public String shareLink;

    @SerializedName(value = "hasDig")
    public boolean hasDig;

    @SerializedName(value = "createTime")
    public long createTime;

    @SerializedName(value = "teacherCommentList")
    public List<TeacherReviewsBean> teacherCommentList;

    @SerializedName(value = "groupMomentId")
    public String groupMomentId;

    @SerializedName(value = "essence")
    public boolean essence;

    @SerializedName("top")
    public boolean top;

    @SerializedName("status")
    public int status;


    /**
     * Gson uses this constructor, so fields missing from the JSON stay null, 0 or false.
     */
    public GroupNewsBean() {
    }

    /**
     * Writes the fields in declaration order with no names attached, so reads must match both type
     * and order exactly. Each typed list writes its size and then each element's own writeToParcel
     * output, without class names. That is why the reader needs each element type's CREATOR rather
     * than a class loader.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.momentId);
        dest.writeString(this.userId);
        dest.writeString(this.childId);
        // childResponse and ext are written together with their class names, so the reader
        // resolves them through a class loader and then the CREATOR of the named class.
        dest.writeParcelable(this.childResponse, flags);
        dest.writeParcelable(this.ext, flags);
        dest.writeString(this.content);
        dest.writeTypedList(this.imgs);
        dest.writeTypedList(this.videos);
        dest.writeTypedList(this.audios);
        dest.writeInt(this.digCount);
        // digList is declared as a List but written as a typed list. Whatever List type was set,
        // the reader always returns an ArrayList of AuthorBean.
        dest.writeTypedList(this.digList);
        dest.writeInt(this.commentCount);
        dest.writeTypedList(this.commentList);
        dest.writeInt(this.shareCount);
        dest.writeString(this.shareLink);
        // Each boolean takes one byte, 1 or 0, and any nonzero byte is read back as true.
        dest.writeByte(this.hasDig ? (byte) 1 : (byte) 0);
        dest.writeLong(this.createTime);
        dest.writeTypedList(this.teacherCommentList);
        dest.writeString(this.groupMomentId);
        dest.writeByte(this.essence ? (byte) 1 : (byte) 0);
        dest.writeByte(this.top ? (byte) 1 : (byte) 0);
        dest.writeInt(this.status);
    }

    /**
     * Reads back exactly what writeToParcel wrote, one value per field in the same order. The
     * position is left just after status, so an enclosing parcel can continue from there.
     */
    public GroupNewsBean(Parcel in) {
        this.momentId = in.readString();
        this.userId = in.readString();
        this.childId = in.readString();
        this.childResponse = in.readParcelable(GroupNewsChildBean.class.getClassLoader());
        this.ext = in.readParcelable(GroupNewsTaskBean.class.getClassLoader());
        this.content = in.readString();
        // Each element is rebuilt by the CREATOR of its type. A different element type here than
        // the one that was written would parse the bytes wrongly and shift every later read.
        this.imgs = in.createTypedArrayList(ImageBean.CREATOR);
        this.videos = in.createTypedArrayList(VideoBean.CREATOR);
        this.audios = in.createTypedArrayList(AudioBean.CREATOR);
        this.digCount = in.readInt();
        this.digList = in.createTypedArrayList(AuthorBean.CREATOR);
        this.commentCount = in.readInt();
        this.commentList = in.createTypedArrayList(CommentBean.CREATOR);
        this.shareCount = in.readInt();
        this.shareLink = in.readString();
        this.hasDig = in.readByte() != 0;
        this.createTime = in.readLong();
        // Teacher reviews are rebuilt by calling TeacherReviewsBean's CREATOR once for each stored
        // element.
        this.teacherCommentList = in.createTypedArrayList(TeacherReviewsBean.CREATOR);
        this.groupMomentId = in.readString();
        this.essence = in.readByte() != 0;
        this.top = in.readByte() != 0;
        this.status = in.readInt();
    }

    /**
     * Android finds this public static field by name whenever a GroupNewsBean is unparcelled,
     * whether on its own or inside a typed list.
     */
    public static final Creator<GroupNewsBean> CREATOR = new Creator<GroupNewsBean>() {
        @Override
        public GroupNewsBean createFromParcel(Parcel source) {
            return new GroupNewsBean(source);
        }

        @Override
        public GroupNewsBean[] newArray(int size) {
            return new GroupNewsBean[size];
        }
    };

    public void setTop(boolean top) {
        this.top = top;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public ArrayList<ImageBean> getImgs() {
        return imgs;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupMomentId() {
        return groupMomentId;
    }

    public void setVideos(ArrayList<VideoBean> videos) {
        this.videos = videos;
    }

    public void setAudios(ArrayList<AudioBean> audios) {
        this.audios = audios;
    }

    public int getDigCount() {
        return digCount;
    }

    public List<AuthorBean> getDigList() {
        return digList;
    }

    public int getShareCount() {
        return shareCount;
    }

    public String getShareLink() {
        return shareLink;
    }

    public int getStatus() {
        return status;
    }

    public GroupNewsTaskBean getExt() {
        return ext;
    }

    public List<TeacherReviewsBean> getTeacherCommentList() {
        return teacherCommentList;
    }

    public GroupNewsChildBean getChildResponse() {
        return childResponse;
    }

    public String getUserId() {
        return userId;
    }

    public ArrayList<VideoBean> getVideos() {
        return videos;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<AudioBean> getAudios() {
        return audios;
    }

    public boolean isEssence() {
        return essence;
    }

    public String getChildId() {
        return childId;
    }

    public boolean isHasDig() {
        return hasDig;
    }

    public boolean isTop() {
        return top;
    }

    public void setChildResponse(GroupNewsChildBean childResponse) {
        this.childResponse = childResponse;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public List<CommentBean> getCommentList() {
        return commentList;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setCommentList(List<CommentBean> commentList) {
        this.commentList = commentList;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setEssence(boolean essence) {
        this.essence = essence;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    /**
     * Stores the caller's list reference as it is, so later changes to that list show up in this
     * object.
     */
    public void setImgs(ArrayList<ImageBean> imgs) {
        this.imgs = imgs;
    }

    public void setGroupMomentId(String groupMomentId) {
        this.groupMomentId = groupMomentId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setHasDig(boolean hasDig) {
        this.hasDig = hasDig;
    }

    public void setDigCount(int digCount) {
        this.digCount = digCount;
    }

    public void setDigList(List<AuthorBean> digList) {
        this.digList = digList;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setExt(GroupNewsTaskBean ext) {
        this.ext = ext;
    }

    public String getMomentId() {
        return momentId;
    }

    public void setTeacherCommentList(List<TeacherReviewsBean> teacherCommentList) {
        this.teacherCommentList = teacherCommentList;
    }
}

/*
 * Describes one hobby group: its id, owner, name, cover, the current user's role, counts,
 * permission, texts, child entries, introduction, chat and knowledge flags, and module config.
 * Gson fills the public fields from the JSON keys given by @SerializedName, and several of those
 * keys differ from the field names. The Parcel constructor and writeToParcel move all seventeen
 * fields in one matching order. Subclasses append their own fields after these by calling super
 * first. Equality and hashing depend only on groupId and the exact runtime class.
 */
package com.ixrorel.promise.beans.hobby;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.beans.ModuleConfigBean;
import com.ixrorel.promise.library.bean.CoverBean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class HobbyBean implements Parcelable {

    public HobbyBean() {

    }

    /**
     * Each read must line up with the write in the same position in writeToParcel. Inserting or
     * reordering a field here without the same change there shifts every later read, including the
     * reads in subclasses such as HobbyDetailsBean.
     */
    public HobbyBean(Parcel in) {
        this.groupId = in.readString();
        this.userId = in.readString();
        this.groupName = in.readString();
        // Nested beans are rebuilt with their own class loader, since writeParcelable stores the
        // class name. Null values come back as null.
        this.covers = in.readParcelable(CoverBean.class.getClassLoader());
        this.userRole = in.readParcelable(RolesBean.class.getClassLoader());
        this.memberCount = in.readInt();
        this.allCount = in.readInt();
        this.permission = in.readInt();
        this.introduce = in.readString();
        this.announcement = in.readString();
        // Entries are rebuilt as HobbyChildBean through its CREATOR, so the list read back is an
        // ArrayList of that type.
        this.childResponses = in.createTypedArrayList(HobbyChildBean.CREATOR);
        this.descriptions = in.readParcelable(HobbyIntroduction.class.getClassLoader());
        // Booleans travel as one byte, 1 for true and 0 for false. Any nonzero byte reads as true.
        this.hasChat = in.readByte() != 0;
        this.chatMessageCount = in.readInt();
        this.hasKnowledge = in.readByte() != 0;
        this.recommended = in.readByte() != 0;
        this.moduleConfig = in.readParcelable(ModuleConfigBean.class.getClassLoader());
    }

    public static final Creator<HobbyBean> CREATOR = new Creator<HobbyBean>() {
        @Override
        public HobbyBean createFromParcel(Parcel in) {
            return new HobbyBean(in);
        }

        @Override
        public HobbyBean[] newArray(int size) {
            return new HobbyBean[size];
        }
    };

    public String getIntroduce() {
        return introduce;
    }

    public ModuleConfigBean getModuleConfig() {
        return moduleConfig;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getPermission() {
        return permission;
    }

    public RolesBean getUserRole() {
        return userRole;
    }

    public String getUserId() {
        return userId;
    }

    public boolean hasChat() {
        return hasChat;
    }

    public boolean hasKnowledge() {
        return hasKnowledge;
    }

    public int getAllCount() {
        return allCount;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public void setChatMessageCount(int chatMessageCount) {
        this.chatMessageCount = chatMessageCount;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setChildResponses(List<HobbyChildBean> childResponses) {
        this.childResponses = childResponses;
    }

    public void setCovers(CoverBean covers) {
        this.covers = covers;
    }


    public int getChatMessageCount() {
        return chatMessageCount;
    }

    public void setHasChat(boolean hasChat) {
        this.hasChat = hasChat;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setHasKnowledge(boolean hasKnowledge) {
        this.hasKnowledge = hasKnowledge;
    }

    public void setDescriptions(HobbyIntroduction descriptions) {
        this.descriptions = descriptions;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    /**
     * Two beans are equal when they have the same runtime class and matching groupId values, with
     * two nulls counting as a match. For example, a HobbyBean and a HobbyDetailsBean that both
     * have groupId "g1" are not equal, because getClass differs.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        HobbyBean hobbyBean = (HobbyBean) obj;

        return groupId != null ? groupId.equals(hobbyBean.groupId) : hobbyBean.groupId == null;
    }

    /**
     * Consistent with equals: equal beans share a groupId and therefore a hash. A null groupId
     * hashes to 0.
     */
    @Override
    public int hashCode() {
        return groupId != null ? groupId.hashCode() : 0;
    }

    public List<HobbyChildBean> getChildResponses() {
        return childResponses;
    }

    public void setModuleConfig(ModuleConfigBean moduleConfig) {
        this.moduleConfig = moduleConfig;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public CoverBean getCovers() {
        return covers;
    }

    public void setUserRole(RolesBean userRole) {
        this.userRole = userRole;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public HobbyIntroduction getDescriptions() {
        return descriptions;
    }

    /**
     * groupId is the only field that equals and hashCode look at.
     */
    @SerializedName("groupId")
    public String groupId;
    @SerializedName("userId")
    public String userId;
    @SerializedName("groupName")
    public String groupName;/*兴趣名称*/
    @SerializedName("covers")
    public CoverBean covers;
    /**
     * The JSON key is "currentUserType", not the field name.
     */
    @SerializedName("currentUserType")
    public RolesBean userRole;/*当前用户的权限*/
    /**
     * Filled from "groupMemberCount". allCount below is a separate value.
     */
    @SerializedName("groupMemberCount")
    public int memberCount;/*群成员数量*/
    @SerializedName("allCount")
    public int allCount;/*总数量*/
    @SerializedName("permission")
    public int permission;/*权限*/
    @SerializedName("introduce")
    public String introduce;/*简介*/
    @SerializedName("announcement")
    public String announcement;/*公告*/
    @SerializedName("childResponses")
    public List<HobbyChildBean> childResponses; // 孩子信息
    @SerializedName("descriptions")
    public HobbyIntroduction descriptions; // 介绍文案
    @SerializedName("hasChat")
    public boolean hasChat; // 是否有圈聊
    @SerializedName("chatMessageCount") // 圈聊消息的数量
    public int chatMessageCount;
    @SerializedName("hasKnowledge")
    public boolean hasKnowledge; // 是否有知识

    /**
     * The JSON key is "isRecommend", while the getter is named isRecommended.
     */
    @SerializedName("isRecommend")
    public boolean recommended;

    @SerializedName("moduleConfig")
    public ModuleConfigBean moduleConfig;

    /**
     * Writes the seventeen fields in the constructor's order. The flags argument is passed on to
     * each nested writeParcelable.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.groupId);
        parcel.writeString(this.userId);
        parcel.writeString(this.groupName);
        parcel.writeParcelable(this.covers, i);
        parcel.writeParcelable(this.userRole, i);
        parcel.writeInt(this.memberCount);
        parcel.writeInt(this.allCount);
        parcel.writeInt(this.permission);
        parcel.writeString(this.introduce);
        parcel.writeString(this.announcement);
        // A null list is written as a marker and read back as null. Entries are written without
        // their class name.
        parcel.writeTypedList(this.childResponses);
        parcel.writeParcelable(this.descriptions, i);
        parcel.writeByte((byte) (this.hasChat ? 1 : 0));
        parcel.writeInt(this.chatMessageCount);
        parcel.writeByte((byte) (this.hasKnowledge ? 1 : 0));
        parcel.writeByte((byte) (this.recommended ? 1 : 0));
        // moduleConfig is written last, and subclass fields follow it directly in the same Parcel.
        parcel.writeParcelable(this.moduleConfig, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}

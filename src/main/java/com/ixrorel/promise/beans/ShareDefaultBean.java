/*
 * Holds the titles, descriptions, link and cover image used when content is shared to several
 * social platforms. It is filled from JSON by Gson or by one of the constructors, and passed
 * between Android components as a Parcelable. The field initializers give every platform a default
 * title and description. The two-argument constructors then make each platform title follow one
 * share text and reset each description to the default description. writeToParcel and the Parcel
 * constructor must list all eighteen fields in the same order, since the Parcel carries no field
 * names.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ShareDefaultBean implements Parcelable {

    /**
     * Base address kept as-is by the defaults. The (promiseId, id) constructor replaces it with a
     * format template, and the (shareText, shareUrl) constructor sets it to the given URL. It has
     * no SerializedName, so Gson maps it by its field name.
     */
    public String urlTemplate = "http://www.share-app.example/promise/";
    public String shareText = "我发现了一个很棒的App，推荐给你";
    @SerializedName("shareUrl")
    public String shareUrl = "http://www.share-app.example/promise/";
    /**
     * Being static, this is neither mapped by Gson nor written to the Parcel. The field defaults
     * and the constructors spell out the same text as separate literals, so editing this constant
     * alone does not change them.
     */
    public static final String DEFAULT_DESC = "小约定，与宝贝拉钩盖章的那些事";

    @SerializedName("wxTitle")
    public String wxTitle = "我发现了一个很棒的App，推荐给你";
    @SerializedName("wxDesc")
    public String wxDesc = "小约定，与宝贝拉钩盖章的那些事";

    @SerializedName("wxCircleTitle")
    public String wxCircleTitle = "我发现了一个很棒的App，推荐给你";
    @SerializedName("wxCircleDesc")
    public String wxCircleDesc = "小约定，与宝贝拉钩盖章的那些事";

    @SerializedName("dingDingTitle")
    public String dingDingTitle = "我发现了一个很棒的App，推荐给你";
    @SerializedName("dingDingDesc")
    public String dingDingDesc = "小约定，与宝贝拉钩盖章的那些事";

    @SerializedName("qqTitle")
    public String qqTitle = "我发现了一个很棒的App，推荐给你";
    @SerializedName("qqDesc")
    public String qqDesc = "小约定，与宝贝拉钩盖章的那些事";

    @SerializedName("qqZoneTitle")
    public String qqZoneTitle = "我发现了一个很棒的App，推荐给你";
    @SerializedName("qqZoneDesc")
    public String qqZoneDesc = "小约定，与宝贝拉钩盖章的那些事";

    @SerializedName("weiboDesc")
    public String weiboDesc = "小约定，与宝贝拉钩盖章的那些事";
    /**
     * Has no default, so it stays null unless JSON, setWeiboShareSummary or a Parcel supplies it.
     * Parcel.writeString and readString carry null through unchanged.
     */
    @SerializedName("weiboShareSummary")
    public String weiboShareSummary;

    /**
     * wxId and path also start as null and are only filled by JSON, their setters or a Parcel.
     */
    @SerializedName("wxId")
    public String wxId;
    @SerializedName("path")
    public String path;
    @SerializedName("cover")
    public String cover = "https://i1.files.example/images/0/688/88/390192882952306688.jpg";

    /**
     * Builds a share link for one record by filling the template's two %s slots in order with
     * promiseId and id. For example, promiseId "p7" and id 42 give a link ending in /p7/42.htm,
     * and a null promiseId is formatted as the text null. Every platform title then copies the new
     * shareText and each description is reset to the default description. wxId, path,
     * weiboShareSummary and cover keep their initializer values.
     */
    public ShareDefaultBean(String promiseId, long id) {
        urlTemplate = "https://www.share-app.example/share/promise/%s/%s.htm";
        shareText = "今天又是充实的一天！快来看看我的表现吧！";
        shareUrl = String.format(urlTemplate, promiseId, id);
        wxTitle = shareText;
        wxDesc = "小约定，与宝贝拉钩盖章的那些事";

        wxCircleTitle = shareText;
        wxCircleDesc = "小约定，与宝贝拉钩盖章的那些事";

        dingDingTitle = shareText;
        dingDingDesc = "小约定，与宝贝拉钩盖章的那些事";

        qqTitle = shareText;
        qqDesc = "小约定，与宝贝拉钩盖章的那些事";

        qqZoneTitle = shareText;
        qqZoneDesc = "小约定，与宝贝拉钩盖章的那些事";

        weiboDesc = "小约定，与宝贝拉钩盖章的那些事";
    }

    /**
     * Keeps every initializer default. Gson starts from a no-arg constructor when one exists, so
     * keys missing from the JSON leave these defaults in place.
     */
    public ShareDefaultBean() {

    }

    /**
     * Stores shareUrl both as the link and as urlTemplate, so here urlTemplate holds a finished
     * URL rather than a format pattern. Titles and descriptions are set the same way as in the
     * (promiseId, id) constructor.
     */
    public ShareDefaultBean(String shareText, String shareUrl) {
        this.urlTemplate = shareUrl;
        this.shareText = shareText;
        this.shareUrl = shareUrl;
        wxTitle = shareText;
        wxDesc = "小约定，与宝贝拉钩盖章的那些事";

        wxCircleTitle = shareText;
        wxCircleDesc = "小约定，与宝贝拉钩盖章的那些事";

        dingDingTitle = shareText;
        dingDingDesc = "小约定，与宝贝拉钩盖章的那些事";

        qqTitle = shareText;
        qqDesc = "小约定，与宝贝拉钩盖章的那些事";

        qqZoneTitle = shareText;
        qqZoneDesc = "小约定，与宝贝拉钩盖章的那些事";

        weiboDesc = "小约定，与宝贝拉钩盖章的那些事";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shareText);
        dest.writeString(urlTemplate);
        dest.writeString(shareUrl);
        dest.writeString(wxDesc);
        dest.writeString(wxTitle);
        dest.writeString(wxCircleDesc);
        dest.writeString(wxCircleTitle);
        dest.writeString(qqDesc);
        dest.writeString(qqTitle);
        dest.writeString(qqZoneDesc);
        dest.writeString(qqZoneTitle);
        dest.writeString(weiboDesc);
        dest.writeString(weiboShareSummary);
        dest.writeString(wxId);
        dest.writeString(path);
        dest.writeString(cover);
        dest.writeString(dingDingDesc);
        dest.writeString(dingDingTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires a static field named CREATOR. Android looks it up by reflection to
     * rebuild instances through the Parcel constructor.
     */
    public static final Creator<ShareDefaultBean> CREATOR = new Creator<ShareDefaultBean>() {
        @Override
        public ShareDefaultBean createFromParcel(Parcel in) {
            return new ShareDefaultBean(in);
        }

        @Override
        public ShareDefaultBean[] newArray(int size) {
            return new ShareDefaultBean[size];
        }
    };

    /**
     * These accessors read and write the public fields with no checks, so a setter call and a
     * direct field assignment have the same effect.
     */
    public String getQqZoneDesc() {
        return qqZoneDesc;
    }

    public String getQqZoneTitle() {
        return qqZoneTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getWeiboDesc() {
        return weiboDesc;
    }

    public String getWeiboShareSummary() {
        return weiboShareSummary;
    }

    public String getWxCircleDesc() {
        return wxCircleDesc;
    }

    public String getWxCircleTitle() {
        return wxCircleTitle;
    }

    public String getWxDesc() {
        return wxDesc;
    }

    public String getWxTitle() {
        return wxTitle;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDingDingDesc(String dingDingDesc) {
        this.dingDingDesc = dingDingDesc;
    }

    public void setDingDingTitle(String dingDingTitle) {
        this.dingDingTitle = dingDingTitle;
    }

    public void setWxId(String wxId) {
        this.wxId = wxId;
    }

    public void setQqZoneTitle(String qqZoneTitle) {
        this.qqZoneTitle = qqZoneTitle;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getDingDingDesc() {
        return dingDingDesc;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setQqDesc(String qqDesc) {
        this.qqDesc = qqDesc;
    }

    public void setQqTitle(String qqTitle) {
        this.qqTitle = qqTitle;
    }

    public String getDingDingTitle() {
        return dingDingTitle;
    }

    public void setQqZoneDesc(String qqZoneDesc) {
        this.qqZoneDesc = qqZoneDesc;
    }

    public String getWxId() {
        return wxId;
    }

    public void setWeiboDesc(String weiboDesc) {
        this.weiboDesc = weiboDesc;
    }

    public void setWeiboShareSummary(String weiboShareSummary) {
        this.weiboShareSummary = weiboShareSummary;
    }

    public String getPath() {
        return path;
    }

    public void setWxCircleDesc(String wxCircleDesc) {
        this.wxCircleDesc = wxCircleDesc;
    }

    public void setWxCircleTitle(String wxCircleTitle) {
        this.wxCircleTitle = wxCircleTitle;
    }

    public void setWxDesc(String wxDesc) {
        this.wxDesc = wxDesc;
    }

    public void setWxTitle(String wxTitle) {
        this.wxTitle = wxTitle;
    }

    public String getQqDesc() {
        return qqDesc;
    }

    public String getQqTitle() {
        return qqTitle;
    }

    /**
     * Reads the eighteen strings in exactly writeToParcel's order. The field initializers run
     * first, but each value is then replaced by the parceled one, including null.
     */
    public ShareDefaultBean(Parcel in) {
        shareText = in.readString();
        urlTemplate = in.readString();
        shareUrl = in.readString();
        wxDesc = in.readString();
        wxTitle = in.readString();
        wxCircleDesc = in.readString();
        wxCircleTitle = in.readString();
        qqDesc = in.readString();
        qqTitle = in.readString();
        qqZoneDesc = in.readString();
        qqZoneTitle = in.readString();
        weiboDesc = in.readString();
        weiboShareSummary = in.readString();
        wxId = in.readString();
        path = in.readString();
        cover = in.readString();
        dingDingDesc = in.readString();
        dingDingTitle = in.readString();
    }
}

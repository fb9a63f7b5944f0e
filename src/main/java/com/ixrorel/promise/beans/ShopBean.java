/*
 * Describes one shop catalogue item: its id, name, price, description, detail entries, cover data,
 * media data and exchange counts. Gson reads it from JSON, and it moves between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor handle all thirteen fields in one
 * shared order, nesting CoverBean, MediaInfoJson and a typed list of ShopInfoItem. When the Gson
 * builder excludes fields without Expose, only the Expose-marked fields are mapped; otherwise all
 * fields are.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.CoverBean;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShopBean implements Parcelable {

    /**
     * Gson reads this from either productId or categoryId in the JSON, but always writes it back
     * under productId.
     */
    @Expose
    @SerializedName(value = "productId", alternate = "categoryId")
    public String productId;// 商品id
    @Expose
    @SerializedName("name")
    public String name;// 名称
    @SerializedName("price")
    public double price;// 价格
    @Expose
    @SerializedName("desc")
    public String desc;// 描述
    @Expose
    @SerializedName("infos")
    public List<ShopInfoItem> infos;// 信息集合

    @SerializedName("covers")
    public CoverBean coverData;// 图片数据
    @SerializedName("selected")
    public boolean selected;// 选择

    /**
     * exchangeTotal and exchangeUse are stored as received, and nothing here derives one from the
     * other.
     */
    @Expose
    @SerializedName("exchangeTotal")
    public int exchangeTotal;// 兑换总数
    @SerializedName("exchangeUse")
    public int exchangeUse;// 已经被兑换的

    @SerializedName("mediaInfoJson")
    public MediaInfoJson mediaInfo;// 媒体数据


    @Expose
    @SerializedName("content")
    public String content;// 内容
    @Expose
    @SerializedName("childId")
    public String childId;

    @Expose
    @SerializedName("cover")
    public String cover;


    public ShopBean() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(name);
        dest.writeDouble(price);
        // writeParcelable records the object's class name before its data, and a null coverData or
        // mediaInfo is written and later read back as null.
        dest.writeParcelable(coverData, flags);
        dest.writeParcelable(mediaInfo, flags);
        dest.writeString(content);
        // Stored as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (selected ? 1 : 0));
        // writeTypedList writes -1 for a null list, which createTypedArrayList turns back into
        // null, while an empty list comes back empty.
        dest.writeTypedList(infos);
        dest.writeInt(exchangeTotal);
        dest.writeInt(exchangeUse);
        dest.writeString(desc);
        dest.writeString(childId);
        dest.writeString(cover);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShopBean> CREATOR = new Creator<ShopBean>() {
        @Override
        public ShopBean createFromParcel(Parcel in) {
            return new ShopBean(in);
        }

        @Override
        public ShopBean[] newArray(int size) {
            return new ShopBean[size];
        }
    };

    public List<ShopInfoItem> getInfos() {
        return infos;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setMediaInfo(MediaInfoJson mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getChildId() {
        return childId;
    }

    public void setCoverData(CoverBean coverData) {
        this.coverData = coverData;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setExchangeTotal(int exchangeTotal) {
        this.exchangeTotal = exchangeTotal;
    }

    public void setExchangeUse(int exchangeUse) {
        this.exchangeUse = exchangeUse;
    }

    public MediaInfoJson getMediaInfo() {
        return mediaInfo;
    }

    public void setInfos(List<ShopInfoItem> infos) {
        this.infos = infos;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public CoverBean getCoverData() {
        return coverData;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDesc() {
        return desc;
    }

    public int getExchangeTotal() {
        return exchangeTotal;
    }

    public int getExchangeUse() {
        return exchangeUse;
    }

    public ShopBean(Parcel in) {
        productId = in.readString();
        name = in.readString();
        price = in.readDouble();
        // Each nested object is loaded with its own class's loader so the stored class name can be
        // resolved.
        coverData = in.readParcelable(CoverBean.class.getClassLoader());
        mediaInfo = in.readParcelable(MediaInfoJson.class.getClassLoader());
        content = in.readString();
        // Any nonzero byte reads as true.
        selected = in.readByte() != 0;
        infos = in.createTypedArrayList(ShopInfoItem.CREATOR);
        exchangeTotal = in.readInt();
        exchangeUse = in.readInt();
        desc = in.readString();
        childId = in.readString();
        cover = in.readString();
    }
}

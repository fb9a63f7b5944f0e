/*
 * Carries one order that Gson decodes from JSON and passes it between Android components as a
 * Parcelable. @SerializedName binds each public field to a JSON key. writeToParcel flattens the
 * same fields into a Parcel, and the Parcel constructor, which CREATOR calls, rebuilds them in the
 * same order. The two CoverBean values travel as nested Parcelables. Every other field is a
 * string, int or long, except one boolean that is stored as a byte. The getters and setters only
 * read and assign the public fields, so callers may use either the fields or the methods.
 */
package com.ixrorel.promise.beans.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.CoverBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import com.google.gson.annotations.SerializedName;

public class OrderBean implements Parcelable {

    @SerializedName("orderId")
    public String orderId;

    @SerializedName("outStatusName")
    public String outStatusName;

    @SerializedName("title")
    public String title;

    @SerializedName("name")
    public String name;

    @SerializedName("realName")
    public String realName;

    /**
     * This may be null. writeParcelable records a null marker for it, and readParcelable gives
     * back null, so a missing cover stays missing after a round trip.
     */
    @SerializedName("covers")
    public CoverBean covers;

    @SerializedName("content")
    public String content;

    @SerializedName("note")
    public String note;

    /**
     * Time values are plain longs that are copied as they are. A JSON key that is absent leaves 0,
     * because Gson builds the object through the no-arg constructor and only assigns the keys it
     * finds.
     */
    @SerializedName("timeOut")
    public long timeOut;

    /**
     * Prices are plain ints with no conversion anywhere in this class. A missing key leaves 0, the
     * same as for the time fields.
     */
    @SerializedName("price")
    public int price;

    @SerializedName("realPrice")
    public int realPrice;

    /**
     * When Gson reads JSON it fills this field from either payPrice or amount, and it writes the
     * field back under payPrice. If a document has both keys, the value read last is the one kept.
     */
    @SerializedName(value = "payPrice", alternate = "amount")
    public int payPrice;

    @SerializedName("isUpgrade")
    public boolean isUpgrade;

    @SerializedName("statusMessage")
    public String statusMessage;

    @SerializedName("status")
    public int status;

    @SerializedName("outStatus")
    public int outStatus;

    @SerializedName("productTypeName")
    public String productTypeName;

    @SerializedName("goodsStatus")
    public int goodsStatus;

    @SerializedName("goodsNumber")
    public String goodsNumber;

    @SerializedName("goodsExpressName")
    public String goodsExpressName;

    @SerializedName("goodsSendTime")
    public long goodsSendTime;

    @SerializedName("goodsGetTime")
    public long goodsGetTime;

    @SerializedName("createTime")
    public long createTime;

    @SerializedName(value = "discountPrice")
    public int discountPrice;

    @SerializedName(value = "couponPrice")
    public int couponPrice;

    @SerializedName(value = "urgentPrice")
    public int urgentPrice;

    @SerializedName(value = "payTime")
    public long payTime;

    @SerializedName(value = "finishTime")
    public long finishTime;

    @SerializedName(value = "preferentialPrice")
    public int preferentialPrice;

    @SerializedName(value = "courseName")
    public String courseName;

    @SerializedName(value = "teacherName")
    public String teacherName;

    @SerializedName(value = "startTime")
    public long startTime;

    @SerializedName(value = "endTime")
    public long endTime;

    @SerializedName("organizationName")
    public String organizationName;

    @SerializedName("childName")
    public String childName;

    @SerializedName(value = "childCovers")
    public CoverBean childCovers;

    /**
     * With SOURCE retention this annotation leaves nothing at runtime and serves only to hold the
     * status codes. Fields declared in an annotation type are implicitly public static final, so
     * each short below is a compile-time constant.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrderStatus {
        /**
         * By their names, the codes step up by ten from waiting for payment to finished. Received
         * sits at 41, between shipped at 40 and finished at 50, and cancelled at 60 comes after
         * finished.
         */
        short STATUS_WAIT_PAY = 10;
        short STATUS_PAID = 20;
        short STATUS_DELIVERING = 30;
        short STATUS_SHIPPED = 40;
        short STATUS_RECEIVED = 41;
        short STATUS_FINISHED = 50;
        short STATUS_CANCELLED = 60;
    }


    /**
     * Gson creates an instance through this constructor before it assigns fields, so any field not
     * present in the JSON stays null, 0 or false.
     */
    public OrderBean() {
    }

    /**
     * Writes every field in declaration order. A Parcel stores no field names, only a sequence of
     * values, so the Parcel constructor must read the same types in exactly the same order. For
     * example, if title and name were swapped here but not in the constructor, both strings would
     * still read back, but exchanged. If a long were moved in among the ints, every later read
     * would shift and the rest of the object would be corrupted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderId);
        dest.writeString(this.outStatusName);
        dest.writeString(this.title);
        dest.writeString(this.name);
        dest.writeString(this.realName);
        // The flags this method receives are passed on unchanged to the nested CoverBean's own
        // write.
        dest.writeParcelable(this.covers, flags);
        dest.writeString(this.content);
        dest.writeString(this.note);
        dest.writeLong(this.timeOut);
        dest.writeInt(this.price);
        dest.writeInt(this.realPrice);
        dest.writeInt(this.payPrice);
        // The boolean becomes a single byte, 1 for true and 0 for false, because the constructor
        // reads it back with readByte and compares it with zero.
        dest.writeByte(this.isUpgrade ? (byte) 1 : (byte) 0);
        dest.writeString(this.statusMessage);
        dest.writeInt(this.status);
        dest.writeInt(this.outStatus);
        dest.writeString(this.productTypeName);
        dest.writeInt(this.goodsStatus);
        dest.writeString(this.goodsNumber);
        dest.writeString(this.goodsExpressName);
        dest.writeLong(this.goodsSendTime);
        dest.writeLong(this.goodsGetTime);
        dest.writeLong(this.createTime);
        dest.writeInt(this.discountPrice);
        dest.writeInt(this.couponPrice);
        dest.writeInt(this.urgentPrice);
        dest.writeLong(this.payTime);
        dest.writeLong(this.finishTime);
        dest.writeInt(this.preferentialPrice);
        dest.writeString(this.courseName);
        dest.writeString(this.teacherName);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.organizationName);
        dest.writeString(this.childName);
        // childCovers is written last, so it must also be the last value the Parcel constructor
        // reads.
        dest.writeParcelable(this.childCovers, flags);
    }

    /**
     * Rebuilds an order from a Parcel written by writeToParcel, reading each value with the
     * matching type in the order it was written. It expects the parcel position to be at the start
     * of this object's data. When it returns, the position sits just past childCovers, so an
     * enclosing object can go on reading its own fields.
     */
    public OrderBean(Parcel in) {
        this.orderId = in.readString();
        this.outStatusName = in.readString();
        this.title = in.readString();
        this.name = in.readString();
        this.realName = in.readString();
        // The CoverBean class loader resolves the class name that writeParcelable stored. A null
        // written earlier comes back as null here, so covers can still be null after a round trip.
        this.covers = in.readParcelable(CoverBean.class.getClassLoader());
        this.content = in.readString();
        this.note = in.readString();
        this.timeOut = in.readLong();
        this.price = in.readInt();
        this.realPrice = in.readInt();
        this.payPrice = in.readInt();
        // Any nonzero byte counts as true, which matches the 1 written for true.
        this.isUpgrade = in.readByte() != 0;
        this.statusMessage = in.readString();
        this.status = in.readInt();
        this.outStatus = in.readInt();
        this.productTypeName = in.readString();
        this.goodsStatus = in.readInt();
        this.goodsNumber = in.readString();
        this.goodsExpressName = in.readString();
        this.goodsSendTime = in.readLong();
        this.goodsGetTime = in.readLong();
        this.createTime = in.readLong();
        this.discountPrice = in.readInt();
        this.couponPrice = in.readInt();
        this.urgentPrice = in.readInt();
        this.payTime = in.readLong();
        this.finishTime = in.readLong();
        this.preferentialPrice = in.readInt();
        this.courseName = in.readString();
        this.teacherName = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.organizationName = in.readString();
        this.childName = in.readString();
        this.childCovers = in.readParcelable(CoverBean.class.getClassLoader());
    }

    /**
     * Android looks this field up by name to rebuild an OrderBean from a Parcel, including when
     * the order is a nested Parcelable. newArray only allocates an array of the requested size,
     * with every slot null.
     */
    public static final Creator<OrderBean> CREATOR = new Creator<OrderBean>() {
        @Override
        public OrderBean createFromParcel(Parcel source) {
            return new OrderBean(source);
        }

        @Override
        public OrderBean[] newArray(int size) {
            return new OrderBean[size];
        }
    };

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public int getDiscountPrice() {
        return discountPrice;
    }

    public void setCovers(CoverBean covers) {
        this.covers = covers;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDiscountPrice(int discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setGoodsExpressName(String goodsExpressName) {
        this.goodsExpressName = goodsExpressName;
    }

    public void setGoodsGetTime(long goodsGetTime) {
        this.goodsGetTime = goodsGetTime;
    }

    public void setGoodsNumber(String goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public void setGoodsSendTime(long goodsSendTime) {
        this.goodsSendTime = goodsSendTime;
    }

    public void setGoodsStatus(int goodsStatus) {
        this.goodsStatus = goodsStatus;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getGoodsExpressName() {
        return goodsExpressName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getGoodsGetTime() {
        return goodsGetTime;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public void setOutStatus(int outStatus) {
        this.outStatus = outStatus;
    }

    public void setOutStatusName(String outStatusName) {
        this.outStatusName = outStatusName;
    }

    public void setPayPrice(int payPrice) {
        this.payPrice = payPrice;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public void setPreferentialPrice(int preferentialPrice) {
        this.preferentialPrice = preferentialPrice;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public long getGoodsSendTime() {
        return goodsSendTime;
    }

    public void setProductTypeName(String productTypeName) {
        this.productTypeName = productTypeName;
    }

    public int getGoodsStatus() {
        return goodsStatus;
    }

    /**
     * Returns 0 because no field is a file descriptor, which is the only special content this
     * bitmask reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setRealPrice(int realPrice) {
        this.realPrice = realPrice;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public CoverBean getChildCovers() {
        return childCovers;
    }

    public String getName() {
        return name;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    public String getNote() {
        return note;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setUpgrade(boolean upgrade) {
        isUpgrade = upgrade;
    }

    public int getOutStatus() {
        return outStatus;
    }

    public void setUrgentPrice(int urgentPrice) {
        this.urgentPrice = urgentPrice;
    }

    public String getChildName() {
        return childName;
    }

    public String getOutStatusName() {
        return outStatusName;
    }

    public int getPayPrice() {
        return payPrice;
    }

    public long getPayTime() {
        return payTime;
    }

    public String getContent() {
        return content;
    }

    public int getPreferentialPrice() {
        return preferentialPrice;
    }

    public int getCouponPrice() {
        return couponPrice;
    }

    public int getPrice() {
        return price;
    }

    public String getProductTypeName() {
        return productTypeName;
    }

    public String getRealName() {
        return realName;
    }

    public int getRealPrice() {
        return realPrice;
    }

    public String getCourseName() {
        return courseName;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getTeacherName() {
        return teacherName;
    }

    /**
     * Returns the stored CoverBean reference itself, not a copy.
     */
    public CoverBean getCovers() {
        return covers;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public String getTitle() {
        return title;
    }

    public int getUrgentPrice() {
        return urgentPrice;
    }

    public boolean isUpgrade() {
        return isUpgrade;
    }

    public void setChildCovers(CoverBean childCovers) {
        this.childCovers = childCovers;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCouponPrice(int couponPrice) {
        this.couponPrice = couponPrice;
    }
}

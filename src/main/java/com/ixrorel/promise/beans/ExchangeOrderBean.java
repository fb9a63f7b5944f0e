/*
 * Describes an exchange order: an id, a title, int status and amount, three timestamps, a long
 * ydbCount and a nested ExtEntity with product, delivery and member code details, all mapped from
 * JSON. Both classes are Parcelable. The outer writeToParcel writes its strings and ints, embeds
 * ExtEntity through writeParcelable partway through the stream, then writes the four longs, and
 * the Parcel constructor reads them back in the same order. The getters and setters only read or
 * assign fields.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ExchangeOrderBean implements Parcelable {
    @SerializedName("orderId")
    public String orderId;
    @SerializedName("title")
    public String title;
    @SerializedName("status")
    public int status;
    @SerializedName("amount")
    public int amount;
    /**
     * The nested JSON object is parsed into ExtEntity; this field is null when the key is absent.
     */
    @SerializedName("ext")
    public ExtEntity ext;
    @SerializedName("payTime")
    public long payTime;
    @SerializedName("createTime")
    public long createTime;
    @SerializedName("updateTime")
    public long updateTime;
    /**
     * ydbCount is a long and amount is an int, so the parcel calls differ. Changing either type
     * means changing both the write call and the read call.
     */
    @SerializedName("ydbCount")
    public long ydbCount;

    /**
     * The setters here and below assign values as given, with no validation.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExt(ExtEntity ext) {
        this.ext = ext;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAmount() {
        return this.amount;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setYdbCount(long ydbCount) {
        this.ydbCount = ydbCount;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.orderId);
        parcel.writeString(this.title);
        parcel.writeInt(this.status);
        parcel.writeInt(this.amount);
        // ext is written between amount and payTime, and a null ext is recorded as null. The
        // reader must call readParcelable at the same point, or payTime and every later long is
        // misread.
        parcel.writeParcelable(this.ext, i);
        parcel.writeLong(this.payTime);
        parcel.writeLong(this.createTime);
        parcel.writeLong(this.updateTime);
        parcel.writeLong(this.ydbCount);
    }

    /**
     * The class's only constructor, so instances come from parcels through CREATOR. It reads, in
     * write order, two strings, two ints, the nested ExtEntity and then four longs.
     */
    public ExchangeOrderBean(Parcel in) {
        this.orderId = in.readString();
        this.title = in.readString();
        this.status = in.readInt();
        this.amount = in.readInt();
        // The ExtEntity class loader resolves the nested class name that writeParcelable stored.
        this.ext = in.readParcelable(ExtEntity.class.getClassLoader());
        this.payTime = in.readLong();
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.ydbCount = in.readLong();
    }

    /**
     * readParcelable and typed-list readers find this field by name to rebuild orders from a
     * parcel.
     */
    public static final Creator<ExchangeOrderBean> CREATOR = new Creator<ExchangeOrderBean>() {
        @Override
        public ExchangeOrderBean createFromParcel(Parcel source) {
            return new ExchangeOrderBean(source);
        }

        @Override
        public ExchangeOrderBean[] newArray(int size) {
            return new ExchangeOrderBean[size];
        }
    };

    public long getCreateTime() {
        return this.createTime;
    }

    public ExtEntity getExt() {
        return this.ext;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public long getPayTime() {
        return this.payTime;
    }

    public int getStatus() {
        return this.status;
    }

    public String getTitle() {
        return this.title;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public long getYdbCount() {
        return this.ydbCount;
    }

    /**
     * Holds extra order details: cover, delivery address, contact name and mobile, title, price,
     * product type, business code, courier data and member code text. It is parceled as its own
     * Parcelable inside the outer order.
     */
    public static class ExtEntity implements Parcelable {
        @SerializedName("cover")
        public String cover;
        @SerializedName("address")
        public String address;
        @SerializedName("mobile")
        public String mobile;
        @SerializedName("name")
        public String name;
        @SerializedName("title")
        public String title;
        /**
         * The price is kept as the String received; it is not parsed into a number here.
         */
        @SerializedName("realPrice")
        public String realPrice;
        @SerializedName("productType")
        public int productType;
        @SerializedName("businessCode")
        public String businessCode;
        @SerializedName("expressCompany")
        public String expressCompany;
        @SerializedName("expressOrder")
        public String expressOrder;
        @SerializedName("sendExpressTime")
        public long sendExpressTime;
        @SerializedName("memberCodeMessage")
        public String memberCodeMessage;
        @SerializedName("memberCode")
        public String memberCode;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The write sequence differs from the declaration order: expressOrder comes before
            // expressCompany, and sendExpressTime is written last, after memberCode. The
            // constructor below follows this write order, not the field list.
            parcel.writeString(this.cover);
            parcel.writeString(this.address);
            parcel.writeString(this.mobile);
            parcel.writeString(this.name);
            parcel.writeString(this.title);
            parcel.writeString(this.realPrice);
            parcel.writeInt(this.productType);
            parcel.writeString(this.businessCode);
            parcel.writeString(this.expressOrder);
            parcel.writeString(this.expressCompany);
            parcel.writeString(this.memberCodeMessage);
            parcel.writeString(this.memberCode);
            parcel.writeLong(this.sendExpressTime);
        }

        /**
         * Reads eleven strings and the int productType at the same positions writeToParcel used,
         * then the long sendExpressTime. Swapping the expressOrder and expressCompany reads would
         * exchange those two values without any error, because both are strings.
         */
        public ExtEntity(Parcel in) {
            this.cover = in.readString();
            this.address = in.readString();
            this.mobile = in.readString();
            this.name = in.readString();
            this.title = in.readString();
            this.realPrice = in.readString();
            this.productType = in.readInt();
            this.businessCode = in.readString();
            this.expressOrder = in.readString();
            this.expressCompany = in.readString();
            this.memberCodeMessage = in.readString();
            this.memberCode = in.readString();
            this.sendExpressTime = in.readLong();
        }


        /**
         * When the outer constructor calls readParcelable, it finds this CREATOR through the class
         * name written by writeParcelable, and ExtEntity instances are then built through the
         * Parcel constructor.
         */
        public static final Creator<ExtEntity> CREATOR = new Creator<ExtEntity>() {
            @Override
            public ExtEntity createFromParcel(Parcel source) {
                return new ExtEntity(source);
            }

            @Override
            public ExtEntity[] newArray(int size) {
                return new ExtEntity[size];
            }
        };

        public String getMobile() {
            return this.mobile;
        }

        public String getName() {
            return this.name;
        }

        public int getProductType() {
            return this.productType;
        }

        public String getRealPrice() {
            return this.realPrice;
        }

        public long getSendExpressTime() {
            return this.sendExpressTime;
        }

        public String getTitle() {
            return this.title;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setBusinessCode(String businessCode) {
            this.businessCode = businessCode;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getAddress() {
            return this.address;
        }

        public void setExpressCompany(String expressCompany) {
            this.expressCompany = expressCompany;
        }

        public void setExpressOrder(String expressOrder) {
            this.expressOrder = expressOrder;
        }

        public void setMemberCode(String memberCode) {
            this.memberCode = memberCode;
        }

        public void setMemberCodeMessage(String memberCodeMessage) {
            this.memberCodeMessage = memberCodeMessage;
        }

        public String getBusinessCode() {
            return this.businessCode;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProductType(int productType) {
            this.productType = productType;
        }

        public String getCover() {
            return this.cover;
        }

        public void setRealPrice(String realPrice) {
            this.realPrice = realPrice;
        }

        public String getExpressCompany() {
            return this.expressCompany;
        }

        public void setSendExpressTime(long sendExpressTime) {
            this.sendExpressTime = sendExpressTime;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getExpressOrder() {
            return this.expressOrder;
        }

        public String getMemberCode() {
            return this.memberCode;
        }

        public String getMemberCodeMessage() {
            return this.memberCodeMessage;
        }
    }
}

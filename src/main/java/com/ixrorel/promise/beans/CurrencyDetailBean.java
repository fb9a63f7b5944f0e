/*
 * Records one currency movement: an amount, an inOut code, a type code, a creation time, and a
 * nested ContentEntity with cover, name and description strings. Gson fills both levels from the
 * SerializedName keys. writeToParcel nests the ContentEntity with writeParcelable between type and
 * createTime. The Parcel constructor reads the same five values in the same order and hands the
 * nested one to ContentEntity's CREATOR through its class loader.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CurrencyDetailBean implements Parcelable {



    @SerializedName("amount")
    public int amount;

    @SerializedName("inOut")
    public int inOut;

    @SerializedName("type")
    public int type;

    @SerializedName("content")
    public ContentEntity content;

    @SerializedName("createTime")
    public long createTime;

    public CurrencyDetailBean(Parcel in) {
        this.amount = in.readInt();
        this.inOut = in.readInt();
        this.type = in.readInt();
        // readParcelable finds ContentEntity by the class name stored in the parcel and calls its
        // CREATOR, and a null content comes back as null. Because content sits before createTime,
        // the long is read only after the nested object has been fully consumed.
        this.content = in.readParcelable(ContentEntity.class.getClassLoader());
        this.createTime = in.readLong();
    }

    public static final Creator<CurrencyDetailBean> CREATOR = new Creator<CurrencyDetailBean>() {
        @Override
        public CurrencyDetailBean createFromParcel(Parcel source) {
            return new CurrencyDetailBean(source);
        }

        @Override
        public CurrencyDetailBean[] newArray(int size) {
            return new CurrencyDetailBean[size];
        }
    };

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setInOut(int inOut) {
        this.inOut = inOut;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ContentEntity getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getInOut() {
        return inOut;
    }

    public int getType() {
        return type;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.amount);
        dest.writeInt(this.inOut);
        dest.writeInt(this.type);
        // This write must stay between type and createTime to match the read order in the Parcel
        // constructor.
        dest.writeParcelable(this.content, flags);
        dest.writeLong(this.createTime);
    }

    public void setContent(ContentEntity content) {
        this.content = content;
    }

    /**
     * Declared static so instances can exist without an enclosing CurrencyDetailBean, which lets
     * its own static CREATOR build them straight from a parcel.
     */
    public static class ContentEntity implements Parcelable {


        @SerializedName("cover")
        public String cover;

        @SerializedName("name")
        public String name;

        @SerializedName("desc")
        public String desc;

        /**
         * Reads cover, name and desc in the order the nested writeToParcel writes them.
         */
        public ContentEntity(Parcel in) {
            this.cover = in.readString();
            this.name = in.readString();
            this.desc = in.readString();
        }

        public static final Creator<ContentEntity> CREATOR = new Creator<ContentEntity>() {
            @Override
            public ContentEntity createFromParcel(Parcel source) {
                return new ContentEntity(source);
            }

            @Override
            public ContentEntity[] newArray(int size) {
                return new ContentEntity[size];
            }
        };

        public String getCover() {
            return cover;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getDesc() {
            return desc;
        }

        public String getName() {
            return name;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // All three values are strings, so a change in order on one side would not fail. It
            // would silently swap values instead, for example giving back the cover as the name.
            dest.writeString(this.cover);
            dest.writeString(this.name);
            dest.writeString(this.desc);
        }
    }
}

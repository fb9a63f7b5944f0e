/*
 * Holds one product entry that Gson maps from the JSON keys in the @SerializedName annotations,
 * and flattens it into an Android Parcel so it can travel between components. The top-level bean
 * nests a CoverBean, a list of MallBannerBean and a ConfigEntity, which in turn nests a TagEntity.
 * Each Parcelable level writes its own primitive and string fields and hands nested objects to
 * their own writeToParcel and CREATOR. All three classes keep one rule: the Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, whatever order the fields are
 * declared in.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.CoverBean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ProtocolMallBean implements Parcelable {

    /**
     * Written with writeParcelable, so its class name travels with it and a null cover reads back
     * as null.
     */
    @SerializedName("cover")
    public CoverBean cover;

    /**
     * Per-product limits, a message string and a display tag, nested inside the product's parcel.
     * Its parcel layout is expressMessage, dayLimit, totalLimit, tag, which is not the field
     * declaration order.
     */
    public static class ConfigEntity implements Parcelable {

        @SerializedName("dayLimit")
        public int dayLimit;
        @SerializedName("totalLimit")
        public int totalLimit;
        @SerializedName("expressMessage")
        public String expressMessage;
        @SerializedName("tag")
        public TagEntity tag;

        /**
         * Each read must match the type and position of the matching write in writeToParcel. If
         * one is out of step, every later field is read from the wrong offset.
         */
        public ConfigEntity(Parcel in) {
            expressMessage = in.readString();
            dayLimit = in.readInt();
            totalLimit = in.readInt();
            // The class loader lets readParcelable resolve the class name that writeParcelable
            // stored and find TagEntity.CREATOR. A tag written as null comes back as null.
            tag = in.readParcelable(TagEntity.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(expressMessage);

            parcel.writeInt(dayLimit);
            parcel.writeInt(totalLimit);
            // Passes the incoming flags on, so the nested tag is written under the same context as
            // its parent.
            parcel.writeParcelable(tag, i);
        }

        /**
         * Android finds this public static CREATOR field by reflection when it unflattens a
         * ConfigEntity. newArray only allocates an empty typed array.
         */
        public static final Creator<ConfigEntity> CREATOR = new Creator<ConfigEntity>() {
            @Override
            public ConfigEntity createFromParcel(Parcel in) {
                return new ConfigEntity(in);
            }

            @Override
            public ConfigEntity[] newArray(int size) {
                return new ConfigEntity[size];
            }
        };

        public void setTotalLimit(int totalLimit) {
            this.totalLimit = totalLimit;
        }

        public int getDayLimit() {
            return dayLimit;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getExpressMessage() {
            return expressMessage;
        }

        public TagEntity getTag() {
            return tag;
        }

        public int getTotalLimit() {
            return totalLimit;
        }

        public void setDayLimit(int dayLimit) {
            this.dayLimit = dayLimit;
        }

        public void setExpressMessage(String expressMessage) {
            this.expressMessage = expressMessage;
        }

        public void setTag(TagEntity tag) {
            this.tag = tag;
        }

        /**
         * Text, background colour and icon, all plain strings, parcelled in the order
         * backgroundColor, icon, word.
         */
        public static class TagEntity implements Parcelable {

            @SerializedName("word")
            public String word;
            @SerializedName("backgroundColor")
            public String backgroundColor;
            @SerializedName("icon")
            public String icon;

            /**
             * All three values are strings, so swapping two reads would not fail. It would
             * silently swap the values, for example putting the icon string into backgroundColor.
             */
            public TagEntity(Parcel in) {
                backgroundColor = in.readString();
                icon = in.readString();
                word = in.readString();
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(backgroundColor);
                parcel.writeString(icon);
                parcel.writeString(word);
            }

            public static final Creator<TagEntity> CREATOR = new Creator<TagEntity>() {
                @Override
                public TagEntity createFromParcel(Parcel in) {
                    return new TagEntity(in);
                }

                @Override
                public TagEntity[] newArray(int size) {
                    return new TagEntity[size];
                }
            };

            public String getBackgroundColor() {
                return backgroundColor;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public String getIcon() {
                return icon;
            }

            public String getWord() {
                return word;
            }

            public void setBackgroundColor(String backgroundColor) {
                this.backgroundColor = backgroundColor;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setWord(String word) {
                this.word = word;
            }
        }
    }

    @SerializedName("desc")
    public String description;
    @SerializedName("productId")
    public String productId;
    @SerializedName("stock")
    public int stock;
    @SerializedName("remainingCount")
    public int remainingCount;
    @SerializedName("shopId")
    public long shopId;

    @SerializedName("config")
    public ConfigEntity config;
    @SerializedName("displayPrice")
    public String displayPrice;
    @SerializedName("type")
    public int productType;
    @SerializedName("score")
    public int score;
    @SerializedName("salesCount")
    public int salesCount;
    @SerializedName("productName")
    public String productName;
    /**
     * Read back by createTypedArrayList with MallBannerBean.CREATOR. writeTypedList stores no
     * class name, so both sides must agree on the element type. A null list is written as length
     * -1 and comes back null, while an empty list comes back empty.
     */
    @SerializedName("media")
    public List<MallBannerBean> mediaList;


    /**
     * Unflattens in the order productId, shopId, productName, cover, config, displayPrice, stock,
     * description, salesCount, score, productType, remainingCount, mediaList. To add a field, put
     * its read and its write at the same position in both methods.
     */
    public ProtocolMallBean(Parcel in) {
        productId = in.readString();
        // shopId was written with writeLong, so it takes eight bytes. Reading it with readInt
        // would take only half of them and shift every later field.
        shopId = in.readLong();
        productName = in.readString();
        cover = in.readParcelable(CoverBean.class.getClassLoader());
        config = in.readParcelable(ConfigEntity.class.getClassLoader());
        displayPrice = in.readString();
        stock = in.readInt();
        description = in.readString();
        salesCount = in.readInt();
        score = in.readInt();
        productType = in.readInt();
        remainingCount = in.readInt();
        mediaList = in.createTypedArrayList(MallBannerBean.CREATOR);
    }

    /**
     * Writes in the same sequence the Parcel constructor reads. The flags value is passed on to
     * the cover and config writes.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(productId);
        parcel.writeLong(shopId);
        parcel.writeString(productName);
        parcel.writeParcelable(cover, i);
        parcel.writeParcelable(config, i);
        parcel.writeString(displayPrice);
        parcel.writeInt(stock);
        parcel.writeString(description);
        parcel.writeInt(salesCount);
        parcel.writeInt(score);
        parcel.writeInt(productType);
        parcel.writeInt(remainingCount);
        parcel.writeTypedList(mediaList);
    }

    /**
     * Looked up by reflection under the name CREATOR whenever a ProtocolMallBean is read from a
     * Parcel, including as an element of a typed list.
     */
    public static final Creator<ProtocolMallBean> CREATOR = new Creator<ProtocolMallBean>() {
        @Override
        public ProtocolMallBean createFromParcel(Parcel in) {
            return new ProtocolMallBean(in);
        }

        @Override
        public ProtocolMallBean[] newArray(int size) {
            return new ProtocolMallBean[size];
        }
    };


    public int getRemainingCount() {
        return remainingCount;
    }

    public int getSalesCount() {
        return salesCount;
    }

    public int getScore() {
        return score;
    }


    public long getShopId() {
        return shopId;
    }

    public int getStock() {
        return stock;
    }

    public int getProductType() {
        return productType;
    }


    public void setMediaList(List<MallBannerBean> mediaList) {
        this.mediaList = mediaList;
    }

    public void setConfig(ConfigEntity config) {
        this.config = config;
    }

    public void setCover(CoverBean cover) {
        this.cover = cover;
    }

    public List<MallBannerBean> getMediaList() {
        return mediaList;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    /**
     * Returning 0 declares that the flattened content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public ConfigEntity getConfig() {
        return config;
    }

    public void setRemainingCount(int remainingCount) {
        this.remainingCount = remainingCount;
    }

    public void setSalesCount(int salesCount) {
        this.salesCount = salesCount;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public CoverBean getCover() {
        return cover;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public String getDescription() {
        return description;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }


}

/*
 * Holds one product parsed by Gson: an int product id, a name, the integral it costs, a price, a
 * CoverBean cover, a description, a pendant description and a creation time as a long. Fields are
 * public and are also read and set through plain getters and setters, and nothing here validates
 * or converts them.
 */
package app.bean;

import com.ixrorel.promise.library.bean.CoverBean;
import com.google.gson.annotations.SerializedName;

public class ProductBean {
    /**
     * 商品id
     */
    @SerializedName("productId")
    public int productId;

    /**
     * 商品名称
     */
    @SerializedName("name")
    public String name;

    /**
     * 花费的积分
     */
    @SerializedName("integral")
    public int integral;

    /**
     * 价格
     */
    @SerializedName("price")
    public int price;

    /**
     * 封面
     */
    @SerializedName("covers")
    public CoverBean covers;

    /**
     * 描述
     */
    @SerializedName("content")
    public String content;

    /**
     * 挂件描述
     */
    @SerializedName("pendantDesc")
    public String pendantDesc;

    /**
     * 创建时间
     */
    @SerializedName("createTime")
    public long createTime;

    public String getContent() {
        return content;
    }

    public CoverBean getCovers() {
        return covers;
    }

    /**
     * integral and price are separate ints. No rule here links them, and both read 0 when the JSON
     * omits them.
     */
    public int getIntegral() {
        return integral;
    }

    public String getName() {
        return name;
    }

    public String getPendantDesc() {
        return pendantDesc;
    }

    public int getPrice() {
        return price;
    }

    public int getProductId() {
        return productId;
    }

    /**
     * createTime is stored as sent, in a long. This class does not fix its unit.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCovers(CoverBean covers) {
        this.covers = covers;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPendantDesc(String pendantDesc) {
        this.pendantDesc = pendantDesc;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}

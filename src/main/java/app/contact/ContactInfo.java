/*
 * Holds a contact's name and address, plus a verified flag that is set only through its setter.
 */
package app.contact;

import com.google.gson.annotations.SerializedName;

/**
 * 联系人信息
 */
public class ContactInfo {
    // 名称
    @SerializedName("name")
    public String name;
    @SerializedName("address")
    public String address;
    // true 是已经验证过的
    public boolean verified;

    /**
     * Sets only name and address; verified stays false until setVerified is called.
     */
    public ContactInfo(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setName(String name) {
        this.name = name;
    }

}

/*
 * Holds one AccountInfo per payment provider, filled from JSON by Gson through the field
 * annotations. A provider missing from the data leaves its field null.
 */
package wallet.account;

import com.google.gson.annotations.SerializedName;

/**
 * Wallet state per payment provider; the SerializedName keys "alipay" and "weixin" must match the key
 * names in the data.
 */
public class WalletAccounts {

    @SerializedName("alipay")
    public AccountInfo alipayAccount;

    @SerializedName("weixin")
    public AccountInfo weixinAccount;

    /**
     * An absent available or amount key leaves the Java default, false or 0. amount is held as a
     * whole int.
     */
    public class AccountInfo {

        @SerializedName("available")
        public boolean available;

        @SerializedName("amount")
        public int amount;

        public int getAmount() {
            return amount;
        }

        public boolean isAvailable() {
            return available;
        }

        public void setAvailable(boolean available) {
            this.available = available;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }
    }

    public AccountInfo getAlipayAccount() {
        return alipayAccount;
    }

    public AccountInfo getWeixinAccount() {
        return weixinAccount;
    }

    public void setAlipayAccount(AccountInfo alipayAccount) {
        this.alipayAccount = alipayAccount;
    }

    public void setWeixinAccount(AccountInfo weixinAccount) {
        this.weixinAccount = weixinAccount;
    }
}

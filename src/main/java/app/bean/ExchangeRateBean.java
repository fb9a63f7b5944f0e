/*
 * Holds exchange settings parsed by Gson: the maximum integral that may be exchanged, the exchange
 * rate and a rate type code.
 */
package app.bean;

import com.google.gson.annotations.SerializedName;

public class ExchangeRateBean {

    /**
     * 兑换最大积分上限
     */
    @SerializedName("maxIntegral")
    public double maxIntegral;

    /**
     * 兑换比例
     */
    @SerializedName("exchangeRate")
    public double exchangeRate;

    /**
     * 兑换类型
     */
    @SerializedName("rateType")
    public int rateType;

    /**
     * Both amounts are doubles, so fractional values parse as given. No conversion or limit check
     * is done here, and each reads 0 when its key is missing.
     */
    public double getExchangeRate() {
        return exchangeRate;
    }

    public double getMaxIntegral() {
        return maxIntegral;
    }

    public int getRateType() {
        return rateType;
    }

    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setMaxIntegral(double maxIntegral) {
        this.maxIntegral = maxIntegral;
    }

    public void setRateType(int rateType) {
        this.rateType = rateType;
    }

}

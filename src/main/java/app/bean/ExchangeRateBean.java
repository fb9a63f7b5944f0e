package app.bean;

/**
 * maxIntegral and exchangeRate are doubles, while rateType is an int. No bounds or rounding are
 * applied here.
 */
public class ExchangeRateBean {

    /**
     * 兑换最大积分上限
     */
    @ni.c_2("maxIntegral")
    public double maxIntegral;

    /**
     * 兑换比例
     */
    @ni.c_2("exchangeRate")
    public double exchangeRate;

    /**
     * 兑换类型
     */
    @ni.c_2("rateType")
    public int rateType;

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

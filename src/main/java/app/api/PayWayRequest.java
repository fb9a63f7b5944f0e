/*
 * Fetches the available payment methods, decoding the data field into a WalletAccounts object.
 */
package app.api;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;
import wallet.account.WalletAccounts;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取支付方式
 */
public class PayWayRequest extends BaseRequest<WalletAccounts> {

    public PayWayRequest() {
        // Always passes true to BaseRequest; there is no other constructor.
        super(true);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<WalletAccounts>>() {
        }.getType();
        // The envelope is kept whole, including result code and message.
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/pay/order/order/getPayWay";
    }
}

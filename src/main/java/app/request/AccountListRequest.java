/*
 * Requests the account list and decodes the reply into a ResponseBean wrapping a ResponseDataBean
 * of CurrencyDetailBean items. No constructor is declared, so instances use BaseRequest's
 * no-argument constructor.
 */
package app.request;

import com.ixrorel.promise.beans.CurrencyDetailBean;

import app.net.BaseRequest;
import app.response.ResponseDataBean;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取账户列表
 */
public class AccountListRequest extends BaseRequest<ResponseDataBean<CurrencyDetailBean>> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken captures both generic levels, so each entry becomes a CurrencyDetailBean.
        Type paramType = new TypeToken<ResponseBean<ResponseDataBean<CurrencyDetailBean>>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    @Override
    public String getEndpoint() {
        return "/promise/account/getAccountList";
    }
}

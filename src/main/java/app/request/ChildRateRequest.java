/*
 * Reads a child's rate from /promise/child/getRate and parses the reply into a ResponseBean
 * holding one ExchangeRateBean.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.bean.ExchangeRateBean;
import app.net.BaseRequest;
import app.response.ResponseBean;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ChildRateRequest extends BaseRequest<ExchangeRateBean> {

    public ChildRateRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/promise/child/getRate";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The shared gson instance from GsonUtils is used, so parsing follows whatever settings
        // that instance carries.
        Type type = new TypeToken<ResponseBean<ExchangeRateBean>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}

package app.request;

import app.bean.ProductBean;
import app.net.BaseRequest;
import app.parser.DefaultJson;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import ri.a_2;

import java.io.Reader;
import java.lang.reflect.Type;

public class ExchangeRecordListRequest extends BaseRequest<ResponseDataBean<ProductBean>> {

    public ExchangeRecordListRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) {
        // The nested type must match ResponseDataBean<ProductBean>.
        Type type = new a_2<ResponseBean<ResponseDataBean<ProductBean>>>() {
        }.b;

        response = DefaultJson.gson.m(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/promise/productExchangeRecord/list";
    }
}

package app.request;

import app.bean.IntegralRecord;
import app.net.BaseRequest;
import app.parser.DefaultJson;
import app.response.ResponseBean;
import ri.a_2;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The result is a plain list of IntegralRecord, with no ResponseDataBean wrapper.
 */
public class DailyIntegralRequest extends BaseRequest<List<IntegralRecord>> {

    public DailyIntegralRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The wrapped list type must match the class parameter.
        Type type = new a_2<ResponseBean<List<IntegralRecord>>>() {
        }.b;
        response = DefaultJson.gson.m(reader, type);
    }


    @Override
    public String getEndpoint() {
        return "/promise/personTask/getDailyIntegral";
    }

}

package app.request;

import app.bean.PendantInfo;
import app.net.BaseRequest;
import app.parser.DefaultJson;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import ri.a_2;

import java.io.Reader;
import java.lang.reflect.Type;

public class NewPendantRequest extends BaseRequest<ResponseDataBean<PendantInfo>> {

    /**
     * The encrypt flag is passed straight to BaseRequest.
     */
    public NewPendantRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The nested type must match ResponseDataBean<PendantInfo>, the class parameter.
        Type type = new a_2<ResponseBean<ResponseDataBean<PendantInfo>>>() {
        }.b;
        response = DefaultJson.gson.m(reader, type);
    }


    @Override
    public String getEndpoint() {
        return "/promise/pendant/getNewPendant";
    }
}

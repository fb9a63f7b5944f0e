/*
 * Points BaseRequest at the childFamilyShare endpoint and decodes the reply as a ResponseBean
 * carrying a ShareDefaultBean, kept in the inherited response field.
 */
package app.family.api;

import app.net.BaseRequest;

import app.util.GsonUtils;

import app.response.ResponseBean;

import com.ixrorel.promise.beans.ShareDefaultBean;

import java.io.Reader;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

public class ChildFamilyShareRequest extends BaseRequest<ShareDefaultBean> {
    public ChildFamilyShareRequest(boolean token) {
        super(token);
    }

    @Override
    public String getEndpoint() {
        return "/promise/childAuth/childFamilyShare";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken payload must match the class's type parameter, ShareDefaultBean, or the
        // stored response will not fit it.
        Type type = new TypeToken<ResponseBean<ShareDefaultBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }
}

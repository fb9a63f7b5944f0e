/*
 * Fetches a group's essence moments as a ResponseDataBean of GroupNewsBean inside the usual
 * response envelope.
 */
package app.group.request;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;

import java.io.Reader;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

public class GroupEssenceMomentRequest extends BaseRequest<ResponseDataBean<GroupNewsBean>> {


    @Override
    public void parseBody(Reader reader) throws Exception {
        // Both generic layers are captured, so Gson builds GroupNewsBean objects wherever
        // ResponseDataBean uses its type argument.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<GroupNewsBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    public GroupEssenceMomentRequest(boolean isUserToken) {
        super(isUserToken);
    }


    @Override
    public String getEndpoint() {
        return "/group/moment/getGroupEssenceMomentListByGroup";
    }
}

/*
 * Points BaseRequest at the getChildByUserIdAll endpoint and turns its JSON reply into a
 * ResponseBean holding a list of ChildDetailBean, stored in the inherited response field.
 */
package app.family.api;

import app.logging.Logger;

import app.net.BaseRequest;

import app.util.GsonUtils;

import app.response.ResponseBean;

import com.ixrorel.promise.library.bean.ChildDetailBean;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.reflect.TypeToken;

/**
 * @description: 根据userid获取孩子列表
 **/
public class ChildAllByUserIdRequest extends BaseRequest<List<ChildDetailBean>> {
    public ChildAllByUserIdRequest(boolean token) {
        super(token);
    }

    @Override
    public String getEndpoint() {
        return "/promise/child/getChildByUserIdAll";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The body is read into a string first because a Reader can be consumed only once; holding
        // the text lets it be logged and then parsed.
        String body = readAll(reader);
        Logger.info("getChildByUserIdAll", body);
        // The anonymous TypeToken subclass keeps the full generic type that erasure would drop, so
        // Gson builds ChildDetailBean elements rather than plain maps.
        Type type = new TypeToken<ResponseBean<List<ChildDetailBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }
}

/*
 * Requests a message list filtered by message types from getMessageListByMsgTypes. parseBody turns
 * the JSON reply into a ResponseBean of ResponseDataBean of MessageBean and sets the inherited
 * response field.
 */
package api.chat;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.ixrorel.promise.beans.MessageBean;
import com.google.gson.reflect.TypeToken;
import app.util.GsonUtils;

import java.io.Reader;

/**
 * 按消息类型获取消息列表
 */
public class GetMessageListByMsgTypesRequest extends BaseRequest<ResponseDataBean<MessageBean>> {
    /**
     * Reads MessageBean, not the NotificationMessageBean of GetMessageListRequest, through the shared
     * GsonUtils.gson.
     */
    @Override
    public void parseBody(Reader reader) throws Exception {
        response = GsonUtils.gson.fromJson(reader, new TypeToken<ResponseBean<ResponseDataBean<MessageBean>>>() {
        }.getType());
    }

    /**
     * The tokenProvider flag is passed unchanged to the BaseRequest constructor, as in the other
     * requests here that take one.
     */
    public GetMessageListByMsgTypesRequest(boolean tokenProvider) {
        super(tokenProvider);
    }

    @Override
    public String getEndpoint() {
        return "/message/v2/message/getMessageListByMsgTypes";
    }
}

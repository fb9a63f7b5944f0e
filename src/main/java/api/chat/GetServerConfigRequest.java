/*
 * Fetches server configuration from getServerConfig and parses it with GsonUtils.gson into a
 * ResponseBean of ServerInfo.
 */
package api.chat;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.event2.ServerInfo;
import com.google.gson.reflect.TypeToken;
import app.util.GsonUtils;

import java.io.Reader;

/**
 * 获取服务器配置信息
 */
public class GetServerConfigRequest extends BaseRequest<ServerInfo> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        response = GsonUtils.gson.fromJson(reader, new TypeToken<ResponseBean<ServerInfo>>() {
        }.getType());
    }


    /**
     * Always passes false to BaseRequest, so callers cannot choose this flag.
     */
    public GetServerConfigRequest() {
        super(false);
    }

    @Override
    public String getEndpoint() {
        return "/chat/chat/getServerConfig";
    }
}

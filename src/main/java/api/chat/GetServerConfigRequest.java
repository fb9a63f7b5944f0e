package api.chat;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.event2.ServerInfo;
import ri.a_2;
import util.json.GsonHolder;

import java.io.Reader;

/**
 * 获取服务器配置信息
 */
public class GetServerConfigRequest extends BaseRequest<ServerInfo> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        response = GsonHolder.gson.m(reader, new a_2<ResponseBean<ServerInfo>>() {
        }.b);
    }


    /**
     * Always passes false to BaseRequest; callers cannot choose the flag for this request.
     */
    public GetServerConfigRequest() {
        super(false);
    }

    @Override
    public String getEndpoint() {
        return "/chat/chat/getServerConfig";
    }
}

package api.chat;

import app.net.BaseRequest;
import app.response.ResponseBean;
import ri.a_2;
import util.json.GsonHolder;

import java.io.Reader;

/**
 * 撤回评论
 */
public class WithdrawCommentRequest extends BaseRequest<Boolean> {
    /**
     * Result is a bare Boolean; no constructor is declared, so BaseRequest's no-argument one is
     * used.
     */
    @Override
    public void parseBody(Reader reader) throws Exception {
        response = GsonHolder.gson.m(reader, new a_2<ResponseBean<Boolean>>() {
        }.b);
    }

    @Override
    public String getEndpoint() {
        return "/group/app/withdrawComment";
    }
}

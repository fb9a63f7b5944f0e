/*
 * Withdraws a comment through the withdrawComment endpoint and parses the reply into a
 * ResponseBean of Boolean. With no constructor, BaseRequest's no-argument one is used.
 */
package api.chat;

import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;
import app.util.GsonUtils;

import java.io.Reader;

/**
 * 撤回评论
 */
public class WithdrawCommentRequest extends BaseRequest<Boolean> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        response = GsonUtils.gson.fromJson(reader, new TypeToken<ResponseBean<Boolean>>() {
        }.getType());
    }

    @Override
    public String getEndpoint() {
        return "/group/app/withdrawComment";
    }
}

/*
 * Request that deletes a moment and parses the reply as a result wrapper around a Boolean; it can
 * be built from a Context or from a login flag.
 */
package app.request3;

import android.content.Context;

import java.io.Reader;
import java.lang.reflect.Type;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

/**
 * 删除朋友圈
 */
public class DeleteMomentRequest extends BaseRequest<Boolean> {
    public DeleteMomentRequest(Context context) {
        super(context);
    }

    public DeleteMomentRequest(boolean userLogin) {
        super(userLogin);
    }

    @Override
    public String getEndpoint() {
        return "/promise/moment/del";
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<Boolean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);

        // Blocks the calling thread for 500 ms after parsing, so parseBody never returns sooner
        // than that and must run on a thread that can block.
        Thread.sleep(500);
    }
}

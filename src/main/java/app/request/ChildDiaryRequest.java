/*
 * Loads diary entries from the child getDiary endpoint and parses them as a ResponseBean wrapping
 * a list of DiaryDetailBean.
 */
package app.request;

import com.ixrorel.promise.beans.DiaryDetailBean;
import app.net.BaseRequest;
import app.util.GsonUtils;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

public class ChildDiaryRequest extends BaseRequest<List<DiaryDetailBean>> {

    public ChildDiaryRequest(boolean encrypt) {
        super(encrypt);
    }

    /**
     * Declares only IOException, but Gson reports malformed JSON through its own unchecked
     * exceptions, which still propagate to the caller.
     */
    @Override
    public void parseBody(Reader reader) throws IOException {
        Type type = new TypeToken<ResponseBean<List<DiaryDetailBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/promise/child/getDiary";
    }
}

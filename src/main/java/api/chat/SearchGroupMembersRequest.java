/*
 * Searches the members of a group on searchGroupMembers and parses the reply into a ResponseBean
 * of ResponseDataBean of MentionSpan. Call putSearchParams before the request is sent so the
 * criteria go with it.
 */
package api.chat;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import mention.MentionSpan;
import com.google.gson.reflect.TypeToken;
import app.util.GsonUtils;

import java.io.Reader;

/**
 * 搜索群成员请求
 */
public class SearchGroupMembersRequest extends BaseRequest<ResponseDataBean<MentionSpan>> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        response = GsonUtils.gson.fromJson(reader, new TypeToken<ResponseBean<ResponseDataBean<MentionSpan>>>() {}.getType());
    }

    /**
     * The criteria travel as headers, not body fields: groupId, and the search key under the name
     * userName.
     */
    public void putSearchParams(String groupId, String key) {
        addHeader("groupId", groupId);
        addHeader("userName", key);
    }

    @Override
    public String getEndpoint() {
        return "/group/member/searchGroupMembers";
    }
}

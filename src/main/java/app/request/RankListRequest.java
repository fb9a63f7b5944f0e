/*
 * Fetches the group ranking and decodes it as a ResponseBean of LeaderBoardBean; with no
 * constructor declared, BaseRequest's no-argument constructor is used.
 */
package app.request;

import com.ixrorel.promise.beans.LeaderBoardBean;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取群组排行榜
 */
public class RankListRequest extends BaseRequest<LeaderBoardBean> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken keeps LeaderBoardBean as the payload type.
        Type paramType = new TypeToken<ResponseBean<LeaderBoardBean>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    @Override
    public String getEndpoint() {
        return "/group/activity/getGroupInfoRankList";
    }
}

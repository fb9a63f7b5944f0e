/*
 * Fetches a group album as a ResponseBean wrapping a ResponseDataBean of AlbumBean; the
 * constructor flag is forwarded to BaseRequest.
 */
package app.request;

import com.ixrorel.promise.beans.album.AlbumBean;

import app.net.BaseRequest;
import app.response.ResponseDataBean;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class GroupAlbumRequest extends BaseRequest<ResponseDataBean<AlbumBean>> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Both generic levels are captured so entries become AlbumBean objects.
        Type paramType = new TypeToken<ResponseBean<ResponseDataBean<AlbumBean>>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    public GroupAlbumRequest(boolean header) {
        // The flag is forwarded to BaseRequest unchanged.
        super(header);
    }

    @Override
    public String getEndpoint() {
        return "/group/moment/getGroupAlbum";
    }
}

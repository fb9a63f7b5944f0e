/*
 * Fetches a child's album from /promise/moment/getChildAlbum and parses the JSON into a
 * ResponseBean whose data is a ResponseDataBean page of AlbumBean items.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;

import com.ixrorel.promise.beans.album.AlbumBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ChildAlbumRequest extends BaseRequest<ResponseDataBean<AlbumBean>> {

    /**
     * The isCache flag is handed to BaseRequest unchanged.
     */
    public ChildAlbumRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/promise/moment/getChildAlbum";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Three levels of generics are captured here so each list element becomes an AlbumBean
        // rather than a generic map.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<AlbumBean>>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}

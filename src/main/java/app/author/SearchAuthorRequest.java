/*
 * Asks the author search endpoint for a page of authors and reads the JSON reply into the
 * inherited response field.
 */
package app.author;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;

import com.ixrorel.promise.beans.university.UniversityAuthorBean;

import java.io.Reader;
import java.lang.reflect.Type;
import com.google.gson.reflect.TypeToken;

/**
 * 搜索讲师列表: keyword and cursor headers, a cursor page of authors.
 */
public class SearchAuthorRequest extends BaseRequest<ResponseDataBean<UniversityAuthorBean>> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        // The anonymous TypeToken subclass keeps the whole nested generic type, which Gson needs
        // to build author beans rather than plain maps.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<UniversityAuthorBean>>>() {
        }.getType();
        response = gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/cms/app/searchAuthorList";
    }
}

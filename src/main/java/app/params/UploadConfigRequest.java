/*
 * Request for one file's upload configuration: the constructor sends businessId and the file name
 * as header pairs, and parseBody decodes the JSON into ResponseBean<UploadResultBean>. getResult
 * attaches the File to the payload on success, so a later upload step has both the form fields and
 * the file.
 */
package app.params;

import java.io.File;
import java.io.Reader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.List;

import app.http2.PagedItem;
import app.json.GsonProvider;
import app.response.ResponseBean;

import com.google.gson.reflect.TypeToken;

import upload.UploadResultBean;

public class UploadConfigRequest extends BaseRequest<UploadResultBean> {

    @Override
    public String getEndpoint() {
        return "/upload/getUploadConfig";
    }

    /**
     * 文件对象,最后给调用着使用
     */
    public File file;

    public UploadConfigRequest(String businessId, File file) {
        this.file = file;
        addHeader("businessId", businessId);
        // file must be non-null, since its name is read here.
        addHeader("fileName", file.getName());
    }

    @Override
    public void parseBody(Reader read) throws Exception {
        // The TypeToken keeps the generic argument, so Gson builds an UploadResultBean payload
        // rather than a generic map.
        Type type = new TypeToken<ResponseBean<UploadResultBean>>() {
        }.getType();
        response = GsonProvider
                .createGson().fromJson(read, type);
    }

    @Override
    public ResponseBean<UploadResultBean> getResult() {
        ResponseBean<UploadResultBean> bean = super.getResult();
        // The file is attached only for code 1, and getData() must then be non-null.
        if (bean.getResultCode() == 1) {
            bean.getData().setFile(file);
        }
        return bean;
    }

    @Override
    public void onAfter(List<PagedItem> headers, List<PagedItem> params) {

    }

    @Override
    public void onBefore() {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultCode {
        String RESULT_CODE_10000 = "10000";
        String RESULT_CODE_10001 = "10001";
        String RESULT_CODE_10002 = "10002";
        String RESULT_CODE_10003 = "10003";
    }
}

/*
 * Fetches a resource package by code from /app/fileResource/getByCode and parses it into a
 * ResponseBean of PackageBean, with caching switched off.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.bean.PackageBean;
import app.net.BaseRequest;
import app.response.ResponseBean;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 通过code获取资源
 */
public class FileResourceByCodeRequest extends BaseRequest<PackageBean> {

    /**
     * The constructor takes no flag and passes false, so this request never asks BaseRequest to
     * cache.
     */
    public FileResourceByCodeRequest() {
        super(false);
    }

    @Override
    public String getEndpoint() {
        return "/app/fileResource/getByCode";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<PackageBean>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}

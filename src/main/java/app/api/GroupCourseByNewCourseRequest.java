/*
 * Asks for a group course schedule and reduces the reply to a Long start time, turning a
 * string-map payload into a typed envelope.
 */
package app.api;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 获取排课
 */
public class GroupCourseByNewCourseRequest extends BaseRequest<Long> {

    public GroupCourseByNewCourseRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<Map<String, String>>>() {
        }.getType();
        ResponseBean<Map<String, String>> tempResponse = GsonUtils.gson.fromJson(body, type);
        // A null parse, as Gson gives for an empty body, yields a fresh empty bean, so response is
        // never left null here.
        if (tempResponse == null) {
            response = new ResponseBean<>();
        } else if (tempResponse.getResultCode() != 1) {
            response = new ResponseBean<>();
            response.setResultCode(tempResponse.getResultCode());
            response.setMsg(tempResponse.getMsg());
        } else {
            Map<String, String> data = tempResponse.getData();
            String startTime = data == null ? null : data.get("startTime");
            // Missing data or a missing startTime entry gives a bean with message 返回错误; no result
            // code is set on this path.
            if (startTime == null) {
                response = new ResponseBean<>();
                response.setMsg("返回错误");
            } else {
                response = new ResponseBean<>();
                response.setResultCode(1);
                // Long.valueOf parses the string, so a startTime of "12345" becomes 12345L; a
                // non-numeric value throws NumberFormatException out of parseBody.
                response.setData(Long.valueOf(startTime));
            }
        }
    }

    @Override
    public String getEndpoint() {
        return "/group/courseContent/getGroupCourseByNewCourse";
    }
}

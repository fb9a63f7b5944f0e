/*
 * Generic response holder that carries a code plus one of three payload shapes: typed data, a
 * message with an int value, or a success flag. Each constructor sets only its own fields, so the
 * others keep Java defaults (null, 0, false) until the setters change them.
 */
package app.collect;

public class ApiResult<T> {

    public int code;
    public String message;
    public int value;
    public T data;
    public boolean success;

    /**
     * success is left false here, so a caller that checks isSuccess on a data result must set it
     * with setSuccess.
     */
    public ApiResult(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public ApiResult(int code, String message, int value) {
        this.code = code;
        this.message = message;
        this.value = value;
    }

    public ApiResult(int code, boolean success) {
        this.code = code;
        this.success = success;
    }

    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setCode(int code) {
        this.code = code;
    }
}

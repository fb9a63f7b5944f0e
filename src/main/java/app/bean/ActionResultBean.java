/*
 * Holds an action result parsed by Gson from the JSON keys action, msg and canCreate, read and
 * written through plain getters and setters.
 */
package app.bean;

import com.google.gson.annotations.SerializedName;

public class ActionResultBean {

    @SerializedName("action")
    public int action;

    @SerializedName("msg")
    public String msg;

    /**
     * Stays false when the key is absent from the JSON.
     */
    @SerializedName("canCreate")
    public boolean canCreate;

    public int getAction() {
        return action;
    }

    public String getMsg() {
        return msg;
    }

    public boolean getCanCreate() {
        return canCreate;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setCanCreate(boolean canCreate) {
        this.canCreate = canCreate;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

package app.bean;

/**
 * An int action code with its message. canCreate is false unless set.
 */
public class ActionResultBean {

    @ni.c_2("action")
    public int action;

    @ni.c_2("msg")
    public String msg;

    @ni.c_2("canCreate")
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

/*
 * Gson-mapped experiment and user-config values, each field bound to the JSON key named in its
 * annotation. Plain getters return the parsed fields, while getDefaultEvaluationOnOff and
 * getDefaultAbTestTwoIndex return fixed numbers.
 */
package app.settings;

import com.google.gson.annotations.SerializedName;

public class AbTestConfig {

    @SerializedName("promiseAbTestIndex")
    public boolean abTestIndex;

    @SerializedName("promiseAbTestTwoIndex")
    public int abTestTwoIndex;

    @SerializedName("promiseUserHaveChildIndex")
    public int userHaveChildIndex;

    /**
     * This field is a boxed Integer, so a missing key leaves it null and can be told apart from 0,
     * which the int fields cannot do.
     */
    @SerializedName("promiseAbTestEvaluationOnOff")
    public Integer abTestEvaluationOnOff;

    @SerializedName("promiseEvaluationDefaultEnv")
    public int evaluationDefaultEnv;

    /**
     * Status of the user's evaluation test (1 = done) and its type (1 = the child evaluation),
     * from /promise/user/config/getUserConfig.
     */
    @SerializedName("status")
    public int status;

    @SerializedName("type")
    public int type;

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    /**
     * Always returns 2 and does not read abTestEvaluationOnOff.
     */
    public Integer getDefaultEvaluationOnOff() {
        return 2;
    }

    /**
     * Always returns 3, whatever abTestTwoIndex was parsed as.
     */
    public int getDefaultAbTestTwoIndex() {
        return 3;
    }

    public int getEvaluationDefaultEnv() {
        return evaluationDefaultEnv;
    }

    public int getUserHaveChildIndex() {
        return userHaveChildIndex;
    }

    public boolean isAbTestIndex() {
        return abTestIndex;
    }

    public void setAbTestIndex(boolean abTestIndex) {
        this.abTestIndex = abTestIndex;
    }

    public void setAbTestEvaluationOnOff(Integer abTestEvaluationOnOff) {
        this.abTestEvaluationOnOff = abTestEvaluationOnOff;
    }

    public void setAbTestTwoIndex(int abTestTwoIndex) {
        this.abTestTwoIndex = abTestTwoIndex;
    }

    public void setEvaluationDefaultEnv(int evaluationDefaultEnv) {
        this.evaluationDefaultEnv = evaluationDefaultEnv;
    }

    public void setUserHaveChildIndex(int userHaveChildIndex) {
        this.userHaveChildIndex = userHaveChildIndex;
    }
}

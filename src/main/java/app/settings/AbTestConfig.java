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
     * Boxed Integer, so a missing key stays null and can be told apart from 0 (read by getStatus).
     */
    @SerializedName("promiseAbTestEvaluationOnOff")
    public Integer abTestEvaluationOnOff;

    @SerializedName("promiseEvaluationDefaultEnv")
    public int evaluationDefaultEnv;

    /**
     * Always returns 2, whatever abTestEvaluationOnOff holds.
     */
    public Integer getDefaultEvaluationOnOff() {
        return 2;
    }

    /**
     * Always returns 3, independent of abTestTwoIndex.
     */
    public int getDefaultAbTestTwoIndex() {
        return 3;
    }

    /**
     * The evaluation switch; 2 (getDefaultEvaluationOnOff) when the server sent none.
     */
    public int getStatus() {
        return abTestEvaluationOnOff != null ? abTestEvaluationOnOff : getDefaultEvaluationOnOff();
    }

    /**
     * The evaluation type handed to EvaluationIndexActivity (1 = create a child file first).
     */
    public int getType() {
        return evaluationDefaultEnv;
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

/*
 * Holds one task's detail for a child, parsed by Gson: the ChildBean, a joined flag, the name, the
 * day count, the integral, the begin time, the use count and the on-list count, the latest
 * AppraisalBean record, a MedalBean pendant, a medal-lit flag, a TaskRankingChildBean of progress
 * and the successive day count. Fields are public and are read or written through plain getters
 * and setters that do no checks.
 */
package app.bean;

import com.ixrorel.promise.beans.MedalBean;
import com.ixrorel.promise.beans.task.AppraisalBean;
import com.ixrorel.promise.beans.task.TaskRankingChildBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.google.gson.annotations.SerializedName;

public class TaskDetailBean {

    @SerializedName("child")
    public ChildBean child;

    /**
     * 是否已参加
     */
    @SerializedName("hasTask")
    public int hasTask;

    /**
     * 任务名称
     */
    @SerializedName("taskName")
    public String taskName;

    /**
     * 持续天数
     */
    @SerializedName("taskDay")
    public int taskDay;

    /**
     * 积分
     */
    @SerializedName("taskIntegral")
    public long taskIntegral;

    /**
     * 开始日期
     */
    @SerializedName("beginTime")
    public long beginTime;

    /**
     * 使用次数
     */
    @SerializedName("useCount")
    public int useCount;

    /**
     * 上榜人数
     */
    @SerializedName("getOnListCount")
    public int onListCount;

    /**
     * 最新的的评价
     */
    @SerializedName("record")
    public AppraisalBean record;

    /**
     * 挂件
     */
    @SerializedName("pendantResponse")
    public MedalBean pendant;

    /**
     * 是否已经点亮
     */
    @SerializedName("hasMedal")
    public boolean hasMedal;

    /**
     * 任务完成情况
     */
    @SerializedName("personTaskDetailResponse")
    public TaskRankingChildBean personTaskDetail;


    /**
     * 连续完成天数
     */
    @SerializedName("successiveDay")
    public long successiveDay;

    public AppraisalBean getRecord() {
        return record;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public ChildBean getChild() {
        return child;
    }

    /**
     * The field is onListCount but the JSON key is getOnListCount, so the annotation must keep
     * that key for the value to parse.
     */
    public int getOnListCount() {
        return onListCount;
    }

    /**
     * hasTask is an int while hasMedal is a boolean, so the two flags are read differently. When
     * their keys are missing, hasTask is 0 and hasMedal is false.
     */
    public int getHasTask() {
        return hasTask;
    }

    /**
     * The pendant reuses MedalBean and comes from the pendantResponse key. personTaskDetail
     * likewise comes from personTaskDetailResponse, not from a key matching its field name.
     */
    public MedalBean getPendant() {
        return pendant;
    }

    public TaskRankingChildBean getPersonTaskDetail() {
        return personTaskDetail;
    }

    public long getSuccessiveDay() {
        return successiveDay;
    }

    public int getTaskDay() {
        return taskDay;
    }

    /**
     * taskIntegral, beginTime and successiveDay are longs, while taskDay, useCount and onListCount
     * are ints.
     */
    public long getTaskIntegral() {
        return taskIntegral;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getUseCount() {
        return useCount;
    }

    public boolean getHasMedal() {
        return hasMedal;
    }

    public void setRecord(AppraisalBean record) {
        this.record = record;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setChild(ChildBean child) {
        this.child = child;
    }

    public void setOnListCount(int onListCount) {
        this.onListCount = onListCount;
    }

    public void setHasMedal(boolean hasMedal) {
        this.hasMedal = hasMedal;
    }

    public void setHasTask(int hasTask) {
        this.hasTask = hasTask;
    }

    public void setPendant(MedalBean pendant) {
        this.pendant = pendant;
    }

    public void setPersonTaskDetail(TaskRankingChildBean personTaskDetail) {
        this.personTaskDetail = personTaskDetail;
    }

    public void setSuccessiveDay(long successiveDay) {
        this.successiveDay = successiveDay;
    }

    public void setTaskDay(int taskDay) {
        this.taskDay = taskDay;
    }

    public void setTaskIntegral(long taskIntegral) {
        this.taskIntegral = taskIntegral;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }
}

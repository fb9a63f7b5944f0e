/*
 * Maps one activity's detail response from JSON: task progress, score, ranking and a poem list,
 * plus identifiers and a status code. Gson writes every public field by its SerializedName key.
 * The accessors only read and write those fields.
 */
package app.activity2;

import com.ixrorel.promise.beans.poetry.PoetryBean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 活动详情
 */
public class ActivityDetailBean {
    // 任务完成进度
    @SerializedName("progress")
    public TaskProgress progress;
    // 积分
    @SerializedName("score")
    public int score;
    // 名次
    @SerializedName("ranking")
    public int ranking;
    /**
     * Elements are PoetryBean objects built by Gson; the field is null rather than empty when the
     * key is absent.
     */
    @SerializedName("poemInfoResponseList")
    public List<PoetryBean> poemInfoResponseList;
    @SerializedName("configName")
    public String configName;
    /**
     * Kept as a String, so ids are compared as text and not parsed as numbers.
     */
    @SerializedName("activityId")
    public String activityId;
    @SerializedName("configId")
    public String configId;
    /**
     * Numeric status whose values are defined by the server; like score and ranking, it stays 0
     * when the key is missing because Gson leaves absent primitives at their defaults.
     */
    @SerializedName("activityStatus")
    public int activityStatus;


    public String getActivityId() {
        return activityId;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public String getConfigId() {
        return configId;
    }

    public String getConfigName() {
        return configName;
    }

    public List<PoetryBean> getPoemInfoResponseList() {
        return poemInfoResponseList;
    }

    /**
     * Returns null when the response had no "progress" object, so read its counters only after a
     * null check.
     */
    public TaskProgress getProgress() {
        return progress;
    }

    public int getRanking() {
        return ranking;
    }

    public int getScore() {
        return score;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityStatus(int activityStatus) {
        this.activityStatus = activityStatus;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public void setPoemInfoResponseList(List<PoetryBean> poemInfoResponseList) {
        this.poemInfoResponseList = poemInfoResponseList;
    }

    public void setProgress(TaskProgress progress) {
        this.progress = progress;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public void setScore(int score) {
        this.score = score;
    }
}

/*
 * Holds an agreement parsed by Gson: a preface string, the sign time as a long, and a list of
 * ClauseBean items, each with a title and a list of content strings. ClauseBean is a non-static
 * inner class, so a ClauseBean built in code needs an enclosing AgreementBean instance.
 */
package app.bean;

import java.util.List;
import com.google.gson.annotations.SerializedName;

/**
 * 协议
 */
public class AgreementBean {
    /**
     * 前言
     */
    @SerializedName("content")
    public String content;

    /**
     * 签署时间
     */
    @SerializedName("signTime")
    public long signTime;

    /**
     * 条款
     */
    @SerializedName("clauses")
    public List<ClauseBean> clauses;

    /**
     * Returns the same list object the field holds, so changes made through it change this bean.
     * It is null when the JSON has no clauses key.
     */
    public List<ClauseBean> getClauses() {
        return clauses;
    }

    public long getSignTime() {
        return signTime;
    }

    public String getContent() {
        return content;
    }

    public void setClauses(List<ClauseBean> clauses) {
        this.clauses = clauses;
    }

    public void setSignTime(long signTime) {
        this.signTime = signTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 条款
     */
    public class ClauseBean {
        /**
         * 标题
         */
        @SerializedName("title")
        public String title;

        /**
         * 条款内容
         */
        @SerializedName("content")
        public List<String> content;

        public List<String> getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(List<String> content) {
            this.content = content;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

}

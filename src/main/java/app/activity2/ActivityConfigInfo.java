/*
 * Maps an activity's configuration from JSON with Gson: a name, a source id and a nested rules
 * object. The rules object holds two rule strings and a list of title and content pairs, each held
 * in its own inner class. Gson fills the public fields by their SerializedName keys, and the
 * getters and setters only read and write those same fields.
 */
package app.activity2;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ActivityConfigInfo {

    @SerializedName("name")
    public String name;
    @SerializedName("config")
    public ActivityRules config;
    @SerializedName("sourceId")
    public String sourceId;

    public ActivityRules getConfig() {
        return config;
    }

    public String getName() {
        return name;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setConfig(ActivityRules config) {
        this.config = config;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * A non-static inner class, so creating one with new outside this file needs an enclosing
     * ActivityConfigInfo instance.
     */
    public class ActivityRules {

        @SerializedName("poemRule")
        public String poemRule;
        @SerializedName("stormPassRule")
        public List<StormPassItem> stormPassRule;
        @SerializedName("scoreRule")
        public String scoreRule;

        public String getPoemRule() {
            return poemRule;
        }

        public String getScoreRule() {
            return scoreRule;
        }

        public List<StormPassItem> getStormPassRule() {
            return stormPassRule;
        }

        public void setPoemRule(String poemRule) {
            this.poemRule = poemRule;
        }

        public void setScoreRule(String scoreRule) {
            this.scoreRule = scoreRule;
        }

        public void setStormPassRule(List<StormPassItem> stormPassRule) {
            this.stormPassRule = stormPassRule;
        }
    }

    /**
     * One entry of stormPassRule: a title and its content text, both read as plain strings.
     */
    public class StormPassItem {
        @SerializedName("title")
        public String title;
        @SerializedName("content")
        public String content;

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}

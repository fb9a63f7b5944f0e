/*
 * Item with a label, an integer code and an untyped data payload; the annotation makes Gson use
 * FeedItemAdapter for this type instead of field reflection.
 */
package app.bean;

import app.feed.json.FeedItemAdapter;

import com.google.gson.annotations.JsonAdapter;

@JsonAdapter(FeedItemAdapter.class)
public class OptionItem {
    public String label;
    public int code;
    public Object data;

    public int getCode() {
        return code;
    }

    /**
     * Unchecked cast to whatever T the caller expects; a mismatch throws ClassCastException where
     * the result is assigned, not here.
     */
    @SuppressWarnings("ALL")
    public <T> T getData() {
        return (T) data;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Groups integer constants as fields of an annotation type, referenced as
     * OptionItem.ItemType.TYPE_ONE and so on.
     */
    public @interface ItemType {
        int TYPE_ONE = 1;
        int TYPE_SEVEN = 7;
        int TYPE_EIGHT = 8;
        int TYPE_NINE = 9;
    }
}

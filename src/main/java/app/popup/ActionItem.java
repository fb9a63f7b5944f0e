/*
 * Holds one popup action: an id, the label text and an optional drawable resource id. ActionPopup
 * reads the text of its first item for the button label and hands that item back to its click
 * listener.
 */
package app.popup;

import androidx.annotation.DrawableRes;

/**
 * 单个Action项的承载体
 *
 */
public class ActionItem {

    @DrawableRes
    public int  resId;
    public int    itemId;
    public String text;

    /**
     * resId is not set here, so it keeps the int default of 0.
     */
    public ActionItem(int itemId, String text) {
        this.itemId = itemId;
        this.text = text;
    }

    public ActionItem(int itemId, String text, int resId) {
        this.itemId = itemId;
        this.text = text;
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(@DrawableRes int resId) {
        this.resId = resId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "ActionItem{" +
                "text='" + text + '\'' +
                ", resId=" + resId +
                '}';
    }
}

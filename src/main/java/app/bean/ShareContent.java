/*
 * Gson-mapped share payload made of text, an image URL and a contact string, built either from the
 * text alone or from all three.
 */
package app.bean;

import com.google.gson.annotations.SerializedName;

public class ShareContent {

    @SerializedName("content")
    public String content;
    @SerializedName("imageUrl")
    public String imageUrl;
    @SerializedName("contact")
    public String contact;

    /**
     * Leaves imageUrl and contact null; use the three-argument constructor or the setters when a
     * share needs them.
     */
    public ShareContent(String content) {
        this.content = content;
    }

    /**
     * Takes content, imageUrl, contact in that order; all three are plain strings, so swapped
     * arguments still compile.
     */
    public ShareContent(String content, String imageUrl, String contact) {
        this.content = content;
        this.imageUrl = imageUrl;
        this.contact = contact;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

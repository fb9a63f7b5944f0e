/*
 * Describes a meeting participant with an id, name, avatar, sex and identity level, serialized to
 * JSON through Gson. Equality and hashing look only at displayId, so two beans with the same id
 * count as equal in sets and maps even when their names or identities differ. IdentityType lists
 * the identity values, and the four-argument constructor defaults to the first of them.
 */
package app.analysis.bean;

import androidx.annotation.NonNull;

import com.ixrorel.promise.library.bean.CoverBean;
import com.google.gson.annotations.SerializedName;

import app.json.GsonProvider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public class MeetingUserBean {
    @SerializedName("displayId")
    private String displayId;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("avatar")
    private CoverBean avatar;
    @SerializedName("sex")
    private int sex;
    @SerializedName("identity")
    private short identity;

    public MeetingUserBean(String displayId, String displayName, CoverBean avatar, int sex) {
        this.displayId = displayId;
        this.displayName = displayName;
        this.avatar = avatar;
        this.sex = sex;
        // IDENTITY_1 is an int constant; a constant that fits in a short may be assigned to the
        // short field without a cast.
        this.identity = IdentityType.IDENTITY_1;
    }

    public MeetingUserBean(String displayId, String displayName, CoverBean avatar, int sex, short identity) {
        this.displayId = displayId;
        this.displayName = displayName;
        this.avatar = avatar;
        this.sex = sex;
        this.identity = identity;
    }

    public CoverBean getAvatar() {
        return avatar;
    }

    public void setAvatar(CoverBean avatar) {
        this.avatar = avatar;
    }

    public String getDisplayId() {
        return displayId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public short getIdentity() {
        return identity;
    }

    public void setIdentity(short identity) {
        this.identity = identity;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    @NonNull
    @Override
    public String toString() {

        // Builds a new Gson from GsonProvider on each call and serializes this bean's fields as
        // JSON.
        return GsonProvider.createGson().toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MeetingUserBean that = (MeetingUserBean) o;
        return Objects.equals(displayId, that.displayId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayId);
    }

    /**
     * SOURCE retention means the annotation is gone after compilation; only its constants reach
     * runtime, inlined as values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface IdentityType {
        int IDENTITY_1 = 1;
        int IDENTITY_2 = 2;
        int IDENTITY_3 = 3;
    }
}

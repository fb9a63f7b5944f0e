/*
 * Pairs a HobbyBean with one of the HobbyType values; the fields have getters only.
 */
package app.event;

import com.ixrorel.promise.beans.hobby.HobbyBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class HobbyHolder {
    @Retention(RetentionPolicy.SOURCE)
    public @interface HobbyType {
        int TYPE_ONE = 1;
        int TYPE_TWO = 2;
        int TYPE_THREE = 3;
    }

    public int hobbyType;
    public HobbyBean hobby;

    public HobbyHolder(@HobbyHolder.HobbyType int hobbyType, HobbyBean hobby) {
        this.hobbyType = hobbyType;
        this.hobby = hobby;
    }

    /**
     * The one-argument form defaults the type to TYPE_TWO.
     */
    public HobbyHolder(HobbyBean hobby) {
        this.hobbyType = HobbyType.TYPE_TWO;
        this.hobby = hobby;
    }

    public HobbyBean getHobby() {
        return hobby;
    }

    public int getHobbyType() {
        return hobbyType;
    }
}

/*
 * Outer holder for the abTest JSON object, which Gson parses into AbTestConfig; abTest is null
 * when that key is absent.
 */
package app.settings;

import com.google.gson.annotations.SerializedName;

public class AbTestWrapper {

    @SerializedName("abTest")
    public AbTestConfig abTest;

    public AbTestConfig getAbTest() {
        return abTest;
    }

    public void setAbTest(AbTestConfig abTest) {
        this.abTest = abTest;
    }
}

/*
 * Gson-mapped gateway settings: an address, an int port and a paySandbox flag that starts false.
 */
package app.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GatewayConfig {

    @SerializedName("address")
    @Expose
    public String address;

    @SerializedName("port")
    @Expose
    public int port;

    @SerializedName("paySandbox")
    public boolean paySandbox = false;

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public boolean isPaySandbox() {
        return paySandbox;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPaySandbox(boolean paySandbox) {
        this.paySandbox = paySandbox;
    }

    public void setPort(int port) {
        this.port = port;
    }
}

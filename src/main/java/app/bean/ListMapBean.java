/*
 * Wraps a map from string keys to lists of strings, exposed through a plain getter and setter.
 */
package app.bean;

import java.util.List;
import java.util.Map;

public class ListMapBean {

    public Map<String, List<String>> entries;

    public Map<String, List<String>> getEntries() {
        return entries;
    }

    public void setEntries(Map<String, List<String>> entries) {
        this.entries = entries;
    }
}

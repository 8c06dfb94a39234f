/* Stand-in for the platform class of the same name: plain and in memory, only what this project calls. */
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

public class CustomControl {
    private final List<Object> received = new ArrayList<>();

    public void setData(Object data) {
        received.add(data);
    }

    /** Everything pushed to this control, oldest first. */
    public List<Object> getReceived() {
        return received;
    }
}

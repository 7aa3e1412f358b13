// Stand-in for the host platform's custom event.
package kd.bos.form.events;

import java.util.EventObject;

public class CustomEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;

    public CustomEventArgs(Object source) {
        super(source);
    }
}

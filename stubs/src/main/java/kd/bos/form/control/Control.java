// Stand-in for the host platform's form control: a key and the plug-ins listening for its clicks.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public class Control {
    private String key;
    private final List<AbstractFormPlugin> clickListeners = new ArrayList<>();
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void addClickListener(AbstractFormPlugin listener) {
        clickListeners.add(listener);
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    /** The user clicks the control. */
    public void click() {
        for (AbstractFormPlugin listener : clickListeners) {
            listener.click(new EventObject(this));
        }
    }

    /** The user clicks an item of the control (a toolbar's or a button group's). */
    public void itemClick(String itemKey) {
        for (ItemClickListener listener : itemClickListeners) {
            listener.itemClick(new ItemClickEvent(this, itemKey));
        }
    }
}

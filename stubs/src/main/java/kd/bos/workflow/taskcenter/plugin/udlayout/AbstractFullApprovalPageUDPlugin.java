// Stand-in for the host platform's approval page plug-in base: the page's own item handling is recorded, no further.
package kd.bos.workflow.taskcenter.plugin.udlayout;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class AbstractFullApprovalPageUDPlugin extends AbstractFormPlugin {
    private static final Log LOG = LogFactory.getLog(AbstractFullApprovalPageUDPlugin.class);

    public static final List<String> PAGE_ITEMS = new ArrayList<>();

    @Override
    public void itemClick(ItemClickEvent evt) {
        PAGE_ITEMS.add(evt.getItemKey());
        LOG.info("approval page handles item " + evt.getItemKey());
    }
}

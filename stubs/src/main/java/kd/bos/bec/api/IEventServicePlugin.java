// Stand-in for the host platform's event service plug-in: the event centre calls these with the event it built.
package kd.bos.bec.api;

import java.util.List;
import java.util.Map;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {
    Object handleEvent(KDBizEvent evt);

    default List<Long> calcUserIds(KDBizEvent evt) {
        return null;
    }

    default Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
        return null;
    }

    default String buildUrl(KDBizEvent evt) {
        return null;
    }

    default Map<String, String> buildBillUrl(KDBizEvent evt) {
        return null;
    }
}

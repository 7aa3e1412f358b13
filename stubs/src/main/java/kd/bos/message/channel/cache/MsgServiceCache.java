// Stand-in for the host platform's message channel cache: reads a channel's settings from its msg_channel row.
package kd.bos.message.channel.cache;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MsgServiceCache {
    public static MsgChannelInfo getMsgChannel(String number) {
        List<DynamicObject> rows = QueryServiceHelper.query("msg_channel", "apiurl,clientid,clientsecret,extno",
                new QFilter[] {new QFilter("number", "=", number)});
        if (rows.isEmpty()) {
            return null;
        }
        DynamicObject row = rows.get(0);
        return new MsgChannelInfo(row.getString("apiurl"), row.getString("clientid"), row.getString("clientsecret"),
                row.getString("extno"));
    }
}

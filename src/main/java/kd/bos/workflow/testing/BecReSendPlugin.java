/*
 * Operation plugin that, after an operation's transaction, clears the cached acquire-job marker
 * for every event-job database route, then runs the async event-job acquisition task at once under
 * the current request context. getSharingId maps a route key to its sharing id. It first checks
 * the event cache, then the database connection's config, and caches what it finds there.
 */
package kd.bos.workflow.testing;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bec.engine.asyncexecutor.schedule.AcquireAsyncEvtJobsDueTask;
import kd.bos.bec.engine.cache.EvtCacheHelper;
import kd.bos.context.RequestContext;
import kd.bos.db.tx.DelegateConnection;
import kd.bos.db.tx.TX;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;

public class BecReSendPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        String[] evtDBKeys = WfCacheHelper.getEventJobSourceOfDBRouteKey();
        if(evtDBKeys != null && evtDBKeys.length > 0) {
            for (String dbKey : evtDBKeys) {
                String sharingId = getSharingId(dbKey);
                // A null sharing id is passed on as is when the route key is empty or no id was
                // found.
                EvtCacheHelper.removeAcquireEvtJobId(sharingId);
            }
        }
        // 事件拉取调度，执行时候
        AcquireAsyncEvtJobsDueTask task = new AcquireAsyncEvtJobsDueTask();
        JSONObject param = new JSONObject();
        // Runs synchronously with an empty parameter object, after every route's marker has been
        // removed.
        task.execute(RequestContext.get(), param);
    }

    private String getSharingId(String dbKey) {
        // 获取数据源，查询sharingId
        if(WfUtils.isEmpty(dbKey)) {
            return null;
        }
        String sharingId = EvtCacheHelper.getSharingIdOfDbRouteKey(dbKey);
        if(WfUtils.isNotEmpty(sharingId)) {
            return sharingId;
        }
        // The connection is closed by try-with-resources; any failure to get it or read its config
        // is swallowed and gives null, with nothing cached.
        try (DelegateConnection con = (DelegateConnection) TX.__getConnection(dbKey, true)) {
            if (con != null) {
                sharingId = con.getDBConfig().getSharingId();
                EvtCacheHelper.putSharingIdOfDbRouteKey(dbKey, sharingId);
                return sharingId;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

}

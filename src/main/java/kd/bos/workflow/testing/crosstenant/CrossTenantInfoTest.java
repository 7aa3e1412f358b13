/*
 * Supplies the workflow engine's cross-tenant hooks from the wf_crosstenanttestconf table.
 * getCrossTenantInformation reads one header row to decide whether to cross tenants and which
 * target tenant and account to use. The CrossTenantInfo it fills is the input that
 * getTargetTenantInfo matches against the table's entry rows to get the target's URL and app
 * credentials. Both methods return a new result object rather than null when nothing matches.
 */
package kd.bos.workflow.testing.crosstenant;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.crosstenant.CrossTenantArgs;
import kd.bos.workflow.engine.crosstenant.CrossTenantInfo;
import kd.bos.workflow.engine.crosstenant.CrossTenantInteraction;
import kd.bos.workflow.engine.crosstenant.TargetTenantInfo;

/**
 * 自行实现CrossTenantInteraction接口，实现获取跨节点审批所需信息
 *      getCrossTenantInformation 用于获取当前流程节点租户中的信息
 *      getTargetTenantInfo  用于获取其他租户的目标租户信息
 */
public class CrossTenantInfoTest implements CrossTenantInteraction {
    @Override
    public CrossTenantInfo getCrossTenantInformation(CrossTenantArgs processInfo) {
        // An "id is not null" filter matches every row, so this query reads the whole table.
        QFilter[] qFilters = {new QFilter("id", "is not null", null)};
        // Sorting by id descending puts the highest-id row first, and only that row is used below.
        DynamicObjectCollection crosstenanttestconfs = QueryServiceHelper.query("wf_crosstenanttestconf",
                "iscrosstenant,targettenantid,targettenantaccountid,callactityinitiator",qFilters,"id desc");
        // 测试时以此表记录作为是否进行跨租户操作
        CrossTenantInfo crossTenantInfo = new CrossTenantInfo();
        // With no rows, the CrossTenantInfo keeps its default values, so callers always receive a
        // non-null object.
        if (crosstenanttestconfs != null && !crosstenanttestconfs.isEmpty()) {
            DynamicObject crosstenanttestconf = crosstenanttestconfs.get(0);
            crossTenantInfo.setCrossTenant(crosstenanttestconf.getBoolean("iscrosstenant"));
            crossTenantInfo.setTargetTenantId(crosstenanttestconf.getString("targettenantid"));
            crossTenantInfo.setTargetTenantAccountId(crosstenanttestconf.getString("targettenantaccountid"));
            crossTenantInfo.setCallActityInitiator(crosstenanttestconf.getLong("callactityinitiator"));
            return crossTenantInfo;
        }
        return crossTenantInfo;
    }

    @Override
    public TargetTenantInfo getTargetTenantInfo(CrossTenantInfo crossTenantInfo) {
        TargetTenantInfo targetTenantTokenInfoAndUrl = new TargetTenantInfo();
        String targetTenantAccountId = crossTenantInfo.getTargetTenantAccountId();
        String targetTenantId = crossTenantInfo.getTargetTenantId();
        // No sort order is given here, so if several entry rows share the same tenant and account,
        // the query's row order decides which one is used.
        QFilter[] qFilters = {new QFilter("id", "is not null", null)};
        DynamicObjectCollection crosstenanttestconfs = QueryServiceHelper.query("wf_crosstenanttestconf",
                "entryentity.tenantid,entryentity.accountid,entryentity.url,entryentity.appid,entryentity.appsecret,entryentity.username",qFilters);
        // If either target id is empty according to WfUtils.isEmpty, the lookup is skipped and the
        // unpopulated result is returned.
        if (crosstenanttestconfs != null && !crosstenanttestconfs.isEmpty()
                && !WfUtils.isEmpty(targetTenantAccountId) && !WfUtils.isEmpty(targetTenantId)) {
            // 根据target相关信息在wf_crosstenanttestconf中找到对应记录
            DynamicObject crosstenanttestconf = null;
            // Takes the first row whose account id and tenant id both equal the targets, compared
            // case-sensitively. For example, target tenant "t1" with account "a1" matches only a
            // row holding exactly t1 and a1.
            for (DynamicObject crosstenanttest : crosstenanttestconfs) {
                if (targetTenantAccountId.equals(crosstenanttest.getString("entryentity.accountid"))
                        && targetTenantId.equals(crosstenanttest.getString("entryentity.tenantid"))) {
                    crosstenanttestconf = crosstenanttest;
                    break;
                }
            }
            if (crosstenanttestconf == null) {
                return targetTenantTokenInfoAndUrl;
            }
            targetTenantTokenInfoAndUrl.setTargetTenantUrl(crosstenanttestconf.getString("entryentity.url"));
            targetTenantTokenInfoAndUrl.setTargetTenantAppId(crosstenanttestconf.getString("entryentity.appid"));
            // This id is fixed rather than read from the row. It is the same literal that
            // DemoAuthTest uses as its appId.
            targetTenantTokenInfoAndUrl.setTargetTenantNoLoginThirdAppId("third_sys_test");
            targetTenantTokenInfoAndUrl.setTargetTenantAccountId(crosstenanttestconf.getString("entryentity.accountid"));
            targetTenantTokenInfoAndUrl.setTargetTenantAppSecret(crosstenanttestconf.getString("entryentity.appsecret"));
            targetTenantTokenInfoAndUrl.setTargetTenantUserName(crosstenanttestconf.getString("entryentity.username"));
            // The language is fixed to zh_CN for every target.
            targetTenantTokenInfoAndUrl.setLanguage("zh_CN");
            return targetTenantTokenInfoAndUrl;
        }
        return targetTenantTokenInfoAndUrl;
    }
}

/*
 * Exposes an OpenAPI POST endpoint that loads one business record by entity number and id and
 * returns it serialized as a string. A request must pass a workflow query-permission check and a
 * query-permission check on the requested entity before any data is read. The primary key is
 * converted to long when the entity's key is a long property. The record is then loaded either
 * whole or limited to the requested fields and serialized with entity state and collections, but
 * without complex properties or type information. KDException failures are logged and returned as
 * a fail result carrying their error code.
 */
package kd.bos.workflow.testing.crosstenant;

import java.io.Serializable;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.LongProp;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.engine.WfPermUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.exception.TaskErrorCodeEnum;

/**
 * 跨租户相关内部测试接口
 **/
@ApiController(value = "wf", desc = "跨租户内部测试api")
@ApiMapping("/")
public class CrossTenantInternalTestController implements Serializable {
    /**
     * Static logger, used only to record the stack traces of caught KDExceptions.
     */
    private static Log logger = LogFactory.getLog(CrossTenantInternalTestController.class);

    /**
     * 按单据id和实体编码加载业务实体对象，并序列化为字符串返回
     */
    @ApiPostMapping(value = "/findBusinessObjectTest", desc = "获取业务实体对象")
    public CustomApiResult<String> findBusinessObjectTest(
            @ApiParam(value = "单据id", required = true) String id,
            @ApiParam(value = "实体编码", required = true) String entityNumber,
            @ApiParam(value = "查找属性") String fields) {
        // This check runs before the entity metadata is looked up, so a caller without permission
        // gets PERMISSION_DENIED even for an unknown entity number.
        if (!WfPermUtils.hasProcessQueryPerm("api_v2")) {
            return CustomApiResult.fail(TaskErrorCodeEnum.PERMISSION_DENIED.getCode(),
                    TaskErrorCodeEnum.PERMISSION_DENIED.getDesc());
        }
        try {
            MainEntityType entity = EntityMetadataCache.getDataEntityType(entityNumber);
            // An unknown entity number returns a fail result with code errorCode1 before the
            // per-entity permission check runs.
            if (entity == null) {
                String msg = ResManager.loadKDString("出差拜访客户。", "CrossTenantInternalTestController_1",
                        "bos-wf-unittest", new Object[0]);
                return CustomApiResult.fail("errorCode1", msg);
            }
            // The caller must also hold the query right on the requested entity itself.
            if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), entityNumber, "query")) {
                return CustomApiResult.fail(TaskErrorCodeEnum.PERMISSION_DENIED.getCode(),
                        TaskErrorCodeEnum.PERMISSION_DENIED.getDesc());
            }
            // The id arrives as a string and is passed unchanged unless the key is a long. For
            // example, "1024" becomes 1024L, while a string-keyed entity keeps "1024". A
            // non-numeric id against a long key throws NumberFormatException, which the
            // KDException catch below does not handle.
            Object pk = id;
            if (entity.getPrimaryKey() instanceof LongProp) {
                pk = Long.parseLong(id);
            }
            DynamicObject dynamicObject = null;
            String jsonString = "";
            // A null or blank fields argument loads every property; otherwise fields is passed as
            // the list of properties to load.
            if (StringUtils.isBlank(fields)) {
                dynamicObject = BusinessDataServiceHelper.loadSingle(pk, entityNumber);
            } else {
                dynamicObject = BusinessDataServiceHelper.loadSingle(pk, entityNumber, fields);
            }
            if ("bos_user".equals(entityNumber)) {

            } else if ("bos_org".equals(entityNumber)) {

            }
            // The options include entity state and collections but leave out complex properties
            // and type names.
            DataEntitySerializerOption option = new DataEntitySerializerOption();
            option.setIncludeDataEntityState(true);
            option.setIncludeComplexProperty(false);
            option.setIncludeCollectionProperty(true);
            option.setIncludeType(false);
            jsonString = DataEntitySerializer.serializerToString(dynamicObject, option);

            return CustomApiResult.success(jsonString);
        } catch (KDException e) {
            // Logs the full stack trace, then returns the exception's own error code and message
            // to the caller.
            logger.error(WfUtils.getExceptionStacktrace(e));
            return CustomApiResult.fail(e.getErrorCode().getCode(), e.getErrorCode().getMessage());
        }
    }
}

/*
 * Makes the workflow's HTTP business-object query call the findBusinessObjectTest endpoint as a
 * POST. It sends id, entity number and fields in the request body and supplies no query parameters
 * or extra headers.
 */
package kd.bos.workflow.testing.crosstenant;

import java.util.HashMap;
import java.util.Map;

import kd.bos.workflow.relservice.biz.AbstractHttpBusinessObjectQuery;

public class DefaultCrossTenantBusinessObjectQuery extends AbstractHttpBusinessObjectQuery {

    @Override
    protected String getRequestType() {
        return "POST";
    }

    @Override
    protected String getAPIFormat() {
        return "/kapi/v2/kdtest/wf/findBusinessObjectTest";
    }

    @Override
    protected Map<String, Object> getParam(String billId, String entityNumber, String fields) {
        return null;
    }

    @Override
    protected Map<String, String> getHeader() {
        return null;
    }

    @Override
    protected Map<String, Object> getBody(String billId, String entityNumber, String fields) {
        Map<String, Object> body = new HashMap<>();
        // The body keys match the parameter names of
        // CrossTenantInternalTestController.findBusinessObjectTest, and fields is included even
        // when null.
        body.put("id", billId);
        body.put("entityNumber", entityNumber);
        body.put("fields", fields);
        return body;
    }
}

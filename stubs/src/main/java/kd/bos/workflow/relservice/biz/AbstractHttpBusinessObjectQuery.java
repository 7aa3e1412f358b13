// Stand-in for the host platform's relation-service query of a business object over HTTP.
package kd.bos.workflow.relservice.biz;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.HttpClientUtils;

public abstract class AbstractHttpBusinessObjectQuery {
    private static final Log LOG = LogFactory.getLog(AbstractHttpBusinessObjectQuery.class);

    protected abstract String getRequestType();

    protected abstract String getAPIFormat();

    protected abstract Map<String, Object> getParam(String billId, String entityNumber, String fields);

    protected abstract Map<String, String> getHeader();

    protected abstract Map<String, Object> getBody(String billId, String entityNumber, String fields);

    /** Asks the target tenant at url for the bill; the reply as it came. */
    public String query(String url, String billId, String entityNumber, String fields) throws IOException {
        StringBuilder target = new StringBuilder(url).append(getAPIFormat());
        Map<String, Object> params = getParam(billId, entityNumber, fields);
        if (params != null) {
            for (Map.Entry<String, Object> p : params.entrySet()) {
                target.append(target.indexOf("?") < 0 ? '?' : '&').append(p.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
            }
        }
        LOG.info("{} {}", getRequestType(), target);
        return "GET".equalsIgnoreCase(getRequestType()) ? HttpClientUtils.get(target.toString())
                : HttpClientUtils.post(target.toString(), getHeader(), getBody(billId, entityNumber, fields), 10000, 10000);
    }
}

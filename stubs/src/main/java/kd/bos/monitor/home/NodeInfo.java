// Stand-in for the host platform's monitor node info: this JVM as a running instance of the platform.
package kd.bos.monitor.home;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

public class NodeInfo {
    public String getClusterName() {
        return System.getProperty("clusterName", "local");
    }

    public String getAppName() {
        return System.getProperty("appName", "wf");
    }

    public String getInstanceId() {
        return ManagementFactory.getRuntimeMXBean().getName();
    }

    public String getIp() {
        // This stub always gives the loopback address, while the platform reports the node's own
        // network address.
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    public String getHostIp() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return getIp();
        }
    }

    public Date getStartTime() {
        return new Date(ManagementFactory.getRuntimeMXBean().getStartTime());
    }

    public String getNodePath() {
        return "/" + getClusterName() + "/" + getAppName() + "/" + getInstanceId();
    }
}

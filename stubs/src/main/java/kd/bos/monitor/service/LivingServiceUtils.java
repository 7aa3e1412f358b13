// Stand-in for the host platform's liveness check: only this JVM's instance is alive.
package kd.bos.monitor.service;

import kd.bos.monitor.config.MonitorConfig;

public class LivingServiceUtils {
    public static boolean isInstanceAlive(String instanceId) {
        return MonitorConfig.getNodeInfo().getInstanceId().equals(instanceId);
    }
}

// Stand-in for the host platform's monitor configuration: this JVM is the node.
package kd.bos.monitor.config;

import kd.bos.monitor.home.NodeInfo;

public class MonitorConfig {
    private static final NodeInfo NODE = new NodeInfo();

    public static NodeInfo getNodeInfo() {
        return NODE;
    }
}

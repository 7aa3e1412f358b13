// Stand-in for the host platform's monitor server: this JVM is the only node.
package kd.bos.monitor.service;

import java.util.ArrayList;

import kd.bos.monitor.config.MonitorConfig;
import kd.bos.monitor.home.NodeInfo;

public class MonitorServerService {
    public static ArrayList<NodeInfo> getAllNodes() {
        ArrayList<NodeInfo> nodes = new ArrayList<>();
        nodes.add(MonitorConfig.getNodeInfo());
        return nodes;
    }
}

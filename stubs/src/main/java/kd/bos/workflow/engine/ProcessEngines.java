// Stand-in for the host platform's process engines: one default engine.
package kd.bos.workflow.engine;

public class ProcessEngines {
    private static final ProcessEngine DEFAULT = new ProcessEngine();

    public static ProcessEngine getDefaultProcessEngine() {
        return DEFAULT;
    }
}

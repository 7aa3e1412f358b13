// Stand-in for the host platform's indicator calculation command: records the date asked for.
package kd.bos.bec.engine.devops.rule.calculate.cmd;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

public class AfterIndicatorCalculateRuleCmd implements Command<Void> {
    private static final Log LOG = LogFactory.getLog(AfterIndicatorCalculateRuleCmd.class);
    public static final List<String> CALCULATED = new ArrayList<>();
    private final String calculateDate;

    public AfterIndicatorCalculateRuleCmd(String calculateDate) {
        this.calculateDate = calculateDate;
    }

    public Void execute(CommandContext commandContext) {
        CALCULATED.add(calculateDate);
        LOG.info("indicator calculation asked for " + calculateDate);
        return null;
    }
}

/*
 * After the operation's transaction ends, collects the primary keys of the processed entities and
 * runs the donothingtest operation on entity kdtest_mm1030 with those keys 100 times in a row.
 */
package kd.bos.workflow.testing;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class TestAutoSendEventPlugin extends AbstractOperationServicePlugIn {

    /**
     * 当插件事务执行结束时，该事件将在事务结束之后，关闭连接前调用，因此本事件内禁止使用单例的DB，RDB，TX，TTC等API，否则可能会导致主业务流程异常。（If you want to send something ,
     * you’d better use CallBack in transaction mode.)
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        
        DynamicObject[] objs = e.getDataEntities();
        
        List<Long> list = new ArrayList<Long>(10);
        
        for ( DynamicObject o : objs ) {
            // The primary keys must be Long values, as the cast requires.
            list.add((Long)o.getPkValue());
        }
        
        Long[] ids = list.toArray(new Long[0]);
        
        for (int i = 0; i < 100; i++) {       
            // Each call is a separate operation with a fresh default OperateOption, and the same
            // id array is reused for all 100 calls.
            OperationServiceHelper.executeOperate("donothingtest",
                    "kdtest_mm1030", ids,
                    OperateOption.create());
        }
    }

}

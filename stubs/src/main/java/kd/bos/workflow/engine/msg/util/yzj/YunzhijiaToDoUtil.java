// Stand-in for the host platform's to-do utilities: splits a to-do into one per user.
package kd.bos.workflow.engine.msg.util.yzj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.workflow.engine.msg.info.ToDoInfo;

public class YunzhijiaToDoUtil {
    public static List<ToDoInfo> rebuildToDoInfo(ToDoInfo info) {
        List<ToDoInfo> todos = new ArrayList<>();
        for (Long userId : info.getUserIds()) {
            ToDoInfo todo = new ToDoInfo();
            todo.setTaskId(info.getTaskId());
            todo.setUrl(info.getUrl());
            todo.setContent(info.getContent());
            todo.setParams(info.getParams());
            todo.setUserIds(new ArrayList<>(Collections.singletonList(userId)));
            todos.add(todo);
        }
        return todos;
    }
}

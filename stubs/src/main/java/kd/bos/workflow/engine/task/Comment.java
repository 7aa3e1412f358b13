// Stand-in for the host platform's approval comment.
package kd.bos.workflow.engine.task;

public class Comment {
}

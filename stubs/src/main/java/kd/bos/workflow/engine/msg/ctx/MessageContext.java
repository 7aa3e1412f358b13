// Stand-in for the host platform's message sending context.
package kd.bos.workflow.engine.msg.ctx;

public class MessageContext {
}

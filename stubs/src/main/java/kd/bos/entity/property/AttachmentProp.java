// Stand-in for the host platform's AttachmentProp.
package kd.bos.entity.property;

public class AttachmentProp extends FieldProp {
}

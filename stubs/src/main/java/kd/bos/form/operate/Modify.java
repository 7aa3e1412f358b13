// Stand-in for the host platform's modify operation.
package kd.bos.form.operate;

public class Modify extends FormOperate {
    public Modify() {
        super("modify");
    }
}

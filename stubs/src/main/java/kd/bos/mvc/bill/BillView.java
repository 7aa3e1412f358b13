// Stand-in for the host platform's bill form view.
package kd.bos.mvc.bill;

import kd.bos.mvc.form.FormView;

public class BillView extends FormView {
    public BillView(String formId) {
        super(formId);
    }
}

// Stand-in for the host platform's bill form view.
package kd.bos.mvc.bill;

import com.alibaba.fastjson.JSONObject;

import kd.bos.mvc.form.FormView;

public class BillView extends FormView {
    public BillView(String formId, JSONObject form) {
        super(formId, form);
    }
}

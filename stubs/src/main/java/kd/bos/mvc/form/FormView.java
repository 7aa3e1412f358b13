// Stand-in for the host platform's form view: opens a form from forms/<formId>.json, runs its plug-ins, keeps what it shows.
package kd.bos.mvc.form;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.io.ByteStreams;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.Modify;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.bill.BillView;

public class FormView {
    protected final String formId;
    protected final JSONObject form;
    protected final MainEntityType entityType;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final FormShowParameter formShowParameter = new FormShowParameter();
    private final Model model = new Model();

    /** What the view showed, each as "kind: text". */
    public final List<String> shown = new ArrayList<>();
    public final Map<String, Boolean> visible = new LinkedHashMap<>();
    public OperationStatus status;
    public boolean closed;
    public Object returnedData;

    protected FormView(String formId, JSONObject form) {
        this.formId = formId;
        this.form = form;
        entityType = form.getString("entity") == null ? null : DB.type(form.getString("entity"));
    }

    /** The declaration of a form, empty when no file names it. */
    protected static JSONObject read(String formId) {
        try (InputStream in = FormView.class.getResourceAsStream("/forms/" + formId + ".json")) {
            return in == null ? new JSONObject()
                    : JSON.parseObject(new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a form as the host does: new data when pk is null, else the saved record. */
    public static FormView open(String formId, Map<String, Object> customParams, Object pk) {
        JSONObject form = read(formId);
        FormView view = "bill".equals(form.getString("type")) ? new BillView(formId, form) : new FormView(formId, form);
        if (customParams != null) {
            view.formShowParameter.getCustomParams().putAll(customParams);
        }
        view.start(pk);
        return view;
    }

    protected void start(Object pk) {
        for (Object name : form.getJSONArray("plugins") == null ? new ArrayList<>() : form.getJSONArray("plugins")) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name.toString()).newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        EventObject event = new EventObject(this);
        plugins.forEach(p -> p.registerListener(event));
        if (pk == null) {
            model.data = new DynamicObject(entityType);
            plugins.forEach(p -> p.afterCreateNewData(event));
        } else {
            model.data = DB.loadById(entityType, pk, null);
        }
        plugins.forEach(p -> p.beforeBindData(event));
        plugins.forEach(p -> p.afterBindData(event));
    }

    public IDataModel getModel() {
        return model;
    }

    public Map<String, String> getPageCache() {
        return pageCache;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            try {
                JSONObject declared = form.getJSONObject("controls");
                String type = declared == null ? null : declared.getString(key);
                control = (Control) Class.forName(type == null ? Control.class.getName() : type).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            control.setKey(key);
            controls.put(key, control);
        }
        return (T) control;
    }

    /** A user's click on a control. */
    public void click(String key) {
        getControl(key).click();
    }

    /** A user's click on an item of a toolbar or button group. */
    public void itemClick(String toolbar, String item) {
        getControl(toolbar).itemClick(item);
    }

    /** A custom event fired to the plug-ins. */
    public void customEvent(CustomEventArgs args) {
        plugins.forEach(p -> p.customEvent(args));
    }

    /** Runs an operation: the plug-ins may cancel it before, then its own work (a failure is shown), then the plug-ins after. */
    public boolean invokeOperation(String key) {
        FormOperate operate = "save".equals(key) ? new Save() : "delete".equals(key) ? new Delete()
                : "modify".equals(key) ? new Modify() : new FormOperate(key);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        plugins.forEach(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            if (before.getCancelMessage() != null) {
                show("cancel", before.getCancelMessage());
            }
            return false;
        }
        OperationResult result = new OperationResult();
        try {
            if (operate instanceof Save) {
                DB.save(model.data);
            } else if (operate instanceof Delete) {
                delete();
            }
        } catch (KDException e) {
            result.setSuccess(false);
            show("error", e.getMessage());
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
        plugins.forEach(p -> p.afterDoOperation(after));
        return result.isSuccess();
    }

    protected void delete() {
        DB.delete(entityType, model.data.getPkValue());
    }

    protected void show(String kind, String text) {
        shown.add(kind + ": " + text);
        System.out.println("[" + formId + "] " + kind + ": " + text);
    }

    public void showTipNotification(String text) {
        show("tip", text);
    }

    /**
     * The millis argument is ignored in this stub, which only records and prints the tip, while
     * the platform shows the tip on the form for that many milliseconds.
     */
    public void showTipNotification(String text, int millis) {
        show("tip", text);
    }

    public void showSuccessNotification(String text) {
        show("success", text);
    }

    public void showErrorNotification(String text) {
        show("error", text);
    }

    public void showMessage(String text) {
        show("message", text);
    }

    public void showErrMessage(String text, String detail) {
        show("errMessage", text + " " + detail);
    }

    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
        show("visible", String.valueOf(visible));
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
        show("status", String.valueOf(status));
    }

    public void close() {
        closed = true;
        show("close", formId);
    }

    public void returnDataToParent(Object data) {
        returnedData = data;
        show("return", String.valueOf(data));
    }

    private class Model implements IDataModel {
        private DynamicObject data;

        public Object getValue(String key) {
            return data.get(key);
        }

        public void setValue(String key, Object value) {
            FieldProp field = entityType == null ? null : entityType.getField(key);
            if (field == null) {
                field = FieldProp.create(key, "text", null, null, entityType);
            } else if ("basedata".equals(field.getType()) && value != null && !(value instanceof DynamicObject)) {
                value = DB.loadById(DB.type(field.getRef()), value, null);
            } else if ("mulbasedata".equals(field.getType()) && value instanceof Object[]) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (Object id : (Object[]) value) {
                    DynamicObject row = new DynamicObject();
                    row.set("fbasedataid", DB.loadById(DB.type(field.getRef()), id, null));
                    rows.add(row);
                }
                value = rows;
            } else if ("localetext".equals(field.getType()) && value instanceof String) {
                value = new LocaleString((String) value);
            }
            data.set(key, value);
            PropertyChangedArgs args = new PropertyChangedArgs(field, new ChangeData[] {new ChangeData(value)});
            plugins.forEach(p -> p.propertyChanged(args));
        }

        public DynamicObject getDataEntity() {
            return data;
        }
    }
}

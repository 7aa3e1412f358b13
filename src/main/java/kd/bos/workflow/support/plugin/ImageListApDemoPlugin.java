/*
 * Keeps a comma-joined text field of image URLs in step with an image list control. Uploads append
 * to the stored value, removals rebuild it from its split parts minus the removed URLs, and after
 * binding the stored value is split back into the control so saved images show again.
 */
package kd.bos.workflow.support.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.ImageList;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.mvc.bill.BillView;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;

public class ImageListApDemoPlugin extends AbstractWorkflowPlugin implements UploadListener {

    private static final String IMAGELISTURLS = "imagelisturl";
    private static final String IMAGELISTAP = "imagelistap";

    @Override
    public void registerListener(EventObject e) {
        ImageList imageList = this.getControl(IMAGELISTAP);
        imageList.addUploadListener(this);//注册图片上传事件
    }

    @Override
    public void upload(UploadEvent evt) {
        if (null == evt) {
            return;
        }
        Object[] urls = evt.getUrls();
        if (null == urls || 0 == urls.length) {
            return;
        }
        //拼接新上传的链接
        String imageUrlValueNew = getImageUrlValueStr(Arrays.asList(urls));
        // Stops when every uploaded entry was null or empty, so the stored field is left as it
        // was.
        if (imageUrlValueNew.isEmpty()) {
            return;
        }
        //先取出原有值
        Object imageUrlValue = this.getModel().getValue(IMAGELISTURLS);
        // New URLs go after the stored ones with a comma, e.g. stored "a,b" plus uploaded ["c"]
        // gives "a,b,c"; a null or empty stored value is replaced by the new URLs alone.
        if (null != imageUrlValue && !imageUrlValue.toString().isEmpty()) {
            imageUrlValueNew = imageUrlValue + "," + imageUrlValueNew;
        }
        this.getModel().setValue(IMAGELISTURLS, imageUrlValueNew);
    }

    /**
     * 从字段中剔除被删除图片的链接
     */
    @Override
    public void remove(UploadEvent evt) {
        if (null == evt) {
            return;
        }
        Object[] urls = evt.getUrls();
        if (null == urls || 0 == urls.length) {
            return;
        }
        //取库中对应字段存放的所有链接
        Object imageUrlValue = this.getModel().getValue(IMAGELISTURLS);
        if (null == imageUrlValue) {
            return;
        }
        String[] imageUrlValues = imageUrlValue.toString().split(",");
        if (null == imageUrlValues || 0 == imageUrlValues.length) {
            return;
        }
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and would
        // reject removeAll.
        List imageUrlValuesList = new ArrayList(Arrays.asList(imageUrlValues));
        //剔除url
        imageUrlValuesList.removeAll(Arrays.asList(urls));
        String imageUrlValueNew = getImageUrlValueStr(imageUrlValuesList);
        this.getModel().setValue(IMAGELISTURLS, imageUrlValueNew);
    }

    @Override
    public void afterBindData(EventObject e) {
        if (null == e) {
            return;
        }
        BillView billView = (BillView) e.getSource();
        if (null == billView) {
            return;
        }
        Object imageUrl = billView.getModel().getDataEntity().get(IMAGELISTURLS);
        if (null == imageUrl || imageUrl.toString().isEmpty()) {
            return;
        }
        String[] urls = imageUrl.toString().split(",");
        ImageList imageList = this.getControl(IMAGELISTAP);
        imageList.setImageUrls(urls);
    }

    /**
     * Joins the non-empty entries with commas and cuts the trailing comma, e.g. ["a", "", null,
     * "b"] gives "a,b"; a null or empty list, or one whose entries are all skipped, gives "".
     */
    private String getImageUrlValueStr(List imageUrlValuesList) {
        if (null == imageUrlValuesList || imageUrlValuesList.isEmpty()) {
            return "";
        }
        StringBuilder strB = new StringBuilder();
        for (Object url : imageUrlValuesList) {
            if (null == url || url.toString().isEmpty()) {
                continue;
            }
            strB.append(url).append(",");
        }
        if (strB.toString().isEmpty()) {
            return "";
        }
        return strB.substring(0, strB.length() - 1);
    }

}

// Stand-in for the host platform's image list control.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class ImageList extends Control {
    private final List<UploadListener> uploadListeners = new ArrayList<>();
    private String[] imageUrls;

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public String[] getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(String[] imageUrls) {
        this.imageUrls = imageUrls;
    }

    /** The user uploads images. */
    public void upload(Object... urls) {
        for (UploadListener listener : uploadListeners) {
            listener.upload(new UploadEvent(this, urls));
        }
    }

    /** The user removes images. */
    public void remove(Object... urls) {
        for (UploadListener listener : uploadListeners) {
            listener.remove(new UploadEvent(this, urls));
        }
    }
}

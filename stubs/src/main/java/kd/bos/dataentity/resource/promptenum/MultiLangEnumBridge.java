// Stand-in for the host platform's multi-language text bridge: holds one text.
package kd.bos.dataentity.resource.promptenum;

public class MultiLangEnumBridge {
    private final String text;

    public MultiLangEnumBridge(String text, String key, String app) {
        this.text = text;
    }

    public String loadKDString() {
        return text;
    }
}

// Stand-in for the host platform's multi-language text.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();

    void setLocaleValue(String value);

    void setLocaleValue_en(String value);

    void setLocaleValue_zh_CN(String value);
}

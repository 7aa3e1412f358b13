// Stand-in for the host platform's international phone validator.
// Rule: an optional country code of 1 to 4 digits and a dash, then 5 to 15 digits.
package kd.bos.permission.util;

public class PhoneI18nValidator {
    private final String phone;

    public PhoneI18nValidator(String phone, boolean flag) {
        this.phone = phone;
    }

    public String getErrorMsg() {
        return phone != null && phone.matches("(\\d{1,4}-)?\\d{5,15}") ? null : "invalid phone number: " + phone;
    }
}

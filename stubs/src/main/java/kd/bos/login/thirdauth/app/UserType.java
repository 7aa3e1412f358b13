// Stand-in for the host platform's login user types.
package kd.bos.login.thirdauth.app;

public enum UserType {
    MOBILE_PHONE
}

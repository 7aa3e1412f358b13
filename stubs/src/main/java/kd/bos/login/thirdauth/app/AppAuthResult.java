// Stand-in for the host platform's third-party login result.
package kd.bos.login.thirdauth.app;

public class AppAuthResult {
    private boolean succeed, web;
    private UserType userType;
    private String userFlag, errorMessage, appType, lightAppId, thirdAppTypeID;

    public boolean isSucceed() { return succeed; }
    public void setSucceed(boolean succeed) { this.succeed = succeed; }
    public UserType getUserType() { return userType; }
    public void setUserType(UserType userType) { this.userType = userType; }
    public String getUserFlag() { return userFlag; }
    public void setUserFlag(String userFlag) { this.userFlag = userFlag; }
    public String getErrorMessage() { return errorMessage; }
    public boolean isWeb() { return web; }
    public String getAppType() { return appType; }
    public String getLightAppId() { return lightAppId; }
    public String getThirdAppTypeID() { return thirdAppTypeID; }
}

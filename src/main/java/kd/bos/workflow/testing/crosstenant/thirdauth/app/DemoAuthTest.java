/*
 * Authenticates a third-party login request that carries a code parameter by exchanging the code
 * for a user identity at a remote tenant. isNeedHandle accepts only requests with a non-empty
 * code. appAuthtication logs in to the remote service with a fixed app id and secret to get an
 * access token, then calls getUserInfo with the code and token. It marks the result succeeded,
 * with the returned mobile number as a mobile-phone user. Any failure along the way is logged and
 * leaves the result unsucceeded.
 */
package kd.bos.workflow.testing.crosstenant.thirdauth.app;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import kd.bos.dc.api.model.Account;
import kd.bos.encrypt.Encrypters;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.thirdauth.app.AppAuthResult;
import kd.bos.login.thirdauth.app.ThirdAppAuthtication;
import kd.bos.login.thirdauth.app.UserType;
import kd.bos.login.utils.StringUtils;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.JSONUtils;

public class DemoAuthTest extends ThirdAppAuthtication {
    private static final Log logger = LogFactory.getLog(DemoAuthTest.class);

    /**
     * code 不为空
     */
    public boolean isNeedHandle(HttpServletRequest request, Account currentCenter)
    {
        if (StringUtils.isNotEmpty(request.getParameter("code"))) {
            return true;
        }
        return false;
    }

    public AppAuthResult appAuthtication(HttpServletRequest request, Account currentCenter)
    {
        // The result starts unsucceeded, so every path that does not reach the mobile assignment
        // below returns a failed result.
        AppAuthResult appAuthResult=new AppAuthResult();
        //默认是false,认证成功建议设置为true
        appAuthResult.setSucceed(false);

        // Logging the request parameters has its own try block, so a failure there does not stop
        // authentication.
        try {
            logger.info(request.getParameterMap().toString());
        } catch (Exception e) {
            logger.error(e);
        }
        try {
            Map<String, String> headerParam=new HashMap<>(8);
            Map<String, Object> body=new HashMap<>(8);
            String appId="third_sys_test";
            String appSecret="YOUR_APP_SECRET";
            //appId,appSecret 直接本地写死
            body.put("user","10000000000");
            body.put("usertype","Mobile");
            body.put("appId",appId);
            // The secret is decoded only when Encrypters recognises it as encrypted; otherwise it
            // is used as written.
            if(Encrypters.isEncrypted(appSecret)){
                appSecret=Encrypters.decode(appSecret);
            }
            body.put("appSecuret",appSecret);
            String url="https://tenant.example:1026/bos_baseline_c_01";
            String accountId="YOUR_ACCOUNT_ID";
            body.put("accountId",accountId);
            String token="";
            // Posts the JSON body to /api/login.do with 5000 and 6000 millisecond timeouts;
            // headerParam stays empty.
            String resp= HttpClientUtils.postAppJson(url.concat("/api/login.do"),headerParam,body,5000,6000);
            logger.info("获取token");
            // If the login response is empty or has no data, token stays "" and the user-info call
            // below is still made with an empty access_token.
            if(org.apache.commons.lang3.StringUtils.isNotEmpty(resp)){
                Map<String, Object> result = (Map<String, Object>) JSONUtils.cast(resp, HashMap.class, true);
                if(result.get("data")!=null){
                    Map<String, Object> tokenData=(Map<String, Object>)result.get("data");
                    token=tokenData.get("access_token").toString();
                }
            }
            String code=request.getParameter("code");
            // The code is URL-encoded as UTF-8, while the token and account id are appended
            // unencoded.
            resp=HttpClientUtils.get(url+"/kapi/v2/secm/authen/getUserInfo?code="+URLEncoder.encode(code,"UTF-8")+"&access_token="+token+"&accountId="+accountId);
            logger.info("获取用户信息："+resp);
            if(org.apache.commons.lang3.StringUtils.isNotEmpty(resp)){
                Map<String, Object> result = (Map<String, Object>) JSONUtils.cast(resp, HashMap.class, true);
                if(result.get("data")!=null){
                    Map<String, Object> data=(Map<String, Object>)result.get("data");
                    // If the data map has no mobile entry, toString throws. The catch below logs
                    // that exception, and the result stays failed.
                    String mobile=data.get("mobile").toString();
                    appAuthResult.setUserType(UserType.MOBILE_PHONE);
                    appAuthResult.setUserFlag(mobile);
                    appAuthResult.setSucceed(true);
                }
            }
        } catch (Exception e) {
            logger.error(e);
        }
        // Logs every field of the result, including succeed and the user flag, once per call
        // whatever the outcome.
        logger.info(String.format("AppAuthResult---succeed:[%s],userType:[%s],userFlag:[%s],errorMessage:[%s],web:[%s],appType:[%s],lightAppId:[%s],thirdAppTypeId:[%s]",
                appAuthResult.isSucceed(),
                appAuthResult.getUserType(),
                appAuthResult.getUserFlag(),
                appAuthResult.getErrorMessage(),
                appAuthResult.isWeb(),
                appAuthResult.getAppType(),
                appAuthResult.getLightAppId(),
                appAuthResult.getThirdAppTypeID()));
        return appAuthResult;
    }

}

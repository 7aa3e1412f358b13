// Stand-in for the host platform's third-party app login plug-in base.
package kd.bos.login.thirdauth.app;

import javax.servlet.http.HttpServletRequest;

import kd.bos.dc.api.model.Account;

public abstract class ThirdAppAuthtication {
    public abstract boolean isNeedHandle(HttpServletRequest request, Account currentCenter);

    public abstract AppAuthResult appAuthtication(HttpServletRequest request, Account currentCenter);
}

// Stand-in for the host platform's message channel settings.
package kd.bos.message.channel.model;

public class MsgChannelInfo {
    private final String apiUrl;
    private final String clientId;
    private final String clientSecret;
    private final String extNo;

    public MsgChannelInfo(String apiUrl, String clientId, String clientSecret, String extNo) {
        this.apiUrl = apiUrl;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.extNo = extNo;
    }

    public String getWeiGouTongSmsApiUrl() {
        return apiUrl;
    }

    public String getWeiGouTongClientId() {
        return clientId;
    }

    public String getWeiGouTongClientSecret() {
        return clientSecret;
    }

    public String getWeiGouTongExtNo() {
        return extNo;
    }
}

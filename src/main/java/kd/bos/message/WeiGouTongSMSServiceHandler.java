package kd.bos.message;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.util.PhoneI18nValidator;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.HttpClientUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.handler.AbstractServiceHandler;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.engine.msg.model.yzj.MessageUser;
import kd.bos.workflow.engine.msg.util.MessageUtils;
import kd.bos.workflow.engine.msg.util.yzj.YunzhijiaToDoUtil;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFMessageServiceException;

import org.apache.commons.lang.math.NumberUtils;

public class WeiGouTongSMSServiceHandler extends AbstractServiceHandler {

    private static final Log logger = LogFactory.getLog(WeiGouTongSMSServiceHandler.class);
    /**
     * Keys of the POST body built by getWeiGouTongPostBody; the fixed values sent with them are
     * "send" and "json".
     */
    private static final String PARAM_ACTION = "action";
    private static final String SEND = "send";
    private static final String PARAM_ACCOUNT = "account";
    private static final String PARAM_EXTNO = "extno";
    private static final String PARAM_RT = "rt";
    private static final String JSON_STR = "json";

    private static final String PARAM_MOBILE = "mobile";
    private static final String PARAM_CONTENT = "content";

    private static final String ACCEPT = "Accept";
    private static final String ACCEPT_VAL = "application/json;charset=UTF-8";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_TYPE_VAL = "application/json;charset=UTF-8";

    /**
     * Passed as the connection and read timeouts to HttpClientUtils.post for every send.
     */
    private static final int CONNECTIONTIMEOUT = 5000;
    private static final int READTIMEOUT = 10000;

    //服务类型
    public static final String TYPE = "weigoutongsms";

    public String getServiceType(){
        return TYPE;
    }

    /**
     * True only when the API URL, client id, client secret and ext number are all non-empty, which
     * are the four settings getWeiGouTongPostBody and sendWeiGouTongSMS read.
     */
    public boolean inspectChannelInfo(MsgChannelInfo msgChannelInfo) {
        String weiGouTongSMSApiUrl = msgChannelInfo.getWeiGouTongSmsApiUrl();
        String weiGouTongClientId = msgChannelInfo.getWeiGouTongClientId();
        String weiGouTongClientsecret = msgChannelInfo.getWeiGouTongClientSecret();
        String weiGouTongExtNo = msgChannelInfo.getWeiGouTongExtNo();
        return WfUtils.isNotEmpty(weiGouTongSMSApiUrl) &&
                WfUtils.isNotEmpty(weiGouTongClientId) &&
                WfUtils.isNotEmpty(weiGouTongClientsecret) &&
                WfUtils.isNotEmpty(weiGouTongExtNo);
    }

    @Override
    protected void clearMessageUserCollection(ToDoInfo todoInfo, MessageInfo messageInfo) {
        // The parent's cleanup runs first; a null messageInfo then ends the method, because both
        // branches below read or write its params.
        super.clearMessageUserCollection(todoInfo,messageInfo);
        if (WfUtils.isNullObject(messageInfo)){
            return;
        }
        // User ids come from the to-do when there is one, otherwise from the message; with no ids
        // the recipients can only be raw numbers in the "phone" param.
        List<Long> userIds = WfUtils.isNullObject(todoInfo) ? messageInfo.getUserIds() : todoInfo.getUserIds();

        if (WfUtils.isEmptyForCollection(userIds)){
            // 手机号 剔除
            handlePhoneSingleBackUp(todoInfo,messageInfo);
            return;
        }
        // userId 剔除
        handleUserIdBackUp(todoInfo,messageInfo);
    }

    /**
     获取要发短信的用户, 排除没有openid的用户
     */
    public List<MessageUser> getMessageUser(MessageInfo messageInfo) {

        // Works on a copy so the message's own id list changes only through the single removeAll
        // below; what is left in the copy are the users that produced no recipient.
        List<Long> backupUserIds = new ArrayList<>(messageInfo.getUserIds());
        List<MessageUser> messageUsers = getMessageUserMapping(messageInfo);

        for (MessageUser messageUser : messageUsers) {
            backupUserIds.remove(messageUser.getUserId());
        }

        // When every user resolved to a phone, the message and its params are left untouched.
        if (backupUserIds.isEmpty()){
            return messageUsers;
        }
        // Users without a phone are dropped from the message and appended to userFilter
        // "noOpenId", merging with any list already there; params must already hold a userFilter
        // map here.
        messageInfo.getUserIds().removeAll(backupUserIds);
        logger.debug(String.format("message user[%s] no openIds, and traceId[%s]", backupUserIds, RequestContext.get().getTraceId()));
        Map<String, Object> params = messageInfo.getParams();
        @SuppressWarnings("unchecked")
        Map<String, Object> userFilter=(Map<String, Object>) params.get("userFilter");
        if (userFilter.containsKey("noOpenId")){
            List<Long> noOpenUserIds =(List<Long>) userFilter.get("noOpenId");
            noOpenUserIds.addAll(backupUserIds);
        }else {
            userFilter.put("noOpenId",backupUserIds);
        }
        return messageUsers;
    }

    /**
     *  填充短信接收人信息, 如果message 有userids 先根据userids 查用户表获取手机号信息,
     *  没有则依赖message 填充的phones 参数点
     */
    protected List<MessageUser> getMessageUserMapping(MessageInfo message){
        // Two sources: with no user ids, the raw "phone" param list is validated; otherwise the
        // bos_user table is queried and each user's phone becomes the recipient's openId.
        List<Long> userIds = message.getUserIds();
        List<MessageUser> messageUsers = new ArrayList<>(userIds.size());
        if (userIds.isEmpty()){
            Map<String, Object> param = message.getParams();
            Object phoneParam = param.get("phone");
            if (phoneParam!=null){
                List<String> phones=(List<String>) phoneParam;
                for (String phone:phones){
                    if (WfUtils.isEmpty(phone)){
                        continue;
                    }
                    // A number the validator rejects is recorded as phone to error text in the
                    // "msgVerifyInfo" params map and skipped, so that map must exist whenever a
                    // bad number can appear.
                    PhoneI18nValidator validator = new PhoneI18nValidator(phone,false);
                    String errorMsg = validator.getErrorMsg();
                    if (WfUtils.isNotEmpty(errorMsg)){
                        Map<String, Object> verifyInfo =
                                (Map<String, Object>) message.getParams().get("msgVerifyInfo");
                        verifyInfo.put(phone,errorMsg);
                        continue;
                    }
                    // Recipients built from raw numbers have no user, so they carry user id 0.
                    messageUsers.add(new MessageUser(0L,phone,null,null));
                }
            }
        }else {
            try {
                QFilter[] filters={new QFilter("id","in",userIds)};
                String selectProperties = "id,phone,email,useropenid,eid";
                List<DynamicObject> userDatas = QueryServiceHelper.query("bos_user", selectProperties, filters);
                if (userDatas !=null && !userDatas.isEmpty()){
                    for (DynamicObject user : userDatas) {
                        // The phone column is stored as the openId that postMessage later joins;
                        // users with an empty phone are skipped and getMessageUser then treats
                        // them as having no openId.
                        String openId = user.getString("phone");
                        if (WfUtils.isEmpty(openId)) {
                            continue;
                        }
                        messageUsers.add(new MessageUser(user.getLong("id"),openId,null,null));
                    }
                }

            }catch (Exception e){
                // A query failure is only logged, and the list collected so far is returned; an
                // empty list makes sendMessage fail with the "no openIds" error.
                logger.error(String.format("%s", WfUtils.getExceptionStacktrace(e)));
            }
        }
        return messageUsers;
    }

    /**
     * Strips pCaption and mCaption parameters from any link in the content before it is posted.
     */
    public void beforePostMessage(MessageInfo message){
        String msgContent = getMessageUrlForFixed(message.getContent());
        message.setContent(msgContent);
    }

    @Override
    public void sendMessage(MessageContext ctx, MessageInfo message){
        try {
            // Order matters: getMessageUser also prunes the message's user ids before
            // rebuildMessageInfos runs; both empty-recipient and blank-content errors thrown here
            // are rewrapped by the catch as smsSendMsgError.
            super.sendMessage(ctx, message);

            //包装消息内容
            MessageUtils.wrapMessageContent(message, TYPE);
            //获取接收人的手机号信息
            List<MessageUser> messageUsers = getMessageUser(message);
            if (messageUsers.isEmpty()){
                throw new WFMessageServiceException(null,WFErrorCode.smsSendMsgError(),"message userIds has no openIds all");
            }
            //封装具体的短信内容
            List<MessageInfo> messages = rebuildMessageInfos(message);

            if (MessageUtils.isBlankMessage(messages)){
                logger.info("SMSServiceHandler-- messagecontent is blank");
                throw new WFMessageServiceException(null, WFErrorCode.sendMsgWithoutContentError());
            }

            sendServiceMessage(messages, messageUsers,true);
        }catch (Exception e){
            throw new WFMessageServiceException(e,WFErrorCode.smsSendMsgError(),WfUtils.getExceptionStacktrace(e));
        }
    }

    public Map<String, Object> postMessage(MessageInfo messageInfo,List<MessageUser> messageUsers){
        // All recipients go out in one request, with their numbers comma-joined into the mobile
        // field, for example openIds p1 and p2 give "p1,p2".
        String phones = messageUsers.stream().map(MessageUser::getOpenId).collect(Collectors.joining(","));
        return sendWeiGouTongSMS(phones, messageInfo.getContent());
    }

    @Override
    public void createToDo(MessageContext ctx, ToDoInfo info) {
        super.createToDo(ctx, info);
        try {
            // The "&ado=view" suffix is appended to the parent's URL and again to each split
            // to-do's URL.
            info.setUrl(info.getUrl() + "&ado=view");
            //如果手机号 为多个 或者拼接的情况需要拆分为单个发送
            List<ToDoInfo> toDoInfos = YunzhijiaToDoUtil.rebuildToDoInfo(info);

            for (ToDoInfo toDoInfo : toDoInfos){
                toDoInfo.setUrl(toDoInfo.getUrl() + "&ado=view");
                //去掉内容中url的pCaption、mCaption参数
                String infoContent = getMessageUrlForFixed(toDoInfo.getContent());
                toDoInfo.setContent(infoContent);

                // Numbers come from the "phones" entry of the helper's map; when it is absent
                // phones stays null, the join below throws, and the catch reports
                // smsSendTodoError.
                Map<String, Object> map = MessageUtils.getPhonesByParamsForSms(toDoInfo, null);
                Object phonesObj = null;
                if (WfUtils.isNotEmptyForMap(map)){
                    phonesObj = map.get("phones");
                }
                List<String> phones = phonesObj!=null? (List<String>) phonesObj : null;

                Map<String, Object> res = sendWeiGouTongSMS(StringUtils.join(phones.toArray(), ","), toDoInfo.getContent());
                // A false result flag in the wrapped send result becomes an exception, so later
                // split to-dos in the loop are not sent.
                if (!(boolean)res.get("result")) {
                    throw new WFMessageServiceException(null,WFErrorCode.smsSendMsgError(), "take MessageHandler has exception " + res.get("description"));
                }
                logger.info(String.format("[%s]发送短信待办消息成功", RequestContext.get().getTraceId()));
            }
        } catch (Exception e) {
            // Every failure, including a rejected send, is logged and rethrown as smsSendTodoError
            // with the original as cause.
            logger.info(e.getMessage());
            throw new WFMessageServiceException(e, WFErrorCode.smsSendTodoError(),e.getMessage());
        }
    }

    public void dealToDo(MessageContext ctx, ToDoInfo info){
        // SMS to-dos have no remote state to update, so handling only logs the task id.
        logger.info(String.format("nothing to do for[%s] when dealing sms todo",info.getTaskId()));
    }

    public void deleteToDo(MessageContext ctx, ToDoInfo info){
        logger.info(String.format("nothing to do for[%s] when deleting sms todo",info.getTaskId()));
    }

    /**
     *  判断用户手机号是否是国际号码
     * @return 是否国际号码
     */
    private boolean isUserPhoneInternational(String phone){
        // A number counts as international only when it contains "-" and the part before the first
        // "-" is not "86": "44-20" is international, "86-138" and "138" are not.
        if (WfUtils.isEmpty(phone) || !phone.contains("-")){
            return false;
        }

        // The length check matters because split drops trailing empty strings, so a phone of just
        // "-" yields a zero-length array and is treated as domestic.
        String[] num = phone.split("-");
        if (num.length >= NumberUtils.INTEGER_ONE
                && !Objects.equals(num[NumberUtils.INTEGER_ZERO],"86")){
            return true;
        }
        return false;
    }
    
    /**
     * 备份需要剔除的手机号
     * @param todoInfo todoinfo
     * @param messageInfo messageInfo
     */
    private void handlePhoneSingleBackUp(ToDoInfo todoInfo,MessageInfo messageInfo){

        // Which params are filtered follows the to-do when there is one, but the international
        // numbers are always backed up in the message's params.
        boolean isMsg = WfUtils.isNullObject(todoInfo);
        Map<String,Object> params = isMsg ? messageInfo.getParams() : todoInfo.getParams();
        if (WfUtils.isEmptyForMap(params) || !params.containsKey("phone")){
            return;
        }

        Object phoneObj = params.get("phone");

        if (!(phoneObj instanceof List<?>)) {
            return;
        }

        List<String> phone  = (List<String>) phoneObj;

        // groupingBy creates a key only for groups that have members. When every number is
        // international, "phone" becomes an empty list.
        Map<Boolean, List<String>> collect = phone
                .stream().collect(Collectors.groupingBy(this::isUserPhoneInternational));

        // 保留的非国际号码
        List<String> afterClearPhones = collect.getOrDefault(Boolean.FALSE, new ArrayList<>());
        // 置入phone中
        params.put("phone",afterClearPhones);

        //国际号码 进行参数持久化, 备份
        List<String> backupUserPhones = collect.get(Boolean.TRUE);
        // When no number is international, collect holds no TRUE key, so backupUserPhones is null
        // and handleBackUpParam records nothing.
        handleBackUpParam(messageInfo,"internationalPhoneNumbers",backupUserPhones);
    }

    /**
     * 处理 userId备份
     * @param todoInfo todoInfo
     * @param messageInfo messageInfo
     */
    @SuppressWarnings("unchecked")
    private void handleUserIdBackUp(ToDoInfo todoInfo, MessageInfo messageInfo) {

        // The helper's "useridAndPhone" entry maps each phone to its user id; users are then kept
        // or removed by whether that phone is international.
        Map<String, Object> map = MessageUtils.getPhonesByParamsForSms(todoInfo, messageInfo);

        if (WfUtils.isEmptyForMap(map) || !map.containsKey("useridAndPhone")) {
            return;
        }
        Object uIdAndPhoneObj = map.get("useridAndPhone");

        if (!(uIdAndPhoneObj instanceof Map<?, ?>)) {
            return;
        }

        Map<String, Long> uIdAndPhone = (Map<String, Long>) uIdAndPhoneObj;

        // For example {"44-1": 5, "2": 7} groups to keep [7] and back up [5].
        Map<Boolean, List<Long>> collect = uIdAndPhone
                .entrySet().stream()
                .collect(Collectors.groupingBy(t -> isUserPhoneInternational(t.getKey()), Collectors.mapping(Map.Entry::getValue, Collectors.toList())));

        // 剔除后保留的userid; empty when every user's phone is international
        List<Long> afterClearUserIds = collect.getOrDefault(Boolean.FALSE, new ArrayList<>());

        // 需要备份移除的
        List<Long> backupUserIds = collect.get(Boolean.TRUE);

        // For a to-do only the kept ids are set and the removed ids are not recorded; for a
        // message they are also backed up under "internationalPhoneNumbersUsers".
        if (WfUtils.isNotNullObject(todoInfo)) {
            todoInfo.setUserIds(afterClearUserIds);
            return;
        }

        messageInfo.setUserIds(afterClearUserIds);
        handleBackUpParam(messageInfo, "internationalPhoneNumbersUsers", backupUserIds);

    }


    /**
     * 处理备份
     */
    @SuppressWarnings("unchecked")
    private  <T> void  handleBackUpParam(MessageInfo messageInfo,String key,List<T> backup){
        if (WfUtils.isEmptyForCollection(backup)){
            return;
        }

        Map<String, Object> params = messageInfo.getParams();
        if (WfUtils.isNullObject(params)){
            params = Maps.newHashMapWithExpectedSize(NumberUtils.INTEGER_ONE);
            messageInfo.setParams(params);
        }

        Map<String, Object> userFilter = (Map<String, Object>) params.getOrDefault("userFilter", Maps.newHashMapWithExpectedSize(NumberUtils.INTEGER_ONE));

        List<T> internationalPhone = (List<T>) userFilter.getOrDefault(key, Lists.newArrayListWithExpectedSize(backup.size()));

        internationalPhone.addAll(backup);

        userFilter.put(key,internationalPhone);

        // Writing userFilter back is needed when getOrDefault returned a newly created map that
        // params does not hold yet.
        params.put("userFilter",userFilter);

    }

    /**
     *  通过字符串获取url前后链接
     * @param content 原始待办内容
     * @return string
     */
    private String getMessageUrlForFixed(String content) {
        String[] contentParams = content.split("http");
        StringBuilder msgNewContent = new StringBuilder(contentParams[0]);
        if (contentParams.length > 1) {
            for (int i = 1; i < contentParams.length; i++) {
                String data = "http" + contentParams[i];
                String url = findUrlByStr(data);
                String urlNew = wrapUrl(url);
                // Rebuilds the slot as the text before the URL, then the cleaned URL, then the
                // rest. If no URL matches, url is empty and the slot is kept unchanged.
                int startIndex = data.indexOf(url);
                String textBefore = data.substring(0, startIndex);
                String textAfter = data.substring(startIndex + url.length());
                msgNewContent.append(textBefore).append(urlNew).append(textAfter);
            }
        }
        return msgNewContent.toString();
    }

    /**
     * Drops every "&"-separated segment that mentions pCaption or mCaption: "h?pCaption=a&b=1"
     * gives "h?b=1" because the first segment keeps its address up to "?"; an empty URL stays
     * empty.
     */
    private static String wrapUrl(String url) {
        StringBuilder sb = new StringBuilder();
        String[] params = url.split("&");
        for (int i = 0; i < params.length; i++) {
            String p = params[i];
            if (p.contains("pCaption") || p.contains("mCaption")) {
                // The first segment also holds the address up to '?', which is kept.
                if (i == 0 && p.contains("?")) {
                    sb.append(p, 0, p.indexOf('?') + 1);
                }
                continue;
            }
            if (i != params.length - 1) {
                sb.append(p).append('&');
            } else {
                sb.append(p);
            }
        }
        String urlNew = sb.toString();
        // Removes the "&" left behind when the last segment was dropped, as in "h?b=1&mCaption=x",
        // which builds "h?b=1&" and returns "h?b=1".
        urlNew = urlNew.endsWith("&") ? urlNew.substring(0, urlNew.length() - 1) : urlNew;
        return urlNew;
    }

    private static String findUrlByStr(String data) {
        // The final character class leaves out ".", ",", ";", ":", "!" and "?", so punctuation
        // ending a sentence is not taken as part of the link; only the first match in the piece is
        // cleaned.
        Pattern pattern = Pattern.compile("https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]");
        Matcher matcher = pattern.matcher(data);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return "";
        }
    }

    /**
     * Maps the channel's client id and secret to the API's account and password fields;
     * ImmutableMap rejects null values, so any unset setting throws inside sendWeiGouTongSMS's try
     * and becomes a failure result.
     */
    private static Map<String, Object> getWeiGouTongPostBody(MsgChannelInfo msgChannelInfo, String allPhone, String content){
        ImmutableMap.Builder<String,Object> builder = ImmutableMap.builder();
        builder.put(PARAM_ACTION,SEND);
        builder.put(PARAM_ACCOUNT,msgChannelInfo.getWeiGouTongClientId());
        builder.put("password",msgChannelInfo.getWeiGouTongClientSecret());
        builder.put(PARAM_EXTNO,msgChannelInfo.getWeiGouTongExtNo());
        builder.put(PARAM_RT,JSON_STR);
        builder.put(PARAM_MOBILE,allPhone);
        builder.put(PARAM_CONTENT,content);
        return builder.build();
    }

    /**
     * Reads the channel settings from the cache on every call and posts the body with JSON
     * headers; the response is only logged, so "success" means the POST returned without throwing,
     * not that the API accepted the messages.
     */
    private Map<String, Object> sendWeiGouTongSMS(String phones, String content) {
        logger.debug("sendWeiGouTongShortMessage--into messageHandler begine start");

        Map<String, String> header = ImmutableMap.of(ACCEPT, ACCEPT_VAL, CONTENT_TYPE, CONTENT_TYPE_VAL);
        MsgChannelInfo msgChannelInfo = MsgServiceCache.getMsgChannel("sms");
        try {
            Map<String, Object> body = getWeiGouTongPostBody(msgChannelInfo, phones ,content);

            logger.debug("weiGouTong sms everything is ready, go !!!");
            String urlPart = msgChannelInfo.getWeiGouTongSmsApiUrl();

            String result = HttpClientUtils.post(urlPart, header, body, CONNECTIONTIMEOUT, READTIMEOUT);
            logger.debug("weiGouTong sms result : " + result);
        } catch (Exception e) {
            logger.warn(MessageFormat.format("push weiGouTong sms is error [{0}]",
                    kd.bos.message.utils.MessageUtils.getExceptionStacktrace(e)));
            // Any error, including a missing channel or setting, is returned as a result built
            // from the exception message instead of being thrown.
            return kd.bos.message.service.utils.MessageUtils.wrapResult(e.getMessage());
        }
        return kd.bos.message.service.utils.MessageUtils.wrapResult("success");
    }

}

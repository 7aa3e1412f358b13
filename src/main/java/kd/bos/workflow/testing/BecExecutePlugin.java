/*
 * Event-center service plugin that sends a notice when a business event runs and tells the event
 * center whom to notify and which bill links to use. For entity events, handleEvent loads the
 * first bill and messages its creator and modifier. For other events, it messages the users found
 * by two fixed phone numbers. calcUserIds and calculateUserIds give recipients the same
 * phone-number way, the latter keyed by business key, and buildUrl and buildBillUrl build PC and
 * mobile links per business key. For non-entity events, business keys come from the "businesskey"
 * field of the first object in the JSON array held in the event source.
 */
package kd.bos.workflow.testing;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.JsonEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.message.service.impl.MessageCenterServiceImpl;

/**
 * 介绍：这是一个事件服务插件,提供调用入口和实现
 * 异步事件触发后，需调用IEventServicePlugin接口的handleEvent方法
 */
public class BecExecutePlugin implements IEventServicePlugin {

    /**
     * Field read from the first source object; it is also the fallback map key when that field is
     * absent.
     */
    private static final String BUSINESSKEY = "businesskey";

    private static final String BOS_USER = "bos_user";

    /**
     * Resource project passed to every loadKDString call.
     */
    private static final String BOS_WF_UNITTEST = "bos-wf-unittest";

    private static final String PHONE = "phone";

    private static Log logger = LogFactory.getLog(BecExecutePlugin.class);


    @Override
    public Object handleEvent(KDBizEvent evt) {
    	// Entity events are handled wholly in this branch and return; any other event falls
    	// through to the phone-number path below.
    	if (evt instanceof EntityEvent) {
    	    // Only the first business key is used, so a batch event reports one bill, and an empty
    	    // key list fails on get(0).
    	    String businesskey = ((EntityEvent) evt).getBusinesskeys().get(0);
            String entityNumber = ((EntityEvent)evt).getEntityNumber();
            DynamicObject obj = BusinessDataServiceHelper.loadSingle(businesskey, entityNumber);
            Long evtId = evt.getEventId();
            // Fetches the event's number by its id, only for the message text; with no row found,
            // the number stays empty and the success sentence has nothing before it.
            DynamicObject[] objs = BusinessDataServiceHelper.load("evt_event", "number", new QFilter[]{new QFilter("id", "=", evtId)});
            String number = "";
            if(objs != null && objs.length > 0) {
                number = objs[0].getString("number");
            }
            MessageInfo info = new MessageInfo();
            info.setTitle(ResManager.loadKDString("事件中心插件测试", "BecExecutePlugin_3", BOS_WF_UNITTEST));
            StringBuilder sb = new StringBuilder();
            sb.append("EntityNumber:").append(entityNumber).append("<br />");
            // 注意：查询的字段必须存在
            sb.append("EntityNumber:").append(obj.get("billno")).append("<br />");
            sb.append("Businesskey:").append(businesskey).append("<br />");
            sb.append(String.format(ResManager.loadKDString("%s事件，执行插件成功。", "BecExecutePlugin_2", BOS_WF_UNITTEST),number));
            info.setContent(sb.toString());
            List<Long> userIds = new ArrayList<Long>();
            DynamicObject creator = null;
            DynamicObject modifier = null;
            // 标准字段不存在时改取自定义的创建人/修改人字段
            try {
                // A failed read of the standard field switches to the custom one; a field that
                // reads as null stays null.
                creator = (DynamicObject)obj.get("creator");
            }catch (Exception e){
                creator = (DynamicObject)obj.get("createrfield");
            }
            try {
                modifier = (DynamicObject)obj.get("modifier");
            }catch (Exception e) {
                modifier = (DynamicObject)obj.get("modifierfield");
            }
            // Like the modifier, a missing creator adds no recipient.
            if(creator != null) {
                // Ids are added as they are, so when creator and modifier are the same user, that
                // id is in the list twice.
                Long creatorId = (Long)creator.get("id");
                userIds.add(creatorId);
            }
            if(modifier != null) {// 判空
                Long modifierId = (Long)modifier.get("id");
                userIds.add(modifierId);
            }
            info.setUserIds(userIds);
            info.setType("message");// 一般消息类型写个固定值。message
            info.setEntityNumber(entityNumber);
            ILocaleString messageTag = new LocaleString();
            messageTag.setLocaleValue_en("bec");
            messageTag.setLocaleValue_zh_CN(ResManager.loadKDString("事件中心", "BecExecutePlugin_4", BOS_WF_UNITTEST));
            info.setMessageTag(messageTag);
            info.setNotifyType("yunzhijia");// 云之家渠道
            MessageCenterServiceHelper.sendMessage(info);
            // Both paths return 1; the value carries no per-event outcome.
            return 1;
		}

        // 非实体事件：按手机号查出接收人
        List<Long> userIds = new ArrayList<Long>();
        // Recipients for non-entity events are the users found by these two phone numbers; a
        // number with no user adds no recipient.
        QFilter[] selectValueFilters = {new QFilter(PHONE, "=", "13800000001")};
        // Only id is selected; the primary key goes to Long through its string form, so a key of
        // 123 becomes 123L.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(BOS_USER, "id", selectValueFilters);
        if(dynamicObject != null) {
            userIds.add(Long.valueOf(String.valueOf(dynamicObject.getPkValue())));
        }
        selectValueFilters = new QFilter[]{new QFilter(PHONE, "=", "13800000002")};
        dynamicObject = BusinessDataServiceHelper.loadSingle(BOS_USER, "id", selectValueFilters);
        if(dynamicObject != null) {
            userIds.add(Long.valueOf(String.valueOf(dynamicObject.getPkValue())));
        }
        MessageInfo info = new MessageInfo();
        info.setTitle(ResManager.loadKDString("事件中心插件测试", "BecExecutePlugin_3", BOS_WF_UNITTEST));
        StringBuilder sb = new StringBuilder();
        // No bill is involved here, so the content shows only the event number, and no entity
        // number is set on the message.
        sb.append("EntityNumber:").append(evt.getEventNumber());
        sb.append(ResManager.loadKDString("事件，执行插件成功。", "BecExecutePlugin_5", BOS_WF_UNITTEST));
        info.setContent(sb.toString());
        info.setUserIds(userIds);
        info.setType("message");
        ILocaleString messageTag = new LocaleString();
        messageTag.setLocaleValue_en("bec");
        messageTag.setLocaleValue_zh_CN(ResManager.loadKDString("事件中心", "BecExecutePlugin_4", BOS_WF_UNITTEST));
        info.setMessageTag(messageTag);
        info.setNotifyType("yunzhijia");
        MessageCenterServiceHelper.sendMessage(info);
        return 1;
	}

    @Override
    public List<Long> calcUserIds(KDBizEvent evt) {
        // Unlike calculateUserIds, only the first phone number is queried.
        List<Long> userIds = new ArrayList<Long>();
        // Returns a single recipient, the user with this phone number, for any event; none when
        // no user has it.
        QFilter[] selectValueFilters = {new QFilter(PHONE, "=", "13800000001")};
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(BOS_USER, "id", selectValueFilters);
        if(dynamicObject != null) {
            userIds.add(Long.valueOf(String.valueOf(dynamicObject.getPkValue())));
        }

        return userIds;
    }

    @Override
    public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
        // 批量触发时，按单据标识分别给出接收人
        List<Long> userIds = new ArrayList<Long>();
        QFilter[] selectValueFilters = {new QFilter(PHONE, "=", "13800000001")};
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(BOS_USER, "id", selectValueFilters);
        if(dynamicObject != null) {
            userIds.add(Long.valueOf(String.valueOf(dynamicObject.getPkValue())));
        }
        selectValueFilters = new QFilter[]{new QFilter(PHONE, "=", "13800000002")};
        dynamicObject = BusinessDataServiceHelper.loadSingle(BOS_USER, "id", selectValueFilters);
        if(dynamicObject != null) {
            userIds.add(Long.valueOf(String.valueOf(dynamicObject.getPkValue())));
        }
        // Every business key maps to the same list instance: keys "1" and "2" both point to one
        // list of up to two user ids.
        Map<String, List<Long>> mapUserIds = new HashMap<String, List<Long>>();
        // 实体事件
        if(evt instanceof EntityEvent) {
            List<String> businesskeys = ((EntityEvent) evt).getBusinesskeys();
            for (String businesskey : businesskeys) {
                mapUserIds.put(businesskey, userIds);
            }
            return mapUserIds;
        }
        // Any event that is not an EntityEvent is cast to JsonEvent; other KDBizEvent types fail
        // with a ClassCastException.
        JsonEvent jsonEvent = (JsonEvent)evt;
        String source = jsonEvent.getSource();
        if(WfUtils.isNotEmpty(source)) {
            // The source must parse to a JSON array with at least one object, and only that first
            // object is read.
            JSONArray arr = (JSONArray)JSON.parse(source);
            String businessKeyStr = arr.getJSONObject(0).getString(BUSINESSKEY);
            if(businessKeyStr == null) {
                // 无法取出对应的值
                mapUserIds.put(BUSINESSKEY, userIds);
            }
            String[] businessKeyArray = {};
            if (businessKeyStr != null && StringUtils.isNotBlank(businessKeyStr)) {
                // The split keeps blanks, so "1, 2" gives keys "1" and " 2".
                businessKeyArray = businessKeyStr.split(",");
            }
            for (String businesskey : businessKeyArray) {
                mapUserIds.put(businesskey, userIds);
            }
            return mapUserIds;
        }
        // An empty or missing source gives null, not an empty map.
        return null;
    }

    /**
     * 根据实体事件的第一个单据标识构建消息链接，移动端表单标识为表单标识加"_mob"
     */
    @Override
    public String buildUrl(KDBizEvent evt) {
        // The cast is unchecked, so only EntityEvent input works, and the first business key must
        // parse as Long.
        String formId = ((EntityEvent)evt).getEntityNumber();
        String mobFormId  = formId + "_mob";
        String businesskey = ((EntityEvent)evt).getBusinesskeys().get(0);
        Long pkid = Long.valueOf(businesskey);
        Map<String,Object> messageUrl = MessageCenterServiceHelper.builMessageUrl(formId, mobFormId, pkid, null);
        // The link is taken from the "data" entry of the helper's result.
        String url = (String)messageUrl.get("data");
        logger.debug("buildUrl方法返回的链接为：" + url);
        return url;
    }

    @Override
    public Map<String, String> buildBillUrl(KDBizEvent evt) {
        Map<String, String> mapBillUrl = new HashMap<String, String>();
        // Each business key gets a link to its own bill on the event's entity form: entity X with
        // keys "10" and "11" maps each key to the X/X_mob link for that pk.
        if(evt instanceof EntityEvent) {
            String formId = ((EntityEvent)evt).getEntityNumber();
            String mobFormId  = formId + "_mob";
            List<String> businesskeys = ((EntityEvent) evt).getBusinesskeys();
            for (String businesskey : businesskeys) {
                Long pkid = Long.valueOf(businesskey);
                // A new service instance is made for each key, while the other paths call the
                // static helper.
                MessageCenterServiceImpl messageCenterServiceImpl = new MessageCenterServiceImpl();
                Map<String,Object> messageUrl = messageCenterServiceImpl.builMessageUrl(formId, mobFormId, pkid, null);
                String url = (String)messageUrl.get("data");
                mapBillUrl.put(businesskey, url);
            }
        } else {
            JsonEvent jsonEvent = (JsonEvent) evt;
            String source = jsonEvent.getSource();
            if (WfUtils.isNotEmpty(source)) {
                JSONArray arr = (JSONArray) JSON.parse(source);
                String businessKeyStr = arr.getJSONObject(0).getString(BUSINESSKEY);
                // With a null key string, this fixed default entry is the only one in the map,
                // because the key array below stays empty.
                if (businessKeyStr == null) {
                    // 无法取出对应的值
                    mapBillUrl.put(BUSINESSKEY, "http://localhost:8080/ierp/integration/yzjShareOpen.do?formId=er_tripreqbill&mb_formId=er_tripreqbill_mob&pkId=1063711077491030001&accountId=202109161650"); // 默认链接
                }
                String[] businessKeyArray = {};
                if (businessKeyStr != null && StringUtils.isNotBlank(businessKeyStr)) {
                    businessKeyArray = businessKeyStr.split(",");
                }
                for (String businesskey : businessKeyArray) {
                    // Non-entity events always link to the er_tripreqbill form, whatever the event
                    // is; each key, blanks trimmed, must parse as Long.
                    Map<String,Object> messageUrl = MessageCenterServiceHelper.builMessageUrl("er_tripreqbill", "er_tripreqbill_mob", Long.valueOf(businesskey.trim()), null);
                    String url = (String)messageUrl.get("data");
                    // The map key is the untrimmed piece, while the pk comes from the trimmed one,
                    // so key " 2" maps to the link for pk 2.
                    mapBillUrl.put(businesskey, url);
                }
            }
        }
        logger.debug("buildBillUrl方法返回的链接为：" + mapBillUrl.toString());
        return mapBillUrl;
    }
}

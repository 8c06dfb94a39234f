/*
 * Implements the embedded chat control service: it opens chat sessions for a custom form control
 * and pushes "show", "newChat" and "close" payloads to that control. Each control's InitialConfig
 * is kept as JSON in the view's page cache under "config_" plus the control key. Nearly every
 * operation is forwarded through invokeService to the GaiService business service and is keyed by
 * a chat session id. show must succeed for a control first, because close, newChat and saveFile
 * read the config it caches. Agent details are filled in from gai_agent and gai_process records
 * and from source info before the session is created.
 */
package kd.bos.gptas.ctrl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.gptas.api.embedctrl.EmbeddedControlService;
import kd.bos.gptas.api.embedctrl.dto.Agent;
import kd.bos.gptas.api.embedctrl.dto.InitialConfig;
import kd.bos.gptas.api.embedctrl.dto.ReferenceData;
import kd.bos.gptas.api.embedctrl.dto.ResourceVO;
import kd.bos.gptas.api.embedctrl.dto.ShowStyle;
import kd.bos.gptas.api.embedctrl.dto.SuggestedAskData;
import kd.bos.gptas.api.embedctrl.dto.card.ButtonItem;
import kd.bos.gptas.api.embedctrl.dto.user.AgentParameter;
import kd.bos.gptas.api.embedctrl.dto.user.MountingMethod;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no instance state beyond constants; all per-control state lives in the view's page cache,
 * so one instance can serve any number of views.
 */
@SdkPublic
public class EmbeddedControlServiceImpl implements EmbeddedControlService {
    /**
     * Resource project name passed to every ResManager.loadKDString lookup in this class.
     */
    private static final String BOS_GPTAS_COMMON = "bos-gptas-common";

    private static final Log logger = LogFactory.getLog(EmbeddedControlServiceImpl.class);
    /**
     * Key under which the session service's result map carries the new session id; show and
     * newChat both read it.
     */
    private static final String CHAT_SESSION_ID = "chatSessionId";

    /**
     * Fallback text for the missing-control notification shared by close, show and newChat; the
     * next constant is its resource key.
     */
    private static final String CTRL_NOT_FOUND_MESSAGE = "自定义控件不存在。";
    private static final String CTRL_NOT_FOUND_KEY = "EmbeddedCtrl_0";

    /**
     * Cloud and app names for DispatchServiceHelper; invokeService pairs them with GAI_SERVICE,
     * while checkAgree pairs them with a different service.
     */
    public static final String CLOUD_AI = "ai";

    public static final String APP_GAI = "gai";
    public static final String GAI_SERVICE = "GaiService";


    /**
     * JSON array of extensions that buildResource applies to records whose isnew flag is false; it
     * is later joined into a comma-separated string.
     */
    private static final String ALL_TYPES = "[\"wps\",\"doc\",\"docx\",\"xlsx\",\"xls\",\"ppt\",\"pptx\",\"pdf\",\"txt\",\"csv\",\"json\",\"jpg\",\"jpeg\",\"png\",\"bmp\"]";


    /**
     * Maps one suggested-ask entry row to a DTO using its id and question; the third constructor
     * argument is always null here.
     */
    private static SuggestedAskData buildSuggestedAskData(DynamicObject suggestedAsk) {
        return new SuggestedAskData(suggestedAsk.getString("id"), suggestedAsk.getString("question"), null);
    }

    /**
     * Does nothing when no config is cached for the control. Otherwise it sends a "close" result
     * over sendWsData to the cached session; the control itself receives no data, and the control
     * lookup only decides whether an error is shown.
     */
    @Override
    public void close(IFormView view, String ctrlKey) {
        String config = view.getPageCache().get(getCacheKey(ctrlKey));
        if (StringUtils.isEmpty(config)) {
            return;
        }
        CustomControl customControl = view.getControl(ctrlKey);
        if (customControl == null) {
            view.showErrorNotification(ResManager.loadKDString(CTRL_NOT_FOUND_MESSAGE, CTRL_NOT_FOUND_KEY, BOS_GPTAS_COMMON));
            return;
        }
        InitialConfig initialConfig = JSON.parseObject(config, InitialConfig.class);
        invokeService("sendWsData", initialConfig.getChatSessionId(), ResultBuilder.buildResult("close", new JSONObject()));
    }

    /**
     * Returns the chat session id shown in the control, or null when nothing new was opened, when
     * a lingee URL was used instead, or on any error.
     */
    @Override
    public String show(IFormView view, AgentParameter agentParameter, ShowStyle showStyle) {

        // A null argument returns null silently, with no notification.
        if (view == null || agentParameter == null || showStyle == null) {
            return null;
        }
        String ctrlKey = showStyle.getCtrlKey();
        CustomControl customControl = view.getControl(ctrlKey);
        if (customControl == null) {
            view.showErrorNotification(ResManager.loadKDString(CTRL_NOT_FOUND_MESSAGE, CTRL_NOT_FOUND_KEY, BOS_GPTAS_COMMON));
            return null;
        }
        // For every mounting method except smallPopupWindow, the cached session is reused first;
        // when openCtrl returns an id, no new session is made and the privacy check is skipped.
        if (agentParameter.getMountingMethod() != MountingMethod.smallPopupWindow) {
            String id = openCtrl(view, agentParameter, ctrlKey, customControl);
            if (StringUtils.isNotEmpty(id)){
                return id ;
            }
        }
        // The privacy agreements are checked before either the lingee path or session creation can
        // run.
        if (!checkAgree(view)) {
            return null ;
        }
        String pageId = view.getPageId();
        String rootPageId = getRootPageId(view);

        // A non-empty lingeeUrl short-circuits: the control gets a minimal config carrying that
        // URL, no session is created, nothing is cached and null is returned.
        String lingeeUrl = checkLingeeRegistration() ;
        if (StringUtils.isNotEmpty(lingeeUrl)){
            InitialConfig lingeeConfig = new InitialConfig();
            lingeeConfig.setPageId(pageId);
            lingeeConfig.setRootPageId(rootPageId);
            lingeeConfig.setShowStyle(showStyle);
            lingeeConfig.setMountingMethod(agentParameter.getMountingMethod());
            lingeeConfig.setAssistantId(agentParameter.getAssistantId());
            lingeeConfig.setLingeeUrl(lingeeUrl);
            customControl.setData(ResultBuilder.buildResult("show", lingeeConfig));
            return null ;
        }

        // buildConfig enriches the caller's agents from stored records before the session request
        // is built from this config.
        InitialConfig config = buildConfig(agentParameter, showStyle);
        config.setPageId(pageId);
        config.setRootPageId(rootPageId);
        config.setAudioModelId(getAudioModelId());
        // 创建会话
        Object sessionResult = newSession(JSON.toJSONString(config), config.getAssistantId() > 0);
        // The session is asked to search skills only when assistantId is positive; for example,
        // assistantId 0 passes false.
        String errorMessage = "";
        // Success needs a Map holding chatSessionId. Any other non-null result, whether a map
        // without that key or a plain value, becomes the error text via toString. A null result
        // sends an empty error message.
        if (sessionResult != null) {
            if (sessionResult instanceof Map) {
                Map<String, Object> map = (Map<String, Object>) sessionResult;
                if (map.get(CHAT_SESSION_ID) != null) {
                    config.setChatSessionId((String) map.get(CHAT_SESSION_ID));
                    // Agents returned by the service are used only when the caller supplied none;
                    // an empty result aborts with a notification, leaving the control unchanged
                    // and nothing cached.
                    if (config.getAgents() == null || config.getAgents().isEmpty()) {
                        List<Agent> serviceAgents = convertAgents(map.get("agents"));
                        if (serviceAgents.isEmpty()) {
                            view.showErrorNotification(ResManager.loadKDString("该助手不存在智能体，可能是无权限或者无许可信息，请联系管理员处理。", "EmbeddedCtrl_2", BOS_GPTAS_COMMON));
                            return null;
                        }
                        config.setAgents(serviceAgents);
                    }
                    if (map.get("assistant") != null) {
                        JSONObject assistant = JSON.parseObject(map.get("assistant").toString());
                        config.buildAssistant(assistant);
                    }
                    if (map.get("chatUser") != null) {
                        JSONObject chatUser = JSON.parseObject(map.get("chatUser").toString());
                        config.setChatUser(chatUser);
                    }
                    // The config is cached before the data is pushed, so later close, newChat and
                    // saveFile calls find the session id.
                    view.getPageCache().put(getCacheKey(showStyle.getCtrlKey()), JSON.toJSONString(config));
                    customControl.setData(ResultBuilder.buildResult("show", config));
                    return config.getChatSessionId();
                }
            }
            errorMessage = sessionResult.toString();
        }
        // Reached for every failed session result; the error goes to the control rather than to a
        // notification.
        customControl.setData(ResultBuilder.buildErrorData(errorMessage));
        return null;
    }

    /**
     * Checks the tenant agreement first and the user agreement only after it passes; each refusal
     * shows its own notification and returns false. The service replies are cast straight to
     * boolean.
     */
    private boolean checkAgree(IFormView view) {
        boolean tenantAgree = (boolean) DispatchServiceHelper.invokeBizService(CLOUD_AI, APP_GAI, "GaiPrivacyService", "isTenantAgree");
        if (!tenantAgree) {
            view.showErrorNotification(ResManager.loadKDString("尚未签署租户隐私协议，请联系管理员前往 Agent开发平台首页完成签署。", "EmbeddedCtrl_3", BOS_GPTAS_COMMON));
            return false;
        }
        boolean userAgree = (boolean) DispatchServiceHelper.invokeBizService(CLOUD_AI, APP_GAI, "GaiPrivacyService", "isUserAgree");
        if (!userAgree) {
            view.showErrorNotification(ResManager.loadKDString("尚未签署个人隐私协议，请访问侧边栏并完成签署。", "EmbeddedCtrl_4", BOS_GPTAS_COMMON));
            return false;
        }
        return true;
    }

    /**
     * Returns the lingeeUrl field of the service's JSON reply. An empty reply gives "", a missing
     * field gives null, and any exception is logged and gives ""; show treats all three alike
     * because it tests isNotEmpty.
     */
    private String checkLingeeRegistration(){
        try {
            String result = invokeService("checkLingeeRegistration");
            if (StringUtils.isEmpty(result)){
                return "" ;
            }
            JSONObject json = JSON.parseObject(result);
            return json.getString("lingeeUrl");
        } catch (Exception e) {
            logger.error(e) ;
            return "" ;
        }
    }

    /**
     * Returns "" whenever reuse is impossible: no cached config, a different mounting method, or
     * any exception, such as a context without currentSkill, which is logged. On success it sets
     * the selected process to the id of currentSkill and re-sends the cached config as "show".
     */
    private String openCtrl(IFormView view, AgentParameter agentParameter, String ctrlKey,CustomControl customControl ) {
        try {
            // 初始化应用过需要open对话
            String config = view.getPageCache().get(getCacheKey(ctrlKey));
            // The double negation means the cached config is empty, so there is no session to
            // reopen.
            if (!StringUtils.isNotEmpty(config)){
                return "" ;
            }
            InitialConfig initialConfig = JSON.parseObject(config, InitialConfig.class);
            if (initialConfig.getMountingMethod() !=  agentParameter.getMountingMethod()){
                return "" ;
            }
            String chatSessionId = initialConfig.getChatSessionId();
            // 获取会话 chatContext中数据含有当前运行 流程的信息 的  currentSkill
            Map<String, Object> chatContext = getChatContext(chatSessionId);
            JSONObject currentSkill = (JSONObject) chatContext.get("currentSkill");
            initialConfig.setSelectedProcessId(currentSkill.getString("id"));
            customControl.setData(ResultBuilder.buildResult("show",initialConfig));

            return initialConfig.getChatSessionId();
        }catch (Exception e){
            logger.error(e);
        }
        return "";
    }

    /**
     * Sends only when both the session id and the input are non-empty, and returns null otherwise;
     * userParams is forwarded as given, even when null. The reply is cast to String.
     */
    @Override
    public String chat(String chatSessionId, long skillId, String userInput, Map<String, String> userParams) {
        if (StringUtils.isNotEmpty(chatSessionId) && StringUtils.isNotEmpty(userInput)) {
            Map<String, Object> object = new HashMap<>();
            object.put("userInput", userInput);
            object.put("userParams", userParams);
            // 发送消息
            return invokeService("sendChat", chatSessionId, skillId, object);
        }
        return null;
    }

    /**
     * The cached JSON, still holding the old session id, is sent as the session request; on
     * success only the session id in the cache changes, and agents and styling are kept. The
     * request timestamp is echoed in the newChat payload when present. A failed session returns
     * null without a notification.
     */
    @Override
    public String newChat(IFormView view, String controlKey, JSONObject request) {
        String config = view.getPageCache().get(getCacheKey(controlKey));
        if (!StringUtils.isNotEmpty(config)) {
            view.showErrorNotification(ResManager.loadKDString("控件缓存已过期，请重新打开控件。", "EmbeddedCtrl_1", BOS_GPTAS_COMMON));
            return null;
        }
        CustomControl customControl = view.getControl(controlKey);
        if (customControl == null) {
            view.showErrorNotification(ResManager.loadKDString(CTRL_NOT_FOUND_MESSAGE, CTRL_NOT_FOUND_KEY, BOS_GPTAS_COMMON));
            return null;
        }
        InitialConfig initialConfig = JSON.parseObject(config, InitialConfig.class);
        Object sessionResult = newSession(config, initialConfig.getAssistantId() > 0);
        if (sessionResult instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) sessionResult;
            if (map.get(CHAT_SESSION_ID) != null) {
                initialConfig.setChatSessionId((String) map.get(CHAT_SESSION_ID));
                view.getPageCache().put(getCacheKey(controlKey), JSON.toJSONString(initialConfig));
                JSONObject data = new JSONObject();
                data.put("id", initialConfig.getChatSessionId());
                String timestamp = request.getString("timestamp");
                if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(timestamp)) {
                    data.put("timestamp", timestamp);
                }
                customControl.setData(ResultBuilder.buildResult("newChat", data));
                return initialConfig.getChatSessionId();
            }
        }
        return null;
    }

    /**
     * The session id comes from the config cached by show or newChat; params are forwarded
     * unchanged.
     */
    @Override
    public void saveFile(IFormView view, String controlKey, String params) {
        String config = view.getPageCache().get(getCacheKey(controlKey));
        InitialConfig initialConfig = JSON.parseObject(config, InitialConfig.class);
        invokeService("saveFile", initialConfig.getChatSessionId(), params);
    }

    @Override
    public void openAudio(String chatSessionId, String audioModelId) {
        invokeService("openAudio", chatSessionId, audioModelId);
    }

    @Override
    public void sendUserChat(String chatSessionId, long skillId, String userInput) {
        invokeService("sendUserChat", chatSessionId, skillId, userInput);
    }

    /**
     * The button items travel as one JSON array string.
     */
    @Override
    public void sendButtonCard(String chatSessionId, String chatTraceId, List<ButtonItem> buttonItems) {
        invokeService("sendButtonCard", chatSessionId, chatTraceId, JSON.toJSONString(buttonItems));
    }

    @Override
    public void stop(String chatSessionId, String taskId, String flowId) {
        invokeService("stopChat", chatSessionId, taskId, flowId);
    }

    @Override
    public String getChatData(String chatTraceId) {
        return invokeService("getChatData", chatTraceId);
    }

    /**
     * Passes the config JSON and the skill-search flag to the service method newSessionWithAgent.
     */
    private static Object newSession(String config, boolean searchSkill) {
        return invokeService("newSessionWithAgent", config, searchSkill);
    }

    /**
     * The cast to a map is unchecked; it relies on what the service returns for getChatContext.
     */
    @Override
    public Map<String, Object> getChatContext(String chatSessionId) {
        return invokeService("getChatContext", chatSessionId);
    }

    /**
     * Packs the message and its flags into one JSON object that is sent as a string with the
     * session id.
     */
    @Override
    public void sendMessage(String chatSessionId, String message, String config, boolean isThink, boolean end, int index) {
        JSONObject object = new JSONObject();
        object.put("content", message);
        object.put("config", config);
        object.put("isThink", isThink);
        object.put("end", end);
        object.put("index", index);
        invokeService("sendMessage", chatSessionId, object.toJSONString());
    }

    /**
     * Asks the service for a preview parameter map and opens the gai_file_preview_new form in a
     * new window with that map as its custom parameters.
     */
    @Override
    public void preview(IFormView view, String context) {
        Map<String, Object> previewConfig = invokeService("previewConfig", context);
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("gai_file_preview_new");
        fsp.getOpenStyle().setShowType(ShowType.NewWindow);
        fsp.setCustomParams(previewConfig);
        view.showForm(fsp);
    }

    /**
     * The caller's ReferenceData is changed: its id is overwritten with the session id before
     * serialization.
     */
    @Override
    public void sendReferenceBottom(String chatSessionId, ReferenceData data) {
        data.setId(chatSessionId);
        invokeService("sendReferenceBottom", chatSessionId, JSON.toJSONString(data));
    }

    /**
     * Feedback is keyed by the request's "id", and the whole request is sent as a JSON string.
     */
    @Override
    public void saveMsgFeedback(JSONObject request) {
        invokeService("saveMsgFeedback", request.getString("id"), request.toJSONString());
    }

    @Override
    public void sendMultiButton(String chatSessionId, List<ButtonItem> buttonItems) {
        invokeService("sendMultiButton", chatSessionId, JSON.toJSONString(buttonItems));
    }

    @Override
    public void sendMultiMsg(String chatSessionId, String msg) {
        invokeService("sendMultiMsg", chatSessionId, msg);
    }

    @Override
    public void sendMultiMsg(String chatSessionId, String msg, boolean end) {
        invokeService("sendMultiMsg", chatSessionId, msg, end);
    }

    /**
     * When confirmOptions is absent, an empty list is sent in its place.
     */
    @Override
    public void confirmCard(JSONObject request) {
        invokeService("confirmCard", request.getString("id"), request.getOrDefault("confirmOptions", new ArrayList<>(0)));
    }

    /**
     * Opens the bill that the request names by formId and pkId in a new window.
     */
    @Override
    public void showBillForm(JSONObject request, IFormView formView) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(request.getString("formId"));
        parameter.setPkId(request.get("pkId"));
        parameter.getOpenStyle().setShowType(ShowType.NewWindow);
        formView.showForm(parameter);
    }

    /**
     * Sent to the service method openNewAudio, with the timestamp and audio model id bundled in
     * one map.
     */
    @Override
    public void openAudioForTts(String id, String audioModelId, String timestamp) {
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", timestamp);
        params.put("audioModelId", audioModelId);
        invokeService("openNewAudio", id, params);
    }

    /**
     * Fetched afresh on every show, not cached.
     */
    private static String getAudioModelId() {
        return invokeService("getAudioModel");
    }

    /**
     * Copies the caller's display settings. The agents pass through buildAgents, which calls the
     * service and loads stored records. show later sets the page ids, the audio model and the
     * session id.
     */
    private static InitialConfig buildConfig(AgentParameter agentParameter, ShowStyle showStyle) {
        InitialConfig config = new InitialConfig();
        config.setAssistantId(agentParameter.getAssistantId());
        config.setAgents(buildAgents(agentParameter.getAgents()));
        //头像
        config.setAvatar(agentParameter.getAvatar());
        //欢迎图标
        config.setAvatarWelcome(agentParameter.getAvatarWelcome());
        config.setName(agentParameter.getName());
        config.setShowStyle(showStyle);
        config.setFastQuestion(agentParameter.getFastQuestion());
        config.setMountingMethod(agentParameter.getMountingMethod());
        return config;
    }

    /**
     * Groups agents by type and returns the PROCESS entries followed by the AGENT entries; any
     * other type is dropped. For example, [agent A1, process P1, agent A2] becomes [P1, A1, A2].
     */
    private static List<Agent> buildAgents(List<Agent> agents) {
        Map<Agent.Type, List<Agent>> collectByType = agents.stream().collect(Collectors.groupingBy(Agent::getType));
        List<Agent> process = getProcess(collectByType.get(Agent.Type.PROCESS));
        List<Agent> agentList = getAgents(collectByType.get(Agent.Type.AGENT));
        process.addAll(agentList);
        return process;
    }

    /**
     * Agent ids must parse as longs. Each id is tagged "AGENT" for the source-info lookup, and
     * gai_agent records are loaded by their distinct ids. Each loaded record updates the first
     * agent with the same id string, so duplicates after it and agents without a record stay as
     * passed in. The same mutated list is returned.
     */
    private static List<Agent> getAgents(List<Agent> agents) {
        if (agents == null || agents.isEmpty()) {
            return new ArrayList<>();
        }
        IDataEntityType dataEntityType = EntityMetadataCache.getDataEntityType("gai_agent");
        Map<Long,String> skillIdMap = new HashMap<>(agents.size());
        for (Agent agent : agents) {
            long id = Long.parseLong(agent.getId());
            skillIdMap.put(id,"AGENT");
        }
        JSONObject  sourceData = getSourceCodeInfo(skillIdMap);
        DynamicObject[] load = BusinessDataServiceHelper.load(agents.stream().map(item -> Long.parseLong(item.getId())).distinct().toArray(), dataEntityType);
        for (DynamicObject dynamicObject : load) {
            // Records are matched to agents by comparing id strings, scanning the agent list once
            // per record.
            Optional<Agent> agentOptional = agents.stream().filter(candidate -> candidate.getId().equals(dynamicObject.getString("id"))).findFirst();
            if (!agentOptional.isPresent()) {
                continue;
            }
            Agent agent = agentOptional.get();
            ILocaleString name = dynamicObject.getLocaleString("name");
            if (name != null) {
                agent.setName(name.getLocaleValue());
            }
            agent.setNumber(dynamicObject.getString("number"));
            // Suggested asks for agents come from the gai_agent_start entry rows.
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("gai_agent_start");
            List<SuggestedAskData> suggestedAskData = dynamicObjectCollection.stream().map(EmbeddedControlServiceImpl::buildSuggestedAskData).collect(Collectors.toList());
            agent.setSuggestedAsks(suggestedAskData);
            ILocaleString prologue = dynamicObject.getLocaleString("prologue");
            if (prologue != null) {
                agent.setPrologue(prologue.getLocaleValue());
            }
            ILocaleString inputtips = dynamicObject.getLocaleString("inputtips");
            if (inputtips != null) {
                agent.setInputTips(inputtips.getLocaleValue());
            }
            // The jump URL and the upload settings are applied to every matched agent, after its
            // text fields.
            setAssistantJumpUrl(sourceData, agent);
            buildResource(dynamicObject, agent);
        }
        return agents;
    }

    /**
     * The source data is keyed by the agent id string; with no data, or no entry for this agent,
     * its jump URL is left untouched.
     */
    private static void setAssistantJumpUrl(JSONObject sourceData, Agent agent) {
        if (sourceData != null){
            // 字段AssistantJumpUrl
            JSONObject source = (JSONObject)sourceData.get(agent.getId());
            if (source != null){
                agent.setAssistantJumpUrl(source.getString("assistantJumpUrl"));
            }
        }
    }

    /**
     * Returns null when the service reply is empty; setAssistantJumpUrl checks for that null.
     */
    private static JSONObject getSourceCodeInfo(Map<Long, String> skillIdMap) {
        String sourceCodeInfos = invokeService("getSourceCodeInfos", skillIdMap);
        JSONObject sourceData = null;
        if (StringUtils.isNotEmpty(sourceCodeInfos)){
            sourceData = JSON.parseObject(sourceCodeInfos);
        }
        return sourceData;
    }

    /**
     * Mirrors getAgents for gai_process records, tagging ids "PROCESS". Here suggested asks come
     * from entryentity_suggestedask, and servicedesc fills the service description.
     */
    private static List<Agent> getProcess(List<Agent> agents) {
        if (agents == null || agents.isEmpty()) {
            return new ArrayList<>();
        }
        Map<Long,String> skillIdMap = new HashMap<>(agents.size());
        for (Agent agent : agents) {
            long id = Long.parseLong(agent.getId());
            skillIdMap.put(id,"PROCESS");
        }
        JSONObject  sourceData = getSourceCodeInfo(skillIdMap);

        IDataEntityType dataEntityType = EntityMetadataCache.getDataEntityType("gai_process");
        DynamicObject[] load = BusinessDataServiceHelper.load(agents.stream().map(item -> Long.parseLong(item.getId())).distinct().toArray(), dataEntityType);
        for (DynamicObject dynamicObject : load) {
            Optional<Agent> agentOptional = agents.stream().filter(candidate -> candidate.getId().equals(dynamicObject.getString("id"))).findFirst();
            if (!agentOptional.isPresent()) {
                continue;
            }
            Agent agent = agentOptional.get();
            ILocaleString name = dynamicObject.getLocaleString("name");
            if (name != null) {
                agent.setName(name.getLocaleValue());
            }
            agent.setNumber(dynamicObject.getString("number"));
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("entryentity_suggestedask");
            List<SuggestedAskData> suggestedAskData = dynamicObjectCollection.stream().map(EmbeddedControlServiceImpl::buildSuggestedAskData).collect(Collectors.toList());
            agent.setSuggestedAsks(suggestedAskData);
            agent.setServiceDes(dynamicObject.getString("servicedesc"));
            // The prologue here comes from the plain desc string, not from a localized field as it
            // does for agents.
            agent.setPrologue(dynamicObject.getString("desc"));
            ILocaleString inputtips = dynamicObject.getLocaleString("inputtips");
            if (inputtips != null) {
                agent.setInputTips(inputtips.getLocaleValue());
            }
            setAssistantJumpUrl(sourceData, agent);
            buildResource(dynamicObject,agent);
        }
        return agents;
    }

    /**
     * Records flagged isnew use their own upload count, switch and file types; other records get
     * 10 files, upload enabled and ALL_TYPES. The size limits 150 and 10 are fixed for both.
     */
    private static void buildResource(DynamicObject dynamicObject, Agent agent) {
        // 文件上传控件功能增加以下功能：可设置文件类型+数量+格式类型
        String resourceType = dynamicObject.getString("filetypes");
        // The null test uses getString before getInt, so a missing count becomes 10 instead of
        // being read as a number.
        int maxuploadnums = dynamicObject.getString("maxuploadnums") == null ? 10 : dynamicObject.getInt("maxuploadnums");
        boolean isupload = dynamicObject.getBoolean("isupload");
        boolean isNew = dynamicObject.getBoolean("isnew");
        if (!isNew) {
            maxuploadnums = 10;
            isupload = true;
            resourceType = ALL_TYPES;
        }
        ResourceVO resourceVO = new ResourceVO();
        resourceVO.setMaxNumber(maxuploadnums);
        resourceVO.setOtherMaxSzie(150);
        resourceVO.setPicMaxSize(10);
        resourceVO.setSupport(isupload);
        // A stored JSON array becomes a comma list, for example ["pdf","png"] becomes "pdf,png";
        // an empty type string is passed on unchanged.
        if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(resourceType)) {
            // 数组文件转字符串 按照逗号分割
                resourceType = JSON.parseArray(resourceType).stream().map(Object::toString).collect(Collectors.joining(","));
        }
        resourceVO.setResources(resourceType);
        agent.setResourceVO(resourceVO);
    }

    /**
     * Parses the service's agents value through its toString; a null or empty parse result becomes
     * a new empty list, which show treats as no agents.
     */
    private static List<Agent> convertAgents(Object agents) {
        List<Agent> agentList = JSON.parseArray(agents.toString(), Agent.class);
        if (agentList == null || agentList.isEmpty()) {
            return new ArrayList<>();
        }
        return agentList;
    }

    /**
     * 目的：获取首层容器的pageId
     */
    private static String getRootPageId(IFormView thisView) {
        // 获取父视图视图（仅限当前视图也属于子页面时）
        IFormView mainView = thisView.getMainView();
        // 子页面情况，通过父视图获取PageId
        if (mainView != null) {
            return mainView.getPageId();
        }
        // Without a main view, the fallbacks run in order: the show parameter's root page id, then
        // its parent page id, then the view's own page id.
        String rootPageId = thisView.getFormShowParameter().getRootPageId();
        if (StringUtils.isNotEmpty(rootPageId)) {
            return rootPageId;
        }
        String pageId = thisView.getFormShowParameter().getParentPageId();
        if (StringUtils.isNotEmpty(pageId)) {
            return pageId;
        }
        return thisView.getPageId();
    }

    /**
     * The generic cast is unchecked, so the caller's target type decides the result, and a
     * mismatch fails with ClassCastException where the result is assigned.
     */
    private static <T> T invokeService(String method, Object... args) {
        return (T) DispatchServiceHelper.invokeBizService(CLOUD_AI, APP_GAI, GAI_SERVICE, method, args);
    }

    /**
     * There is one cached config per control key per page; for example, ctrlKey "chat1" maps to
     * "config_chat1".
     */
    private static String getCacheKey(String ctrlKey) {
        return "config_" + ctrlKey;
    }
}

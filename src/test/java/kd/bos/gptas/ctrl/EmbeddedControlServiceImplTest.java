/*
 * Checks EmbeddedControlServiceImpl against a registered GaiService and GaiPrivacyService, a page
 * holding the custom control chat1, and three saved records: process 10 and agents 20 and 21.
 * JUnit creates a new instance for each test, so the service, both AI services, the view and the
 * control start fresh, and setup registers the new services under the same keys. Assertions read
 * what the control received, the page cache under config_chat1, the page notifications and shown
 * forms, and the calls GaiService recorded for each id.
 */
package kd.bos.gptas.ctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.ai.gai.standin.GaiPrivacyService;
import kd.ai.gai.standin.GaiService;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.gptas.api.embedctrl.dto.Agent;
import kd.bos.gptas.api.embedctrl.dto.InitialConfig;
import kd.bos.gptas.api.embedctrl.dto.ReferenceData;
import kd.bos.gptas.api.embedctrl.dto.ResourceVO;
import kd.bos.gptas.api.embedctrl.dto.ShowStyle;
import kd.bos.gptas.api.embedctrl.dto.card.ButtonItem;
import kd.bos.gptas.api.embedctrl.dto.user.AgentParameter;
import kd.bos.gptas.api.embedctrl.dto.user.MountingMethod;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EmbeddedControlServiceImplTest {
    private final EmbeddedControlServiceImpl service = new EmbeddedControlServiceImpl();
    private final GaiService gai = new GaiService();
    private final GaiPrivacyService privacy = new GaiPrivacyService();
    private final FormView view = new FormView("page1");
    private final CustomControl control = new CustomControl();

    @BeforeEach
    void putPlatformInPlace() {
        DispatchServiceHelper.register("ai", "gai", "GaiService", gai);
        DispatchServiceHelper.register("ai", "gai", "GaiPrivacyService", privacy);
        // Both agreements start signed; showRefusesWhileAnAgreementIsUnsigned clears them.
        privacy.tenantAgreed = true;
        privacy.userAgreed = true;
        view.addControl("chat1", control);
        // Process 10 supplies the description and service description that the pushed process
        // shows as prologue and service description, plus one suggested question.
        DynamicObject process = record("gai_process", 10, "Approve");
        process.set("desc", "Approves bills");
        process.set("servicedesc", "approval");
        process.getDynamicObjectCollection("entryentity_suggestedask").addNew().set("question", "What is pending?");
        // Agent 20 stores an upload limit of 3 and its file types as a JSON array, which the
        // pushed entry turns into the comma list pdf,png.
        DynamicObject agent = record("gai_agent", 20, "Writer");
        agent.set("prologue", new LocaleString("Hello"));
        agent.set("isnew", true);
        agent.set("maxuploadnums", 3);
        agent.set("filetypes", "[\"pdf\",\"png\"]");
        agent.getDynamicObjectCollection("gai_agent_start").addNew().set("question", "Write a memo");
        // Agent 21 sets isupload but stores no count or types; it comes out with 10 files, upload
        // on and no type list.
        DynamicObject counted = record("gai_agent", 21, "Reader");
        counted.set("isnew", true);
        counted.set("isupload", true);
        BusinessDataServiceHelper.save(process, agent, counted);
    }

    /**
     * The number joins entity and id with no separator, so process 10 becomes gai_process10, and
     * the input tips read Ask plus the name.
     */
    private static DynamicObject record(String entity, long id, String name) {
        DynamicObject record = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        record.set("id", id);
        record.set("name", new LocaleString(name));
        record.set("number", entity + id);
        record.set("inputtips", new LocaleString("Ask " + name));
        return record;
    }

    private static Agent agent(String id, Agent.Type type) {
        Agent agent = new Agent();
        agent.setId(id);
        agent.setType(type);
        return agent;
    }

    /**
     * Wraps the agents in an ArrayList, which can grow and shrink, unlike the fixed-size list from
     * Arrays.asList.
     */
    private static AgentParameter parameter(MountingMethod mountingMethod, Agent... agents) {
        AgentParameter parameter = new AgentParameter();
        parameter.setMountingMethod(mountingMethod);
        parameter.setAgents(new ArrayList<>(Arrays.asList(agents)));
        return parameter;
    }

    private static ShowStyle style(String ctrlKey) {
        ShowStyle showStyle = new ShowStyle();
        showStyle.setCtrlKey(ctrlKey);
        return showStyle;
    }

    /**
     * Shows chat1 with agent 20 alone, under the given mounting method.
     */
    private String show(MountingMethod mountingMethod) {
        return service.show(view, parameter(mountingMethod, agent("20", Agent.Type.AGENT)), style("chat1"));
    }

    private JSONObject lastPushed() {
        return (JSONObject) control.getReceived().get(control.getReceived().size() - 1);
    }

    /**
     * Fails once the newest payload came from newChat or an error, whose data is a JSONObject or a
     * string.
     */
    private InitialConfig lastConfig() {
        return (InitialConfig) lastPushed().get("data");
    }

    @Test
    void showWithoutTheControlNotifies() {
        // No control named missing is on the page, so the result is null with exactly one
        // notification.
        assertNull(service.show(view, new AgentParameter(), style("missing")));
        assertEquals(Collections.singletonList("自定义控件不存在。"), view.getNotifications());
    }

    @Test
    void showFillsAgentsFromRecordsCachesTheConfigAndPushesIt() {
        // The audio model id comes from GaiService and must reach the pushed config.
        gai.audioModelId = "audio-1";
        // Requested as agent 20, process 10, agent 21.
        String sessionId = service.show(view, parameter(MountingMethod.customControl,
                agent("20", Agent.Type.AGENT), agent("10", Agent.Type.PROCESS), agent("21", Agent.Type.AGENT)), style("chat1"));

        // A fresh GaiService hands out session-1 as its first session.
        assertEquals("session-1", sessionId);
        assertEquals("show", lastPushed().getString("action"));
        InitialConfig pushed = lastConfig();
        assertEquals(sessionId, pushed.getChatSessionId());
        assertEquals("audio-1", pushed.getAudioModelId());
        List<Agent> agents = pushed.getAgents();
        // The process moves ahead of the agents, while the two agents keep their requested order.
        assertEquals(Arrays.asList("Approve", "Writer", "Reader"), agents.stream().map(Agent::getName).collect(Collectors.toList()));
        Agent process = agents.get(0);
        assertEquals("gai_process10", process.getNumber());
        assertEquals("Approves bills", process.getPrologue());
        assertEquals("approval", process.getServiceDes());
        assertEquals("Ask Approve", process.getInputTips());
        assertEquals("What is pending?", process.getSuggestedAsks().get(0).getQuestion());
        assertEquals("/gai/process/10", process.getAssistantJumpUrl());
        // A process gets 10 files, upload on and the full default type list.
        assertResource(process.getResourceVO(), 10, true, "wps,doc,docx,xlsx,xls,ppt,pptx,pdf,txt,csv,json,jpg,jpeg,png,bmp");
        Agent writer = agents.get(1);
        assertEquals("Hello", writer.getPrologue());
        assertEquals("Write a memo", writer.getSuggestedAsks().get(0).getQuestion());
        assertEquals("/gai/agent/20", writer.getAssistantJumpUrl());
        // Agent 20 keeps its own limit of 3 but has upload off, since it has no isupload set.
        assertResource(writer.getResourceVO(), 3, false, "pdf,png");
        assertResource(agents.get(2).getResourceVO(), 10, true, null);

        InitialConfig cached = JSON.parseObject(view.getPageCache().get("config_chat1"), InitialConfig.class);
        assertEquals(sessionId, cached.getChatSessionId());
        // The cached config keeps the pushed order, 10, 20, 21, and the filled upload settings
        // survive the JSON round trip.
        assertEquals(Arrays.asList("10", "20", "21"), cached.getAgents().stream().map(Agent::getId).collect(Collectors.toList()));
        assertEquals(3, cached.getAgents().get(1).getResourceVO().getMaxNumber());
    }

    private static void assertResource(ResourceVO resource, int maxNumber, boolean support, String resources) {
        assertEquals(maxNumber, resource.getMaxNumber());
        assertEquals(support, resource.isSupport());
        assertEquals(resources, resource.getResources());
        // Both size limits are the same fixed values for every entry in these tests.
        assertEquals(150, resource.getOtherMaxSzie());
        assertEquals(10, resource.getPicMaxSize());
    }

    @Test
    void showReusesTheCachedSessionOnceASkillRanUnlessInASmallPopup() {
        String first = show(MountingMethod.customControl);
        // No skill has run yet, so even a custom control gets a new session.
        assertNotEquals(first, show(MountingMethod.customControl), "no skill ran yet: a new session");
        // Reads the second session from the cache, because its show result was not kept.
        String second = JSON.parseObject(view.getPageCache().get("config_chat1")).getString("chatSessionId");
        // One chat on skill 20 is what lets the next show reuse this session.
        service.chat(second, 20, "hi", null);

        assertEquals(second, show(MountingMethod.customControl));
        assertEquals("20", lastConfig().getSelectedProcessId());

        // A small pop-up never reuses the session, even after a skill ran.
        assertNotEquals(second, show(MountingMethod.smallPopupWindow));
    }

    @Test
    void showTakesTheAssistantsAgentsAndLooksWhenTheCallerGaveNone() {
        // Agent 7 exists only in the assistant's own list, not among the saved records, yet keeps
        // its name Seven.
        JSONObject assistant = JSON.parseObject("{\"name\":\"Helper\",\"avatar\":\"a.png\",\"agents\":[{\"id\":\"7\",\"type\":\"AGENT\",\"name\":\"Seven\"}]}");
        gai.assistants.put(5L, assistant);
        gai.chatUser = JSON.parseObject("{\"name\":\"Ann\"}");
        // No agents of its own, so the assistant's agents are used.
        AgentParameter parameter = parameter(MountingMethod.customControl);
        parameter.setAssistantId(5);
        // Set by the caller, so buildAssistant leaves it; the name is unset and becomes Helper.
        parameter.setAvatar("own.png");

        assertEquals("session-1", service.show(view, parameter, style("chat1")));
        InitialConfig pushed = lastConfig();
        assertEquals("Seven", pushed.getAgents().get(0).getName());
        assertEquals("Helper", pushed.getName());
        assertEquals("own.png", pushed.getAvatar());
        assertEquals("Ann", pushed.getChatUser().getString("name"));
    }

    @Test
    void showRefusesWhileAnAgreementIsUnsigned() {
        // The tenant agreement is checked first: with both unsigned only the tenant notice
        // appears, and once the tenant signs only the personal notice appears, giving two
        // notifications in total.
        privacy.tenantAgreed = false;
        privacy.userAgreed = false;
        assertNull(show(MountingMethod.customControl));
        privacy.tenantAgreed = true;
        assertNull(show(MountingMethod.customControl));
        assertEquals(Arrays.asList("尚未签署租户隐私协议，请联系管理员前往 Agent开发平台首页完成签署。", "尚未签署个人隐私协议，请访问侧边栏并完成签署。"), view.getNotifications());
        // A refused show pushes nothing to the control.
        assertTrue(control.getReceived().isEmpty());
    }

    @Test
    void showWithoutASessionPushesTheLingeeUrlTheErrorTextOrNotifiesOfNoAgents() {
        // With a lingee URL the control gets a config holding that URL, while show returns null
        // and the page cache stays empty.
        gai.lingeeUrl = "https://lingee.test";
        assertNull(show(MountingMethod.customControl));
        assertEquals("https://lingee.test", lastConfig().getLingeeUrl());
        assertNull(view.getPageCache().get("config_chat1"));

        gai.lingeeUrl = null;
        // GaiService knows no assistant 99, so the control gets an error action whose data is
        // GaiService's message.
        AgentParameter unknown = parameter(MountingMethod.customControl);
        unknown.setAssistantId(99);
        assertNull(service.show(view, unknown, style("chat1")));
        assertEquals("error", lastPushed().getString("action"));
        assertEquals("Assistant 99 does not exist.", lastPushed().get("data"));

        // No assistant and no agents give a notification instead of a push, so the control still
        // holds only the two payloads above.
        assertNull(service.show(view, parameter(MountingMethod.customControl), style("chat1")));
        assertEquals(Collections.singletonList("该助手不存在智能体，可能是无权限或者无许可信息，请联系管理员处理。"), view.getNotifications());
        assertEquals(2, control.getReceived().size());
        assertNull(view.getPageCache().get("config_chat1"));
    }

    @Test
    void rootPageIdComesFromTheMainViewThenTheShowParameterThenThePageItself() {
        // Each step adds a source of higher priority: the page's own id, then the parent page id,
        // then the root page id, then the main view.
        assertEquals("page1", rootPageIdShown());
        view.getFormShowParameter().setParentPageId("parent");
        assertEquals("parent", rootPageIdShown());
        view.getFormShowParameter().setRootPageId("root");
        assertEquals("root", rootPageIdShown());
        view.setMainView(new FormView("main"));
        assertEquals("main", rootPageIdShown());
    }

    private String rootPageIdShown() {
        show(MountingMethod.smallPopupWindow);
        return lastConfig().getRootPageId();
    }

    @Test
    void newChatNeedsTheCachedConfigAndThenCachesAndPushesANewSession() {
        JSONObject request = JSON.parseObject("{\"timestamp\":\"t1\"}");
        // Before any show nothing is cached for chat1, so newChat returns null and the page is
        // told to reopen the control.
        assertNull(service.newChat(view, "chat1", request));
        assertEquals(Collections.singletonList("控件缓存已过期，请重新打开控件。"), view.getNotifications());

        String first = show(MountingMethod.customControl);
        String next = service.newChat(view, "chat1", request);
        assertNotEquals(first, next);
        // The new session replaces the old one in the cached config.
        assertEquals(next, JSON.parseObject(view.getPageCache().get("config_chat1")).getString("chatSessionId"));
        assertEquals("newChat", lastPushed().getString("action"));
        // The pushed data is the request with an id added; the timestamp passes through unchanged.
        assertEquals(JSON.parseObject("{\"id\":\"" + next + "\",\"timestamp\":\"t1\"}"), lastPushed().get("data"));
    }

    @Test
    void closeSendsCloseToTheCachedSession() {
        // Closing before any show sends nothing, so only the second close is recorded.
        service.close(view, "chat1");
        String sessionId = show(MountingMethod.customControl);
        service.close(view, "chat1");
        // close reaches the session through sendWsData, with a close action carrying an empty
        // object.
        assertEquals(Collections.singletonList(Arrays.asList("sendWsData", ResultBuilder.buildResult("close", new JSONObject()))), gai.received(sessionId));
    }

    @Test
    void chatRecordsATurnThatReadsBackAndNamesTheCurrentSkill() {
        // Empty input records no turn and sets no current skill.
        assertNull(service.chat("s1", 20, "", null));
        assertFalse(service.getChatContext("s1").containsKey("currentSkill"));

        // User params are stored with the turn as userParams, beside userInput.
        String traceId = service.chat("s1", 20, "hi", Collections.singletonMap("lang", "en"));
        JSONObject turn = JSON.parseObject(service.getChatData(traceId));
        assertEquals("hi", turn.getJSONObject("input").getString("userInput"));
        assertEquals("en", turn.getJSONObject("input").getJSONObject("userParams").getString("lang"));
        // sendUserChat also moves the current skill, here to 21.
        service.sendUserChat("s1", 21, "next");
        assertEquals("21", ((JSONObject) service.getChatContext("s1").get("currentSkill")).getString("id"));
    }

    @Test
    void assistantOutputIsPushedToTheSession() {
        // sendMessage packs content, config, think flag, end flag and index into one JSON string.
        service.sendMessage("s1", "Hi", "cfg", true, false, 2);
        service.sendMultiMsg("s1", "part");
        // The end flag is recorded only by the three-argument form; the two-argument form sends
        // the message alone.
        service.sendMultiMsg("s1", "last", true);
        ReferenceData references = new ReferenceData();
        // This id is replaced by the session id, as the last assertion shows.
        references.setId("other");
        service.sendReferenceBottom("s1", references);

        List<List<Object>> received = gai.received("s1");
        assertEquals(JSON.parseObject("{\"content\":\"Hi\",\"config\":\"cfg\",\"isThink\":true,\"end\":false,\"index\":2}"), JSON.parseObject((String) received.get(0).get(1)));
        assertEquals(Arrays.asList("sendMultiMsg", "part"), received.get(1));
        assertEquals(Arrays.asList("sendMultiMsg", "last", true), received.get(2));
        assertEquals("s1", JSON.parseObject((String) received.get(3).get(1)).getString("id"));
    }

    @Test
    void cardsAndButtonsAreSentAsJson() {
        ButtonItem yes = new ButtonItem();
        yes.setName("Yes");
        yes.setValue("y");
        // Buttons go out as a JSON array string of name and value.
        service.sendButtonCard("s1", "trace1", Collections.singletonList(yes));
        service.sendMultiButton("s1", Collections.singletonList(yes));
        // confirmCard is addressed by the request's id and is recorded with an empty argument
        // list.
        service.confirmCard(JSON.parseObject("{\"id\":\"card1\"}"));

        String buttons = "[{\"name\":\"Yes\",\"value\":\"y\"}]";
        assertEquals(Arrays.asList(Arrays.asList("sendButtonCard", "trace1", buttons), Arrays.asList("sendMultiButton", buttons)), gai.received("s1"));
        assertEquals(Collections.singletonList(Arrays.asList("confirmCard", new ArrayList<>())), gai.received("card1"));
    }

    @Test
    void feedbackIsSavedUnderTheMessageId() {
        JSONObject request = JSON.parseObject("{\"id\":\"m1\",\"like\":true}");
        // Feedback is addressed by the message id and sent as the whole request in JSON text.
        service.saveMsgFeedback(request);
        assertEquals(Collections.singletonList(Arrays.asList("saveMsgFeedback", request.toJSONString())), gai.received("m1"));
    }

    @Test
    void filesAreSavedToTheControlsSessionAndPreviewedInANewWindow() {
        String sessionId = show(MountingMethod.customControl);
        // saveFile finds the session through the cached config of chat1 and passes the params
        // string on unchanged.
        service.saveFile(view, "chat1", "{\"file\":\"a.pdf\"}");
        assertEquals(Collections.singletonList(Arrays.asList("saveFile", "{\"file\":\"a.pdf\"}")), gai.received(sessionId));

        // The preview form opens in a new window, with fileId copied from the JSON context into
        // its custom params.
        service.preview(view, "{\"fileId\":\"f1\"}");
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("gai_file_preview_new", shown.getFormId());
        assertEquals(ShowType.NewWindow, shown.getOpenStyle().getShowType());
        assertEquals("f1", shown.getCustomParams().get("fileId"));
    }

    @Test
    void audioOpensForInputAndForSpeech() {
        // openAudio sends the model id alone; openAudioForTts records openNewAudio with the model
        // id and timestamp in one JSON object under the given id.
        service.openAudio("s1", "audio-1");
        service.openAudioForTts("s1", "audio-2", "t1");
        JSONObject params = JSON.parseObject("{\"audioModelId\":\"audio-2\",\"timestamp\":\"t1\"}");
        assertEquals(Arrays.asList(Arrays.asList("openAudio", "audio-1"), Arrays.asList("openNewAudio", params)), gai.received("s1"));
    }

    @Test
    void stopStopsTheChat() {
        // The task and flow ids go with the stop call, in that order.
        service.stop("s1", "task1", "flow1");
        assertEquals(Collections.singletonList(Arrays.asList("stopChat", "task1", "flow1")), gai.received("s1"));
    }

    @Test
    void showBillFormOpensTheNamedBillInANewWindow() {
        // formId picks the bill and pkId 42 becomes its primary key.
        service.showBillForm(JSON.parseObject("{\"formId\":\"ap_invoice\",\"pkId\":42}"), view);
        BillShowParameter shown = (BillShowParameter) view.getShownForms().get(0);
        assertEquals("ap_invoice", shown.getFormId());
        assertEquals(42, shown.getPkId());
        assertEquals(ShowType.NewWindow, shown.getOpenStyle().getShowType());
    }
}

/*
 * Runs the embedded chat service end to end in one process. It registers the AI and privacy
 * services, saves one process record and two agent records, and adds a custom control to a page.
 * It then acts as a form plugin, calling in a fixed order: show opens a session, chat records two
 * turns on it, and show runs again. After that, newChat starts a second session from the cached
 * config, close ends it, and a chat with empty input finishes the run. Each step prints what came
 * back and what the control or GaiService last received.
 */
package example;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.ai.gai.standin.GaiPrivacyService;
import kd.ai.gai.standin.GaiService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormView;
import kd.bos.gptas.api.embedctrl.dto.Agent;
import kd.bos.gptas.api.embedctrl.dto.InitialConfig;
import kd.bos.gptas.api.embedctrl.dto.ShowStyle;
import kd.bos.gptas.api.embedctrl.dto.user.AgentParameter;
import kd.bos.gptas.api.embedctrl.dto.user.MountingMethod;
import kd.bos.gptas.ctrl.EmbeddedControlServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Plays a form plugin that shows the assistant chat in its custom control "chat1" and drives it;
 * the stand-ins in stubs/ play the platform and the AI services.
 */
public class ChatControlExample {
    public static void main(String[] args) {
        // The platform's part: the AI services, the signed agreements, the stored agents and a page.
        GaiService gai = new GaiService();
        GaiPrivacyService privacy = new GaiPrivacyService();
        // Both agreements are set to signed; while either is unsigned, show returns null and only
        // adds a page notification, as the test class checks.
        privacy.tenantAgreed = true;
        privacy.userAgreed = true;
        // Registered under app, service and name, so that DispatchServiceHelper can hand these
        // objects out; the test setup uses the same three keys.
        DispatchServiceHelper.register("ai", "gai", "GaiService", gai);
        DispatchServiceHelper.register("ai", "gai", "GaiPrivacyService", privacy);
        // The ids saved here must match the ids asked for below: process 1 and agents 2 and 3.
        BusinessDataServiceHelper.save(record("gai_process", 1, "Expense approval"),
                record("gai_agent", 2, "Policy helper"), record("gai_agent", 3, "Travel planner"));
        FormView view = new FormView("page1");
        CustomControl control = new CustomControl();
        view.addControl("chat1", control);

        // The form plugin's part.
        EmbeddedControlServiceImpl service = new EmbeddedControlServiceImpl();
        AgentParameter parameter = new AgentParameter();
        parameter.setMountingMethod(MountingMethod.customControl);
        // Asked for in the order agent 2, process 1, agent 3; pushed prints the order the control
        // actually got, and the test with the same mix expects the process first.
        parameter.setAgents(Arrays.asList(agent("2", Agent.Type.AGENT), agent("1", Agent.Type.PROCESS), agent("3", Agent.Type.AGENT)));
        ShowStyle style = new ShowStyle();
        // The key must name a control added to the view; an unknown key gets null and a
        // notification instead of a session.
        style.setCtrlKey("chat1");

        String sessionId = service.show(view, parameter, style);
        System.out.println("show -> session " + sessionId + "; control got " + pushed(control));

        // Skill 1 is the process; the returned value is the trace id of this turn, which
        // getChatData reads back as JSON.
        String firstTurn = service.chat(sessionId, 1, "Which expenses wait for me?", null);
        System.out.println("chat -> turn " + firstTurn + ": " + service.getChatData(firstTurn));
        // The second turn uses skill 2, so the context printed next names skill 2 as the current
        // skill.
        String secondTurn = service.chat(sessionId, 2, "What is the hotel limit?", null);
        System.out.println("chat -> turn " + secondTurn + "; context " + service.getChatContext(sessionId));

        // A skill has now run on the cached session and the mounting is a custom control, so show
        // returns the same session id and marks skill 2 as the selected process.
        System.out.println("show again -> session " + service.show(view, parameter, style) + "; control got " + pushed(control));

        JSONObject request = new JSONObject();
        // Passed through to the control: the test class expects the newChat data to be this
        // request plus an id holding the new session.
        request.put("timestamp", "1765922400000");
        // Needs the config that show cached for chat1; without it newChat returns null and
        // notifies instead.
        String newSessionId = service.newChat(view, "chat1", request);
        // newChat pushes a plain JSONObject rather than an InitialConfig, so the last payload is
        // printed as it is instead of through pushed.
        System.out.println("newChat -> session " + newSessionId + "; control got " + control.getReceived().get(control.getReceived().size() - 1));

        // Close is sent to the session cached for chat1, which newChat just replaced, so it lands
        // on newSessionId.
        service.close(view, "chat1");
        // GaiService keeps the calls it got per session, each as its name followed by its
        // arguments; close shows up as a sendWsData call.
        System.out.println("close -> service got " + gai.received(newSessionId));

        // Empty input returns null and records no turn.
        System.out.println("chat with empty input -> " + service.chat(newSessionId, 1, "", null) + "; notifications " + view.getNotifications());
    }

    /**
     * The number is the entity name, an underscore and the id, so process 1 becomes gai_process_1.
     */
    private static DynamicObject record(String entity, long id, String name) {
        DynamicObject record = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        record.set("id", id);
        record.set("name", new LocaleString(name));
        record.set("number", entity + "_" + id);
        return record;
    }

    private static Agent agent(String id, Agent.Type type) {
        Agent agent = new Agent();
        agent.setId(id);
        agent.setType(type);
        return agent;
    }

    /** The last "show" the control received: its session, selected process and agents in order. */
    private static String pushed(CustomControl control) {
        // Reads only the newest payload and casts its data to InitialConfig, so it must follow a
        // show; a newChat payload carries a JSONObject there.
        JSONObject last = (JSONObject) control.getReceived().get(control.getReceived().size() - 1);
        InitialConfig config = (InitialConfig) last.get("data");
        return last.getString("action") + " of session " + config.getChatSessionId() + ", selected process "
                + config.getSelectedProcessId() + ", agents " + config.getAgents().stream()
                .map(agent -> agent.getType() + " " + agent.getId() + " " + agent.getName()).collect(Collectors.joining(", "));
    }
}

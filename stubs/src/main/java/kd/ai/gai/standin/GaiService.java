/*
 * Stand-in for the AI platform's chat business service: no model behind it. It keeps assistants,
 * sessions and chat turns in memory, answers from what it was sent, and records every pushed call
 * under the id it was given, where the example and tests read it.
 */
package kd.ai.gai.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GaiService {
    /** Assistants by id, each with name, avatar, avatarWelcome and agents (a JSON array). */
    public final Map<Long, JSONObject> assistants = new HashMap<>();
    public String lingeeUrl;
    public String audioModelId;
    /** The signed-in chat user, when there is one. */
    public JSONObject chatUser;
    private final Map<String, JSONObject> turns = new HashMap<>();
    private final Map<String, JSONObject> currentSkills = new HashMap<>();
    private final Map<String, List<List<Object>>> received = new HashMap<>();
    private int sessionCount;

    /** The calls recorded under that id, oldest first; each is the method name followed by its arguments. */
    public List<List<Object>> received(String id) {
        return received.getOrDefault(id, new ArrayList<>());
    }

    private void record(String id, String method, Object... args) {
        List<Object> call = new ArrayList<>(Arrays.asList(args));
        call.add(0, method);
        received.computeIfAbsent(id, key -> new ArrayList<>()).add(call);
    }

    public Object newSessionWithAgent(String configJson, boolean searchSkill) {
        JSONObject config = JSON.parseObject(configJson);
        long assistantId = config.getLongValue("assistantId");
        JSONObject assistant = assistants.get(assistantId);
        if (assistantId > 0 && assistant == null) {
            return "Assistant " + assistantId + " does not exist.";
        }
        Map<String, Object> result = new HashMap<>();
        result.put("chatSessionId", "session-" + ++sessionCount);
        JSONArray agents = searchSkill ? assistant.getJSONArray("agents") : config.getJSONArray("agents");
        result.put("agents", agents == null ? new JSONArray() : agents);
        if (assistant != null) {
            result.put("assistant", assistant);
        }
        if (chatUser != null) {
            result.put("chatUser", chatUser);
        }
        return result;
    }

    public String sendChat(String chatSessionId, long skillId, Map<String, Object> input) {
        return addTurn(chatSessionId, skillId, input);
    }

    public String sendUserChat(String chatSessionId, long skillId, String userInput) {
        return addTurn(chatSessionId, skillId, userInput);
    }

    private String addTurn(String chatSessionId, long skillId, Object input) {
        String traceId = chatSessionId + "-turn-" + (turns.size() + 1);
        JSONObject turn = new JSONObject();
        turn.put("chatTraceId", traceId);
        turn.put("chatSessionId", chatSessionId);
        turn.put("skillId", skillId);
        turn.put("input", input);
        turns.put(traceId, turn);
        JSONObject skill = new JSONObject();
        skill.put("id", String.valueOf(skillId));
        currentSkills.put(chatSessionId, skill);
        return traceId;
    }

    public String getChatData(String chatTraceId) {
        JSONObject turn = turns.get(chatTraceId);
        return turn == null ? null : turn.toJSONString();
    }

    public Map<String, Object> getChatContext(String chatSessionId) {
        Map<String, Object> context = new HashMap<>();
        context.put("chatSessionId", chatSessionId);
        if (currentSkills.containsKey(chatSessionId)) {
            context.put("currentSkill", currentSkills.get(chatSessionId));
        }
        return context;
    }

    public String checkLingeeRegistration() {
        if (lingeeUrl == null) {
            return "";
        }
        JSONObject result = new JSONObject();
        result.put("lingeeUrl", lingeeUrl);
        return result.toJSONString();
    }

    public String getAudioModel() {
        return audioModelId;
    }

    /** Each id with a jump URL made from its type and itself. */
    public String getSourceCodeInfos(Map<Long, String> skillIdMap) {
        JSONObject result = new JSONObject();
        skillIdMap.forEach((id, type) -> {
            JSONObject source = new JSONObject();
            source.put("assistantJumpUrl", "/gai/" + type.toLowerCase() + "/" + id);
            result.put(String.valueOf(id), source);
        });
        return result.toJSONString();
    }

    /** The preview form's parameters are the context's own keys. */
    public Map<String, Object> previewConfig(String context) {
        return new HashMap<>(JSON.parseObject(context));
    }

    public void sendWsData(String chatSessionId, Object data) {
        record(chatSessionId, "sendWsData", data);
    }

    public void saveFile(String chatSessionId, String params) {
        record(chatSessionId, "saveFile", params);
    }

    public void openAudio(String chatSessionId, String audioModelId) {
        record(chatSessionId, "openAudio", audioModelId);
    }

    public void openNewAudio(String id, Map<String, Object> params) {
        record(id, "openNewAudio", params);
    }

    public void sendButtonCard(String chatSessionId, String chatTraceId, String buttonItems) {
        record(chatSessionId, "sendButtonCard", chatTraceId, buttonItems);
    }

    public void stopChat(String chatSessionId, String taskId, String flowId) {
        record(chatSessionId, "stopChat", taskId, flowId);
    }

    public void sendMessage(String chatSessionId, String message) {
        record(chatSessionId, "sendMessage", message);
    }

    public void sendReferenceBottom(String chatSessionId, String data) {
        record(chatSessionId, "sendReferenceBottom", data);
    }

    public void saveMsgFeedback(String id, String request) {
        record(id, "saveMsgFeedback", request);
    }

    public void sendMultiButton(String chatSessionId, String buttonItems) {
        record(chatSessionId, "sendMultiButton", buttonItems);
    }

    public void sendMultiMsg(String chatSessionId, String msg) {
        record(chatSessionId, "sendMultiMsg", msg);
    }

    public void sendMultiMsg(String chatSessionId, String msg, boolean end) {
        record(chatSessionId, "sendMultiMsg", msg, end);
    }

    public void confirmCard(String id, Object confirmOptions) {
        record(id, "confirmCard", confirmOptions);
    }
}

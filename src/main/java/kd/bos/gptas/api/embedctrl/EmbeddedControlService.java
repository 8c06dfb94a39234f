/*
 * Declares the calls a form plugin makes to host an assistant chat in a custom control and to
 * drive it. show, newChat, close and saveFile work on a page and control key and reach the session
 * that show cached for that control. Most of the other calls are addressed by a chat session id,
 * and chat returns a trace id that getChatData reads back.
 */
package kd.bos.gptas.api.embedctrl;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.gptas.api.embedctrl.dto.ReferenceData;
import kd.bos.gptas.api.embedctrl.dto.ShowStyle;
import kd.bos.gptas.api.embedctrl.dto.card.ButtonItem;
import kd.bos.gptas.api.embedctrl.dto.user.AgentParameter;

/**
 * What form plugins call to open an AI assistant chat in a custom form control and to drive it.
 */
public interface EmbeddedControlService {
    /**
     * Returns the new or reused session id, or null when the control, a signed agreement, the
     * assistant or its agents are lacking.
     */
    String show(IFormView view, AgentParameter agentParameter, ShowStyle showStyle);

    String newChat(IFormView view, String controlKey, JSONObject request);

    void close(IFormView view, String ctrlKey);

    /**
     * Returns the trace id of the recorded turn, or null when userInput is empty.
     */
    String chat(String chatSessionId, long skillId, String userInput, Map<String, String> userParams);

    void sendUserChat(String chatSessionId, long skillId, String userInput);

    void sendMessage(String chatSessionId, String message, String config, boolean isThink, boolean end, int index);

    void sendMultiMsg(String chatSessionId, String msg);

    void sendMultiMsg(String chatSessionId, String msg, boolean end);

    void sendReferenceBottom(String chatSessionId, ReferenceData data);

    void sendButtonCard(String chatSessionId, String chatTraceId, List<ButtonItem> buttonItems);

    void sendMultiButton(String chatSessionId, List<ButtonItem> buttonItems);

    void confirmCard(JSONObject request);

    void saveMsgFeedback(JSONObject request);

    void saveFile(IFormView view, String controlKey, String params);

    void preview(IFormView view, String context);

    void openAudio(String chatSessionId, String audioModelId);

    void openAudioForTts(String id, String audioModelId, String timestamp);

    void stop(String chatSessionId, String taskId, String flowId);

    String getChatData(String chatTraceId);

    Map<String, Object> getChatContext(String chatSessionId);

    void showBillForm(JSONObject request, IFormView formView);
}

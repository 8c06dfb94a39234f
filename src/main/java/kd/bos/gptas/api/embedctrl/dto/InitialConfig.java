/*
 * Holds what the chat control is shown with. It is cached as JSON under config_ plus the control
 * key, so later calls on the same page can find the session and agents again. The service fills it
 * from the caller's AgentParameter and ShowStyle, from the assistant found by id and from the
 * platform, then pushes it as the data of a show action. buildAssistant only fills empty fields,
 * so values the caller set win over the assistant's.
 */
package kd.bos.gptas.api.embedctrl.dto;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.gptas.api.embedctrl.dto.user.MountingMethod;

import org.apache.commons.lang3.StringUtils;

/**
 * What the chat control is shown with; it is also cached as JSON in the page cache, per control.
 */
public class InitialConfig {
    /**
     * Zero when the caller named no assistant; agents then come only from the caller's list.
     */
    private long assistantId;
    private List<Agent> agents;
    private String avatar;
    private String avatarWelcome;
    private String name;
    private ShowStyle showStyle;
    private String fastQuestion;
    private MountingMethod mountingMethod;
    private String pageId;
    /**
     * Taken from the main view's page id if there is one, else the show parameter's root page id,
     * else its parent page id, else this page's own id, as the test class checks step by step.
     */
    private String rootPageId;
    private String audioModelId;
    /**
     * Later calls on the page find the session here: newChat replaces it in the cache, and close
     * and saveFile read it.
     */
    private String chatSessionId;
    /**
     * Set when the platform returns such a URL; show then returns null, and nothing is written to
     * the page cache.
     */
    private String lingeeUrl;
    /**
     * Set when a cached session is reused, to the id of the skill that last ran on it, for example
     * 20 after a chat on skill 20.
     */
    private String selectedProcessId;
    private JSONObject chatUser;

    /**
     * Fills name, avatar and avatarWelcome from the assistant's same-named keys where the caller
     * gave none.
     */
    public void buildAssistant(JSONObject assistant) {
        // isEmpty treats null and the empty string alike. With caller avatar own.png and assistant
        // avatar a.png, the avatar stays own.png, while a null name becomes the assistant's
        // Helper.
        if (StringUtils.isEmpty(name)) {
            name = assistant.getString("name");
        }
        if (StringUtils.isEmpty(avatar)) {
            avatar = assistant.getString("avatar");
        }
        if (StringUtils.isEmpty(avatarWelcome)) {
            avatarWelcome = assistant.getString("avatarWelcome");
        }
    }

    public long getAssistantId() { return assistantId; }
    public void setAssistantId(long assistantId) { this.assistantId = assistantId; }
    public List<Agent> getAgents() { return agents; }
    public void setAgents(List<Agent> agents) { this.agents = agents; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getAvatarWelcome() { return avatarWelcome; }
    public void setAvatarWelcome(String avatarWelcome) { this.avatarWelcome = avatarWelcome; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public ShowStyle getShowStyle() { return showStyle; }
    public void setShowStyle(ShowStyle showStyle) { this.showStyle = showStyle; }
    public String getFastQuestion() { return fastQuestion; }
    public void setFastQuestion(String fastQuestion) { this.fastQuestion = fastQuestion; }
    public MountingMethod getMountingMethod() { return mountingMethod; }
    public void setMountingMethod(MountingMethod mountingMethod) { this.mountingMethod = mountingMethod; }
    public String getPageId() { return pageId; }
    public void setPageId(String pageId) { this.pageId = pageId; }
    public String getRootPageId() { return rootPageId; }
    public void setRootPageId(String rootPageId) { this.rootPageId = rootPageId; }
    public String getAudioModelId() { return audioModelId; }
    public void setAudioModelId(String audioModelId) { this.audioModelId = audioModelId; }
    public String getChatSessionId() { return chatSessionId; }
    public void setChatSessionId(String chatSessionId) { this.chatSessionId = chatSessionId; }
    public String getLingeeUrl() { return lingeeUrl; }
    public void setLingeeUrl(String lingeeUrl) { this.lingeeUrl = lingeeUrl; }
    public String getSelectedProcessId() { return selectedProcessId; }
    public void setSelectedProcessId(String selectedProcessId) { this.selectedProcessId = selectedProcessId; }
    public JSONObject getChatUser() { return chatUser; }
    public void setChatUser(JSONObject chatUser) { this.chatUser = chatUser; }
}

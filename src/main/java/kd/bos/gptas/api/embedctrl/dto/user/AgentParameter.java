/*
 * Carries a form plugin's request to show: which assistant, which agents, and how the chat looks
 * and is mounted. The service copies these into the InitialConfig it pushes.
 */
package kd.bos.gptas.api.embedctrl.dto.user;

import java.util.ArrayList;
import java.util.List;

import kd.bos.gptas.api.embedctrl.dto.Agent;

/**
 * What a form plugin asks show for: the assistant, its agents and how it looks.
 */
public class AgentParameter {
    /**
     * Zero names no assistant; with an empty agent list as well, show only notifies that there are
     * no agents.
     */
    private long assistantId;
    /**
     * Starts as an empty list; when it stays empty and an assistant is named, the assistant's own
     * agents are used.
     */
    private List<Agent> agents = new ArrayList<>();
    private String avatar;
    private String avatarWelcome;
    private String name;
    private String fastQuestion;
    /**
     * In the test class, smallPopupWindow gets a new session even where customControl would reuse
     * the cached one.
     */
    private MountingMethod mountingMethod;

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
    public String getFastQuestion() { return fastQuestion; }
    public void setFastQuestion(String fastQuestion) { this.fastQuestion = fastQuestion; }
    public MountingMethod getMountingMethod() { return mountingMethod; }
    public void setMountingMethod(MountingMethod mountingMethod) { this.mountingMethod = mountingMethod; }
}

/*
 * Carries one entry of the chat control's list, either an agent or a process as its type says. A
 * caller sets only the id and type. The test class expects the name, number, prologue, input tips,
 * suggested asks, jump link, service description and upload settings to be filled from the stored
 * record before the list is pushed.
 */
package kd.bos.gptas.api.embedctrl.dto;

import java.util.List;

/**
 * An agent or a process that the chat control offers.
 */
public class Agent {
    public enum Type { AGENT, PROCESS }

    private String id;
    private Type type;
    private String name;
    private String number;
    /**
     * Filled from the record's question rows: entryentity_suggestedask for a process and
     * gai_agent_start for an agent in the tests.
     */
    private List<SuggestedAskData> suggestedAsks;
    private String prologue;
    private String inputTips;
    /**
     * Set to a link built from the entry's type and id, such as /gai/process/10.
     */
    private String assistantJumpUrl;
    /**
     * The test class expects this set for every entry, including entries whose record stores no
     * upload fields.
     */
    private ResourceVO resourceVO;
    private String serviceDes;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public Type getType() { return type; }
    public void setType(Type type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public List<SuggestedAskData> getSuggestedAsks() { return suggestedAsks; }
    public void setSuggestedAsks(List<SuggestedAskData> suggestedAsks) { this.suggestedAsks = suggestedAsks; }
    public String getPrologue() { return prologue; }
    public void setPrologue(String prologue) { this.prologue = prologue; }
    public String getInputTips() { return inputTips; }
    public void setInputTips(String inputTips) { this.inputTips = inputTips; }
    public String getAssistantJumpUrl() { return assistantJumpUrl; }
    public void setAssistantJumpUrl(String assistantJumpUrl) { this.assistantJumpUrl = assistantJumpUrl; }
    public ResourceVO getResourceVO() { return resourceVO; }
    public void setResourceVO(ResourceVO resourceVO) { this.resourceVO = resourceVO; }
    public String getServiceDes() { return serviceDes; }
    public void setServiceDes(String serviceDes) { this.serviceDes = serviceDes; }
}

package kd.bos.gptas.api.embedctrl.dto;

/**
 * An agent's upload settings: how many files, their size limits, whether upload is on, and the
 * comma-separated file types.
 */
public class ResourceVO {
    private int maxNumber;
    private int otherMaxSzie;
    private int picMaxSize;
    private boolean support;
    private String resources;

    public int getMaxNumber() { return maxNumber; }
    public void setMaxNumber(int maxNumber) { this.maxNumber = maxNumber; }
    public int getOtherMaxSzie() { return otherMaxSzie; }
    public void setOtherMaxSzie(int otherMaxSzie) { this.otherMaxSzie = otherMaxSzie; }
    public int getPicMaxSize() { return picMaxSize; }
    public void setPicMaxSize(int picMaxSize) { this.picMaxSize = picMaxSize; }
    public boolean isSupport() { return support; }
    public void setSupport(boolean support) { this.support = support; }
    public String getResources() { return resources; }
    public void setResources(String resources) { this.resources = resources; }
}

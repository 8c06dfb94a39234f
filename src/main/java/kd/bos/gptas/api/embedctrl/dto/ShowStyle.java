package kd.bos.gptas.api.embedctrl.dto;

/**
 * Where the chat is shown: the key of the custom control.
 */
public class ShowStyle {
    private String ctrlKey;

    public String getCtrlKey() { return ctrlKey; }
    public void setCtrlKey(String ctrlKey) { this.ctrlKey = ctrlKey; }
}

package kd.bos.gptas.api.embedctrl.dto.card;

/**
 * A button in a card: the name is shown, the value is sent back when it is chosen.
 */
public class ButtonItem {
    private String name;
    private String value;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}

/* Stand-in for the platform class of the same name: plain and in memory, only what this project calls. */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {
    private String formId;
    private final OpenStyle openStyle = new OpenStyle();
    private Map<String, Object> customParams = new HashMap<>();
    private String rootPageId;
    private String parentPageId;

    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public OpenStyle getOpenStyle() { return openStyle; }
    public Map<String, Object> getCustomParams() { return customParams; }
    public void setCustomParams(Map<String, Object> customParams) { this.customParams = customParams; }
    public String getRootPageId() { return rootPageId; }
    public void setRootPageId(String rootPageId) { this.rootPageId = rootPageId; }
    public String getParentPageId() { return parentPageId; }
    public void setParentPageId(String parentPageId) { this.parentPageId = parentPageId; }
}

/*
 * Carries the references for the bar below one reply; the test expects the sent copy to bear the
 * session id, whatever id the caller set.
 */
package kd.bos.gptas.api.embedctrl.dto;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * The references shown in the bar below a reply.
 */
public class ReferenceData {
    private String id;
    private List<JSONObject> references;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public List<JSONObject> getReferences() { return references; }
    public void setReferences(List<JSONObject> references) { this.references = references; }
}

/*
 * Holds one suggested question, with an optional answer, built from a record's question row.
 */
package kd.bos.gptas.api.embedctrl.dto;

/**
 * A question that the chat suggests to the user.
 */
public class SuggestedAskData {
    private String id;
    private String question;
    private String answer;

    /**
     * Lets JSON parsing create it when the cached config is read back into InitialConfig.
     */
    public SuggestedAskData() {
    }

    public SuggestedAskData(String id, String question, String answer) {
        this.id = id;
        this.question = question;
        this.answer = answer;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getQuestion() { return question; }
    public void setQuestion(String question) { this.question = question; }
    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
}

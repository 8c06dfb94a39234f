/* Stand-in for the platform class of the same name: plain and in memory, only what this project calls. */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One page: its controls, its page cache, and what it was asked to show. */
public class FormView implements IFormView {
    private final String pageId;
    private final Map<String, Object> controls = new HashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final FormShowParameter formShowParameter = new FormShowParameter();
    private IFormView mainView;

    public FormView(String pageId) {
        this.pageId = pageId;
    }

    public void addControl(String key, Object control) {
        controls.put(key, control);
    }

    public void setMainView(IFormView mainView) {
        this.mainView = mainView;
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    /**
     * Only keeps the message in the list; nothing is shown to the user, unlike the platform's
     * view, which displays the notification.
     */
    @Override
    public void showErrorNotification(String message) {
        notifications.add(message);
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IFormView getMainView() {
        return mainView;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    /**
     * Only records the parameter; no form is opened, unlike the platform's view, which opens the
     * form it is given.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }
}

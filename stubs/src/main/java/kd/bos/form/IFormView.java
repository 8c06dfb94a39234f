/* Stand-in for the platform class of the same name: plain and in memory, only what this project calls. */
package kd.bos.form;

public interface IFormView {
    IPageCache getPageCache();

    <T> T getControl(String key);

    void showErrorNotification(String message);

    String getPageId();

    IFormView getMainView();

    FormShowParameter getFormShowParameter();

    void showForm(FormShowParameter parameter);
}

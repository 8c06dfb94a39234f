/* Stand-in for the platform class of the same name: plain and in memory, only what this project calls. */
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/** Shows one bill, named by its primary key. */
public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}

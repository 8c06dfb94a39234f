package kd.bos.gptas.ctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import kd.bos.form.FormView;
import kd.bos.gptas.api.embedctrl.dto.ShowStyle;
import kd.bos.gptas.api.embedctrl.dto.user.AgentParameter;

import org.junit.jupiter.api.Test;

class EmbeddedControlServiceImplTest {
    private final EmbeddedControlServiceImpl service = new EmbeddedControlServiceImpl();
    private final FormView view = new FormView("page1");

    private static ShowStyle style(String ctrlKey) {
        ShowStyle showStyle = new ShowStyle();
        showStyle.setCtrlKey(ctrlKey);
        return showStyle;
    }

    @Test
    void showWithoutTheControlNotifies() {
        assertNull(service.show(view, new AgentParameter(), style("missing")));
        assertEquals(Collections.singletonList("自定义控件不存在。"), view.getNotifications());
    }
}

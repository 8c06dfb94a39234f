package kd.bos.gptas.api.embedctrl.dto.user;

/**
 * How the chat is mounted: in a small pop-up window, or in the page's own custom control.
 */
public enum MountingMethod {
    smallPopupWindow,
    customControl
}

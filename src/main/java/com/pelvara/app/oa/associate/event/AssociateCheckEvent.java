/*
 * Event carrying an integer value and a selected flag, which select sets to 1 and deselect sets to
 * 0.
 */
package com.pelvara.app.oa.associate.event;

public class AssociateCheckEvent {
    public int value;
    public int selected;

    public static AssociateCheckEvent select(int value) {
        AssociateCheckEvent event = new AssociateCheckEvent();
        event.selected = 1;
        event.value = value;
        return event;
    }

    public static AssociateCheckEvent deselect(int value) {
        AssociateCheckEvent event = new AssociateCheckEvent();
        event.selected = 0;
        event.value = value;
        return event;
    }
}

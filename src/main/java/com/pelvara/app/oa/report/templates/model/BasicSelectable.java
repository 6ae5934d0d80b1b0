package com.pelvara.app.oa.report.templates.model;

/**
 * One option of a radio or checkbox template element, as the template JSON describes it: its
 * text, whether it is chosen, and whether it carries an extra input (with its suffix text and
 * the content typed into it).
 */
public class BasicSelectable implements ISelectable {
    private static final long serialVersionUID = 1L;
    private int index;
    private String value;
    private boolean selected;
    private boolean addInput;
    private String addInputText;
    private String addContent;

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public boolean isAddInput() {
        return addInput;
    }

    public String getAddInputText() {
        return addInputText;
    }

    public String getAddContent() {
        return addContent;
    }

    public void setAddContent(String addContent) {
        this.addContent = addContent;
    }
}

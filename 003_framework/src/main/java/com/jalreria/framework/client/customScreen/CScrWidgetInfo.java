package com.jalreria.framework.client.customScreen;

/**
 * Widget placed alone in a form: identified by its id, with a title and a name.
 */
public class CScrWidgetInfo extends CScrBaseComponentInfo {

    /**
     * name of the widget.
     */
    private String name;

    /**
     * constructor.
     */
    public CScrWidgetInfo() {
        super();
    }

    /**
     * constructor.
     * 
     * @param id
     *            id of the widget
     */
    public CScrWidgetInfo(String id) {
        // Goes through the no-argument constructor, so title and groupe stay empty strings.
        this();
        setId(id);
    }

    /**
     * A given widget can be placed only once on a screen.
     */
    @Override
    public boolean isAlowMultipleInstances() {
        return false;
    }

    /**
     * The name is separate from the title and starts null.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

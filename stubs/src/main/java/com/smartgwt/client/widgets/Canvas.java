// Stand-in for the SmartGWT class Canvas.
package com.smartgwt.client.widgets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Widget;
import com.smartgwt.client.core.Rectangle;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.BackgroundRepeat;
import com.smartgwt.client.types.Cursor;
import com.smartgwt.client.types.DragAppearance;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.types.Visibility;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.DoubleClickEvent;
import com.smartgwt.client.widgets.events.DoubleClickHandler;
import com.smartgwt.client.widgets.events.DragRepositionStopEvent;
import com.smartgwt.client.widgets.events.DragRepositionStopHandler;
import com.smartgwt.client.widgets.events.DrawEvent;
import com.smartgwt.client.widgets.events.DrawHandler;
import com.smartgwt.client.widgets.events.DropEvent;
import com.smartgwt.client.widgets.events.DropHandler;
import com.smartgwt.client.widgets.events.DropOutEvent;
import com.smartgwt.client.widgets.events.DropOutHandler;
import com.smartgwt.client.widgets.events.DropOverEvent;
import com.smartgwt.client.widgets.events.DropOverHandler;
import com.smartgwt.client.widgets.events.HasResizedHandlers;
import com.smartgwt.client.widgets.events.MouseOutEvent;
import com.smartgwt.client.widgets.events.MouseOutHandler;
import com.smartgwt.client.widgets.events.MouseOverEvent;
import com.smartgwt.client.widgets.events.MouseOverHandler;
import com.smartgwt.client.widgets.events.ResizedEvent;
import com.smartgwt.client.widgets.events.ResizedHandler;
import com.smartgwt.client.widgets.events.RightMouseDownEvent;
import com.smartgwt.client.widgets.events.RightMouseDownHandler;
import com.smartgwt.client.widgets.menu.Menu;

/**
 * Keeps each property in the attributes map and draws nothing, so getters return what the setters
 * stored rather than measured sizes, unlike SmartGWT, where a drawn canvas reports its rendered
 * layout.
 */
public class Canvas extends Widget implements HasResizedHandlers {
    /** Values given to the setters, returned by the getters. */
    protected final Map<String, Object> attributes = new HashMap<>();
    /** Children, and a layout's members, in order. */
    protected final List<Widget> children = new ArrayList<>();
    protected Canvas parentCanvas;

    public Canvas() {
    }

    protected void set(String name, Object value) {
        attributes.put(name, value);
    }

    protected Object get(String name) {
        return attributes.get(name);
    }

    protected <H extends EventHandler> HandlerRegistration doAddHandler(H handler, GwtEvent.Type<H> type) {
        return addHandler(handler, type);
    }

    /**
     * Null here, where SmartGWT creates the underlying JavaScript object and returns it.
     */
    public JavaScriptObject getOrCreateJsObj() {
        return null;
    }

    public static String imgHTML(String src, int width, int height) {
        return imgHTML(src, width, height, null, null, null);
    }

    public static String imgHTML(String src, int width, int height, String name, String extra, String dir) {
        return "<img src='" + (dir == null ? "" : dir) + src + "' width='" + width + "' height='" + height + "'"
                + (name == null ? "" : " name='" + name + "'") + (extra == null ? "" : " " + extra) + ">";
    }

    public static void showPrintPreview(Canvas canvas) {
        // nothing is drawn
    }

    /**
     * A child already held by another canvas stays in that canvas's list here, while SmartGWT
     * first removes it from the old parent.
     */
    public void addChild(Widget child) {
        children.add(child);
        if (child instanceof Canvas) {
            ((Canvas) child).parentCanvas = this;
        }
    }

    public Canvas[] getChildren() {
        List<Canvas> result = new ArrayList<>();
        for (Widget w : children) {
            if (w instanceof Canvas) {
                result.add((Canvas) w);
            }
        }
        return result.toArray(new Canvas[0]);
    }

    public Canvas getParentCanvas() {
        return parentCanvas;
    }

    public void setParentCanvas(Canvas parent) {
        this.parentCanvas = parent;
    }

    public String getInnerHTML() {
        return getContents();
    }

    protected void onDraw() {
        // nothing is drawn
    }

    public boolean contains(Canvas canvas) {
        for (Canvas c = canvas; c != null; c = c.getParentCanvas()) {
            if (c.getParentCanvas() == this) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the Java simple name, so a subclass reports its own name; SmartGWT returns the name of
     * the underlying SmartClient class.
     */
    public String getClassName() {
        return getClass().getSimpleName();
    }

    /**
     * Returns the numeric width last set, or 0 for a percentage or auto width, where SmartGWT
     * measures the drawn content area inside border, padding and scrollbars.
     */
    public int getInnerContentWidth() {
        Integer width = getWidth();
        return width == null ? 0 : width;
    }

    public int getInnerContentHeight() {
        Integer height = getHeight();
        return height == null ? 0 : height;
    }

    public void moveTo(int left, int top) {
        setLeft(left);
        setTop(top);
    }

    public void resizeTo(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    /**
     * Moves and resizes at once and calls the callback synchronously with earlyFinish false,
     * ignoring duration; SmartGWT animates over the duration and calls back when done.
     */
    public void animateRect(int left, int top, int width, int height, AnimationCallback callback, int duration) {
        setLeft(left);
        setTop(top);
        resizeTo(width, height);
        if (callback != null) {
            callback.execute(false);
        }
    }

    /**
     * Only flags this canvas and detaches it from its parent's list; its own children are not
     * destroyed, as they are in SmartGWT.
     */
    public void destroy() {
        set("destroyed", true);
        if (parentCanvas != null) {
            parentCanvas.children.remove(this);
        }
    }

    /**
     * Destroys at once here, where SmartGWT defers the destroy until later.
     */
    public void markForDestroy() {
        destroy();
    }

    public void show() {
        set("visibility", Visibility.VISIBLE);
    }

    public void hide() {
        set("visibility", Visibility.HIDDEN);
    }

    public void draw() {
        set("drawn", true);
    }

    public boolean isCreated() {
        return Boolean.TRUE.equals(isDrawn());
    }

    public void redraw() {
        // nothing is drawn
    }

    public void markForRedraw() {
        // nothing is drawn
    }

    public void disable() {
        set("disabled", true);
    }

    public void enable() {
        set("disabled", false);
    }

    /**
     * Built from the left and top set on this canvas alone, with no parent offsets, where SmartGWT
     * reports coordinates relative to the page.
     */
    public Rectangle getPageRect() {
        Integer width = getWidth();
        Integer height = getHeight();
        return new Rectangle(getLeft(), getTop(), width == null ? 0 : width, height == null ? 0 : height);
    }

    @Override
    public void setTitle(String title) {
        set("title", title);
    }

    @Override
    public String getTitle() {
        return (String) get("title");
    }

    @Override
    public void setWidth(String width) {
        set("width", width);
    }

    @Override
    public void setHeight(String height) {
        set("height", height);
    }

    public void setWidth100() {
        set("width", "100%");
    }

    public void setHeight100() {
        set("height", "100%");
    }

    public void setAutoHeight() {
        set("height", null);
    }

    public void setAutoWidth() {
        set("width", null);
    }

    public void setWidth(Integer value) {
        set("width", value);
    }

    /**
     * Null once a percentage width such as setWidth100() is stored, where SmartGWT returns a pixel
     * width.
     */
    public Integer getWidth() {
        Object v = get("width");
        return v instanceof Number ? Integer.valueOf(((Number) v).intValue()) : null;
    }

    public void setHeight(Integer value) {
        set("height", value);
    }

    public Integer getHeight() {
        Object v = get("height");
        return v instanceof Number ? Integer.valueOf(((Number) v).intValue()) : null;
    }

    public void setLeft(int value) {
        set("left", value);
    }

    public int getLeft() {
        Object v = get("left");
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public void setTop(int value) {
        set("top", value);
    }

    public int getTop() {
        Object v = get("top");
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public void setID(String value) {
        set("id", value);
    }

    public String getID() {
        Object v = get("id");
        return v == null ? null : String.valueOf(v);
    }

    public void setContents(String value) {
        set("contents", value);
    }

    public String getContents() {
        Object v = get("contents");
        return v == null ? null : String.valueOf(v);
    }

    public void setContextMenu(Menu value) {
        set("contextMenu", value);
    }

    public Menu getContextMenu() {
        return (Menu) get("contextMenu");
    }

    public void setBorder(String value) {
        set("border", value);
    }

    public void setBackgroundColor(String value) {
        set("backgroundColor", value);
    }

    public void setBackgroundImage(String value) {
        set("backgroundImage", value);
    }

    public void setBackgroundRepeat(BackgroundRepeat value) {
        set("backgroundRepeat", value);
    }

    public void setPadding(int value) {
        set("padding", value);
    }

    public void setMargin(int value) {
        set("margin", value);
    }

    public void setOverflow(Overflow value) {
        set("overflow", value);
    }

    public void setVisibility(Visibility value) {
        set("visibility", value);
    }

    public void setLayoutAlign(Alignment value) {
        set("layoutAlign", value);
    }

    public void setLayoutAlign(VerticalAlignment value) {
        set("layoutAlign", value);
    }

    public void setAlign(Alignment value) {
        set("align", value);
    }

    public void setAlign(VerticalAlignment value) {
        set("align", value);
    }

    public void setValign(VerticalAlignment value) {
        set("valign", value);
    }

    public void setCursor(Cursor value) {
        set("cursor", value);
    }

    public void setTooltip(String value) {
        set("tooltip", value);
    }

    public void setPrompt(String value) {
        set("prompt", value);
    }

    public void setCanDrag(boolean value) {
        set("canDrag", value);
    }

    public void setCanDragReposition(boolean value) {
        set("canDragReposition", value);
    }

    public void setCanDrop(boolean value) {
        set("canDrop", value);
    }

    public void setCanAcceptDrop(boolean value) {
        set("canAcceptDrop", value);
    }

    public void setCanDragResize(boolean value) {
        set("canDragResize", value);
    }

    public void setKeepInParentRect(boolean value) {
        set("keepInParentRect", value);
    }

    public void setShowEdges(boolean value) {
        set("showEdges", value);
    }

    public void setEdgeSize(int value) {
        set("edgeSize", value);
    }

    public void setEdgeImage(String value) {
        set("edgeImage", value);
    }

    public void setEdgeOffset(int value) {
        set("edgeOffset", value);
    }

    public void setShowShadow(boolean value) {
        set("showShadow", value);
    }

    public void setShadowDepth(int value) {
        set("shadowDepth", value);
    }

    public void setShadowOffset(int value) {
        set("shadowOffset", value);
    }

    public void setShadowSoftness(int value) {
        set("shadowSoftness", value);
    }

    public void setShowResizeBar(boolean value) {
        set("showResizeBar", value);
    }

    public void setResizeBarSize(int value) {
        set("resizeBarSize", value);
    }

    public void setCanHover(boolean value) {
        set("canHover", value);
    }

    public void setHoverDelay(int value) {
        set("hoverDelay", value);
    }

    public void setHoverWrap(boolean value) {
        set("hoverWrap", value);
    }

    public void setHoverWidth(int value) {
        set("hoverWidth", value);
    }

    public void setShowHover(boolean value) {
        set("showHover", value);
    }

    public void setHoverHTMLCustomizer(HoverHTMLCustomizer value) {
        set("hoverHTMLCustomizer", value);
    }

    public void setRedrawOnResize(boolean value) {
        set("redrawOnResize", value);
    }

    public void setDisabled(boolean value) {
        set("disabled", value);
    }

    public boolean isDisabled() {
        return Boolean.TRUE.equals(get("disabled"));
    }

    public void setMinWidth(int value) {
        set("minWidth", value);
    }

    public void setMinHeight(int value) {
        set("minHeight", value);
    }

    public void setDefaultHeight(int value) {
        set("defaultHeight", value);
    }

    public void setAutoSize(boolean value) {
        set("autoSize", value);
    }

    public void setOpacity(int value) {
        set("opacity", value);
    }

    public void setDragAppearance(DragAppearance value) {
        set("dragAppearance", value);
    }

    public void setIcon(String value) {
        set("icon", value);
    }

    public String getIcon() {
        Object v = get("icon");
        return v == null ? null : String.valueOf(v);
    }

    public void setIconSize(int value) {
        set("iconSize", value);
    }

    public void setIconAlign(String value) {
        set("iconAlign", value);
    }

    public void setAutoFit(boolean value) {
        set("autoFit", value);
    }

    public void setWrap(boolean value) {
        set("wrap", value);
    }

    public void setBaseStyle(String value) {
        set("baseStyle", value);
    }

    public void setShowHeader(boolean value) {
        set("showHeader", value);
    }

    /**
     * Null until draw() runs here, where SmartGWT returns false.
     */
    public Boolean isDrawn() {
        Object v = get("drawn");
        return v instanceof Boolean ? (Boolean) v : null;
    }

    public HandlerRegistration addClickHandler(ClickHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(ClickEvent.class));
    }

    public HandlerRegistration addDoubleClickHandler(DoubleClickHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(DoubleClickEvent.class));
    }

    public HandlerRegistration addRightMouseDownHandler(RightMouseDownHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(RightMouseDownEvent.class));
    }

    public HandlerRegistration addMouseOverHandler(MouseOverHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(MouseOverEvent.class));
    }

    public HandlerRegistration addMouseOutHandler(MouseOutHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(MouseOutEvent.class));
    }

    public HandlerRegistration addDropHandler(DropHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(DropEvent.class));
    }

    public HandlerRegistration addDropOverHandler(DropOverHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(DropOverEvent.class));
    }

    public HandlerRegistration addDropOutHandler(DropOutHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(DropOutEvent.class));
    }

    public HandlerRegistration addResizedHandler(ResizedHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(ResizedEvent.class));
    }

    public HandlerRegistration addDragRepositionStopHandler(DragRepositionStopHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(DragRepositionStopEvent.class));
    }

    public HandlerRegistration addDrawHandler(DrawHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(DrawEvent.class));
    }
}

/*
 * Holds the progress of a session task as plain bean state, with no logic of its own: the work
 * done so far, the total work to reach, and a detail text.
 */
package com.jalreria.framework.server.context;

/**
 * Etat d'avancement d'une tache de la session : travail fait, travail total, detail.
 */
public class CxfProgressInfo {

    /**
     * Boxed rather than int, so a count that was never set reads as null instead of zero.
     */
    private Integer current;

    private Integer max;

    private String detail;

    public Integer getCurrent() {
        return current;
    }

    public void setCurrent(Integer current) {
        this.current = current;
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}

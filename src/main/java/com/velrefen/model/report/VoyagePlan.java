/*
 * Holds a voyage plan both as a local row of ts_voyage_plan and as an item of the server list. The
 * server-side fields have only getters, so apart from the local key, only the status is changed
 * locally. Serializable lets a plan be passed whole, for example in a Bundle.
 */
package com.velrefen.model.report;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A voyage plan, stored locally and parsed from the server list. autoId is the local key;
 * status "9" marks a plan the server no longer lists.
 */
@Table(name = "ts_voyage_plan")
public class VoyagePlan implements Serializable {
    /**
     * The database generates this on insert. Two plans with the same voyageId can therefore exist
     * as separate rows unless the caller matches on voyageId first.
     */
    @Column(name = "auto_id", isId = true, autoGen = true)
    private int autoId;

    /**
     * The server's own id, kept apart from autoId; this is the value to match when merging a fresh
     * server list into stored rows.
     */
    @Column(name = "voyage_id")
    private String voyageId;

    @Column(name = "voyage_name")
    private String voyageName;

    @Column(name = "route")
    private String route;

    @Column(name = "owner")
    private String owner;

    @Column(name = "cargo_type")
    private String cargoType;

    @Column(name = "weight")
    private String weight;

    /**
     * Held as text, so checks against "9" must use equals rather than a numeric comparison.
     */
    @Column(name = "status")
    private String status;

    public int getAutoId() {
        return autoId;
    }

    public void setAutoId(int autoId) {
        this.autoId = autoId;
    }

    public String getVoyageId() {
        return voyageId;
    }

    public String getVoyageName() {
        return voyageName;
    }

    public String getRoute() {
        return route;
    }

    public String getOwner() {
        return owner;
    }

    public String getCargoType() {
        return cargoType;
    }

    public String getWeight() {
        return weight;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

/*
 * Maps one row of the subscription table, linking a mobile subscriber to a mobile network through
 * two foreign keys, with an id the database generates.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import unnamed.Column;
import unnamed.DbTable;

/**
 * A subscriber on a mobile network.
 */
@DbTable(tableName = "subscription")
public class Subscription {

    /**
     * The database assigns this on insert because generatedId is true. A new object keeps 0 until
     * then.
     */
    @Column(columnName = "id", generatedId = true)
    private int id;

    @Column(columnName = "mobile_subscriber_id", foreign = true)
    private MobileSubscriber subscriber;

    @Column(columnName = "mobile_network_id", foreign = true)
    private MobileNetwork network;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public MobileSubscriber getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(MobileSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    public MobileNetwork getNetwork() {
        return network;
    }

    public void setNetwork(MobileNetwork network) {
        this.network = network;
    }
}

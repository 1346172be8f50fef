/*
 * Wraps an orderItem with a long local ID. The constructors and setters store what they are given,
 * while init() builds an empty order tree so nested fields such as VON.STANDORT can be assigned
 * directly.
 */
package de.fennorel.caremanorder.datamodel;

import de.fennorel.caremanorder.rest.items.order.beifahrerItem;
import de.fennorel.caremanorder.rest.items.order.nachItem;
import de.fennorel.caremanorder.rest.items.order.orderItem;
import de.fennorel.caremanorder.rest.items.order.patientItem;
import de.fennorel.caremanorder.rest.items.order.standortItem;
import de.fennorel.caremanorder.rest.items.order.vonItem;

public class Order {
    private long m_ID; // Auftrag-ID
    private orderItem m_orderItem; // Auftrag

    /**
     * Leaves both fields at their defaults: ID 0 and orderItem null until setOrderItem or init is
     * called.
     */
    public Order(){}

    // Konstruktor
    public Order(int ID, orderItem Order)
    {
        this.m_ID = ID;
        this.m_orderItem = Order;
    }

    // Konstruktor:
   public Order(orderItem order)
   {
       this.m_orderItem = order;
   }

    // Methode, um Auftrag-ID abzufragen:
    public long getID() {
        return m_ID;
    }

    // Methode, um Auftrag-ID zu setzen:
    public void setID(long m_ID) {
        this.m_ID = m_ID;
    }

    // Methode, um Auftrag abzufragen:
    public orderItem getOrderItem() {
        return m_orderItem;
    }

    // Methode, um Auftrag zu setzen:
    public void setOrderItem(orderItem m_OrderItem) {
        this.m_orderItem = m_OrderItem;
    }

    /**
     * Replaces any existing orderItem with a new one and creates its BEIFAHRERDATEN, NACH, VON and
     * PATIENT parts, plus a standortItem inside both NACH and VON. The ID is left unchanged.
     */
    public void init()
    {
        m_orderItem = new orderItem();
        m_orderItem.BEIFAHRERDATEN = new beifahrerItem();
        m_orderItem.NACH = new nachItem();
        m_orderItem.NACH.STANDORT = new standortItem();
        m_orderItem.VON = new vonItem();
        m_orderItem.VON.STANDORT = new standortItem();
        m_orderItem.PATIENT = new patientItem();
    }
}

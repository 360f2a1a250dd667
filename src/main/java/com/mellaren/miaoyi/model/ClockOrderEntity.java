package com.mellaren.miaoyi.model;

import java.io.Serializable;

/**
 * A stored visit reminder: the order id and visit date of its row, and the order itself.
 */
public class ClockOrderEntity implements Serializable {
    private int orderId;
    private String orderDate;
    private OrderEntity orderEntity;

    public ClockOrderEntity(int orderId, String orderDate, OrderEntity orderEntity) {
        this.orderId = orderId;
        this.orderDate = orderDate;
        this.orderEntity = orderEntity;
    }

    public OrderEntity getOrderEntity() {
        return orderEntity;
    }
}

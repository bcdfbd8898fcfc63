/*
 * Holds one purchase the game asks for: its own order id, the product id and name, and the price,
 * all as strings. FusionPluginPay.pay copies every field into the order request and then hands the
 * order id, name and price on to the channel.
 */
package com.cyvenor.fusion.parameters;

/**
 * What the game pays for: its own order id, the product and the price.
 */
public class PaymentParameters {

    private String cpOrderId;
    private String productId;
    private String productName;
    /**
     * The price is text and is sent exactly as given; nothing here checks that it parses as a
     * number.
     */
    private String price;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}

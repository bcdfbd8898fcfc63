// Stand-in for the channel's game SDK (UC): a plain stand-in, not the vendor's code.
package cn.gundam.sdk.shell.open;

public class OrderInfo
{
    private final String orderId;
    private final float orderAmount;
    private final int payWay;

    public OrderInfo(String orderId, float orderAmount, int payWay)
    {
        this.orderId = orderId;
        this.orderAmount = orderAmount;
        this.payWay = payWay;
    }

    public String getOrderId()
    {
        return this.orderId;
    }

    public float getOrderAmount()
    {
        return this.orderAmount;
    }

    public int getPayWay()
    {
        return this.payWay;
    }
}

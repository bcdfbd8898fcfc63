// Stand-in for the channel's game SDK (UC): a plain stand-in, not the vendor's code.
package cn.gundam.sdk.shell.open;

public class OrderInfo
{
    private final String orderId;

    public OrderInfo(String orderId)
    {
        this.orderId = orderId;
    }

    public String getOrderId()
    {
        return this.orderId;
    }
}

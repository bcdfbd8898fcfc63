// Stand-in for the channel's game SDK (UC): a plain stand-in, not the vendor's code.
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception
{
    public AliLackActivityException()
    {
        super("activity is null");
    }
}

// Stand-in for the channel's game SDK (UC): a plain stand-in, not the vendor's code.
package cn.gundam.sdk.shell.even;

/**
 * Base of an event receiver; its methods annotated with {@link Subscribe} get the SDK's events.
 */
public abstract class SDKEventReceiver
{
}

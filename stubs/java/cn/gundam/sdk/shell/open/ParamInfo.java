// Stand-in for the channel's game SDK (UC): a plain stand-in, not the vendor's code.
package cn.gundam.sdk.shell.open;

public class ParamInfo
{
    private int gameId;
    private UCOrientation orientation;

    public void setGameId(int gameId)
    {
        this.gameId = gameId;
    }

    public int getGameId()
    {
        return this.gameId;
    }

    public void setOrientation(UCOrientation orientation)
    {
        this.orientation = orientation;
    }

    public UCOrientation getOrientation()
    {
        return this.orientation;
    }
}

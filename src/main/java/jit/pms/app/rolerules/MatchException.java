/*
 * Match failure carrying a separate description and reason. The superclass message joins both,
 * while getDesc and getReason return each one alone.
 */
package jit.pms.app.rolerules;

/**
 *	角色自动分配异常
 */
public class MatchException extends Exception
{
    private String desc = null;
    private String reason = null;

    public MatchException(String desc, String reason)
    {
        super("描述:[" + desc + "] 原因:[" + reason + "]");
        this.desc = desc;
        this.reason = reason;
    }

    public String getDesc()
    {
        return this.desc;
    }

    public String getReason()
    {
        return this.reason;
    }
}

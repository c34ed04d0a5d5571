/*
 * Plain value holding one matched role's code, name and type number. The constructor sets them
 * once and getters read them; there are no setters, so a role does not change after creation.
 */
package jit.pms.app.rolerules;

/**
 *	角色自动分配器匹配到的角色
 *
 *  <br>类型 0 全局角色(GlobalRoleSet) 1 扩展角色(ExtendedRoleSet) 2 自定义角色(CustomRoleSet)
 */
public class Role
{
    private String code = null;
    private String name = null;
    private int type = 0;

    public Role(String code, String name, int type)
    {
        this.code = code;
        this.name = name;
        this.type = type;
    }

    public String getCode()
    {
        return this.code;
    }

    public String getName()
    {
        return this.name;
    }

    public int getType()
    {
        return this.type;
    }
}

package jit.pms.app.rolerules;

/**
 *	角色自动分配器
 */
public interface RoleMatcher
{
    /**
     * 角色匹配（分配）
     *
     * @param valueMap 用户输入的匹配项和匹配值
     */
	public Role[] match(java.util.HashMap valueMap) throws MatchException;
}

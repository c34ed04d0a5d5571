/*
 * Runs the GA matcher once as a usage example. It parses rules from GA43RoleRules.xml in the
 * working directory and fills an input map whose keys are rule element names. It then prints each
 * matched role's code, name and type.
 */
package jit.pms.app.rolerules;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 *	用于GA的角色自动分配器的使用例子。
 *
 */
public class Demo
{
	public static void main(String[] args)
    {
        try
        {
            // 设定规则XML输入流
            InputStream is = new FileInputStream("GA43RoleRules.xml");

            // 生成GA分配器
            RoleMatcher matcher = new GARoleMatcher(is);

            // 模拟输入参数
            java.util.HashMap valueMap = new java.util.HashMap();

            // 应用代码
            valueMap.put("ApplicationCode", "13000");
            // 所属单位代码
            valueMap.put("LocalCode", "010000");
            // 省级单位代码
            valueMap.put("Province", "01");
            // 业务部门代码
            valueMap.put("DirectOrganization", "00");
            // 职位代码
            valueMap.put("Position", "0001");

            // 分配 返回成功匹配的角色数组
            Role[] res = matcher.match(valueMap);

            // 显示输出角色数组
            if(res != null)
            {
                // match returns null rather than an empty array when no role matches, which is why
                // the null check comes before this loop.
                for(int i=0; i<res.length; i++)
                {
                    String s = res[i].getCode() + " " + res[i].getName() + " " + res[i].getType();
                    System.out.println(s);
                }
            }
        }
        catch(MatchException ex)
        {
            // 处理分配异常时，正在进行哪项操作及原因
            System.out.println(ex.getDesc());

            // getDesc gives only the short description; the stack trace adds the full message,
            // which also holds the reason.
            ex.printStackTrace();
        }
        catch(Exception ex)
        {
            // 其他异常
            ex.printStackTrace();
        }
    }
}

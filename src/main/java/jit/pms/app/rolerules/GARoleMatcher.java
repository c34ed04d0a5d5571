/*
 * Decides which roles a user gets by checking an XML rule tree against a map of input values. A
 * constructor parses the rules once into a JDOM document. Each match call stores the input map in
 * a field and walks the Global, Extended and Custom role sets in that order, running the recursive
 * doMatch on every role element. doMatch combines child results with AND or OR, and tests each
 * leaf's text against the map value named by the leaf's element name with EQ or UNEQ. Each
 * matching element becomes a Role whose type records the set it came from.
 */
package jit.pms.app.rolerules;

/**
 *	角色自动分配器(GA)
 *
 *  <br>规则XML文件示例:
 *           <RuleSet>
 *		         <RoleSet>
 * 			         <GlobalRoleSet>
 *			             <Role Code="roleCode" Name="roleName" Operater="AND">
 *			                 <Province Operater="EQ">01</Province>
 *			                 ...
 *			             </Role>
 *			             <Role ...>...</Role>
 *			         </GlobalRoleSet>
 *			         <ExtendedRoleSet>
 *			             <Role Code="roleCode" Name="roleName" Operater="OR">
 *			                 ...
 *			             </Role>
 *			         </ExtendedRoleSet>
 *			         <CustomRoleSet>
 *			             <Role Code="roleCode" Name="roleName" Operater="AND">
 *			                 ...
 *			             </Role>
 *			         </CustomRoleSet>
 *		         </RoleSet>
 *	         </RuleSet>
 *
 *  <br>角色说明 参见 jit.pms.app.rolerules.Role 类
 *
 *  <br>属性说明 每个元素节点必须有 Operater 属性
 *           Operater=<b>OR</b> 逻辑运算OR,子元素集合中只要有一个为SUCCESS则本元素为SUCCESS,如该节点下无子元素则返回FAIL
 *           Operater=<b>AND</b> 逻辑运算AND,子元素集合中不允许有一个为FAIL,为FAIL则为FAIL,如该节点下无子元素则返回SUCCESS
 *           Operater=<b>EQ</b> 元素文本与同名输入参数值相等则为SUCCESS
 *           Operater=<b>UNEQ</b> 元素文本与同名输入参数值不相等则为SUCCESS
 *
 *  <br>元素说明 元素节点 <b>ApplicationCode</b> 应用代码
 *           元素节点 <b>LocalCode</b> 所属单位代码
 *           元素节点 <b>Province</b> 省级单位代码
 *           元素节点 <b>City</b> 市级单位代码
 *           元素节点 <b>County</b> 县级单位代码
 *           元素节点 <b>DirectOrganization</b> 业务部门代码
 *           元素节点 <b>Direct1Organization</b> 业务警种代码
 *           元素节点 <b>Direct2Organization</b> 业务细分警种代码
 *           元素节点 <b>PositionLevel</b> 警衔代码
 *           元素节点 <b>Station</b> 岗位代码
 *           元素节点 <b>PoliceType</b> 公务员类别代码
 *           元素节点 <b>Position</b> 职位代码
 *
 *  <br>使用例子   InputStream is = new FileInputStream("GA43RoleRules.xml");
 *                 GARoleMatcher matcher = new GARoleMatcher(is);
 *                 // 模拟参数输入
 *                 java.util.HashMap valueMap = new java.util.HashMap();
 *                 valueMap.put("ApplicationCode", "13000");
 *                 valueMap.put("LocalCode", "010000");
 *                 valueMap.put("Province", "01");
 *                 valueMap.put("DirectOrganization", "00");
 *                 valueMap.put("Position", "0001");
 *                 // 分配
 *                 Role[] res = matcher.match(valueMap);
 *                 // 显示输出角色数组
 *                 if(res != null)
 *                 {
 *                     for(int i=0; i<res.length; i++)
 *                     {
 *                          String s = res[i].getCode() + " " + res[i].getName() + " " + res[i].getType();
 *                          System.out.println(s);
 *                     }
 *                 }
 *
 */
public class GARoleMatcher implements RoleMatcher
{
    /**
     * These are keys of the input map. Each one equals the name of the leaf element whose EQ or
     * UNEQ test reads it, because doMatch looks values up by element name.
     */
    public static final String APPLICATION_CODE = "ApplicationCode";
    public static final String LOCAL_CODE = "LocalCode";
    public static final String PROVINCE = "Province";
    public static final String CITY = "City";
    public static final String COUNTY = "County";
    public static final String DIRECT_ORGANIZATION = "DirectOrganization";
    public static final String DIRECT1_ORGANIZATION = "Direct1Organization";
    public static final String DIRECT2_ORGANIZATION = "Direct2Organization";
    public static final String POSITION_LEVEL = "PositionLevel";
    public static final String STATION = "Station";
    public static final String POLICE_TYPE = "PoliceType";
    public static final String POSITION = "Position";

	/**
	 * The parsed rule tree. Both constructors either set it or throw, and match only reads it
	 * afterwards.
	 */
	private org.jdom.Document m_document = null;
	/**
	 * Each match call replaces this map, and doMatch reads the map of the most recent match call.
	 */
	private java.util.HashMap m_valueMap = new java.util.HashMap();	// 输入参数,在调用doMatch()时用于参考

	/**
     * 用规则XML字符串构造角色自动分配器
	 */
	public GARoleMatcher(String xmlRules) throws MatchException
	{
		if(xmlRules == null)
			throw new MatchException("角色匹配规则XML为空！", "空指针异常！");
        
        java.io.Reader is = null;
        try
        {
            // The rules are already text: they are read as characters, whatever encoding the XML
            // declares.
            is = new java.io.StringReader(xmlRules);
        }
        catch (Exception ex)
        {
            throw new MatchException("加载角色匹配规则XML错误！", ex.toString());
        }

        try
        {
            org.jdom.input.SAXBuilder saxBuilder = new org.jdom.input.SAXBuilder();
            // 禁止加载外部实体和外部DTD
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            m_document = saxBuilder.build(is);
        }
        catch (Exception ex)
        {
            // Any parse failure, such as malformed XML, is rethrown as MatchException with the
            // parser's exception text as its reason.
            throw new MatchException("角色匹配规则XML不符合格式！", ex.toString());
        }
	}

	/**
     * 用规则XML输入流构造角色自动分配器
	 */
	public GARoleMatcher(java.io.InputStream xmlRules) throws MatchException
	{
		if(xmlRules == null)
			throw new MatchException("角色匹配规则XML为空！", "空指针异常！");

		try
        {
            org.jdom.input.SAXBuilder saxBuilder = new org.jdom.input.SAXBuilder();
            // 禁止加载外部实体和外部DTD
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The stream is parsed as bytes, so the parser takes the encoding from the XML
            // declaration.
            m_document = saxBuilder.build(xmlRules);
        }
        catch (Exception ex)
        {
            throw new MatchException("角色匹配规则XML不符合格式！", ex.toString());
        }
	}

	/**
	 * Returns the matched roles in set order Global, Extended, Custom, with each set in document
	 * order, or null when none match. Example: with Province "01" in the map, a Global role whose
	 * only child is a Province element with Operater EQ and text 01 yields a Role of type 0.
	 */
	public Role[] match(java.util.HashMap valueMap) throws MatchException
	{
		this.m_valueMap = valueMap;

		java.util.ArrayList roleList = new java.util.ArrayList();

        // 取出XML内几种不同的角色集合
		org.jdom.Element root = m_document.getRootElement();
		// The set elements are looked up in the root's namespace, so they must share it. A missing
		// RoleSet or a missing set simply adds no roles.
		org.jdom.Element roleSet = root.getChild("RoleSet", root.getNamespace());
		org.jdom.Element global = null;
		org.jdom.Element extended = null;
		org.jdom.Element custom = null;

		if(roleSet != null)
		{
			global = roleSet.getChild("GlobalRoleSet", root.getNamespace());
			extended = roleSet.getChild("ExtendedRoleSet", root.getNamespace());
			custom = roleSet.getChild("CustomRoleSet", root.getNamespace());
		}

		java.util.List globalRoleNodeList = null;
		java.util.List extendedRoleNodeList = null;
		java.util.List customRoleNodeList = null;

		// getChildren with no arguments returns every child element whatever its name. So each
		// child of a set is evaluated as a role, not only elements named Role.
		if(global != null)
			globalRoleNodeList = global.getChildren();

		if(extended != null)
			extendedRoleNodeList = extended.getChildren();

		if(custom != null)
			customRoleNodeList = custom.getChildren();

        // 匹配Global集合
		if(globalRoleNodeList != null)
			for(int i=0; i<globalRoleNodeList.size(); i++)
				if(doMatch((org.jdom.Element)globalRoleNodeList.get(i)))
				{
					org.jdom.Element roleNode = (org.jdom.Element)globalRoleNodeList.get(i);
					// Code and Name are read only after the role element has matched.
					String roleCode = roleNode.getAttribute("Code").getValue();
					String roleName = roleNode.getAttribute("Name").getValue();
					// Type 0 marks the Global set; Extended uses 1 and Custom uses 2.
					int type = 0;
					Role role = new Role(roleCode, roleName, type);
					roleList.add(role);
				}

        // 匹配Extended集合
		if(extendedRoleNodeList != null)
			for(int i=0; i<extendedRoleNodeList.size(); i++)
				if(doMatch((org.jdom.Element)extendedRoleNodeList.get(i)))
				{
					org.jdom.Element roleNode = (org.jdom.Element)extendedRoleNodeList.get(i);
					String roleCode = roleNode.getAttribute("Code").getValue();
					String roleName = roleNode.getAttribute("Name").getValue();
					int type = 1;
					Role role = new Role(roleCode, roleName, type);
					roleList.add(role);
				}

        // 匹配Custom集合
		if(customRoleNodeList != null)
			for(int i=0; i<customRoleNodeList.size(); i++)
				if(doMatch((org.jdom.Element)customRoleNodeList.get(i)))
				{
					org.jdom.Element roleNode = (org.jdom.Element)customRoleNodeList.get(i);
					String roleCode = roleNode.getAttribute("Code").getValue();
					String roleName = roleNode.getAttribute("Name").getValue();
					int type = 2;
					Role role = new Role(roleCode, roleName, type);
					roleList.add(role);
				}

		if(roleList.size() >  0)
		{
			Role[] res = new Role[roleList.size()];
			roleList.toArray(res);
			return res;
		}
		else
			return null;
	}

    /**
     * Evaluates one rule element to true or false. It recurses through AND and OR children, and
     * leaves are tested with EQ or UNEQ. A null node counts as true.
     */
    private boolean doMatch(org.jdom.Element node) throws MatchException
    {
		if(node == null)
			return true;

        String eleName = node.getName();

        // 读取元素节点的Operater属性值
        String operater = node.getAttributeValue("Operater");
		if(operater == null)
			throw new MatchException(node.getName() + "未指定Operater属性值", node.getName() + "未指定Operater属性值");
		// Operater is compared ignoring case, so And and AND both work. A missing or unknown value
		// aborts the whole match with MatchException rather than counting as false.
		if( ! operater.equalsIgnoreCase("or") &&
			! operater.equalsIgnoreCase("and") &&
			! operater.equalsIgnoreCase("eq") &&
			! operater.equalsIgnoreCase("uneq"))
			throw new MatchException(node.getName() + " Operater=" + operater + "，Operater值只能是OR或AND或EQ或UNEQ！", node.getName() + " Operater=" + operater + "，Operater值只能是OR或AND或EQ或UNEQ！");

        // Operater=AND
		if(operater.equalsIgnoreCase("and"))
        {
            // 读取子节点
			java.util.List childNodeList = node.getChildren();

            // AND 子节点集合中不允许有一个为FAIL,为FAIL则为FAIL
			for(int i=0; i<childNodeList.size(); i++)
            {
                // Stops at the first false child, so later children are never evaluated and any
                // Operater errors they hold are not raised. With no children the loop is skipped
                // and the result is true.
                boolean res = doMatch((org.jdom.Element)childNodeList.get(i));
				if(res == false)
					return false;
            }
            return true;
		}

        // Operater=OR
		if(operater.equalsIgnoreCase("or"))
        {
            // 读取子节点
			java.util.List childNodeList = node.getChildren();

            // OR 子节点集合中只要有一个为SUCCESS,则为SUCCESS
			for(int i=0; i<childNodeList.size(); i++)
			{
				org.jdom.Element childNode = (org.jdom.Element)childNodeList.get(i);
				// Likewise stops at the first true child. With no children the loop ends and the
				// result is false.
				if(doMatch(childNode) == true)
					return true;
			}

            // 如果OR节点没有子节点，则返回FAIL
            return false;
		}

        // Operater=EQ
		if(operater.equalsIgnoreCase("eq"))
        {
			// The text is taken untrimmed, so any whitespace around it in the element must also
			// appear in the input value.
			String content = node.getText();	// 取出元素节点的文本
			// The value is looked up by the leaf's own element name, so the XML element name must
			// equal the map key exactly.
			String value = (String)m_valueMap.get(eleName);
			if(value == null)
                // 如果节点指定的数据项值是NULL,则返回等于FAIL
				return false;
            if(content == null)
                // 如果节点没有文本，则返回默认值为SUCCESS
				return true;

			if(content.equals(value))
				return true;
			else
				return false;
		}

        // Operater=UNEQ
		if(operater.equalsIgnoreCase("uneq"))
        {
			String content = node.getText();
			String value = (String)m_valueMap.get(eleName);
			// A key that is absent from the map fails UNEQ just as it fails EQ. Example: Position
			// "0001" tested against UNEQ with text 0002 gives true, but with no Position key the
			// result is false.
			if(value == null)
				return false;
            if(content == null)
				return true;

			if(content.equals(value))
				return false;
			else
				return true;
		}

		return false;
	}

}

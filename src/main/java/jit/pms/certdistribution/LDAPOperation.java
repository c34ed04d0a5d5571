/*
 * Wraps one JNDI DirContext, opened in the constructor from LDAPConfig settings, and reuses it for
 * existence checks, entry creation, single and subtree deletion, attribute replacement and subtree
 * searches. Directory failures are mostly turned into LDAPException values carrying a type label,
 * a location string and a message. The context is never reopened, so every call must come before
 * closeConnection. After that call, add and delete throw and IsExitEntry returns false.
 */
package jit.pms.certdistribution;

import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 *    LDAP的查询删除修改的操作
 */

public class LDAPOperation {
    /**
     * 维护一个LDAP连接，向LDAP添加节点和删除节点操作时使用同一个LDAP连接
     */
    private DirContext ctx = null;

    /**
     * 创建对象时初始化LDAP的连接
     * @throws LDAPException
     */
    public LDAPOperation() throws LDAPException {
        // The connection is opened here and kept in the field until closeConnection, so a failed
        // connect means no object is built.
        ctx = getConnection();
    }

    /**
     * 查询DN对应的目录服务中的节点是否存在,如果存在返回true,不存在返回false
     * @param entryDN
     *            待查找对象（证书、属性证书 ）的名字
     * @return boolean
     */
    public boolean IsExitEntry(String entryDN) {
        javax.naming.NamingEnumeration tResults = null;
        if (entryDN == null) {
            return false;
        }
        try {
            SearchControls tConstraints = new SearchControls();
            tConstraints.setSearchScope(SearchControls.OBJECT_SCOPE);
            // OBJECT_SCOPE examines only the named entry, and the filter matches any entry. A
            // missing DN makes the provider throw, so the catch turns it into false, as it does
            // for any other failure, including a null ctx after closeConnection.
            tResults = ctx.search(entryDN, "(objectclass=*)", tConstraints);
        } catch (Exception e) {
            return false;
        }
        if (tResults == null) {
            return false;
        }
        // The enumeration is never read; reaching here without an exception is taken as proof that
        // the entry exists.
        return true;
    }

    /**
     * 向LDAP中添加账户信息
     * @param entryDN
     *            节点的名称
     * @param attrs
     *            属性集合（包含所要添加的属性的objectclass信息）
     */
    public void add(String entryDN, Attributes attrs) throws LDAPException {
        // 节点DN的合法性检查,entryDN为空抛出异常
        if (entryDN == null || entryDN.trim().equals("")) {
            throw new LDAPException("IllegalArgumentException", "jit.pms.certdistribution.LDAPOperation.add()", "添加证书节点的dn不存在");
        }
        // 节点属性的合法性检查
        if (attrs == null) {
            throw new LDAPException("IllegalArgumentException", "jit.pms.certdistribution.LDAPOperation.add()", "添加证书节点的属性集合不存在");
        }
        // LDAP连接句柄检查，如果ctx为空，抛出异常
        if (ctx == null) {
            throw new LDAPException("IllegalArgumentException", "jit.pms.certdistribution.LDAPOperation.add()", "发布证书节点时LDAP连接句柄不存在");
        }
        // 将节点发布到LDAP目录服务器
        try {
            // The catches run from the most specific NamingException subclass to the general one,
            // so an existing DN or schema-violating attributes each get their own type label
            // before the generic case.
            ctx.createSubcontext(entryDN, attrs);
        } catch (NameAlreadyBoundException ex) {
            throw new LDAPException("NameAlreadyBoundException", "jit.pms.certdistribution.LDAPOperation.add()", "发布证书节点时节点DN不合法" + ex.toString());
        } catch (InvalidAttributesException ex) {
            throw new LDAPException("InvalidAttributesException", "jit.pms.certdistribution.LDAPOperation.add()", " 发布证书节点时属性集合不满足对象类的必选属性" + ex.toString());
        } catch (NamingException ex) {
            throw new LDAPException("NamingException", "jit.pms.certdistribution.LDAPOperation.add()", "发布证书节点的DN或属性不合法" + ex.toString());
        }
    }
    
    /**
     * 关闭连接
     */
    public void closeConnection() throws LDAPException {
        if (ctx != null) {
            try {
                ctx.close();
                // The field is cleared only after a successful close, so a failed close leaves ctx
                // set and the exception is thrown to the caller.
                ctx = null;
            } catch (NamingException ex) {
                System.out.println("close LDAPConnection1 LDAPOperation:"+System.currentTimeMillis()+"\n");
                throw new LDAPException("NamingException", "jit.pms.certdistribution.LDAPOperation.delete()", "关闭LDAP连接时出现错误" + ex.toString());
            } catch(Exception e){
            	System.out.println("close LDAPConnection2 LDAPOperation :"+System.currentTimeMillis()+"\n");
            	throw new LDAPException("NamingException", "jit.pms.certdistribution.LDAPOperation.delete()", "关闭LDAP连接时出现错误" + e.toString());
            }
        }
    }

    /**
     * 根据唯一标示节点的DN，删除节点
     * @param entryDN
     *            待删除节点的DN
     */
    public void delete(String entryDN) throws LDAPException {

        // DN合法性检查
        if (entryDN == null || entryDN.trim().equals("")) {
            throw new LDAPException("IllegalArgumentException", "jit.pms.certdistribution.LDAPOperation.delete()", "删除属性证书时节点dn不存在");
        }
        if (ctx == null) {
            throw new LDAPException("IllegalArgumentException", "jit.pms.certdistribution.LDAPOperation.delete()", "发布证书节点时LDAP连接句柄不存在");
        }
        // 删除节点
        try {
            // destroySubcontext removes exactly one entry; an entry that still has children raises
            // ContextNotEmptyException, and deleteTree is the way to clear a subtree.
            ctx.destroySubcontext(entryDN);
        } catch (NameNotFoundException nnfe) {
            throw new LDAPException("NameNotFoundException", "jit.pms.certdistribution.LDAPOperation.delete()", "撤消属性证书时证书节点的DN不合法" + nnfe.toString());
        } catch (NotContextException nce) {
            throw new LDAPException("NotContextException", "jit.pms.certdistribution.LDAPOperation.delete()", "撤消属性证书时上下文关系不存在" + nce.toString());
        } catch (ContextNotEmptyException cnee) {
            throw new LDAPException("ContextNotEmptyException", "jit.pms.certdistribution.LDAPOperation.delete()", "撤消属性证书时上下文关系为空" + cnee.toString());
        } catch (NamingException ne) {
            throw new LDAPException("NamingException", "jit.pms.certdistribution.LDAPOperation.delete()", "撤消属性证书的条件不合法" + ne.toString());
        }
    }

    /**
     * LDAP树目录删除方法
     * @param rootDN
     *            待删除的树目录根节点DN
     * @param deleteItSelf
     *            是否删除根节点本身 true,删除根节点 false,不删除根节点,只删除
     *            该节点下所有子节点
     */
    public boolean deleteTree(String rootDN, boolean deleteItSelf) throws LDAPException {
        // 节点DN合法性检查
        Vector tRes = new Vector();
        if (rootDN == null) {
            throw new LDAPException("IllegalArgument", "参数无效", "");
        }
        String tName, tDN;
        try {
            SearchControls tConstraints = new SearchControls();
            tConstraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // SUBTREE_SCOPE returns rootDN itself together with every entry beneath it.
            javax.naming.NamingEnumeration tResults = ctx.search(rootDN, "(objectclass=*)", tConstraints);
            while (tResults != null && tResults.hasMore()) {
                SearchResult tSearchRel = (SearchResult) tResults.next();
                // Names come back relative to rootDN, and the root's own name is empty. For
                // example, with rootDN "o=x" the name "ou=a" becomes "ou=a,o=x", and "" becomes
                // "o=x".
                tName = tSearchRel.getName().trim();
                if (tName == null || tName.length() == 0) {
                    tDN = rootDN;
                } else {
                    tDN = tName + "," + rootDN;
                }
                tRes.addElement(tDN);
            }
            // 如果不准备删除根节点本身，将Vector中的第一个元素去掉(第一个元素为根节点的DN)
            if (deleteItSelf == false) {
                if (tRes.size() > 0) {
                    // Dropping index 0 keeps the root only if the root was the first result
                    // returned by the search.
                    tRes.removeElementAt(0);
                }
            }
            // 开始删除子节点
            for (int i = tRes.size() - 1; i >= 0; i--) {
                // Deletion walks the collected DNs from last to first, the reverse of the order
                // the search returned them, because destroySubcontext fails on entries that still
                // have children.
                tDN = (String) tRes.elementAt(i);
                ctx.destroySubcontext(tDN);
            }
            return true;
        } catch (NamingException e) {
            // Any NamingException, from the search or from a deletion partway through the loop,
            // ends up here. Entries already destroyed before the failure stay deleted.
            throw new LDAPException("LdapException", "错误", "指定被删除节点不存在!");
        }
    }

    /**
     * 从LDAP配置文件中读出LDAP的连接信息，连接并返回LDAP连接
     * @return DirContext LDAP连接
     */
    public DirContext getConnection() throws LDAPException {
        // This local shadows the field; the constructor is what stores the returned context.
        DirContext ctx = null;
        Hashtable env = new Hashtable();
        java.lang.Integer tPort = new java.lang.Integer(LDAPConfig.getPort());// 端口号

        // 主机地址合法性检查
        if (LDAPConfig.getHost() == null || LDAPConfig.getHost().trim().equals("")) {
            throw new LDAPException("IllegalArgumentException", "jit.pms.certdistribution.LDAPStore.getConnection()", "LDAP连接时主机地址不能为空");
        }
        // 主机端口号合法性检查
        if (tPort == null) {
            throw new LDAPException("IllegalArgumentException", "jit.pms.certdistribution.LDAPStore.getConnection()", "LDAP连接时主机端口不能为空");
        }
        // 根据LDAP连接信息设置连接的环境变量
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://" + LDAPConfig.getHost() + ":" + LDAPConfig.getPort());
        // 如果用户设置信息存在，采用用户名+密码连接方式，否则匿名登录
        if (LDAPConfig.getUserName() != null && LDAPConfig.getUserPWD() != null) {
            // A simple bind is used only when both the user name and the password are non-null.
            // Otherwise no security keys are set and the provider binds anonymously.
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, LDAPConfig.getUserName());
            env.put(Context.SECURITY_CREDENTIALS, LDAPConfig.getUserPWD());
        }
        // 建立LDAP连接，如果连接建立不成功 抛出异常
        try {
            ctx = new InitialDirContext(env);
        } catch (NamingException e) {
            throw new LDAPException("NamingException", "jit.pms.certdistribution.LDAPStore.getConnection()", "LDAP连接时出错,请检查连接参数设置" + e.toString());
        }
        // 检查LDAP连接句柄是否存在
        if (ctx == null) {
            throw new LDAPException("IllegalArgumentException", "jit.pms.certdistribution.LDAPStore.getConnection()", "LDAP连接时出错,请检查连接参数设置或目录服务是否正常");
        }
        return ctx;

    }

    
    /**
     * Any exception is wrapped, including the NullPointerException raised when ctx was cleared by
     * closeConnection. Attributes not named in attrs are left unchanged, and true is returned only
     * when the modification completes.
     */
    public boolean modifyNode(String baseDN, Attributes attrs) throws LDAPException {
    	try{
    		// REPLACE_ATTRIBUTE overwrites every value of each attribute given.
    		ctx.modifyAttributes(baseDN,DirContext.REPLACE_ATTRIBUTE,attrs);  
    	}catch(Exception e){
    		throw new LDAPException("NamingException", "jit.pms.certdistribution.LDAPOperation.modifyNode()", "修改LDAP错误：" + e.toString());
    	}
    	return true;
    }
      
    
    
    
	public Vector mysearch (String baseDN,String filter, String[] attrs) throws LDAPException {
		// A null, blank or "(&)" filter stops the search before it starts; the method prints a
		// message and returns null.
		if ((filter == null) || (filter.trim().equals("")) || (filter.equals("(&)"))) {
			System.out.println("ERROR：您没有设置查询条件，请您设置查询条件！");
	        return null;
        }
        /**
         * 在目录服务中查找 AA相关的属性证书
         */
        Vector certList = new Vector();//让程序返回一个确定的证书信息集合
        NamingEnumeration tResults = null;
        SearchControls tConstraints = new SearchControls();
        tConstraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
        try {
            // attrs is passed as the filter-arguments array of DirContext.search, so its elements
            // fill {0}, {1}… placeholders in filter. The default SearchControls return every
            // attribute of each match.
            tResults = ctx.search(baseDN, filter, attrs, tConstraints);
	    } catch (NamingException ex) {
	    	throw new LDAPException("NamingException", "jit.pms.certdistribution.LDAPOperation.search()",
	        "查询节点时出错发生NamingException异常" + ex.toString());
	    }
	    try {
	        // One Attributes object is added per matching entry, in the order the server returns
	        // them.
	        while (tResults != null && tResults.hasMore()) {
	            SearchResult tSearchRel = (SearchResult) tResults.next();
	            Attributes attr = tSearchRel.getAttributes();
	            certList.add(attr);
	        }
	    } catch (NamingException ex) {
	        throw new LDAPException("NamingException", "jit.pms.certdistribution.LDAPOperation.search()", "获得查询结果时出错发生NamingException异常" + ex.toString());
	    }
	    // An empty result also gives null, so callers cannot tell a rejected filter from a search
	    // with no matches.
	    if (certList.isEmpty()) {
	    	return null;
        } else {
        	return certList;
        }
    }
	
    
    

    /**
     * 在目录服务中搜索符合特定条件的节点,如果找到符合条件的节点,返回最后一个匹配节点的DN,如果符合条件的节点
     * 不存在返回null
     * @param baseDN
     *            执行操作的基节点
     * @param filter
     *            查找节点的过滤条件
     * @param attrs
     * @return
     */
    public String search(String baseDN, String filter, String[] attrs) throws LDAPException {
        String dn = null;// 根节点的DN
        // A null filter becomes a match-everything filter, so the search then covers the whole
        // subtree under baseDN.
        if (filter == null) {// 如果未设置过滤条件，默认匹配所有对象
            filter = "(objectclass=*)";
        }
        NamingEnumeration tResults = null;// 查询得到的结果集是名字集合
        SearchControls tConstraints = new SearchControls();
        tConstraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
        try {
            // As in mysearch, attrs is used as the filter-arguments array rather than as a list of
            // returned attributes.
            tResults = ctx.search(baseDN, filter, attrs, tConstraints);
        } catch (NamingException ex) {
            throw new LDAPException("NamingException", "jit.pms.certdistribution.LDAPOperation.search()", "查询节点时出错发生NamingException异常" + ex.toString());
        }
        
        try {
            while (tResults != null && tResults.hasMore()) {
                SearchResult tSearchRel = (SearchResult) tResults.next();
                // Each match overwrites dn, so the last result wins. With baseDN "o=org", a result
                // named "cn=a" gives "cn=a,o=org", and an empty name gives "o=org".
                String tName = tSearchRel.getName().trim();
                if (tName.length() == 0) {// 如果符合查找条件的节点是根节点则返回根节点的名字
                    dn = baseDN;
                }else{
                	dn = tName + "," + baseDN; // 如果找到的节点不是根节点返回相对根的dn
                }
            }
            // null here means nothing matched.
            return dn;
        } catch (NamingException ex) {
            throw new LDAPException("NamingException", "jit.pms.certdistribution.LDAPOperation.search()", "获得查询结果时出错发生NamingException异常" + ex.toString());
        }
    }

    /**
     * 根据对象类查找特定的节点,该方法是对search()方法的重载函数,多用于查找某个单独的节点
     * @param filter
     *            查找节点的过滤条件
     * @param attrs
     *            返回的属性
     * @return String
     */
    public String search(String filter, String[] attrs) throws LDAPException {
    	// The base DN is taken from LDAPConfig at call time.
    	String baseDN = LDAPConfig.getBaseDN();
        return search(baseDN, filter, attrs);
    }

}

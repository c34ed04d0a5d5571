/*
 * Holds the LDAP connection settings in static fields shared by every caller, so loading through
 * any instance or through the static loader changes them for the whole program. The constructor
 * reads a properties file from the Java runtime directory, while setLDAPConfig reads a named file
 * and leaves the base DN untouched. Static getters expose the values to other code, and instance
 * setters overwrite them one at a time.
 */
package jit.pms.certdistribution;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

//ldap的配置
public class LDAPConfig {
    //ldap IP地址
    private static String mHost = null;
    //端口号
    private static int mPort = 389;
    //登录目录DN名称
    private static String mUserName = null;
    //登录密码
    private static String mUserPWD = null;
    //基DN
    private static String mBaseDN = "C=CN";//默认基DN为"C=CN"

  //读取ldap配置
  public LDAPConfig() throws LDAPException {

    //获取Java配置文件
    final String javaHome = System.getProperty("java.home");//得到java运行环境目录
    // For example, with java.home set to /opt/jre the file read is /opt/jre/ldapInfo.ini.
    final String filename = javaHome + File.separator + "ldapInfo.ini";

    //读文件到配置类
    FileInputStream ldapFile = null;
    try{
    ldapFile = new FileInputStream(filename);
  }
  catch(FileNotFoundException ex){
    throw new LDAPException("FileNotFoundException",
        "jit.pms.certdistribution.LDAPConfig.getLDAPConfig()",
        "在打开LDAP配置文件时文件不存在"+ex.toString());
  }
  final Properties props = new Properties();
  try{
    // Properties.load reads key=value lines and keys are case-sensitive, so the file must use IP,
    // Port, UserName, UserPWD and Basedn exactly.
    props.load(ldapFile);
  }
  catch(IOException ex){
    throw new LDAPException("IOException","jit.pms.certdistribution.LDAPConfig.getLDAPConfig()",
                            "在打开LDAP配置文件时打开文件失败"+ex.toString());
  }
  finally{
    try{
      ldapFile.close();
    }
    catch(IOException ex){
      //关闭失败不影响已读取的配置
    }
  }

    //设置ldap配置
    mHost = props.getProperty("IP");
    // A missing key makes getProperty return null, which then becomes the stored host, user name
    // or password.
    final String tPort = props.getProperty("Port");
    mUserName = props.getProperty("UserName");
    mUserPWD = props.getProperty("UserPWD");
    // Port must be a base-10 integer; a missing or non-numeric value makes parseInt throw
    // NumberFormatException, which is not wrapped in LDAPException, and the fields assigned above
    // keep their new values.
    mPort = Integer.parseInt(tPort, 10);

    // Replaces the C=CN default, with null if the file has no Basedn key.
    mBaseDN = props.getProperty("Basedn");
  }

    /**
     * 从指定的配置文件读取ldap系统相关参数(不读取基dn)
     * @param fileName String 配置文件名
     * @exception LDAPException 打开或读取配置文件失败
     */
    public static void setLDAPConfig(String fileName) throws LDAPException {
        FileInputStream ldapFile = null;
        try{
        ldapFile = new FileInputStream(fileName);
      }
      catch(FileNotFoundException ex){
        throw new LDAPException("FileNotFoundException",
            "jit.pms.certdistribution.LDAPConfig.getLDAPConfig()",
            "在打开LDAP配置文件时文件不存在"+ex.toString());
      }
      final Properties props = new Properties();
      try{
        props.load(ldapFile);
      }
      catch(IOException ex){
        throw new LDAPException("IOException","jit.pms.certdistribution.LDAPConfig.getLDAPConfig()",
                                "在打开LDAP配置文件时打开文件失败"+ex.toString());
      }
      finally{
        try{
          ldapFile.close();
        }
        catch(IOException ex){
          //关闭失败不影响已读取的配置
        }
      }

        //设置ldap配置
        mHost = props.getProperty("IP");
        final String tPort = props.getProperty("Port");
        mUserName = props.getProperty("UserName");
        mUserPWD = props.getProperty("UserPWD");
        // Same parse rule as the constructor; mBaseDN is not read here and keeps its current
        // value.
        mPort = Integer.parseInt(tPort, 10);
    }

    /**
     * 获取ldap系统基dn
     * @return String 基dn
     */
    public static String getBaseDN(){
     return mBaseDN;
    }

    /**
     * 获取ldap服务器ip
     * @return String 服务器ip
     */
    public static String getHost(){
       return mHost;
    }

    /**
     * 获得ldap服务器端口
     * @return int 服务器端口
     */
    public static int getPort(){
       return mPort;
    }

    /**
     * 获得登录ldap的用户名
     * @return String 用户名
     */
    public static String getUserName(){
        return mUserName;
    }

    /**
     * 获得登录ldap的密码
     * @return String 登录密码
     */
    public static String getUserPWD(){
        return mUserPWD;
    }

    /**
     * 设置ldap系统基dn
     * @param str_BaseDN ldap基dn
     */
    public void setBaseDN(String str_BaseDN){
        // Although this is an instance method, it writes the static field, so the change applies
        // to every caller of the getters.
        mBaseDN = str_BaseDN;
    }

    /**
     * 设置ldap服务器ip
     * @param str_IP server ip
     */
    public void setHost(String str_IP){
        mHost = str_IP;
    }

    /**
     * 设置ldap服务器端口
     * @param num_port server port
     */
    public void setPort(int num_port){
        mPort = num_port;
    }

    /**
     * 设置登录ldap服务器的用户名
     * @param str_userName 用户名
     */
    public void setUserName(String str_userName){
        mUserName = str_userName;
    }

    /**
     * 设置登录ldap服务器的密码
     * @param str_userPWD 用户密码
     */
    public void setUserPWD(String str_userPWD){
       mUserPWD = str_userPWD;
    }

    /**
     * 测试ldap连接
     * @exception LDAPException 由ldap引起异常
     */
    public void testLdapConnection() throws LDAPException {
        // Any LDAPException from creating or closing the LDAPOperation reaches the caller; a
        // normal return means both steps succeeded.
        final LDAPOperation tLdapOperation = new LDAPOperation();
        tLdapOperation.closeConnection();
    }
}

/*
 * Picks the fastest-responding LDAP server from a list of host/port pairs by timing a simple
 * connection to each in turn, with a 500 ms connect timeout. The winning pair is returned. For
 * flag "pki", the list is also reordered with the winner first and stored in the static refer
 * list, which getReferParam exposes. Both lists are static, so every instance shares them;
 * pmirefer is touched only through its accessors.
 */
package com.talvevo.util;

import com.talvevo.exception.LDAPException;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.log4j.Logger;

public class GetMinConnect {
    private static Logger logger=Logger.getLogger("pmsLogger");
    private static List pmirefer;//PMI其他ldap
    private static List refer;//PKI的所有ldap

    /**
     * Each lp row is {host, port}; an entry that fails to connect records time 0, meaning no
     * result. Any exception inside, including the all-failed case, is rethrown as LDAPException.
     */
    public String[] getConnection(String[][] lp,String flag)throws Exception{

        DirContext ctx=null;
        try{
            long[] time=new long[lp.length];
            int k=0;
            int m=0;
            List v = new Vector();
            for (int i=0;i<lp.length;i++){
               v.add(lp[i]);
                Date d=new Date();
                long time1=d.getTime();
                Hashtable env = new Hashtable();
                try{
                    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
                    env.put(Context.PROVIDER_URL, "ldap://"+lp[i][0]+":"+lp[i][1]);
                    env.put(Context.SECURITY_AUTHENTICATION, "simple");
                    env.put("com.sun.jndi.ldap.connect.timeout", "500");
                    ctx=new InitialDirContext(env);
                    if(ctx!=null){
                        Date d1=new Date();
                        long time2 = d1.getTime();
                        // A connection that completes within the same millisecond also yields 0
                        // and is then skipped by the minimum search like a failure.
                        time[i]=(time2-time1);
                        ctx.close();
                        m++;
                    }else{
                        time[i]=0L;
                        ctx.close();
                    }
                    }catch(Exception e){
                        time[i]=0L;
                    }
                }
                if(m==0){
                    logger.info("所有给定LDAP都无法连接！");
                    throw new Exception("所有给定LDAP都无法连接！");
                }
                long temp = time[0];
                for(int j=0;j<time.length;j++){
                    // The minimum search ignores zeros: while temp is 0, the current entry is
                    // taken. For example, with times {0,40,25}, j=0 keeps k=0, j=1 takes 40, and
                    // j=2 takes 25, so k=2. On ties the earlier index wins.
                    if((temp==0L) || (time[j]!=0L && temp>time[j])){
                        k=j;//index
                        temp=time[j];//min
                    }else{
                        continue;
                    }
                }
            // flag is dereferenced here, so a null flag throws and is reported as LDAPException.
            if(flag.equals("pki"))
                logger.info("所选PKI LDAP为："+lp[k][0]);
            else
                logger.info("所选PMI LDAP为："+lp[k][0]);
            String[] s={lp[k][0],lp[k][1]};
            /**
             * 交换第一个与最小的内容
             */
            if(flag.equals("pki")){
                List nv = new Vector();
                // v holds lp's rows in order, so moving index k to the front turns [A,B,C] with
                // k=2 into [C,A,B]; other flags leave refer unchanged.
                nv.add(v.remove(k));
                for(int i=0;i<v.size();i++){
                    nv.add(v.get(i));
                }
                setReferParam(nv);
            }
            return s;
       }catch(Exception e){
            logger.info("LDAP连接异常"+e.toString());
            throw new LDAPException("LDAP连接异常");
        }finally{
            // ctx still points to the last context created in the loop, which the loop has already
            // closed.
            if(ctx!=null){
                ctx.close();
            }
        }
    }

    public List getPMIParam() {
        return pmirefer;
    }

    public List getReferParam() {
        return refer;
    }

    public void setPMIParam(List v){
        pmirefer=v;
    }

    public void setReferParam(List v){
        refer=v;
    }


}

/*
 * Creates an LDAPConfig and a PMIDataWorker and prints any exception raised while constructing
 * them.
 */
package jit.pms.certdistribution;

/** 该类为主类用来验证类中创建是否正常
 */
public class test {
    public static void main(String[] args){
    	try{
    		LDAPConfig config = new LDAPConfig();    	
    		PMIDataWorker work = new PMIDataWorker();
    	}catch(LDAPException ex){
    		System.out.println(ex.getDescription());
    	}
    	catch(Exception e){
    	    System.out.println("错误："+e.toString());
    	}
    }
}

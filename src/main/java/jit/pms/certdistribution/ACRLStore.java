/*
 * Publishes a certificate revocation list as an LDAP x509CRL entry. The constructor starts an
 * attribute set with object classes top and x509CRL. The setters add the issuer, update times and
 * version, and addACRL adds the list itself and writes the entry. setIssuer must be called before
 * addACRL, because the entry's DN is built from the issuer.
 */
package jit.pms.certdistribution;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

public class ACRLStore
{
    private String DPName = null;
    private String acrlIssuer = null;

    private Attributes attributes = null;
    private LDAPOperation operation = null;

    public ACRLStore(String ACRLDPName) throws LDAPException
    {
        this.DPName = ACRLDPName;
        // Passing true makes attribute IDs case-insensitive. put replaces any attribute with the
        // same ID, so calling a setter or addACRL again overwrites the earlier value.
        attributes = new BasicAttributes(true);
        Attribute att = new BasicAttribute("objectclass");
        att.add("top");
        att.add("x509CRL");
        attributes.put(att);
        operation = new LDAPOperation();
    }
    public void addACRL(byte[] acrl) throws LDAPException
    {
        Attribute attribute = new BasicAttribute("certificateRevocationList");
        attribute.add(acrl);
        attributes.put(attribute);
        //操作LDAP
        String acrlDN = "cn=" + DPName + "," + acrlIssuer;
        // An existing entry is deleted and then re-added with the full attribute set. Otherwise
        // the entry is added only when the issuer entry exists. If neither exists, nothing is
        // written and only a message is printed.
        if(operation.IsExitEntry(acrlDN))
        {
            operation.delete(acrlDN);
            operation.add(acrlDN, attributes);
            System.out.println("发布证书撤销列表在IF中:" + acrlDN);
        }
        else if(operation.IsExitEntry(acrlIssuer))
        {
            operation.add(acrlDN, attributes);
            System.out.println("发布证书撤销列表在ELSE IF中:" + acrlDN);
        }
        else
            System.out.println("ACRL颁发者节点不存在，不能发布证书撤销列表！");
    }

    public void setIssuer(String acrlIssuer) throws LDAPException
    {
        this.acrlIssuer = acrlIssuer;
        attributes.put(new BasicAttribute("x509issuer", acrlIssuer));
    }

    public void setNextUpdate(String nextUpdate) throws LDAPException
    {
        attributes.put(new BasicAttribute("x509crlNextUpdate", nextUpdate));
    }

    public void setThisUpdate(String thisUpdate) throws LDAPException
    {
        attributes.put(new BasicAttribute("x509crlThisUpdate", thisUpdate));
    }

    public void setVersion(String version) throws LDAPException
    {
        attributes.put(new BasicAttribute("x509version", version));
    }
}

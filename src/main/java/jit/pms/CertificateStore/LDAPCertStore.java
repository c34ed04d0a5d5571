/*
 * Reads attribute certificates, CRLs and a CA certificate from an LDAP directory through JNDI. The
 * caller first calls setCertStoreParameters, which opens the DirContext kept in ctx and records
 * the base DN, and then setFilter, which keeps the filter's condition table. Each query method
 * turns those conditions into a search base or an LDAP filter and passes it to search. search runs
 * a subtree search and returns one Attributes per hit, from which the query pulls a named binary
 * attribute. A referral becomes ReferException and any other NamingException becomes
 * CertStoreException.
 */
package jit.pms.CertificateStore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LDAPCertStore implements ICertStore {

    /**
     * Set by getConnection; it stays null until setCertStoreParameters succeeds, so every query
     * and close need that call first.
     */
    private DirContext ctx = null;
    /**
     * The same table object that CommonFilter holds, so the removals in getCertificates also empty
     * the caller's filter.
     */
    private Hashtable iFilter = null;
    /**
     * Starts as the parameters' base DN; getCRLs, getCRLString and getRootCert may overwrite it
     * from the filter, and the new value stays for later calls.
     */
    private String baseDN = null;
    X509Certificate certs = null;

    private String caPosition;
    private String crlPosition;

    public LDAPCertStore() {
    }

    /**
     * Builds an OR filter with one term per condition value, e.g. {x509serialNumber="12, 34"}
     * gives "(|(x509serialNumber=12)(x509serialNumber=34))". It returns one AttrCertAndInfo per
     * hit, holding the certificate bytes and the holder serial number. A hit that lacks either
     * attribute aborts the whole call with CertStoreException.
     */
    public Collection getCertificates() throws CertStoreException, ReferException {
        String filter = "(|";
        Collection acList = new Vector();
        String[] attrs = {"attributeCertificateAttribute", "x509acHolderPKCSerialNumber"};
        // Each pass handles one condition and removes it, so the loop ends once the table is
        // empty; the filter's conditions must be set again before another call.
        while (iFilter.elements().hasMoreElements()) {
            String filterKey = (String) iFilter.keys().nextElement();
            // A certificate condition is matched through its subject DN against the holder DN
            // attribute, while any other key is used directly as the attribute name.
            if (filterKey.equals("x509Certificate")) {
                X509Certificate filterValue = (X509Certificate) iFilter.values().iterator().next();
                String subjectDN = filterValue.getSubjectDN().getName();
                filter = filter + "(x509acHolderDN=" + escapeFilterValue(subjectDN) + ")";
            } else {
                String filterValue = (String) iFilter.values().iterator().next();
                // A value is split on commas and each trimmed part becomes its own term.
                StringTokenizer st = new StringTokenizer(filterValue, ",");
                while (st.hasMoreTokens()) {
                    String valuePart = st.nextToken();
                    valuePart = valuePart.trim();
                    filter = filter + "(" + filterKey + "=" + escapeFilterValue(valuePart) + ")";
                }
            }
            iFilter.remove(filterKey);
        }
        // Closes the "(|" opened above.
        filter = filter + ")";


        Vector certs = this.search(baseDN, filter, attrs);


        if (certs != null) {
            for (int i = 0; i < certs.size(); i++) {
                Attributes ac = (Attributes) certs.get(i);
                Attribute attr = ac.get("attributeCertificateAttribute");
                Attribute holderSNAttr = ac.get("x509acHolderPKCSerialNumber");

                byte cert_bytes[] = null;
                String holderSN = null;
                try {
                    // get() returns only the first value; the byte[] cast depends on the
                    // binary-attribute setting added in setCertStoreParameters. A missing
                    // attribute gives a null Attribute, whose NullPointerException lands in the
                    // catch below.
                    cert_bytes = (byte[]) attr.get();
                    holderSN = (String) holderSNAttr.get();

                    AttrCertAndInfo attTemp = new AttrCertAndInfo();
                    attTemp.setInfo(holderSN);
                    attTemp.setCert(cert_bytes);
                    acList.add(attTemp);
                } catch (Exception ex) {

                    throw new CertStoreException("此证书没有在LDAP上发布", "");
                }
            }
        }
        return acList;
    }

    /**
     * Uses the x509Issuer condition, if present, as the search base; the filter matches every
     * entry under it. Every value of the CRL attribute in every hit is added as a byte array.
     */
    public Collection getCRLs() throws CertStoreException, ReferException {
        Collection crlList = new Vector();
        String attrs[] = {"certificateRevocationList"};

        Enumeration filterKeys = iFilter.keys();
        // Only reads keys and values, so the filter stays usable for later calls.
        for (int i = 0; i < iFilter.size(); i++) {
            String filterKey = (String) filterKeys.nextElement();
            String filterValue = (String) iFilter.get(filterKey);
            if (filterKey.equals("x509Issuer")) {
                baseDN = filterValue;
            }
        }

        String filter = "(objectClass=*)";

        Vector crls = this.search(baseDN, filter, attrs);


        if (crls != null) {
            for (int i = 0; i < crls.size(); i++) {
                Attributes ac = (Attributes) crls.get(i);
                Attribute attr = ac.get("certificateRevocationList;binary");
                // An entry holding several CRL values adds one byte array for each value.
                for (int j = 0; j < attr.size(); j++) {
                    byte[] cert = null;
                    try {
                        cert = (byte[]) attr.get(j);
                    } catch (NamingException ex) {
                        throw new CertStoreException("Ldap组件字节数据转为base64时出错");
                    }
                    crlList.add(cert);
                }
            }
        }
        return crlList;
    }

    /**
     * Like getCRLs but limited to cRLDistributionPoint entries, and it returns one array: each
     * value overwrites crl, so the last value of the last hit is returned.
     */
    public byte[] getCRLString() throws CertStoreException, ReferException {
        String attrs[] = {"certificateRevocationList"};

        Enumeration filterKeys = iFilter.keys();
        for (int i = 0; i < iFilter.size(); i++) {
            String filterKey = (String) filterKeys.nextElement();
            String filterValue = (String) iFilter.get(filterKey);
            if (filterKey.equals("x509Issuer")) {
                baseDN = filterValue;
            }
        }

        String filter = "(objectClass=cRLDistributionPoint)";
        // search throws on zero hits, so the list here always has at least one element.
        List crlList = this.search(baseDN, filter, attrs);

        byte[] crl = null;

        Attributes ac;
        Attribute attr;
        for (int i = 0; i < crlList.size(); i++) {
            ac = (Attributes) crlList.get(i);
            attr = ac.get("certificateRevocationList;binary");
            try {
                for (int j = 0; j < attr.size(); j++) {
                    crl = (byte[]) attr.get(j);

                }
            } catch (NamingException ex) {
                throw new CertStoreException("Ldap组件字节数据转为base64时出错");
            }
        }
        return crl;
    }

    /**
     * Uses the x509Holder condition as the search base, searches pkica entries, keeps the last
     * cACertificate value found and parses it as an X.509 certificate. A parse failure becomes
     * CertStoreException with the cause text appended.
     */
    public X509Certificate getRootCert() throws CertStoreException, ReferException {
        X509Certificate root = null;
        String[] attStr = {"cACertificate"};
        Enumeration filterKeys = iFilter.keys();
        for (int i = 0; i < iFilter.size(); i++) {
            String filterKey = (String) filterKeys.nextElement();
            String filterValue = (String) iFilter.get(filterKey);
            if (filterKey.equals("x509Holder")) {
                baseDN = filterValue;
            }
        }
        Attributes atts;
        Attribute att;
        String filter = "(objectClass=pkica)";
        List rootList = this.search(baseDN, filter, attStr);
        byte[] cacert = null;
        for (int i = 0; i < rootList.size(); i++) {
            atts = (Attributes) rootList.get(i);
            att = atts.get("cACertificate;binary");
            try {
                for (int j = 0; j < att.size(); j++) {
                    cacert = (byte[]) att.get(j);
                }
            } catch (NamingException ex1) {
                throw new CertStoreException("Ldap组件字节数据转为base64时出错");
            }
        }
        InputStream is = new ByteArrayInputStream(cacert);
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            root = (X509Certificate) cf.generateCertificate(is);
            is.close();
        } catch (Exception ex) {
            throw new CertStoreException("生成X509Certificate实例出错" + ex.toString());
        }
        return root;
    }

    /**
     * Keeps a reference to the table rather than a snapshot, so conditions added to the filter
     * later still apply to later queries.
     */
    public void setFilter(IFilter selector) throws CertStoreException {
        if (selector == null) {
            throw new CertStoreException("设置查询条件时参数不能为空");
        }
        iFilter = selector.getConditions();

    }

    /**
     * Adds the binary-attribute property to the parameters' own table, so JNDI returns
     * attributeCertificateAttribute values as byte arrays. It then connects at once, so a bad host
     * or port fails here. The base DN is null if the parameters never set one.
     */
    public void setCertStoreParameters(ICertStoreParameters params) throws CertStoreException {

        if (params == null) {
            throw new CertStoreException("设置LDAP连接参数时参数不能为空");
        }
        Hashtable env = params.getParameters();
        env.put("java.naming.ldap.attributes.binary", "attributeCertificateAttribute");
        baseDN = params.getLDAPBaseDN();
        ctx = this.getConnection(env);
    }

    public void close() throws CertStoreException {
        try {
            ctx.close();
        } catch (NamingException ex) {
            throw new CertStoreException("ldap关闭连接时出错" + ex.toString());
        }
    }

    public String getType() {
        return this.getClass().getName();
    }

    /**
     * Escapes the five special filter characters as a backslash plus two hex digits, e.g. "a(b)*"
     * becomes "a\28b\29\2a". Other characters, including commas and equals signs, pass through
     * unchanged.
     */
    private static String escapeFilterValue(String value) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '*':
                    sb.append("\\2a");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Assigns ctx and also returns it; a connection failure's message includes the NamingException
     * text.
     */
    private DirContext getConnection(Hashtable env) throws CertStoreException {

        if (env == null) {
            throw new CertStoreException("LDAP连接参数不能为空");
        }
        try {
            ctx = new InitialDirContext(env);
        } catch (NamingException e) {
            throw new CertStoreException("LDAP连接时出错,请检查连接参数设置" + e.toString());
        }
        return ctx;
    }

    /**
     * Rejects an empty filter or "(&)", searches the whole subtree under the base and asks only
     * for attrs. It returns one Attributes per entry, and zero hits throws, so a caller never gets
     * an empty result.
     */
    private Vector search(String baseDN, String filter, String[] attrs) throws CertStoreException, ReferException {
        if (filter == null || filter.trim().equals("") || filter.equals("(&)")) {
            throw new CertStoreException("您没有设置查询条件");
        }
        Vector certList = new Vector();
        NamingEnumeration tResults = null;
        SearchControls tConstraints = new SearchControls();
        tConstraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
        try {
            tResults = ctx.search(baseDN, filter, attrs, tConstraints);
        } catch (NamingException ex) {
            // A referral is recognised by the exception class name appearing in its text.
            if (ex.toString().indexOf("LdapReferralException") != -1) {
                throw new ReferException("目录服务器引用异常");
            } else {
                throw new CertStoreException("查询节点时出错发生NamingException异常" + ex.toString());
            }
        }
        try {
            // Copies every result into a list so that callers can index it.
            while (tResults != null && tResults.hasMore()) {
                SearchResult tSearchRel = (SearchResult) tResults.next();
                Attributes attr = tSearchRel.getAttributes();
                certList.add(attr);

            }
        } catch (NamingException ex) {
            throw new CertStoreException("获得查询结果时出错发生NamingException异常" + ex.toString());
        }
        if (certList.isEmpty()) {
            throw new CertStoreException("请重新设定查询条件，此证书没有在LDAP上发布");
        }
        return certList;
    }
}

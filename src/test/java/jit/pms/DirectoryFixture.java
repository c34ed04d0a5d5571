package jit.pms;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import jit.pms.certdistribution.DistributionInfo;
import jit.pms.certdistribution.LDAPConfig;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * The in-memory LDAP directory of the tests (suffix c=cn, no schema checking, on 127.0.0.1), and
 * the files the code reads from the JRE home, put back as they were after the tests.
 */
public final class DirectoryFixture {
    /**
     * Every file handed out by jreFile, so that restoreJreFiles can put each back.
     */
    private static final List<File> JRE_FILES = new ArrayList<File>();

    private DirectoryFixture() {
    }

    public static InMemoryDirectoryServer start(String ldif) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("c=cn");
        // No schema, so entries with any objectClass, such as x509AC, can be added.
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getByName("127.0.0.1"), 0, null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        if (ldif != null) {
            // true clears existing entries before importing the LDIF file at this path.
            server.importFromLDIF(true, ldif);
        }
        server.startListening();
        return server;
    }

    /** A file in the JRE home that the tests write or make the code write; an earlier one is kept aside. */
    public static File jreFile(String name) {
        File file = new File(System.getProperty("java.home"), name);
        // Only the first request for a file moves the real one aside. An existing .before-tests
        // copy is never overwritten, so a run cut short keeps the real file.
        if (!JRE_FILES.contains(file)) {
            File saved = new File(file.getPath() + ".before-tests");
            // If the rename fails, the restore would delete the real file, so stop here.
            if (file.exists() && !saved.exists() && !file.renameTo(saved)) {
                throw new IllegalStateException("cannot keep " + file + " aside");
            }
            JRE_FILES.add(file);
        }
        return file;
    }

    /** An empty directory (only c=cn), and ldapInfo.ini in the JRE home pointing at it, loaded by LDAPConfig. */
    public static InMemoryDirectoryServer startWithLdapInfo() throws Exception {
        InMemoryDirectoryServer server = start(null);
        // start(null) imports nothing, so the base entry is added by hand.
        server.add("dn: c=cn", "objectClass: country", "c: cn");
        PkiFixture.write(jreFile("ldapInfo.ini"), ("IP=127.0.0.1\nPort=" + server.getListenPort()
                + "\nBasedn=c=cn\n").getBytes("US-ASCII"));
        // LDAPConfig reads ldapInfo.ini as it is constructed, so this must follow the write.
        new LDAPConfig();
        return server;
    }

    public static void stop(InMemoryDirectoryServer server) {
        if (server != null) {
            server.shutDown(true);
        }
        // Files are restored even when no server was started.
        restoreJreFiles();
    }

    /** What LDAPStore publishes for an attribute certificate of AA_DN. */
    public static DistributionInfo acInfo(String serial, String holderSN, String pkcIssuerDN, byte[] ac)
            throws Exception {
        DistributionInfo info = new DistributionInfo();
        info.setSerialNumber(serial);
        info.setACIssuer(PkiFixture.AA_DN);
        info.setHolderSN(holderSN);
        info.setPKCIssuerDN(pkcIssuerDN);
        info.setAC(ac);
        return info;
    }

    public static void restoreJreFiles() {
        for (File file : JRE_FILES) {
            // With no saved copy the rename fails and the file written by the tests is simply
            // gone.
            file.delete();
            new File(file.getPath() + ".before-tests").renameTo(file);
        }
        JRE_FILES.clear();
    }
}

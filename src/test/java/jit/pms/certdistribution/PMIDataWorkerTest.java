/*
 * Tests PMIDataWorker, which keeps an application's departments, roles, users, resources,
 * operations and per-user actions as LDAP entries, against an empty in-memory directory set up
 * through ldapInfo.ini. One test builds a tree, reads it back as vectors of hashtables keyed
 * CATEGORY_ID, CATEGORY_PID and the like, changes and deletes nodes; another checks that
 * duplicates, unknown states and missing actions raise LDAPException with a given description.
 */
package jit.pms.certdistribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jit.pms.DirectoryFixture;
import jit.pms.PkiFixture;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

public class PMIDataWorkerTest {
    static final String APP = "cn=app1,c=cn";
    static final String DEP = "cn=dep1," + APP;
    static InMemoryDirectoryServer server;
    /**
     * A user certificate with serial 255, shared by both tests.
     */
    static X509Certificate cert;

    @BeforeClass
    public static void start() throws Exception {
        server = DirectoryFixture.startWithLdapInfo();
        cert = PkiFixture.userCert("CN=user1,O=Test,C=CN", BigInteger.valueOf(255));
    }

    @AfterClass
    public static void stop() {
        DirectoryFixture.stop(server);
    }

    /**
     * Collects the value of one key from each hashtable in the vector, in vector order.
     */
    static List<String> values(Vector v, String key) {
        List<String> list = new ArrayList<String>();
        for (Object o : v) {
            list.add((String) ((Hashtable) o).get(key));
        }
        return list;
    }

    @Test
    public void keepsTheResourceTree() throws Exception {
        PMIDataWorker w = new PMIDataWorker();
        w.addAppNode("app1");
        w.addDep(APP, "dep1");
        w.addRole(DEP, "role1", "file");
        w.addUser(DEP, "user1", cert, "科员");
        w.addResNode(APP, "res1", "folder");
        // Creates each level of the path below APP, reusing res1, so three resource nodes exist:
        // res1, sub and leaf.
        w.addResNodeBat(APP, "res1/sub/leaf", "file");
        w.addOpt("cn=res1," + APP, "read", "file");

        Hashtable dep = (Hashtable) w.getDepInfo(APP).get(0);
        assertEquals(DEP, dep.get("CATEGORY_ID"));
        assertEquals(APP, dep.get("CATEGORY_PID"));
        assertEquals("dep1", dep.get("CATEGORY_NAME"));
        assertEquals("folder", dep.get("CATEGORY_TYPE"));
        Hashtable user = (Hashtable) w.getUserInfo(APP).get(0);
        assertEquals("cn=user1," + DEP, user.get("CATEGORY_ID"));
        assertEquals("file", user.get("CATEGORY_TYPE"));
        // Serial 255 comes back as 32 lower-case hex digits, zero padded.
        assertEquals("000000000000000000000000000000ff", user.get("pkcsn"));
        // The subject is stored with a space after each comma.
        assertEquals("CN=user1, O=Test, C=CN", user.get("pkcdn"));
        assertEquals("科员", user.get("jitinfo"));
        // The department is a folder and the user a file, listed in that order.
        assertEquals("[folder, file]", values(w.getDepAndUserInfo(APP), "CATEGORY_TYPE").toString());
        assertEquals("[role1]", values(w.getRoleInfo(APP), "CATEGORY_NAME").toString());
        List<String> res = values(w.getResInfo(APP), "CATEGORY_ID");
        assertEquals(3, res.size());
        assertTrue(res.contains("cn=leaf,cn=sub,cn=res1," + APP));
        assertEquals("[file]", values(w.getOpt(APP), "CATEGORY_TYPE").toString());

        String resDn = "cn=res1," + APP;
        // An action value is "serial|actions"; modifyAction replaces ff's value.
        w.addAction(resDn, "ff", "ff|read,write");
        w.addAction(resDn, "ee", "ee|read");
        w.modifyAction(resDn, "ff", "ff|write");
        Vector priv = w.getOneUserInfo(APP, "ff");
        assertEquals("ff|write", ((Hashtable) priv.get(0)).get("action"));
        assertEquals(resDn, ((Hashtable) priv.get(0)).get("resoid"));
        w.delUserAction(resDn, "ff");
        assertEquals(0, w.getOneUserInfo(APP, "ff").size());
        assertEquals(1, w.getOneUserInfo(APP, "ee").size());
        // a folder's own actions, whatever those below it or the serial: none of them has dd or cc
        String leafDn = "cn=leaf,cn=sub," + resDn;
        // dd has an action only on leaf; the modifyAction calls on the folder add nothing for dd
        // or cc there and leave leaf's value as it was.
        w.addAction(leafDn, "dd", "dd|read");
        w.modifyAction(resDn, "dd", "dd|write");
        w.modifyAction(resDn, "cc", "cc|read");
        try {
            w.delUserAction(resDn, "dd");
            fail("dd has no action on the folder itself");
        } catch (LDAPException e) {
            assertEquals("指定的资源节点下无权限信息！", e.getDescription());
        }
        assertEquals("ee|read", ((Hashtable) w.getOneUserInfo(APP, "ee").get(0)).get("action"));
        assertEquals(leafDn, ((Hashtable) w.getOneUserInfo(APP, "dd").get(0)).get("resoid"));
        assertEquals("dd|read", ((Hashtable) w.getOneUserInfo(APP, "dd").get(0)).get("action"));

        // Renaming keeps the department's DN; only CATEGORY_NAME changes.
        w.modifyDep(DEP, "dep2");
        dep = (Hashtable) w.getDepInfo(APP).get(0);
        assertEquals(DEP, dep.get("CATEGORY_ID"));
        assertEquals("dep2", dep.get("CATEGORY_NAME"));
        // Replaces the user's info, keeping the certificate serial and parent.
        w.modifyUser("cn=user1," + DEP, cert, "主任");
        user = (Hashtable) w.getUserInfo(APP).get(0);
        assertEquals("主任", user.get("jitinfo"));
        assertEquals("000000000000000000000000000000ff", user.get("pkcsn"));
        assertEquals(DEP, user.get("CATEGORY_PID"));

        assertTrue(w.isExist("cn=role1," + DEP));
        w.delNode("cn=role1," + DEP);
        assertFalse(w.isExist("cn=role1," + DEP));
        // false removes only what lies below res1, true removes DEP itself as well.
        w.delTreeNode("cn=res1," + APP, false);
        assertTrue(w.isExist("cn=res1," + APP));
        assertFalse(w.isExist("cn=sub,cn=res1," + APP));
        w.delTreeNode(DEP, true);
        assertFalse(w.isExist(DEP));
    }

    @Test
    public void duplicatesOtherStatesAndMissingActionsAreRefused() throws Exception {
        PMIDataWorker w = new PMIDataWorker();
        w.addAppNode("app2");
        // Each case pairs an operation with the start of the description it must raise.
        String[][] cases = {{"app", "重复添加应用节点！"}, {"dep", "重复添加部门节点！"}, {"state", "节点状态只允许为file或者folder！"},
            {"action", "指定的资源节点下无权限信息！"}, {"user", "修改LDAP错误"}};
        // Added once before the loop, so the "dep" case adds it a second time.
        w.addDep("cn=app2,c=cn", "d");
        for (String[] c : cases) {
            try {
                switch (c[0]) {
                case "app": w.addAppNode("app2"); break;
                case "dep": w.addDep("cn=app2,c=cn", "d"); break;
                case "state": w.addResNode("cn=app2,c=cn", "r", "file1"); break;
                // Modifying a user entry that does not exist fails with the LDAP modify error.
                case "user": w.modifyUser("cn=nobody,cn=app2,c=cn", null, "x"); break;
                default: w.delUserAction("cn=app2,c=cn", "ff"); break;
                }
                fail(c[0]);
            } catch (LDAPException e) {
                // Only the start of the description is compared, since it may carry more text.
                assertTrue(e.getDescription(), e.getDescription().startsWith(c[1]));
            }
        }
    }

    @Test
    public void theExampleProgramConnectsWithLdapInfoIni() throws Exception {
        // The example program must run against the configured directory without printing anything.
        assertEquals("", PkiFixture.stdout(() -> test.main(new String[0])));
    }
}

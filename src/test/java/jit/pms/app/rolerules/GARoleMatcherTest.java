/*
 * Tests GARoleMatcher, which reads an XML rule set from a string or a stream and matches a map of
 * values against its global, extended and custom role sets. Each rule is a Role with an Operater
 * (AND or OR) over child conditions, each using EQ or UNEQ. Results are folded into "code name
 * type;" strings for comparison, and malformed rules are expected to fail with MatchException. The
 * last test runs the Demo example on GA43RoleRules.xml copied from two directories above the
 * working directory.
 */
package jit.pms.app.rolerules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

import jit.pms.PkiFixture;

import org.junit.Test;

public class GARoleMatcherTest {
    /**
     * E2 is an OR role with no conditions, and C1 writes its operators in lower case, which the
     * matcher is expected to accept.
     */
    static final String RULES = "<RuleSet><RoleSet>"
            + "<GlobalRoleSet><Role Code='G1' Name='全局' Operater='AND'>"
            + "<Province Operater='EQ'>01</Province><City Operater='UNEQ'>05</City></Role></GlobalRoleSet>"
            + "<ExtendedRoleSet><Role Code='E1' Name='扩展' Operater='OR'>"
            + "<Position Operater='EQ'>0001</Position><Position Operater='EQ'>0002</Position></Role>"
            + "<Role Code='E2' Name='空' Operater='OR'/></ExtendedRoleSet>"
            + "<CustomRoleSet><Role Code='C1' Name='自定义' Operater='and'>"
            + "<Station Operater='uneq'>99</Station></Role></CustomRoleSet>"
            + "</RoleSet></RuleSet>";

    /**
     * Reads the arguments as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
     */
    static HashMap values(String... pairs) {
        HashMap map = new HashMap();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * The type printed is 0 for global, 1 for extended and 2 for custom roles, as the expected
     * strings show.
     */
    static String codes(Role[] roles) {
        StringBuilder b = new StringBuilder();
        for (Role r : roles) {
            b.append(r.getCode()).append(' ').append(r.getName()).append(' ').append(r.getType()).append(';');
        }
        return b.toString();
    }

    @Test
    public void matchesRolesOfEachSetFromStringAndStream() throws Exception {
        // Province equals 01, City is not 05, Position matches the second EQ and Station is not
        // 99, so G1, E1 and C1 match; E2, having no condition, does not.
        HashMap map = values("Province", "01", "City", "02", "Position", "0002", "Station", "01");
        String all = "G1 全局 0;E1 扩展 1;C1 自定义 2;";
        assertEquals(all, codes(new GARoleMatcher(RULES).match(map)));
        assertEquals(all, codes(new GARoleMatcher(new ByteArrayInputStream(RULES.getBytes("UTF-8"))).match(map)));
        // The GBK declaration does not stop the string form from parsing the same rules.
        assertEquals(all, codes(new GARoleMatcher("<?xml version='1.0' encoding='GBK'?>" + RULES).match(map)));
    }

    @Test
    public void eachOperatorDecidesItsRole() throws Exception {
        RoleMatcher m = new GARoleMatcher(RULES);
        // EQ fails on another value, UNEQ on the same one, OR with no child that matches
        assertEquals("C1 自定义 2;", codes(m.match(values("Province", "01", "City", "05", "Station", "01"))));
        // a missing value fails EQ and UNEQ alike
        assertNull(m.match(values("Province", "02")));
    }

    @Test
    public void aNodeWithoutOperaterOrWithAnUnknownOneIsRefused() throws Exception {
        // The first rule's condition has no Operater, the second uses an unknown one.
        String[] bad = {"<RuleSet><RoleSet><GlobalRoleSet><Role Code='G' Name='n' Operater='AND'>"
                + "<Province>01</Province></Role></GlobalRoleSet></RoleSet></RuleSet>",
            "<RuleSet><RoleSet><GlobalRoleSet><Role Code='G' Name='n' Operater='XOR'/>"
                + "</GlobalRoleSet></RoleSet></RuleSet>"};
        for (String xml : bad) {
            try {
                new GARoleMatcher(xml).match(values("Province", "01"));
                fail(xml);
            } catch (MatchException e) {
                // The error is accepted whether the constructor or match raises it, as long as it
                // names Operater.
                assertTrue(e.getDesc(), e.getDesc().contains("Operater"));
            }
        }
        try {
            // Malformed XML is refused already by the constructor.
            new GARoleMatcher("<RuleSet>");
            fail("not XML");
        } catch (MatchException e) {
            assertEquals("角色匹配规则XML不符合格式！", e.getDesc());
        }
    }

    @Test
    public void demoPrintsTheRolesOfTheShippedRules() throws Exception {
        Files.copy(new File("../../GA43RoleRules.xml").toPath(), new File("GA43RoleRules.xml").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        String out = PkiFixture.stdout(() -> Demo.main(new String[0]));
        assertEquals("1300001 部机关民警 0\n1300002 领导 1\n", out);
    }
}

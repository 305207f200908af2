/*
 * Tests the salary admin-org list plugins against the in-memory store. data() registers three
 * entity types and writes five orgs whose long numbers form a "!"-separated tree, and each org
 * gets one row in haos_adminstruct and one in the t7_orglist list. Each test sets a user and
 * grants, opens a list through open(), then reads the plugins by position: index 0 is cast to the
 * permission plugin, and indexes 1 and 2 to tree plugins. The static ids r, a, b, c and d are
 * shared by every test, so data() must run first and no test may change those rows.
 */
package kd.swc.hsbp.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.HRFilterFieldItemInfo;
import kd.hr.hbp.formplugin.web.util.perm.HRPermUtil;

class AdminOrgListTest {
    /**
     * VIEW is the permission item passed to each grant on the list entity E.
     */
    static final String E = "t7_orglist", VIEW = "47150e89000000ac";
    /** Orgs t7, t7!01, t7!01!02, t7!01!02!05, t7!01!020 in haos_adminstruct and in the list. */
    static Long r, a, b, c, d;

    /**
     * Tree plugin whose permission filter field is t7org. The tree filter test expects the plugin
     * at index 2 to report this field, while index 1 reports adminorg.
     */
    public static class T7Tree extends SWCAdminOrgTreeList {
        @Override
        protected String getAdminOrgPermFilterField() { return "t7org"; }
    }

    @BeforeAll
    static void data() {
        MainEntityType org = new MainEntityType("t7_org"), struct = new MainEntityType("haos_adminstruct"), list = new MainEntityType(E);
        struct.add(new BasedataProp("adminorg", "", "t7_org"), new FieldProp("structlongnumber", ""));
        list.add(new BasedataProp("adminorg", "", "t7_org"), new FieldProp("longnumber", ""));
        List.of(org, struct, list).forEach(EntityMetadataCache::register);
        Long[] ids = new Long[5];
        String[] lns = {"t7", "t7!01", "t7!01!02", "t7!01!02!05", "t7!01!020"};
        // The same index i ties each org's id to its long number, so r through d below follow the
        // order of lns.
        for (int i = 0; i < 5; i++) {
            DynamicObject o = DataStore.save(new DynamicObject(org));
            ids[i] = o.getLong("id");
            save(struct, o, "structlongnumber", lns[i]);
            save(list, o, "longnumber", lns[i]);
        }
        r = ids[0]; a = ids[1]; b = ids[2]; c = ids[3]; d = ids[4];
    }

    private static void save(MainEntityType type, DynamicObject org, String field, String ln) {
        DynamicObject row = new DynamicObject(type);
        row.set("adminorg", org);
        row.set(field, ln);
        DataStore.save(row);
    }

    /**
     * With no parent the list opens as a top-level page. With a parent it opens as a lookup child
     * and is fetched back by its page id, which lets the lookup test see the parent form.
     */
    private static ListView open(FormView parent, String appId) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_list");
        p.setBillFormId(E);
        p.setAppId(appId);
        if (parent == null) {
            return (ListView) FormView.open(p);
        }
        p.setLookUp(true);
        parent.showForm(p);
        return (ListView) parent.getView(p.getPageId());
    }

    private static SWCAdminOrgPermList perm(ListView v) { return (SWCAdminOrgPermList) v.getPlugins().get(0); }

    private static SWCAdminOrgTreeList tree(ListView v, int i) { return (SWCAdminOrgTreeList) v.getPlugins().get(i); }

    /**
     * getAllTreeOrgIds holds string ids, while getPermOrgs and getAdminOrgIds hold longs, so
     * expected ids are turned into strings here.
     */
    private static Set<String> str(Long... ids) { return Set.of(ids).stream().map(String::valueOf).collect(Collectors.toSet()); }

    @Test
    void permListGivesGrantedOrgsWithTheirAncestors() {
        RequestContext.get().setUserId("700701");
        // Granting c (t7!01!02!05) keeps c as the only permitted org but exposes its ancestors b,
        // a and r in the tree.
        HRMServiceHelper.grant(700701L, E, VIEW, c);
        ListView view = open(null, "t7app");
        assertEquals(List.of(c), perm(view).getPermOrgs());
        assertEquals(str(c, b, a, r), Set.copyOf(perm(view).getAllTreeOrgIds()));
        assertEquals(Set.of(c), perm(view).getAdminOrgIds());
        assertEquals(Set.of(c), tree(view, 1).getAdminOrgIds());

        // Opening with a null app id yields no admin orgs from either plugin, even though the
        // grant still exists.
        ListView noApp = open(null, null);
        assertEquals(Set.of(), perm(noApp).getAdminOrgIds());
        assertEquals(Set.of(), tree(noApp, 1).getAdminOrgIds());
    }

    @Test
    void treeNodeFiltersToItsOrgAndDescendantsOnTheOrgField() {
        ListView view = open(null, "t7app");
        // Clicking b keeps b and its child c but not d, because t7!01!020 only shares a string
        // prefix with t7!01!02 and is not below it.
        view.clickTreeNode(b.toString());
        List<QFilter> filters = view.getTreeFilters();
        Set<Long> rows = DataStore.query(E, "adminorg.id o", filters.get(0)).stream().map(o -> o.getLong("o")).collect(Collectors.toSet());
        assertEquals(Set.of(b, c), rows);
        // The second tree filter is an "in" filter on the field from T7Tree's override.
        assertTrue(filters.get(1).toSerializedString().startsWith("{\"p\":\"t7org\",\"cp\":\"in\""));
        HRFilterFieldItemInfo item = tree(view, 2).getHRFilterFieldInfo().getItems().get(0);
        assertEquals(List.of("adminorg", "t7org"), List.of(item.getKey(), item.getField()));
        assertEquals("adminorg", tree(view, 1).getHRFilterFieldInfo().getItems().get(0).getField());

        // Clicking the root r leaves no tree filters at all.
        view.clickTreeNode(r.toString());
        assertEquals(List.of(), view.getTreeFilters());
    }

    @Test
    void lookUpListChecksParentEntityAndItemThroughItsQueryEntity() {
        RequestContext.get().setUserId("700703");
        // Maps the parent form t7_parent to t7_query, so a lookup from that parent checks the item
        // on t7_query. Only the grant on a counts, not b on the parent or c on the list.
        HRPermUtil.setPermConfig("t7_parent", "t7_query", true);
        HRMServiceHelper.grant(700703L, "t7_query", "t7item", a);
        HRMServiceHelper.grant(700703L, "t7_parent", "t7item", b);
        HRMServiceHelper.grant(700703L, E, VIEW, c);
        FormShowParameter parent = DialogPluginTest.form("t7_parent", "permItemId", "t7item");
        ListView view = open(FormView.open(parent), "t7app");
        assertEquals(List.of(a), perm(view).getPermOrgs());
        assertEquals(str(a, r), Set.copyOf(perm(view).getAllTreeOrgIds()));
    }

    @Test
    void orgsAreCachedPerPageAndSuperUserGetsAll() {
        RequestContext.get().setUserId("700704");
        // d is t7!01!020, so its ancestors are a and r. b is left out although its long number is
        // a prefix of d's.
        HRMServiceHelper.grant(700704L, E, VIEW, d);
        ListView view = open(null, "t7app");
        assertEquals(List.of(d), perm(view).getPermOrgs());
        assertEquals(str(d, a, r), Set.copyOf(perm(view).getAllTreeOrgIds()));

        // Making the user a super user leaves the already open view unchanged, so the orgs are
        // cached for that page. A freshly opened page sees every org.
        PermissionServiceHelper.setSuperUser(700704L, true);
        assertEquals(List.of(d), perm(view).getPermOrgs());
        assertEquals(str(d, a, r), Set.copyOf(perm(view).getAllTreeOrgIds()));
        ListView again = open(null, "t7app");
        assertTrue(perm(again).getPermOrgs().containsAll(List.of(r, a, b, c, d)));
        assertTrue(perm(again).getAllTreeOrgIds().containsAll(str(r, a, b, c, d)));
        assertTrue(tree(again, 1).getAdminOrgIds().containsAll(List.of(r, a, b, c, d)));
        PermissionServiceHelper.setSuperUser(700704L, false);
    }
}

/*
 * Tests AsstDimMapLoader.loadAsstdimmaptype on the accounts script, comparing either the whole
 * toString of a loaded mapping or the mapData of one entry. The fixtures and the request context
 * are set once before every test in the class.
 */
package kd.fi.bd.asstdimaptype;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

class AsstDimMapLoaderTest {

    @BeforeAll
    static void load() {
        DB.execute(DBRoute.base, "RUNSCRIPT FROM 'example/accounts.sql'");
        RequestContext.set(new RequestContext("t1", "Tenant", 1L));
    }

    /**
     * The whole toString is compared, so field order, entry order and the null asstdataid of the
     * first entry all count, and any change to a toString format in the vo classes breaks this
     * test.
     */
    @Test
    void loadsFieldMapsEntriesAndMasterIds() {
        // account 1005 has master 1001, assistant data 601 master 600; 602 is not found so keeps its id
        assertEquals("{id=700, fields=[bd_accountview.asstval1(0), bos_assistantdata_detail.asstval2(1)], entries=["
                + "{ids={asstval1=1005, asstval2=601}, data={asstval1=1001, asstval2=600}, asstid=1005, asstMasterId=1001, asstdataid=null, text=Cash (old)}, "
                + "{ids={asstval1=1003, asstval2=602}, data={asstval1=1003, asstval2=602}, asstid=1003, asstMasterId=1003, asstdataid=5, text=Bank A}], "
                + "asstactType={valueType=1, valuesource=bd_accountview, assistanttype=300}}",
                AsstDimMapLoader.loadAsstdimmaptype(700L).toString());
    }

    @Test
    void masterIdsAfterAnEntityWithoutThemAndShowFieldKeys() {
        // bd_measureunits has no masterid and is queried first; the field key asstval2show reads asstval2
        DB.execute(DBRoute.base, "INSERT INTO t_ai_asstdimmaptype VALUES (701, 'M2', 400)");
        DB.execute(DBRoute.base, "INSERT INTO t_ai_asstdimmapfield VALUES (73, 701, 1, 'bd_measureunits', 'asstval1', '0'), "
                + "(74, 701, 2, 'bos_assistantdata_detail', 'asstval2show', '1')");
        DB.execute(DBRoute.base, "INSERT INTO t_ai_asstdimmapentry VALUES (83, 701, 1, 1005, NULL, 'North', 5, 601)");
        // Map.of equality ignores key order but compares values with equals, so the master ids
        // must come back as Long, not Integer, for this to pass.
        assertEquals(Map.of("asstval1", 5L, "asstval2show", 600L),
                AsstDimMapLoader.loadAsstdimmaptype(701L).entrys.get(0).getMapData());
    }
}

package kd.fi.bd.asstdimaptype;

import static org.junit.jupiter.api.Assertions.*;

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

    @Test
    void loadsFieldMapsEntriesAndMasterIds() {
        // account 1005 has master 1001, assistant data 601 master 600; 602 is not found so keeps its id
        assertEquals("{id=700, fields=[bd_accountview.asstval1(0), bos_assistantdata_detail.asstval2(1)], entries=["
                + "{ids={asstval1=1005, asstval2=601}, data={asstval1=1001, asstval2=600}, asstid=1005, asstMasterId=1001, asstdataid=null, text=Cash (old)}, "
                + "{ids={asstval1=1003, asstval2=602}, data={asstval1=1003, asstval2=602}, asstid=1003, asstMasterId=1003, asstdataid=5, text=Bank A}], "
                + "asstactType={valueType=1, valuesource=bd_accountview, assistanttype=300}}",
                AsstDimMapLoader.loadAsstdimmaptype(700L).toString());
    }
}

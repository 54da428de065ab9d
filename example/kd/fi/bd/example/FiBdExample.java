/*
 * Prepares a database from a SQL script and runs one named job against the fi.bd code, printing
 * what the job returns. main takes the script path and the job name. It sets the database URL
 * property, runs the script and sets the request context, then passes the remaining arguments to
 * run. run is one switch: each case turns string arguments into ids, dates or lists, calls one
 * entry point and shapes the result into text or a list. The text index jobs append the
 * textIndexState report to their result. Jobs that start background work wait for the thread
 * service to finish before that report is read.
 */
package kd.fi.bd.example;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterContantParserArgs;
import kd.bos.entity.filter.FilterRow;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.plugin.CustomComparePlugin;
import kd.fi.bd.service.voucher.TempVoucherIndexAdapter;

/**
 * Does the platform's part for one job: opens the stand-in platform on a file database, runs the
 * data file, sets the request context, calls the entry point named by the job and prints its result.
 * Usage: FiBdExample data.sql job [args...]
 */
public class FiBdExample {

    /**
     * With fewer than two arguments it exits with status 2 before touching the database. The final
     * System.exit(0) ends the JVM even if worker threads started by a job are still alive.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: FiBdExample <data.sql> <job> [args...]");
            System.exit(2);
        }
        // A kd.db.url already given with -D wins. Otherwise it defaults to an H2 file database in
        // PostgreSQL mode with lower-case identifiers. The property is set before the first DB
        // call below.
        System.setProperty("kd.db.url", System.getProperty("kd.db.url",
                "jdbc:h2:file:./target/example-db;MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE;AUTO_SERVER=FALSE"));
        // The script path is made absolute before it is put into H2's RUNSCRIPT statement.
        DB.execute(DBRoute.base, "RUNSCRIPT FROM '" + Paths.get(args[0]).toAbsolutePath() + "'");
        // The context is set before any job runs; checktask-scheduled reads it back through
        // RequestContext.get().
        RequestContext.set(new RequestContext("example-tenant", "Example Tenant", 1L));
        // These are the job's own arguments; the array is empty when only the script and the job
        // are given.
        String[] a = Arrays.copyOfRange(args, 2, args.length);
        // The result is printed through its toString, so lists print in bracketed, comma-separated
        // form.
        System.out.println(run(args[1], a));
        System.exit(0);
    }

    /**
     * Indexes into a follow each case's argument comment. Too few arguments throw
     * ArrayIndexOutOfBoundsException and bad numbers or dates throw the parse exceptions; none of
     * these are caught here.
     */
    static Object run(String job, String[] a) throws Exception {
        switch (job) {
            // accounts, account tables, business checks, bill parameters, asst dim maps
            case "isPersonalized":
                return kd.fi.bd.business.service.AccountService.isPersonalized(Long.parseLong(a[0]));
            case "accountIds": // org table [date]: ids of the accounts the org uses on the date (current version without one)
                return kd.fi.bd.util.AccountUtils.getAccountIds(Long.parseLong(a[0]), Long.parseLong(a[1]),
                        a.length > 2 ? java.sql.Date.valueOf(a[2]) : null, null);
            case "leafAccountIds":
                return kd.fi.bd.util.AccountUtils.getLeafAccountIds(Long.parseLong(a[0]), Long.parseLong(a[1]),
                        a.length > 2 ? java.sql.Date.valueOf(a[2]) : null);
            case "accountDOs": // org table date fields...
                // Arguments after the date are passed as the field list; with exactly three
                // arguments it is an empty array. Each account is shown as id:number:name.
                return kd.fi.bd.util.AccountUtils.getAccountDOs(Long.parseLong(a[0]), Long.parseLong(a[1]),
                        java.sql.Date.valueOf(a[2]), null, Arrays.copyOfRange(a, 3, a.length)).stream()
                        .map(d -> d.getLong("id") + ":" + d.getString("number") + ":" + d.getString("name")).toList();
            case "accountDataSet": { // org table date
                java.util.List<Object> ids = new java.util.ArrayList<>();
                // try-with-resources closes the DataSet once its ids are copied, and the ids keep
                // the DataSet's row order.
                try (kd.bos.algo.DataSet ds = kd.fi.bd.util.AccountUtils.getAccountDataSet(Long.parseLong(a[0]),
                        Long.parseLong(a[1]), java.sql.Date.valueOf(a[2]), false, null)) {
                    ds.forEach(r -> ids.add(r.getLong("id")));
                }
                return ids;
            }
            case "baseDataFilter": // org: accounts of the org's base-data filter
                // The filter is applied to bd_accountview, and the ids are sorted so the output
                // does not depend on query order.
                return kd.bos.servicehelper.QueryServiceHelper.query("bd_accountview", "id",
                        kd.fi.bd.util.AccountUtils.getBaseDataFilter(Long.parseLong(a[0])).toArray())
                        .stream().map(d -> d.getLong("id")).sorted().toList();
            case "accountDataFilter": // org table
                // Only getValue of the returned object is printed.
                return kd.fi.bd.util.AccountUtils.getAccountDataFilter(Long.parseLong(a[0]), Long.parseLong(a[1])).getValue();
            case "existUseRange": // table orgs...
                // a[0] is the table, so skip(1) leaves the org ids; the set drops repeated orgs.
                return kd.fi.bd.util.AccountUtils.existUseRangeAccountByOrg(Arrays.stream(a).skip(1)
                        .map(Long::valueOf).collect(java.util.stream.Collectors.toSet()), Long.parseLong(a[0]), null);
            case "queryAccountDataSet": { // org table: id:number of shared and used accounts, by number
                java.util.List<String> rows = new java.util.ArrayList<>();
                try (kd.bos.algo.DataSet ds = kd.fi.bd.util.AccountUtils.queryAccountDataSet(Long.parseLong(a[0]),
                        Long.parseLong(a[1]), "id,number", null, "number,id")) {
                    ds.forEach(r -> rows.add(r.getLong("id") + ":" + r.getString("number")));
                }
                return rows;
            }
            case "superAccMasterIds": // table date numbers...
                // a[0] is the table and a[1] the date; subList(2, ...) collects the account
                // numbers into a set, so duplicates count once.
                return kd.fi.bd.util.AccountUtils.getSuperAccMasterIds(new java.util.HashSet<>(Arrays.asList(a).subList(2, a.length)),
                        Long.valueOf(a[0]), java.sql.Date.valueOf(a[1]));
            case "loadAccounts": // org table
                return kd.fi.bd.util.AccountUtils.loadAccounts(Long.parseLong(a[0]), Long.parseLong(a[1]), true, null,
                        new String[]{"id", "number"}).values().stream().map(d -> d.getLong("id") + ":" + d.getString("number")).sorted().toList();
            case "accountTables": // ids...: id -> number of each table
                // The table ids become a set, and each table is shown as id:number, sorted as
                // text.
                return kd.fi.bd.util.AccountTableUtil.getAccountTableFromDB(Arrays.stream(a).map(Long::valueOf)
                        .collect(java.util.stream.Collectors.toSet()), "number").values().stream()
                        .map(d -> d.getLong("id") + ":" + d.getString("number")).sorted().toList();
            case "usedAccountTables": // ids...
                return kd.fi.bd.util.AccountTableUtil.getUsedAccountTableId(Arrays.stream(a).map(Long::valueOf)
                        .collect(java.util.stream.Collectors.toSet()));
            case "commonAssists": // table
                // Loads the table with id a[0] and passes only its comassistentry collection.
                return kd.fi.bd.util.AccountTableUtil.createCommonAssist(kd.bos.servicehelper.BusinessDataServiceHelper
                        .loadSingle(Long.valueOf(a[0]), "bd_accounttable").getDynamicObjectCollection("comassistentry"));
            case "hasLicense":
                return kd.fi.bd.util.AccountTableUtil.getHasLicense();
            case "bizCheck": { // date org:acc,acc... -> org x account bit mask
                // A LinkedHashMap keeps the orgs in argument order; an org given twice keeps only
                // its later account list.
                java.util.Map<Long, java.util.Set<Long>> orgAccs = new java.util.LinkedHashMap<>();
                for (String p : Arrays.copyOfRange(a, 1, a.length)) {
                    // "1:10,11" splits on ':' into org 1 and then on ',' into the accounts {10,
                    // 11}.
                    orgAccs.put(Long.valueOf(p.split(":")[0]), Arrays.stream(p.split(":")[1].split(","))
                            .map(Long::valueOf).collect(java.util.stream.Collectors.toSet()));
                }
                // Copying the row map into a TreeMap prints the orgs in ascending id order.
                return new java.util.TreeMap<>(kd.fi.bd.util.AccountBizCheckUtil.batchCheckAfterSpecificDate(orgAccs,
                        java.sql.Date.valueOf(a[0])).rowMap());
            }
            case "appId": // app number
                return kd.fi.bd.util.BillParamUtil.getFIBizAppIdByNumber(a[0]);
            case "billParam": // type(string|int|long|decimal|boolean|list) appId key default
                // a[0] selects the typed getter; "string" or any unknown word falls to the string
                // default.
                switch (a[0]) {
                    case "int": return kd.fi.bd.util.BillParamUtil.getIntegerValue(a[1], a[2], Integer.parseInt(a[3]));
                    case "long": return kd.fi.bd.util.BillParamUtil.getLongValue(a[1], a[2], Long.parseLong(a[3]));
                    case "decimal": return kd.fi.bd.util.BillParamUtil.getBigDecimalValue(a[1], a[2], new java.math.BigDecimal(a[3]));
                    case "boolean": return kd.fi.bd.util.BillParamUtil.getBooleanValue(a[1], a[2], Boolean.parseBoolean(a[3]));
                    // The default is split on commas, so "a,b" becomes the list [a, b].
                    case "list": return kd.fi.bd.util.BillParamUtil.getListValue(a[1], a[2], Arrays.asList(a[3].split(",")));
                    default: return kd.fi.bd.util.BillParamUtil.getStringValue(a[1], a[2], a[3]);
                }
            case "removeBillParam": // appId key: removes the key from the cache, then reads it again
                // Only the key a[1] is removed from the cache; the app id a[0] is used just for
                // the read that follows.
                kd.fi.bd.util.BillParamUtil.removeKeyFromCache(a[1]);
                return kd.fi.bd.util.BillParamUtil.getStringValue(a[0], a[1], "(none)");
            case "asstDimMap": // id
                return kd.fi.bd.asstdimaptype.AsstDimMapLoader.loadAsstdimmaptype(Long.valueOf(a[0]));
            case "cacheModuleCode": // name
                // valueOf throws IllegalArgumentException for a name that is not a constant.
                return kd.fi.bd.cache.CacheModule.valueOf(a[0]).getCode();
            // account and distributed transaction checks
            case "checktask":
                return new kd.fi.bd.checktools.account.CheckTask().execute();
            case "checktask-scheduled":
                // The scheduled form gets the current context and an empty parameter map, and
                // returns nothing, so the job reports "done".
                new kd.fi.bd.checktools.account.CheckTask().execute(RequestContext.get(), new java.util.HashMap<>());
                return "done";
            case "versiondate": {
                // Builds a context for account table a[0] that selects every check, with null in
                // both unused slots.
                kd.fi.bd.checktools.account.check.ControlCheckCtx ctx = new kd.fi.bd.checktools.account.check.ControlCheckCtx(
                        null, Long.parseLong(a[0]), kd.fi.bd.checktools.account.check.AccountCheckType.ALL, null);
                // handle runs the checks and stores their rows. The lines returned below are read
                // back from the context in memory, not from the table.
                new kd.fi.bd.checktools.account.check.CheckHandle(ctx).handle();
                return ctx.getTaskExecutionResults().stream()
                        .map(r -> r.pair().getOrgId() + " '" + r.pair().getNumber() + "' " + r.desc()).toList();
            }
            case "dtx":
                return new kd.fi.bd.checktools.dtx.DtxFailedCheck().execute();
            // compare filter and temp voucher index
            case "compare": { // <entity> <props,...> <compareTypeId> [orgIds,...]
                // The period row carries the compare type id a[2]. It is both the current row and
                // the first entry of the row list.
                FilterRow row = new FilterRow("period", null, a[2], null, null);
                List<FilterRow> rows = new ArrayList<>(List.of(row));
                if (a.length > 3) {
                    // An org list adds an "in" row on org.id typed by the id property of bos_org;
                    // "3,4" becomes ["3", "4"].
                    rows.add(new FilterRow("org.id", EntityMetadataCache.getDataEntityType("bos_org").getProperty("id"),
                            "in", Arrays.asList(a[3].split(",")), null));
                }
                // The entity type is narrowed to the listed properties only.
                MainEntityType type = EntityMetadataCache.getSubDataEntityType(a[0], Arrays.asList(a[1].split(",")));
                QFilter filter = new CustomComparePlugin().getFilter(new FilterContantParserArgs(row, rows, type));
                // Prints the filter's text, then the ids of the rows in a[0] that it matches.
                return filter + " -> " + a[0] + " " + QueryServiceHelper.query(a[0], "id", filter.toArray()).stream().map(o -> o.get("id")).toList();
            }
            case "tempvoucherids": { // <limit> [prop=id,id ...]
                List<QFilter> filters = new ArrayList<>();
                // a[0] is the limit, and each later argument is one filter: "entries.id=1,2"
                // becomes entries.id in [1, 2].
                for (String f : Arrays.copyOfRange(a, 1, a.length)) {
                    String[] kv = f.split("=");
                    filters.add(new QFilter(kv[0], "in", Arrays.stream(kv[1].split(",")).map(Long::valueOf).toList()));
                }
                return TempVoucherIndexAdapter.tryGetTempIdsByVoucherQueryFilter(filters, Integer.parseInt(a[0]));
            }
            // budget entries
            case "budgetFromEntryIds": { // entryIds,... bookId periodId: then the rows of those entries' vouchers
                List<Long> ids = Arrays.stream(a[0].split(",")).map(Long::valueOf).toList();
                kd.fi.bd.service.budgetaccounting.BudgetAccountingService.get()
                        .appendBudgetEntriesFromEntryIds(ids, Long.valueOf(a[1]), Long.valueOf(a[2]));
                // Finds the vouchers that own the given entries; distinct keeps one id per voucher
                // even when several of its entries were given.
                List<Object> vids = kd.bos.servicehelper.QueryServiceHelper.query("gl_voucher", "id",
                        new QFilter("entries.id", "in", ids).toArray()).stream().map(d -> d.get("id")).distinct().toList();
                // One line per entry, ordered by bill number and then entry seq, with eight
                // space-separated fields.
                return String.join("\n", kd.bos.servicehelper.QueryServiceHelper.query("example", "gl_voucher",
                        "billno, entries.seq s, entries.id eid, entries.account.number acc, entries.entrydc dc, entries.debitlocal dr, "
                                + "entries.creditlocal cr, entries.edescription d", new QFilter("id", "in", vids).toArray(), "billno, entries.seq")
                        .stream().map(r -> r.get("billno") + " " + r.get("s") + " " + r.get("eid") + " " + r.get("acc") + " "
                                + r.get("dc") + " " + r.get("dr") + " " + r.get("cr") + " " + r.get("d")).toList());
            }
            case "budgetFromVoucherDyn": { // voucherId: then the loaded voucher's rows (not saved)
                kd.bos.dataentity.entity.DynamicObject v = kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(Long.valueOf(a[0]), "gl_voucher");
                // The entries are added to the loaded object only, and nothing is saved.
                kd.fi.bd.service.budgetaccounting.BudgetAccountingService.get().appendBudgetEntriesFromVoucherDyn(v);
                // An entry without a businessnum property prints "(erased)" instead of failing on
                // the read.
                return String.join("\n", v.getDynamicObjectCollection("entries").stream().map(e -> e.get("seq") + " " + e.get("id")
                        + " " + e.getString("account.number") + " " + e.get("entrydc") + " " + e.get("debitlocal") + " "
                        + e.get("creditlocal") + " " + e.get("edescription") + " businessnum=" + (e.containsProperty("businessnum")
                        ? e.get("businessnum") : "(erased)")).toList());
            }
            // voucher text index
            case "textIndexState": { // change records, registered texts with their vouchers, task progress
                StringBuilder sb = new StringBuilder();
                // Each query yields a single text column: change records in id order, each text
                // with its owning voucher ids, and task progress.
                for (String sql : new String[]{
                        "SELECT 'change ' || fsrcid || ' ' || forgid || '/' || fperiodid || ' op' || foptype FROM t_bd_cdcchangerec ORDER BY fid",
                        "SELECT 'text ' || t.forgid || '/' || t.fperiodid || ' \"' || t.fregtext || '\" -> ' || COALESCE(LISTAGG("
                                + "CAST(o.fownerrecid AS VARCHAR), ',') WITHIN GROUP (ORDER BY o.fownerrecid), '') FROM t_bd_regtextinfo t "
                                + "LEFT JOIN t_bd_regtextownership o ON o.fid = t.fid GROUP BY t.fid, t.forgid, t.fperiodid, t.fregtext ORDER BY 1",
                        "SELECT 'progress type' || ftasktype || ' ' || forgid || '/' || fperiodid || ' voucher>' || flastmaxsrcid "
                                + "|| ' change>' || flastmaxsrcentryid FROM t_bd_cdctaskstatus ORDER BY 1"}) {
                    try (kd.bos.algo.DataSet ds = DB.queryDataSet("example", DBRoute.base, sql, null)) {
                        // Every row is appended after a newline, so the report starts with one and
                        // reads cleanly after a result prefix.
                        ds.forEach(r -> sb.append('\n').append(r.getString(0)));
                    }
                }
                return sb.toString();
            }
            case "cdcRegister": // Update|Delete voucherIds,...: the result, then the state
                // The register result is followed directly by the report; textIndexState takes no
                // arguments, so passing a does not matter.
                return new kd.fi.bd.indexing.integrator.CDCServiceGLIntegratorFacade().registerCDCChangedRecord(
                        kd.sdk.fi.bd.service.cdc.CDCRecOperationTypeEnum.valueOf(a[0]),
                        Arrays.stream(a[1].split(",")).map(Long::valueOf).toList()) + run("textIndexState", a).toString();
            case "cdcRaise": { // Update|Delete voucherIds,...: the result, then (the pipe done) the state
                boolean r = new kd.fi.bd.indexing.integrator.CDCServiceGLIntegratorFacade().raiseCDCEvent(
                        kd.sdk.fi.bd.service.cdc.CDCRecOperationTypeEnum.valueOf(a[0]),
                        Arrays.stream(a[1].split(",")).map(Long::valueOf).toList());
                // Waits for the thread service's tasks, so the report is read only after the work
                // started by the event has finished.
                kd.fi.bd.threads.FIConfigurableThreadService.getInstance().waitForAllTasksDone();
                return r + run("textIndexState", a).toString();
            }
            case "cdcRaiseObjects": { // the same through voucher rows (id, org_id, period_id)
                // Uses the indexing enum rather than the SDK enum. The vouchers are read with
                // their org and period aliased to org_id and period_id and passed as
                // DynamicObjects.
                boolean r = kd.fi.bd.indexing.integrator.CDCServiceGLIntegrator.getInstance().raiseCDCEvent(
                        kd.fi.bd.indexing.constant.CDCRecOperationTypeEnum.valueOf(a[0]),
                        kd.bos.servicehelper.QueryServiceHelper.query("gl_voucher", "id, org org_id, period period_id", new QFilter("id", "in",
                                Arrays.stream(a[1].split(",")).map(Long::valueOf).toList()).toArray()).toArray(new kd.bos.dataentity.entity.DynamicObject[0]));
                kd.fi.bd.threads.FIConfigurableThreadService.getInstance().waitForAllTasksDone();
                return r + run("textIndexState", a).toString();
            }
            case "textTask": { // 0|1 groupId orgIds|- periodIds|-: init or process tasks on the default index, then the state
                kd.fi.bd.indexing.integrator.ESTextIndexGLIntegrator gl = kd.fi.bd.indexing.integrator.ESTextIndexGLIntegrator.getInstance();
                // a[0] is parsed as the task type and a[1] is the group id; "-" for orgs or
                // periods passes null.
                gl.startGLVoucherTextProcessTask(Integer.parseInt(a[0]), a[1], gl.getGLVoucherDefaultESTextIndex_SeqNum(),
                        "-".equals(a[2]) ? null : Arrays.stream(a[2].split(",")).map(Long::valueOf).toList(),
                        "-".equals(a[3]) ? null : Arrays.stream(a[3].split(",")).map(Long::valueOf).toList());
                kd.fi.bd.threads.FIConfigurableThreadService.getInstance().waitForAllTasksDone();
                return "done" + run("textIndexState", a);
            }
            case "registerIndex": { // module name: the default index's number, the new index's, it looked up by name
                kd.fi.bd.indexing.integrator.ESTextIndexGLIntegrator gl = kd.fi.bd.indexing.integrator.ESTextIndexGLIntegrator.getInstance();
                // String concatenation runs left to right, so the default index number is read
                // before the new index is registered and looked up.
                return "default=" + gl.getGLVoucherDefaultESTextIndex_SeqNum() + " " + a[1] + "=" + gl.registerGLVoucherDescriptionESIndex(a[0], a[1])
                        + " lookup=" + gl.getRegisterESIndexSeqNum(a[1]);
            }
            case "clearIndex": { // name|number (the default index is registered first): then what the index still holds
                kd.fi.bd.indexing.integrator.ESTextIndexGLIntegrator gl = kd.fi.bd.indexing.integrator.ESTextIndexGLIntegrator.getInstance();
                // The returned number is discarded; the call only has to run before the index is
                // cleared.
                gl.getGLVoucherDefaultESTextIndex_SeqNum();
                // An all-digit argument such as "12" clears by index number; anything else, such
                // as "bd_regtextinfo", clears by name.
                if (a[0].matches("\\d+")) {
                    gl.clearESIndexAllData(Integer.parseInt(a[0]));
                } else {
                    gl.clearESIndexAllData(a[0]);
                }
                // Reuses queryIndex with an empty text, no org or period filter, a page size of
                // 100 and start page 0.
                return "cleared, left: " + run("queryIndex", new String[]{"bd_regtextinfo", "", "-", "-", "100", "0"});
            }
            case "deleteRegText": // orgIds|- periodIds|-: how many texts it deleted
                return kd.fi.bd.indexing.integrator.ESTextIndexGLIntegrator.deleteRegText(
                        "-".equals(a[0]) ? null : Arrays.stream(a[0].split(",")).map(Long::valueOf).toList(),
                        "-".equals(a[1]) ? null : Arrays.stream(a[1].split(",")).map(Long::valueOf).toList());
            case "queryIndex": { // name text orgIds|- periodIds|- pageSize startPage: rows [pk, org, period, regtext]
                List<String> rows = new ArrayList<>();
                kd.fi.bd.indexing.integrator.ESTextIndexGLIntegrator.getInstance().queryESGLVoucherIndex(a[0], a[1],
                        "-".equals(a[2]) ? null : Arrays.stream(a[2].split(",")).map(Long::valueOf).toList(),
                        "-".equals(a[3]) ? null : Arrays.stream(a[3].split(",")).map(Long::valueOf).toList(),
                        Integer.parseInt(a[4]), 1, Integer.parseInt(a[5]), r -> rows.add(Arrays.toString(r)));
                return rows;
            }
            // voucher description query
            case "descQuery": { // pageSize totalPageCnt text [orgId]: a voucher list's description query (checkDB by -D)
                // The text is wrapped in % on both sides, so it matches anywhere in the entry
                // description.
                List<QFilter> filters = new ArrayList<>(List.of(new QFilter("entries.edescription", "like", "%" + a[2] + "%")));
                if (a.length > 3) {
                    filters.add(new QFilter("org", "=", Long.valueOf(a[3])));
                }
                // call() runs the query task in the current thread, with the match mode fixed to
                // Match.
                return new kd.fi.bd.indexing.tasks.GLVoucherTextESIndexQueryTask("example", "bd_regtextinfo", filters,
                        Integer.parseInt(a[0]), Integer.parseInt(a[1]), kd.fi.bd.indexing.constant.ESTextMatchModeEnum.Match).call();
            }
            default:
                // Any job name not listed above ends here, and the exception leaves main uncaught.
                throw new IllegalArgumentException("unknown job: " + job);
        }
    }
}

/*
 * Reports whether bd_accountview has another account with the same masterid and account table that
 * was created by a different organisation; an account id with no row gives false.
 */
package kd.fi.bd.business.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 科目业务工具类
 *
 */
public class AccountService {
    private static final String ENTITY = "bd_accountview";

    public static Boolean isPersonalized(long accId){
        DynamicObject account = QueryServiceHelper.queryOne(ENTITY, "masterid,accounttable,createorg", new QFilter("id", "=", accId).toArray());
        if(null != account){
            // The given row is excluded so only other organisations' copies of the same master
            // account count.
            QFilter filters = new QFilter("id","!=",accId);
            filters.and(new QFilter("masterid","=",account.getLong("masterid")));
            filters.and(new QFilter("accounttable_id","=",account.getLong("accounttable")));
            filters.and(new QFilter("createorg","!=",account.getLong("createorg")));
            return QueryServiceHelper.exists(ENTITY,filters.toArray());
        }
        return false;
    }
}

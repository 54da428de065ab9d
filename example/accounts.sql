-- Example data of the account jobs (accounts, account tables, books, balances, vouchers, bill parameters, asst dim maps).
DELETE FROM t_org_org WHERE fid IN (100, 200);
DELETE FROM t_meta_entity WHERE fid IN ('bd_accountview', 'bos_assistantdata_detail');
DELETE FROM t_bas_assistantdatagroup WHERE fid = 300;
DELETE FROM t_bas_assistantdataentry WHERE fid = 601;
DELETE FROM t_meta_bizapp WHERE fid IN ('GLAPP01', 'ARAPP01');
DELETE FROM t_bas_billparameter;
DELETE FROM t_bd_accounttable;
DELETE FROM t_bd_accounttablecomassist;
DELETE FROM t_bd_account;
DELETE FROM t_bd_account_u;
DELETE FROM t_bd_period;
DELETE FROM t_gl_accountbook;
DELETE FROM t_gl_initbalance;
DELETE FROM t_gl_balance;
DELETE FROM t_gl_initacccurrent;
DELETE FROM t_gl_reci_init_state;
DELETE FROM t_gl_voucherentry;
DELETE FROM t_gl_voucher;
DELETE FROM t_bd_asstacttype;
DELETE FROM t_ai_asstdimmaptype;
DELETE FROM t_ai_asstdimmapfield;
DELETE FROM t_ai_asstdimmapentry;

INSERT INTO t_org_org (fid, fnumber, fname) VALUES (100, 'G1', 'Group'), (200, 'S1', 'Subsidiary');
INSERT INTO t_meta_entity VALUES ('bd_accountview', 'bd_accountview', 'Account'), ('bos_assistantdata_detail', 'bos_assistantdata_detail', 'Assistant data');
INSERT INTO t_bas_assistantdatagroup VALUES (300, 'REGION', 'Region');
INSERT INTO t_bas_assistantdataentry VALUES (601, 'R1', 'North', 600, 300);
INSERT INTO t_meta_bizapp VALUES ('GLAPP01', 'gl', 'General ledger', '83bfebc8000002ac'), ('ARAPP01', 'ar', 'Receivables', 'OTHERCLOUD');
INSERT INTO t_bas_billparameter (fcloudid, fappid, fkey, fvalue) VALUES
  ('83bfebc8000002ac', 'GLAPP01', 'maxrows', '500'), ('83bfebc8000002ac', 'GLAPP01', 'rate', '0.25'),
  ('83bfebc8000002ac', 'GLAPP01', 'strict', 'true'), ('83bfebc8000002ac', 'GLAPP01', 'types', 'a,b,c');

INSERT INTO t_bd_accounttable VALUES (1, 'T01', 'Standard'), (2, 'T02', 'Other');
INSERT INTO t_bd_accounttablecomassist VALUES
  (11, 1, 1, 'CA01', 'Account', '1', 'bd_accountview', 0, '1', '0'),
  (12, 1, 2, 'CA02', 'Region', '2', NULL, 300, '0', '1');
-- 1005 is the old version of 1001; 1006 a copy of 1001 created by org 200; 1004 is used by org 200 only; 1007 disabled.
INSERT INTO t_bd_account (fid, fmasterid, fnumber, fname, flevel, faccounttableid, fcreateorgid, forgid, fstartdate, fenddate, fenable, fisleaf, fctrlstrategy) VALUES
  (1001, 1001, '1001', 'Cash', 1, 1, 100, 100, '2023-01-01', '2999-12-31', '1', '1', '5'),
  (1002, 1002, '1002', 'Bank', 1, 1, 100, 100, '2020-01-01', '2999-12-31', '1', '0', '5'),
  (1003, 1003, '100201', 'Bank A', 2, 1, 100, 100, '2020-01-01', '2999-12-31', '1', '1', '5'),
  (1004, 1004, '6001', 'Revenue', 1, 1, 100, 100, '2020-01-01', '2999-12-31', '1', '1', '2'),
  (1005, 1001, '1001', 'Cash', 1, 1, 100, 100, '2020-01-01', '2023-01-01', '1', '1', '5'),
  (1006, 1001, '1001', 'Cash', 1, 1, 200, 200, '2023-01-01', '2999-12-31', '1', '1', '2'),
  (1007, 1007, '1122', 'Receivable', 1, 1, 100, 100, '2020-01-01', '2999-12-31', '0', '1', '5'),
  (2001, 2001, '1001', 'Cash', 1, 2, 100, 100, '2020-01-01', '2999-12-31', '1', '1', '5');
INSERT INTO t_bd_account_u VALUES (1004, 200);

INSERT INTO t_bd_period (fid, fnumber, fperiodyear, fperiodnumber, fbegindate, fenddate) VALUES
  (202212, '202212', 2022, 12, '2022-12-01', '2022-12-31'), (202301, '202301', 2023, 1, '2023-01-01', '2023-01-31'),
  (202302, '202302', 2023, 2, '2023-02-01', '2023-02-28');
INSERT INTO t_gl_accountbook (fid, fnumber, forgid, fbookstypeid, faccounttableid, fstartperiodid) VALUES
  (501, 'B100', 100, 1, 1, 202301), (502, 'B200', 200, 1, 1, 202212);
-- Org 100: 1001 has an initial balance (1) and a balance (2); 1003 reconciliation init (4) and its state (32).
-- Org 200: 1004 reconciliation state (32) and a voucher (8); 1001 a voucher (8). Rows before 2023 don't count.
INSERT INTO t_gl_initbalance (faccountid, forgid, fbooktypeid, fperiodid, fisdeleted) VALUES (1001, 100, 1, 202301, '0'), (1003, 100, 1, 202301, '1');
INSERT INTO t_gl_balance (faccountid, forgid, fbooktypeid, fperiodid) VALUES (1001, 100, 1, 202302), (1004, 200, 1, 202212);
INSERT INTO t_gl_initacccurrent (faccountid, forgid, fbooktypeid) VALUES (1003, 100, 1);
INSERT INTO t_gl_reci_init_state (faccountid, forgid, fbooktypeid, fendinitperiod) VALUES (1003, 100, 1, 202301), (1004, 200, 1, 202302);
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fperiodid, fbookid) VALUES (9001, 'V1', 200, 202301, 502), (9002, 'V2', 100, 202212, 501);
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid) VALUES (90011, 9001, 1, 1004), (90012, 9001, 2, 1001), (90013, 9001, 3, 1004), (90021, 9002, 1, 1003);

INSERT INTO t_bd_asstacttype VALUES (400, 'ACC', '1', 'bd_accountview', 300);
INSERT INTO t_ai_asstdimmaptype VALUES (700, 'M1', 400);
INSERT INTO t_ai_asstdimmapfield VALUES (71, 700, 1, 'bd_accountview', 'asstval1', '0'), (72, 700, 2, 'bos_assistantdata_detail', 'asstval2', '1');
INSERT INTO t_ai_asstdimmapentry VALUES (81, 700, 1, 1005, NULL, 'Cash (old)', 1005, 601), (82, 700, 2, 1003, 5, 'Bank A', 1003, 602);

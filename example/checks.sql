-- Account checks (table 301; org 3002 has no record) and voucher distributed transactions.
DELETE FROM t_bd_accounttable;
DELETE FROM t_bd_accountusereg;
DELETE FROM t_bd_accountcheckrs;
DELETE FROM t_kdtx_scenes;
DELETE FROM t_cbs_dtx_transaction;
DELETE FROM t_fi_datacheckresult;
DELETE FROM t_org_org WHERE fid IN (3001, 3002);
DELETE FROM t_bd_account WHERE fid BETWEEN 3101 AND 3199;
DELETE FROM t_bd_account_u WHERE fuseorgid IN (3001, 3002);
INSERT INTO t_bd_accounttable (fid, fnumber, fname) VALUES (301, 'T301', 'Table 301');
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (3001, 'A01', 'Org A');
INSERT INTO t_bd_accountusereg VALUES (3101, 3001), (3101, 3002);
-- 1001 one open version; 1002 a gap in the chain; 1003 no open version; 1004 a whole chain.
INSERT INTO t_bd_account (fid, fmasterid, fnumber, fname, faccounttableid, fstartdate, fenddate) VALUES
(3101, 3101, '1001', 'Cash', 301, '2020-01-01', '2999-12-31'),
(3102, 3102, '1002', 'Bank', 301, '2020-01-01', '2021-01-01'),
(3103, 3102, '1002', 'Bank', 301, '2021-02-01', '2999-12-31'),
(3104, 3104, '1003', 'Notes', 301, '2020-01-01', '2022-01-01'),
(3105, 3105, '1004', 'Stock', 301, '2020-01-01', '2021-01-01'),
(3106, 3105, '1004', 'Stock', 301, '2021-01-01', '2999-12-31');
INSERT INTO t_bd_account_u (fdataid, fuseorgid) VALUES (3101, 3001), (3102, 3001), (3103, 3001), (3104, 3001), (3105, 3001), (3106, 3001);
INSERT INTO t_kdtx_scenes VALUES ('s1', 'submit_voucher', 'Submit voucher'), ('s2', 'delete_voucher', 'Delete voucher'),
('s3', 'adjust_voucher', 'Adjust voucher'), ('s4', 'modify_voucher', 'Modify voucher'), ('s5', 'save_bill', 'Save bill');
-- s1 failed; s2 ran three days; s3 failed ten days ago; s4 ran fine; s5 failed but is no voucher scene.
INSERT INTO t_cbs_dtx_transaction VALUES
(1, 's1', '6', NOW() - INTERVAL '1' DAY, NOW() - INTERVAL '1' DAY),
(2, 's2', '3', NOW() - INTERVAL '4' DAY, NOW() - INTERVAL '1' DAY),
(3, 's3', '7', NOW() - INTERVAL '10' DAY, NOW() - INTERVAL '10' DAY),
(4, 's4', '3', NOW() - INTERVAL '1' DAY, NOW() - INTERVAL '1' DAY),
(5, 's5', '7', NOW() - INTERVAL '1' DAY, NOW() - INTERVAL '1' DAY);

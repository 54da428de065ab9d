INSERT INTO t_bd_accounttable (fid, fnumber) VALUES (1, 'AT1'), (2, 'AT2');
INSERT INTO t_bd_account (fid, fmasterid, fnumber, faccounttableid) VALUES (1001, 1001, '6601', 1), (1002, 1002, '6602', 1),
 (1003, 1003, '6603', 1), (2001, 2001, '8001', 1), (2003, 2003, '8003', 1);
INSERT INTO t_bd_accountmap VALUES (1, 1, 1001, 2001), (2, 1, 1003, 2003);
INSERT INTO t_bd_period (fid, fnumber) VALUES (202401, '202401');
INSERT INTO t_gl_accountbook (fid, forgid, faccounttableid) VALUES (10, 100, 1), (20, 100, 2);
INSERT INTO t_gl_voucher (fid, forgid, fperiodid, fbookid) VALUES (1, 100, 202401, 10), (2, 100, 202401, 10);
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fedescription, fentrydc, fdebitlocal, fcreditlocal, fbusinessnum) VALUES
 (11, 1, 1, 1001, 'fee', '1', 100, 0, 'B1'), (12, 1, 2, 1002, 'pay', '-1', 0, 100, NULL),
 (21, 2, 1, 1001, 'fee', '1', 50, 0, 'B2'), (22, 2, 2, 1003, 'tax', '-1', 0, 50, NULL), (23, 2, 3, 0, 'memo', '1', 0, 0, NULL);

DELETE FROM t_gl_voucherentry WHERE fid IN (5101, 5102);
DELETE FROM t_gl_voucher WHERE fid IN (5101, 5102);
DELETE FROM t_gl_accountbook WHERE fid = 5010;
DELETE FROM t_bd_accountmap WHERE fid IN (5001, 5002);
DELETE FROM t_bd_account WHERE fid IN (5601, 5602, 5603, 5801, 5803);
DELETE FROM t_bd_accounttable WHERE fid = 5001;
DELETE FROM t_bd_period WHERE fid = 5202401;
INSERT INTO t_bd_accounttable (fid, fnumber, fname) VALUES (5001, 'AT-B', 'Budget chart');
INSERT INTO t_bd_account (fid, fmasterid, fnumber, fname, faccounttableid) VALUES (5601, 5601, '6601', 'Fees', 5001),
 (5602, 5602, '1002', 'Bank', 5001), (5603, 5603, '2221', 'Tax', 5001), (5801, 5801, '8001', 'Budget fees', 5001),
 (5803, 5803, '8003', 'Budget tax', 5001);
INSERT INTO t_bd_accountmap (fid, faccounttableid, ffinaccountid, fbudgetaccountid) VALUES (5001, 5001, 5601, 5801), (5002, 5001, 5603, 5803);
INSERT INTO t_bd_period (fid, fnumber) VALUES (5202401, '202401');
INSERT INTO t_gl_accountbook (fid, fnumber, forgid, faccounttableid) VALUES (5010, 'BOOK-B', 5100, 5001);
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fperiodid, fbookid) VALUES (5101, 'V1', 5100, 5202401, 5010), (5102, 'V2', 5100, 5202401, 5010);
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fedescription, fentrydc, fdebitlocal, fcreditlocal, fbusinessnum) VALUES
 (5111, 5101, 1, 5601, 'office fee', '1', 100, 0, 'B1'), (5112, 5101, 2, 5602, 'paid', '-1', 0, 100, NULL),
 (5121, 5102, 1, 5601, 'travel fee', '1', 50, 0, 'B2'), (5122, 5102, 2, 5603, 'tax', '-1', 0, 50, NULL),
 (5123, 5102, 3, 0, 'memo', '1', 0, 0, NULL);

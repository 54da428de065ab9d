-- Vouchers of orgs 61 and 62 whose entry descriptions the text index registers. The text tables and the
-- full-text documents are left as they are, so an index built in one run answers in the next.
DELETE FROM t_gl_voucherentry WHERE fid BETWEEN 6001 AND 6004;
DELETE FROM t_gl_voucher WHERE fid BETWEEN 6001 AND 6004;
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fperiodid, fvdescription) VALUES
 (6001, 'T1', 61, 601, 'rent'), (6002, 'T2', 61, 601, 'rent, travel'), (6003, 'T3', 61, 602, 'travel'), (6004, 'T4', 62, 601, 'rent');
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fedescription) VALUES
 (60011, 6001, 1, 1, 'office rent'), (60012, 6001, 2, 1, 'office rent'), (60013, 6001, 3, 1, 'water bill'),
 (60021, 6002, 1, 1, 'office rent'), (60022, 6002, 2, 1, 'travel expense'), (60023, 6002, 3, 1, ' '),
 (60031, 6003, 1, 1, 'travel expense'), (60041, 6004, 1, 1, 'office rent March');

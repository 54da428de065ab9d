INSERT INTO t_gl_voucher (fid, fbillno, forgid, fperiodid) VALUES (1, 'V1', 61, 601), (2, 'V2', 61, 601), (3, 'V3', 61, 602), (4, 'V4', 62, 601);
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fedescription) VALUES (11, 1, 1, 1, 'office rent'), (12, 1, 2, 1, 'water bill'),
 (13, 1, 3, 1, 'office rent'), (21, 2, 1, 1, 'office rent'), (22, 2, 2, 1, 'travel'), (31, 3, 1, 1, 'travel'), (41, 4, 1, 1, 'rent March');

INSERT INTO t_bd_period (fid, fperiodtypeid, fbegindate, fenddate) VALUES (11, 1, '2024-01-01', '2024-01-31'),
(12, 1, '2024-02-01', '2024-02-29'), (13, 1, '2024-03-01', '2024-03-31'), (21, 2, '2024-02-01', '2024-02-29');
INSERT INTO t_bd_accountbookstype (fid, faccounttype) VALUES (31, '1'), (32, '2');
INSERT INTO t_org_org (fid, fisaccounting) VALUES (41, '1'), (42, '1'), (43, '1'), (44, '0');
INSERT INTO t_gl_accountbook (fid, forgid, fbookstypeid, fperiodtypeid, fcurperiodid) VALUES
(51, 41, 31, 1, 12), (52, 42, 31, 1, 12), (53, 43, 31, 2, 21), (54, 44, 31, 1, 13), (55, 41, 32, 1, 11);
INSERT INTO t_gl_voucher (fid, fbookeddate) VALUES (81, '2024-01-31'), (82, '2024-02-01'), (83, '2024-02-29'), (84, '2024-03-01');
INSERT INTO t_gl_tempvoucher_index (forgid, fperiodid, faccountid, fvoucherid) VALUES
(41, 12, 61, 71), (41, 12, 62, 71), (41, 12, 61, 72), (42, 12, 61, 73), (41, 11, 61, 74);

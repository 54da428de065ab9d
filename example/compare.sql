DELETE FROM t_bd_periodtype WHERE fid BETWEEN 400 AND 499;
DELETE FROM t_bd_period WHERE fid BETWEEN 400 AND 499;
DELETE FROM t_bd_accountbookstype WHERE fid BETWEEN 400 AND 499;
DELETE FROM t_org_org WHERE fid BETWEEN 400 AND 499;
DELETE FROM t_gl_accountbook WHERE fid BETWEEN 400 AND 499;
DELETE FROM t_gl_voucher WHERE fid BETWEEN 400 AND 499;
DELETE FROM t_gl_tempvoucher_index WHERE fvoucherid BETWEEN 400 AND 499;
INSERT INTO t_bd_periodtype (fid, fnumber) VALUES (401, 'month'), (402, 'month2');
INSERT INTO t_bd_period (fid, fnumber, fperiodtypeid, fbegindate, fenddate) VALUES
(411, '202401', 401, '2024-01-01', '2024-01-31'), (412, '202402', 401, '2024-02-01', '2024-02-29'),
(413, '202403', 401, '2024-03-01', '2024-03-31'), (421, '202402', 402, '2024-02-01', '2024-02-29');
INSERT INTO t_bd_accountbookstype (fid, fnumber, faccounttype) VALUES (431, 'main', '1'), (432, 'second', '2');
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (441, 'o1', 'Org 1'), (442, 'o2', 'Org 2'), (443, 'o3', 'Org 3');
INSERT INTO t_gl_accountbook (fid, forgid, fbookstypeid, fperiodtypeid, fcurperiodid) VALUES
(451, 441, 431, 401, 412), (452, 442, 431, 401, 412), (453, 443, 431, 402, 421), (454, 441, 432, 401, 413);
INSERT INTO t_gl_tempvoucher_index (forgid, fperiodid, faccountid, fvoucherid) VALUES
(441, 412, 461, 471), (441, 412, 462, 471), (441, 412, 461, 472), (442, 412, 461, 473), (441, 411, 461, 474);
INSERT INTO t_gl_voucher (fid, forgid, fperiodid, fbookeddate) VALUES
(481, 441, 411, '2024-01-31'), (482, 441, 412, '2024-02-01'), (483, 442, 412, '2024-02-29'), (484, 442, 413, '2024-03-01');

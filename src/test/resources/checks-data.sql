INSERT INTO t_bd_accounttable (fid, fnumber) VALUES (1, 'T1'), (2, 'T2');
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (10, 'O10', 'Org');
INSERT INTO t_bd_accountusereg VALUES (1, 10), (1, 11);
-- table 1: A has no open version and a gap; B is whole. table 2: C is whole.
INSERT INTO t_bd_account (fid, fnumber, faccounttableid, fstartdate, fenddate) VALUES
(1, 'A', 1, '2020-01-01', '2021-01-01'), (2, 'A', 1, '2021-02-01', '2022-01-01'),
(3, 'B', 1, '2020-01-01', '2999-12-31'), (4, 'C', 2, '2020-01-01', '2999-12-31');
INSERT INTO t_bd_account_u VALUES (1, 10), (2, 10), (3, 10), (4, 10);
INSERT INTO t_kdtx_scenes VALUES ('s1', 'submit_voucher', 'Submit'), ('s2', 'delete_voucher', 'Delete'),
('s3', 'adjust_voucher', 'Adjust'), ('s5', 'save_bill', 'Save');
-- s1 failed, s2 ran 3 days: reported; s3 failed 10 days ago, s5 is no voucher scene: not.
INSERT INTO t_cbs_dtx_transaction VALUES (1, 's1', '6', NOW(), NOW()),
(2, 's2', '3', NOW() - INTERVAL '4' DAY, NOW() - INTERVAL '1' DAY),
(3, 's3', '7', NOW() - INTERVAL '10' DAY, NOW()), (4, 's5', '7', NOW(), NOW());

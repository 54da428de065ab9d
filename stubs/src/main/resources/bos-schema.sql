-- Stand-in for the platform's own tables (organisations, assistant data, apps, entities, bill parameters).
CREATE SEQUENCE IF NOT EXISTS t_bos_id_seq START WITH 100000;
CREATE TABLE IF NOT EXISTS t_org_org (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), fisaccounting CHAR(1) DEFAULT '1');
CREATE TABLE IF NOT EXISTS t_meta_entity (fid VARCHAR(50) PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_bas_assistantdatagroup (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_bas_assistantdataentry (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), fmasterid BIGINT, fgroupid BIGINT);
CREATE TABLE IF NOT EXISTS t_meta_bizapp (fid VARCHAR(50) PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), fbizcloud VARCHAR(50));
CREATE TABLE IF NOT EXISTS t_bas_billparameter (fid BIGSERIAL PRIMARY KEY, fcloudid VARCHAR(50), fappid VARCHAR(50), fkey VARCHAR(100), forg BIGINT DEFAULT 0, fentity VARCHAR(100) DEFAULT ' ', fvalue VARCHAR(1000));
CREATE TABLE IF NOT EXISTS t_fi_datacheckresult (fid BIGSERIAL PRIMARY KEY, fnumber VARCHAR(50), fappid VARCHAR(50), fpassed CHAR(1), fdesc VARCHAR(2000), ftaskname VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_kdtx_scenes (fid VARCHAR(50) PRIMARY KEY, fcode VARCHAR(50), fname VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_cbs_dtx_transaction (fid BIGINT PRIMARY KEY, fscenes_tx_id VARCHAR(50), fstatus VARCHAR(2), fcreate_time TIMESTAMP, fupdate_time TIMESTAMP);
CREATE TABLE IF NOT EXISTS t_ft_index (fname VARCHAR(100) PRIMARY KEY, fappid VARCHAR(50));
CREATE TABLE IF NOT EXISTS t_ft_document (findex VARCHAR(100), fpk VARCHAR(50), fdoc VARBINARY, PRIMARY KEY (findex, fpk));

-- Account database of the program (Global.databaseName). Load as root: mysql -u root < estimatordb.sql
-- Safe to load again. Columns follow how General.DBaseAccess, VJClient, Estimator, LogInOptions,
-- TrialRegister and TabPanels.CompanyContractSnapshot read them (Select * by index) and write them.

CREATE DATABASE IF NOT EXISTS estimatordb;
USE estimatordb;

-- Company accounts; data[0] cname, data[1] compid, data[13] quota.
-- TrialRegister inserts compid '' to have the server number the company (old non-strict MySQL
-- made '' the next AUTO_INCREMENT value). Connector/J adds STRICT_TRANS_TABLES to every session,
-- so no sql_mode set here relaxes that: compid is a string that the trigger below numbers.
CREATE TABLE IF NOT EXISTS companyreg (
  cname VARCHAR(100) NOT NULL,
  compid VARCHAR(11) NOT NULL,
  firstname VARCHAR(100),
  surname VARCHAR(100),
  amemail VARCHAR(255),
  email VARCHAR(255),
  address1 VARCHAR(255),
  address2 VARCHAR(255),
  suburb VARCHAR(100),
  state VARCHAR(100),
  country VARCHAR(100),
  phone VARCHAR(50),
  fax VARCHAR(50),
  quota INT NOT NULL DEFAULT 0,
  PRIMARY KEY (compid)
);
CREATE TRIGGER IF NOT EXISTS companyreg_compid BEFORE INSERT ON companyreg FOR EACH ROW
  SET NEW.compid = IF(NEW.compid = '', (SELECT IFNULL(MAX(CAST(compid AS UNSIGNED)), 0) + 1 FROM companyreg), NEW.compid);

-- Users of an account; data[1] compid, [2] uname, [3] passwd, [4] status, [6] version, [7] contracttype
CREATE TABLE IF NOT EXISTS users (
  cname VARCHAR(100) NOT NULL,
  compid INT NOT NULL,
  uname VARCHAR(100) NOT NULL,
  passwd VARCHAR(255),
  status VARCHAR(8),
  email VARCHAR(255),
  version VARCHAR(16),
  contracttype CHAR(1),
  PRIMARY KEY (cname, uname)
);

-- Period contracts (contract types 3, 6, y); a free contract has assigned='NULL'.
-- [2] expdate, [4] progid, [6] IP address shown to the user, [8] contract type
CREATE TABLE IF NOT EXISTS period3 (
  compid INT NOT NULL,
  assigned VARCHAR(100) NOT NULL DEFAULT 'NULL',
  expdate DATE NOT NULL,
  lockedenddate VARCHAR(32) NOT NULL DEFAULT 'Off Line',
  progid VARCHAR(64) NOT NULL DEFAULT 'NULL',
  extip VARCHAR(64) NOT NULL DEFAULT 'NULL',
  localip VARCHAR(64) NOT NULL DEFAULT 'NULL',
  startdate DATE,
  contracttype VARCHAR(8)
);
CREATE TABLE IF NOT EXISTS period6 LIKE period3;
CREATE TABLE IF NOT EXISTS period12 LIKE period3;

-- Usage records; INSERT ... ON DUPLICATE KEY UPDATE date
CREATE TABLE IF NOT EXISTS hits (
  date DATETIME NOT NULL,
  cname VARCHAR(100) NOT NULL,
  uname VARCHAR(100) NOT NULL,
  comment VARCHAR(255) NOT NULL,
  PRIMARY KEY (date, cname, uname, comment)
);

-- Last log on / off / on line per user and event
CREATE TABLE IF NOT EXISTS login (
  date DATETIME NOT NULL,
  cname VARCHAR(100) NOT NULL,
  uname VARCHAR(100) NOT NULL,
  comment VARCHAR(255) NOT NULL,
  PRIMARY KEY (cname, uname, comment)
);

-- VJClient.SendError: VALUES(date,cname,uname,version,parms[0..5])
CREATE TABLE IF NOT EXISTS errors (
  date DATE NOT NULL,
  cname VARCHAR(100) NOT NULL,
  uname VARCHAR(100) NOT NULL,
  version VARCHAR(16),
  description VARCHAR(255) NOT NULL,
  project VARCHAR(200) NOT NULL,
  section VARCHAR(100) NOT NULL,
  worksheet VARCHAR(255),
  row VARCHAR(16),
  col VARCHAR(16),
  PRIMARY KEY (cname, uname, description, project, section)
);

-- Quota minutes used per day and project: VALUES(date,compid,cname,uname,project,used)
CREATE TABLE IF NOT EXISTS quotalog (
  date DATE NOT NULL,
  compid INT NOT NULL,
  cname VARCHAR(100) NOT NULL,
  uname VARCHAR(100) NOT NULL,
  project VARCHAR(255) NOT NULL,
  used INT NOT NULL DEFAULT 0
);

-- Trial minutes left per machine user and project
CREATE TABLE IF NOT EXISTS trial (
  date DATETIME NOT NULL,
  cname VARCHAR(100) NOT NULL,
  uname VARCHAR(100) NOT NULL,
  project VARCHAR(255) NOT NULL,
  quotaleft INT NOT NULL DEFAULT 0,
  PRIMARY KEY (cname, uname, project)
);

-- The program connects as the anonymous user with no database in its URL
CREATE USER IF NOT EXISTS ''@'localhost';
CREATE USER IF NOT EXISTS ''@'127.0.0.1';
GRANT SELECT, INSERT, UPDATE, DELETE ON estimatordb.* TO ''@'localhost';
GRANT SELECT, INSERT, UPDATE, DELETE ON estimatordb.* TO ''@'127.0.0.1';
FLUSH PRIVILEGES;
SET GLOBAL init_connect='USE estimatordb';

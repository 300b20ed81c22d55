-- Stand-in for a Sybase ASE server's catalog (no Sybase server can be had here): one H2 schema per
-- database, the server-wide tables in MASTER, and the built-in functions the connector's SQL calls.
-- What the server holds when installed: the sa login (password Sybase123), the system roles, the
-- databases master, pubs2 (with a group readers), sales and archive (offline), the languages and
-- the configuration values that sp_monitorconfig and sp_passwordpolicy report.
CREATE SCHEMA MASTER;
CREATE TABLE MASTER.SYSLOGINS(SUID INT PRIMARY KEY, NAME VARCHAR(30) NOT NULL UNIQUE, PASSWORD VARCHAR(128),
    FULLNAME VARCHAR(30), DBNAME VARCHAR(30) NOT NULL, LANGUAGE VARCHAR(30), STATUS INT DEFAULT 0 NOT NULL,
    CRDATE TIMESTAMP, LASTLOGINDATE TIMESTAMP, PWDATE TIMESTAMP, LOCKDATE TIMESTAMP, LOCKREASON INT,
    -- the login's 'passwd expiration' in days (the server keeps it in sysattributes); null: systemwide
    PASSWDEXP INT);
CREATE TABLE MASTER.SYSSRVROLES(SRID INT PRIMARY KEY, NAME VARCHAR(30) NOT NULL UNIQUE, PASSWORD VARCHAR(128),
    PWDATE TIMESTAMP);
CREATE TABLE MASTER.SYSLOGINROLES(SUID INT, SRID INT, STATUS INT DEFAULT 1, PRIMARY KEY(SUID, SRID));
-- roles granted to roles (the server keeps the role hierarchy in sysattributes)
CREATE TABLE MASTER.SYSROLEGRANTS(GRANTEE INT, SRID INT, PRIMARY KEY(GRANTEE, SRID));
CREATE TABLE MASTER.SYSDATABASES(NAME VARCHAR(30) PRIMARY KEY, DBID INT, STATUS INT DEFAULT 0, STATUS2 INT DEFAULT 0);
CREATE TABLE MASTER.SYSLANGUAGES(LANGID INT PRIMARY KEY, NAME VARCHAR(30));
CREATE TABLE MASTER.SYSCONFIGURES(NAME VARCHAR(80) PRIMARY KEY, VALUE INT);

INSERT INTO MASTER.SYSLOGINS(SUID, NAME, PASSWORD, DBNAME, LANGUAGE, CRDATE, PWDATE)
    VALUES (1, 'sa', 'Sybase123', 'master', 'us_english', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP);
INSERT INTO MASTER.SYSSRVROLES(SRID, NAME) VALUES (0, 'sa_role'), (1, 'sso_role'), (2, 'oper_role'), (8, 'mon_role');
INSERT INTO MASTER.SYSLOGINROLES(SUID, SRID) VALUES (1, 0), (1, 1), (1, 2);
-- status2 16: offline
INSERT INTO MASTER.SYSDATABASES VALUES ('master', 1, 0, 0), ('pubs2', 4, 0, 0), ('sales', 5, 0, 0), ('archive', 6, 0, 16);
-- us_english is built in and has no row
INSERT INTO MASTER.SYSLANGUAGES VALUES (1, 'french'), (2, 'german');
INSERT INTO MASTER.SYSCONFIGURES VALUES ('number of open databases', 12), ('number of open indexes', 500),
    ('number of open objects', 500), ('aux scan descriptors', 256), ('minimum password length', 6),
    ('systemwide password expiration', 0), ('expire login', 0);

-- per database: users and groups (uid = gid; public is 0, others from 16384), aliases, local roles
CREATE TABLE MASTER.SYSUSERS(SUID INT, UID INT PRIMARY KEY, GID INT, NAME VARCHAR(30) NOT NULL UNIQUE);
CREATE TABLE MASTER.SYSALTERNATES(SUID INT PRIMARY KEY, ALTSUID INT);
CREATE TABLE MASTER.SYSROLES(ID INT, LRID INT, TYPE INT, STATUS INT);
INSERT INTO MASTER.SYSUSERS VALUES (-2, 0, 0, 'public'), (1, 1, 0, 'dbo'), (-1, 2, 0, 'guest');

CREATE SCHEMA PUBS2;
CREATE TABLE PUBS2.SYSUSERS(SUID INT, UID INT PRIMARY KEY, GID INT, NAME VARCHAR(30) NOT NULL UNIQUE);
CREATE TABLE PUBS2.SYSALTERNATES(SUID INT PRIMARY KEY, ALTSUID INT);
CREATE TABLE PUBS2.SYSROLES(ID INT, LRID INT, TYPE INT, STATUS INT);
INSERT INTO PUBS2.SYSUSERS VALUES (-2, 0, 0, 'public'), (1, 1, 0, 'dbo'), (-2, 16384, 16384, 'readers');

CREATE SCHEMA SALES;
CREATE TABLE SALES.SYSUSERS(SUID INT, UID INT PRIMARY KEY, GID INT, NAME VARCHAR(30) NOT NULL UNIQUE);
CREATE TABLE SALES.SYSALTERNATES(SUID INT PRIMARY KEY, ALTSUID INT);
CREATE TABLE SALES.SYSROLES(ID INT, LRID INT, TYPE INT, STATUS INT);
INSERT INTO SALES.SYSUSERS VALUES (-2, 0, 0, 'public'), (1, 1, 0, 'dbo');

CREATE ALIAS PUBLIC.SUSER_NAME FOR 'sybase.Mapper.suserName';
CREATE ALIAS PUBLIC.USER_NAME FOR 'sybase.Mapper.userName';

-- Stand-in for a Microsoft SQL Server instance (see sqlserver.Mapper): its catalog, run when the
-- server's H2 file is new. Each database of the server is a schema: "master" also holds the
-- server-level catalog (sys.server_principals, sys.databases ...). The service login is sa,
-- password StandIn-sa1.

-- The server's functions
CREATE ALIAS CREATE_DATABASE FOR 'sqlserver.Mapper.createDatabase';
CREATE ALIAS SERVERPROPERTY FOR 'sqlserver.Mapper.serverProperty';
CREATE ALIAS DB_NAME FOR 'sqlserver.Mapper.dbName';
CREATE ALIAS SCHEMA_NAME FOR 'sqlserver.Mapper.schemaName';
CREATE ALIAS OBJECT_NAME FOR 'sqlserver.Mapper.objectName';
CREATE ALIAS OBJECT_SCHEMA_NAME FOR 'sqlserver.Mapper.objectSchemaName';
CREATE ALIAS USER_NAME FOR 'sqlserver.Mapper.userName';
CREATE ALIAS SUSER_NAME FOR 'sqlserver.Mapper.suserName';
CREATE ALIAS TYPE_NAME FOR 'sqlserver.Mapper.typeName';

CREATE SCHEMA master;
CREATE TABLE master.server_properties(property VARCHAR(128) PRIMARY KEY, property_value VARCHAR(256));
INSERT INTO master.server_properties VALUES ('MachineName', 'MSSQL01'), ('ServerName', 'MSSQL01'),
    ('Edition', 'Developer Edition (64-bit)'), ('EngineEdition', '3'), ('ProductVersion', '16.0.4135.4'), ('ProductLevel', 'RTM');

CREATE TABLE master.server_principals(name VARCHAR(128) NOT NULL UNIQUE, principal_id INT PRIMARY KEY, sid VARCHAR(172),
    type CHAR(1), type_desc VARCHAR(60), is_disabled INT DEFAULT 0, create_date TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    modify_date TIMESTAMP DEFAULT CURRENT_TIMESTAMP, default_database_name VARCHAR(128), default_language_name VARCHAR(128),
    owning_principal_id INT, is_fixed_role INT DEFAULT 0);
CREATE TABLE master.sql_login_passwords(principal_id INT PRIMARY KEY, password_hash VARCHAR(64));
CREATE VIEW master.sql_logins AS SELECT sp.*, pw.password_hash FROM master.server_principals sp
    JOIN master.sql_login_passwords pw ON pw.principal_id = sp.principal_id WHERE sp.type = 'S';
CREATE TABLE master.server_role_members(role_principal_id INT, member_principal_id INT, PRIMARY KEY (role_principal_id, member_principal_id));
CREATE TABLE master.server_permissions(class_desc VARCHAR(60), major_id INT DEFAULT 0, minor_id INT DEFAULT 0,
    grantee_principal_id INT, grantor_principal_id INT, permission_name VARCHAR(128), state_desc VARCHAR(60));
CREATE TABLE master.databases(name VARCHAR(128) NOT NULL UNIQUE, database_id INT PRIMARY KEY, owner_sid VARCHAR(172),
    state INT DEFAULT 0, state_desc VARCHAR(60) DEFAULT 'ONLINE', create_date TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE master.servers(server_id INT PRIMARY KEY, name VARCHAR(128));
CREATE TABLE master.endpoints(endpoint_id INT PRIMARY KEY, name VARCHAR(128));
-- The fixed roles, what sp_helpsrvrole / sp_helpdbfixedrole list, and their permissions
CREATE TABLE master.fixed_roles(scope VARCHAR(8), name VARCHAR(128), principal_id INT, description VARCHAR(256));
CREATE TABLE master.fixed_role_permissions(scope VARCHAR(8), role VARCHAR(128), permission VARCHAR(128));

INSERT INTO master.fixed_roles VALUES
    ('SERVER', 'sysadmin', 3, 'System Administrators'), ('SERVER', 'securityadmin', 4, 'Security Administrators'),
    ('SERVER', 'serveradmin', 5, 'Server Administrators'), ('SERVER', 'setupadmin', 6, 'Setup Administrators'),
    ('SERVER', 'processadmin', 7, 'Process Administrators'), ('SERVER', 'diskadmin', 8, 'Disk Administrators'),
    ('SERVER', 'dbcreator', 9, 'Database Creators'), ('SERVER', 'bulkadmin', 10, 'Bulk Insert Administrators'),
    ('DATABASE', 'db_owner', 16384, 'DB Owners'), ('DATABASE', 'db_accessadmin', 16385, 'DB Access Administrators'),
    ('DATABASE', 'db_securityadmin', 16386, 'DB Security Administrators'), ('DATABASE', 'db_ddladmin', 16387, 'DB DDL Administrators'),
    ('DATABASE', 'db_backupoperator', 16389, 'DB Backup Operator'), ('DATABASE', 'db_datareader', 16390, 'DB Data Reader'),
    ('DATABASE', 'db_datawriter', 16391, 'DB Data Writer'), ('DATABASE', 'db_denydatareader', 16392, 'DB Deny Data Reader'),
    ('DATABASE', 'db_denydatawriter', 16393, 'DB Deny Data Writer');
INSERT INTO master.fixed_role_permissions VALUES
    ('SERVER', 'sysadmin', 'CONTROL SERVER'), ('SERVER', 'securityadmin', 'ALTER ANY LOGIN'),
    ('SERVER', 'serveradmin', 'ALTER ANY ENDPOINT'), ('SERVER', 'serveradmin', 'SHUTDOWN'), ('SERVER', 'serveradmin', 'VIEW SERVER STATE'),
    ('SERVER', 'setupadmin', 'ALTER ANY LINKED SERVER'), ('SERVER', 'processadmin', 'ALTER ANY CONNECTION'),
    ('SERVER', 'processadmin', 'ALTER SERVER STATE'), ('SERVER', 'diskadmin', 'ALTER RESOURCES'),
    ('SERVER', 'dbcreator', 'CREATE ANY DATABASE'), ('SERVER', 'bulkadmin', 'ADMINISTER BULK OPERATIONS'),
    ('DATABASE', 'db_owner', 'CONTROL'), ('DATABASE', 'db_accessadmin', 'ALTER ANY USER'), ('DATABASE', 'db_accessadmin', 'CONNECT'),
    ('DATABASE', 'db_securityadmin', 'ALTER ANY ROLE'), ('DATABASE', 'db_securityadmin', 'ALTER ANY APPLICATION ROLE'),
    ('DATABASE', 'db_ddladmin', 'ALTER ANY SCHEMA'), ('DATABASE', 'db_ddladmin', 'CREATE TABLE'),
    ('DATABASE', 'db_backupoperator', 'BACKUP DATABASE'), ('DATABASE', 'db_backupoperator', 'BACKUP LOG'),
    ('DATABASE', 'db_datareader', 'SELECT'), ('DATABASE', 'db_datawriter', 'DELETE'), ('DATABASE', 'db_datawriter', 'INSERT'),
    ('DATABASE', 'db_datawriter', 'UPDATE'), ('DATABASE', 'db_denydatareader', 'DENY SELECT'), ('DATABASE', 'db_denydatawriter', 'DENY INSERT');

INSERT INTO master.server_principals(name, principal_id, sid, type, type_desc, default_database_name, default_language_name) VALUES
    ('sa', 1, '01', 'S', 'SQL_LOGIN', 'master', 'us_english');
INSERT INTO master.server_principals(name, principal_id, sid, type, type_desc, is_fixed_role)
    SELECT name, principal_id, NULL, 'R', 'SERVER_ROLE', 1 FROM master.fixed_roles WHERE scope = 'SERVER';
INSERT INTO master.server_principals(name, principal_id, sid, type, type_desc, is_fixed_role) VALUES ('public', 2, '02', 'R', 'SERVER_ROLE', 0);
INSERT INTO master.sql_login_passwords VALUES (1, '8ade8b7ea1328b065697afb6b531d59e5bf8408796224f86ecce1c857c528b50');
INSERT INTO master.server_role_members VALUES (3, 1);
INSERT INTO master.server_permissions VALUES ('SERVER', 0, 0, 2, 1, 'VIEW ANY DATABASE', 'GRANT');
INSERT INTO master.servers VALUES (0, 'MSSQL01');

-- The databases, each with its catalog (database.sql)
INSERT INTO master.databases(name, database_id, owner_sid) VALUES ('master', 1, '01'), ('tempdb', 2, '01'), ('model', 3, '01'),
    ('msdb', 4, '01'), ('sales', 5, '01'), ('hr', 6, '01');
CALL CREATE_DATABASE('master');
CALL CREATE_DATABASE('tempdb');
CALL CREATE_DATABASE('model');
CALL CREATE_DATABASE('msdb');
CALL CREATE_DATABASE('sales');
CALL CREATE_DATABASE('hr');
-- master and the user databases hold the fixed database roles; the other system databases here only their built-in users
INSERT INTO master.database_principals(name, principal_id, type, type_desc, owning_principal_id, is_fixed_role)
    SELECT name, principal_id, 'R', 'DATABASE_ROLE', 1, 1 FROM master.fixed_roles WHERE scope = 'DATABASE';
INSERT INTO sales.database_principals(name, principal_id, type, type_desc, owning_principal_id, is_fixed_role)
    SELECT name, principal_id, 'R', 'DATABASE_ROLE', 1, 1 FROM master.fixed_roles WHERE scope = 'DATABASE';
INSERT INTO hr.database_principals(name, principal_id, type, type_desc, owning_principal_id, is_fixed_role)
    SELECT name, principal_id, 'R', 'DATABASE_ROLE', 1, 1 FROM master.fixed_roles WHERE scope = 'DATABASE';

-- dbo is a member of db_owner; guest may connect to master, tempdb and msdb
INSERT INTO master.database_role_members VALUES (16384, 1);
INSERT INTO sales.database_role_members VALUES (16384, 1);
INSERT INTO hr.database_role_members VALUES (16384, 1);
INSERT INTO master.database_permissions VALUES ('DATABASE', 0, 0, 2, 1, 'CONNECT', 'GRANT');
INSERT INTO tempdb.database_permissions VALUES ('DATABASE', 0, 0, 2, 1, 'CONNECT', 'GRANT');
INSERT INTO msdb.database_permissions VALUES ('DATABASE', 0, 0, 2, 1, 'CONNECT', 'GRANT');

-- Sample logins, server roles, users, roles, objects and grants
INSERT INTO master.server_principals(name, principal_id, sid, type, type_desc, default_database_name, default_language_name, owning_principal_id) VALUES
    ('app_login', 256, '5F3A1C2B9D8E4F60718293A4B5C6D7E8', 'S', 'SQL_LOGIN', 'master', 'us_english', NULL),
    ('report_login', 257, '6A4B2D3CAE9F5071829304B5C6D7E8F9', 'S', 'SQL_LOGIN', 'sales', 'us_english', NULL),
    ('CORP\jdoe', 258, '010500000000000515000000A1B2C3D4E5F60718293A4B5C5B040000', 'U', 'WINDOWS_LOGIN', 'master', 'us_english', NULL),
    ('monitoring', 259, '7B5C3E4DBF0A6182930415C6D7E8F90A', 'R', 'SERVER_ROLE', NULL, NULL, 1),
    ('auditors', 260, '8C6D4F5EC01B7293A41526D7E8F90A1B', 'R', 'SERVER_ROLE', NULL, NULL, 1);
INSERT INTO master.sql_login_passwords VALUES (256, 'cc4abb703a4a8ded2d040f142dd76ea80aa9df877c780977413027e4ad5b23bb'),
    (257, '0aaaad7343a899c5dd976a534b8f70db1f3510e0b229e23942f707d78870edb1');
INSERT INTO master.server_role_members VALUES (9, 256), (259, 257), (259, 260);
INSERT INTO master.server_permissions VALUES ('SERVER', 0, 0, 256, 1, 'CONNECT SQL', 'GRANT'), ('SERVER', 0, 0, 257, 1, 'CONNECT SQL', 'GRANT'),
    ('SERVER', 0, 0, 258, 1, 'CONNECT SQL', 'GRANT'), ('SERVER', 0, 0, 259, 1, 'VIEW SERVER STATE', 'GRANT'),
    ('SERVER_PRINCIPAL', 257, 0, 256, 1, 'IMPERSONATE', 'GRANT');

INSERT INTO sales.schemas VALUES ('sales', 5, 1);
INSERT INTO sales.all_objects VALUES ('orders', 565577053, 1, 'U', 'USER_TABLE'), ('customers', 581577110, 5, 'U', 'USER_TABLE');
INSERT INTO sales.database_principals(name, principal_id, type, type_desc, default_schema_name, owning_principal_id, sid) VALUES
    ('app_user', 5, 'S', 'SQL_USER', 'dbo', NULL, '5F3A1C2B9D8E4F60718293A4B5C6D7E8'),
    ('report_user', 6, 'S', 'SQL_USER', 'dbo', NULL, '6A4B2D3CAE9F5071829304B5C6D7E8F9'),
    ('sales_readers', 7, 'R', 'DATABASE_ROLE', NULL, 1, NULL), ('sales_managers', 8, 'R', 'DATABASE_ROLE', NULL, 1, NULL);
INSERT INTO sales.database_role_members VALUES (16390, 5), (7, 5), (16390, 6), (8, 7);
INSERT INTO sales.database_permissions VALUES ('DATABASE', 0, 0, 5, 1, 'CONNECT', 'GRANT'), ('DATABASE', 0, 0, 6, 1, 'CONNECT', 'GRANT'),
    ('OBJECT_OR_COLUMN', 565577053, 0, 5, 1, 'UPDATE', 'GRANT'), ('SCHEMA', 1, 0, 7, 1, 'SELECT', 'GRANT'),
    ('OBJECT_OR_COLUMN', 581577110, 0, 7, 1, 'INSERT', 'GRANT');

INSERT INTO hr.database_principals(name, principal_id, type, type_desc, default_schema_name, owning_principal_id, sid) VALUES
    ('report_user', 5, 'S', 'SQL_USER', 'dbo', NULL, '6A4B2D3CAE9F5071829304B5C6D7E8F9'),
    ('CORP\jdoe', 6, 'U', 'WINDOWS_USER', 'dbo', NULL, '010500000000000515000000A1B2C3D4E5F60718293A4B5C5B040000'),
    ('hr_auditors', 7, 'R', 'DATABASE_ROLE', NULL, 1, NULL), ('hr_admins', 8, 'R', 'DATABASE_ROLE', NULL, 1, NULL);
INSERT INTO hr.database_role_members VALUES (7, 5), (16391, 6), (7, 8);
INSERT INTO hr.database_permissions VALUES ('DATABASE', 0, 0, 5, 1, 'CONNECT', 'GRANT'), ('DATABASE', 0, 0, 6, 1, 'CONNECT', 'GRANT'),
    ('DATABASE', 0, 0, 7, 1, 'VIEW DEFINITION', 'GRANT'), ('SCHEMA', 1, 0, 8, 1, 'ALTER', 'GRANT');

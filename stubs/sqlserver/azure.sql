-- Stand-in for an Azure SQL Database logical server (see sqlserver.Mapper): run once, after
-- catalog.sql, on a server whose URL carries hostNameInCertificate=*.database.windows.net, as Azure
-- connection strings do. Azure has no user-defined server roles and lists only master and the user
-- databases; master holds the loginmanager and dbmanager roles. Each connection opens one
-- database, the one its URL names (USE is refused).
UPDATE master.server_properties SET property_value = '5' WHERE property = 'EngineEdition';
UPDATE master.server_properties SET property_value = 'SQL Azure' WHERE property = 'Edition';
UPDATE master.server_properties SET property_value = 'azsql01' WHERE property IN ('MachineName', 'ServerName');
UPDATE master.servers SET name = 'azsql01';
DELETE FROM master.server_role_members WHERE role_principal_id IN (259, 260) OR member_principal_id IN (259, 260);
DELETE FROM master.server_permissions WHERE grantee_principal_id IN (259, 260);
DELETE FROM master.server_principals WHERE principal_id IN (259, 260);
DELETE FROM master.databases WHERE name IN ('tempdb', 'model', 'msdb');
INSERT INTO master.database_principals(name, principal_id, type, type_desc, owning_principal_id) VALUES
    ('loginmanager', 5, 'R', 'DATABASE_ROLE', 1), ('dbmanager', 6, 'R', 'DATABASE_ROLE', 1);

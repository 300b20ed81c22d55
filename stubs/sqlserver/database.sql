-- Stand-in for a Microsoft SQL Server database (see sqlserver.Mapper): the catalog views of one database,
-- run by CREATE_DATABASE in the database's schema, and the users, roles and schemas every database has.
CREATE TABLE database_principals(name VARCHAR(128) NOT NULL UNIQUE, principal_id INT PRIMARY KEY, type CHAR(1),
    type_desc VARCHAR(60), default_schema_name VARCHAR(128), create_date TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    modify_date TIMESTAMP DEFAULT CURRENT_TIMESTAMP, owning_principal_id INT, sid VARCHAR(172), is_fixed_role INT DEFAULT 0,
    default_language_name VARCHAR(128), authentication_type_desc VARCHAR(60));
CREATE TABLE database_role_members(role_principal_id INT, member_principal_id INT, PRIMARY KEY (role_principal_id, member_principal_id));
CREATE TABLE database_permissions(class_desc VARCHAR(60), major_id INT DEFAULT 0, minor_id INT DEFAULT 0,
    grantee_principal_id INT, grantor_principal_id INT, permission_name VARCHAR(128), state_desc VARCHAR(60));
CREATE TABLE schemas(name VARCHAR(128), schema_id INT PRIMARY KEY, principal_id INT);
CREATE TABLE all_objects(name VARCHAR(128), object_id INT PRIMARY KEY, schema_id INT, type CHAR(2), type_desc VARCHAR(60));
CREATE TABLE symmetric_keys(symmetric_key_id INT PRIMARY KEY, name VARCHAR(128));
CREATE TABLE asymmetric_keys(asymmetric_key_id INT PRIMARY KEY, name VARCHAR(128));
CREATE TABLE certificates(certificate_id INT PRIMARY KEY, name VARCHAR(128));
CREATE TABLE assemblies(assembly_id INT PRIMARY KEY, name VARCHAR(128));
CREATE TABLE xml_schema_collections(xml_collection_id INT PRIMARY KEY, name VARCHAR(128));
CREATE TABLE service_message_types(message_type_id INT PRIMARY KEY, name VARCHAR(128));
CREATE TABLE service_contracts(service_contract_id INT PRIMARY KEY, name VARCHAR(128));
CREATE TABLE services(service_id INT PRIMARY KEY, name VARCHAR(128));
CREATE TABLE remote_service_bindings(remote_service_binding_id INT PRIMARY KEY, name VARCHAR(128));
CREATE TABLE routes(route_id INT PRIMARY KEY, name VARCHAR(128));
CREATE TABLE types(user_type_id INT PRIMARY KEY, name VARCHAR(128));
CREATE TABLE fulltext_catalogs(fulltext_catalog_id INT PRIMARY KEY, name VARCHAR(128));
INSERT INTO database_principals(name, principal_id, type, type_desc, default_schema_name, owning_principal_id, sid) VALUES
    ('public', 0, 'R', 'DATABASE_ROLE', NULL, 1, NULL), ('dbo', 1, 'S', 'SQL_USER', 'dbo', NULL, '01'),
    ('guest', 2, 'S', 'SQL_USER', 'guest', NULL, '00'), ('INFORMATION_SCHEMA', 3, 'S', 'SQL_USER', NULL, NULL, NULL),
    ('sys', 4, 'S', 'SQL_USER', NULL, NULL, NULL);
INSERT INTO schemas VALUES ('dbo', 1, 1), ('guest', 2, 2), ('INFORMATION_SCHEMA', 3, 3), ('sys', 4, 4);


package branobex.connector;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.Operation;
import branobex.object.ProvisioningResult;

public class SAPHANAConnector extends JDBCConnector {

	private static final ConnectorLogger log;

	private String _applicationName;

	// Constant communicates the type of entitlement.
	enum SAPHANAGroupType {
		CATALOG_ROLES, REPOSITORY_ROLES, SYSTEM_PRIVILEGES, APPLICATION_PRIVILEGES
	}

	/**
	 * This method calls different methods for granting or removing different
	 * entitlements
	 * 
	 * @param connection      SQL Connection object
	 * @param userName        Username of Account
	 * @param entitilementValue Value of entitlement to be granted or removed
	 * @param operation       Operation to be performed on given entitilement/
	 * @param entitlementType Type of entitlement
	 * 
	 * @exception ConnectorException
	 */
	private void callAddRemoveMethodsForEntitlements(Connection connection, String userName, String entitilementValue,
			ProvisioningPlan.Operation operation, String entitlementType) throws ConnectorException {
		if (entitlementType.equals(SAPHANAGroupType.CATALOG_ROLES.toString())) {
			addRemoveCatalogRoles(connection, userName, entitilementValue, operation);
		} else if (entitlementType.equals(SAPHANAGroupType.REPOSITORY_ROLES.toString())) {
			addRemoveRepositoryRoles(connection, userName, entitilementValue, operation);
		} else if (entitlementType.equals(SAPHANAGroupType.SYSTEM_PRIVILEGES.toString())) {
			addRemoveSystemPrivileges(connection, userName, entitilementValue, operation);
		} else if (entitlementType.equals(SAPHANAGroupType.APPLICATION_PRIVILEGES.toString())) {
			addRemoveApplicationPrivileges(connection, userName, entitilementValue, operation);
		}
	}

	/**
	 * This method iterate over the Entitlements given in provisioning plan and
	 * perform the required operation on them. It invokes {@Link
	 * callAddRemoveMethodsForEntitlements} method for calling different methods for
	 * performing different operations on different types of entitlements.
	 * 
	 * @param connection      SQL Connection object
	 * @param userName        Username of Account
	 * @param mapOfEntitlements Entitlements received from provisioning plan
	 * 
	 */
	private void executeEntitlements(Connection connection, String userName,
			Map<String, AttributeRequest> mapOfEntitlements) throws Exception {
		String entitilementValue;
		String entitlementType;
		Operation operation;

		for (Iterator entitlementIter = mapOfEntitlements.keySet().iterator(); entitlementIter.hasNext();) {
			entitilementValue = (String) entitlementIter.next();
			AttributeRequest attrReq = mapOfEntitlements.get(entitilementValue);
			operation = attrReq.getOp();
			entitlementType = attrReq.getName();
			ProvisioningResult provAttrReqResult = attrReq.getResult();
			if (null == provAttrReqResult) {
				provAttrReqResult = new ProvisioningResult();
			}
			try {
				callAddRemoveMethodsForEntitlements(connection, userName, entitilementValue, operation, entitlementType);
			} catch (Exception e) {
				String strActualError = e.getMessage();
				provAttrReqResult.addError(strActualError);
				provAttrReqResult.setStatus("failed");
				attrReq.setResult(provAttrReqResult);

				final Operation operationToLog = operation;
				final String entitlementValueToLog = entitilementValue;
				final String entitlementTypeToLog = entitlementType;
				log.error(() -> "Exception in executeEntitlements method for user " + userName + " while "
						+ operationToLog + "ing Entitlement " + entitlementValueToLog + " (" + entitlementTypeToLog
						+ " ) for Application : " + this._applicationName + " Exception is " + strActualError);
			}
		}
	}

	/**
	 * This method grant of revoke system privileges for the user
	 * 
	 * @param connection   SQL Connection object
	 * @param userName     Username of account
	 * @param privName     System Privilege
	 * @param op           Operation (Add/Remove)
	 * 
	 * @exception ConnectorException
	 */
	private void addRemoveSystemPrivileges(Connection connection, String userName, String privName, Operation op)
			throws ConnectorException {

		// Validate privileges exist or not
		if (isPrivilegeValid(privName, connection)) {
			PreparedStatement stmt = null;

			StringBuilder rolequery = new StringBuilder();

			// Double quotes inside quoted identifiers are escaped by doubling them
			if (op.equals(Operation.Add) || op.equals(Operation.Set)) {
				rolequery.append("GRANT ");
				rolequery.append("\"");
				rolequery.append(String.valueOf(privName).replace("\"", "\"\""));
				rolequery.append("\"");
				rolequery.append(" to ");
				rolequery.append("\"");
				rolequery.append(String.valueOf(userName).replace("\"", "\"\""));
				rolequery.append("\"");
			} else if (op.equals(Operation.Remove)) {
				rolequery.append("REVOKE ");
				rolequery.append("\"");
				rolequery.append(String.valueOf(privName).replace("\"", "\"\""));
				rolequery.append("\"");
				rolequery.append(" from ");
				rolequery.append("\"");
				rolequery.append(String.valueOf(userName).replace("\"", "\"\""));
				rolequery.append("\"");

			}

			try {
				stmt = connection.prepareStatement(rolequery.toString());
				executeStatement(stmt, false);
			} catch (Exception e) {
				log.error(() -> "Exception occured in addRemoveSystemPrivileges method for user " + userName
						+ " while " + op.toString() + "ing System Privilege " + privName + " for Application : "
						+ this._applicationName, e);
				throw new ConnectorException(e);
			} finally {
				this.closeStatement(stmt);
			}
		}
	}

	/**
	 * This method grant of revoke application privileges for the user
	 * 
	 * @param connection   SQL Connection object
	 * @param userName     Username of account
	 * @param privName     Application Privilege
	 * @param op           Operation (Add/Remove)
	 * 
	 * @exception ConnectorException
	 */
	private void addRemoveApplicationPrivileges(Connection connection, String userName, String privName, Operation op)
			throws ConnectorException {

		CallableStatement stmt = null;

		StringBuilder quotedPrivName = new StringBuilder();
		if (Util.isNotNullOrEmpty(privName)) {
			quotedPrivName.append("\"");
			quotedPrivName.append(privName);
			quotedPrivName.append("\"");
		}
		StringBuilder privQuery = new StringBuilder();
		privQuery.append("CALL ");

		if (op.equals(Operation.Add) || op.equals(Operation.Set)) {
			privQuery.append("_SYS_REPO.GRANT_APPLICATION_PRIVILEGE");

		} else if (op.equals(Operation.Remove)) {
			privQuery.append("_SYS_REPO.REVOKE_APPLICATION_PRIVILEGE");

		}
		privQuery.append("(?,?)");
		try {
			stmt = connection.prepareCall(privQuery.toString());

			stmt.setString(1, quotedPrivName.toString());
			stmt.setString(2, userName);
			executeStatement(stmt, false);
		} catch (Exception e) {
			log.error(() -> "Exception occured in addRemoveApplicationPrivileges method for user " + userName
					+ " while " + op.toString() + "ing Application Privilege " + privName + " for Application : "
					+ this._applicationName, e);
			throw new ConnectorException(e);
		} finally {
			this.closeStatement(stmt);
		}
	}

	/**
	 * This method grant or revoke a catalog role for the user. The role name is
	 * used as given, already quoted.
	 */
	private void addRemoveCatalogRoles(Connection connection, String userName, String roleName, Operation op)
			throws ConnectorException {
		PreparedStatement stmt = null;
		StringBuilder rolequery = new StringBuilder();
		// Double quotes inside the quoted user name are escaped by doubling them
		if (op.equals(Operation.Add) || op.equals(Operation.Set)) {
			rolequery.append("GRANT ");
			rolequery.append(roleName);
			rolequery.append(" to ");
			rolequery.append("\"");
			rolequery.append(String.valueOf(userName).replace("\"", "\"\""));
			rolequery.append("\"");
		} else if (op.equals(Operation.Remove)) {
			rolequery.append("REVOKE ");
			rolequery.append(roleName);
			rolequery.append(" from ");
			rolequery.append("\"");
			rolequery.append(String.valueOf(userName).replace("\"", "\"\""));
			rolequery.append("\"");
		}
		
		try {
			stmt = connection.prepareStatement(rolequery.toString());
			executeStatement(stmt, false);
		} catch (Exception e) {
			log.error(() -> "Exception occured in addRemoveCatalogRoles method for user " + userName
					+ " while " + op.toString() + "ing Catalog Role " + roleName + " for Application : "
					+ this._applicationName, e);
			throw new ConnectorException(e);
		} finally {
			this.closeStatement(stmt);
		}
	}

	/**
	 * This method get the actual names of roles and returns the list containing the
	 * roles which can't be found the the table. This will be the case when the role
	 * IDs are given
	 * 
	 * @param connection           SQL Connection object
	 * @param mapWithRoleIDs       Map of Roles names and AttributeRequest objects
	 * @param paramsToSet          Parameter placeholders for the role IDs, with a
	 *                             trailing separator
	 * @param userName             User name
	 * 
	 * @return List                List of RoleIDs which can't be found on the table
	 * @exception SQLException
	 */
	private List<String> getRoleNames(Connection connection, Map<String, AttributeRequest> mapWithRoleIDs,
			StringBuilder paramsToSet, String userName) throws SQLException, ConnectorException {

		PreparedStatement stmt = null;
		ResultSet result = null;
		List<String> roleIDList = new ArrayList<String>();

		try {
			if (Util.isNotNullOrEmpty(paramsToSet.toString())) {
				int length = paramsToSet.length() - 1;
				paramsToSet.deleteCharAt(length);
			}
			String query = "SELECT role_name,role_schema_name,role_id FROM ROLES WHERE role_id in ( "
					+ paramsToSet.toString() + " )";

			stmt = connection.prepareStatement(query);

			int startIndex = 1;
			for (Iterator roleIdIter = mapWithRoleIDs.keySet().iterator(); roleIdIter.hasNext();) {
				String roleID = (String) roleIdIter.next();
				roleIDList.add(roleID);
				stmt.setString(startIndex++, roleID);
			}

			result = executeStatement(stmt, true);

			while (result.next()) {
				StringBuilder roleName;
				AttributeRequest attrReq;
				boolean isGrantor = true;

				roleName = new StringBuilder();
				roleName.append("\"");
				roleName.append(result.getString("role_name"));
				roleName.append("\"");
				String roleSchema = result.getString("role_schema_name");
				String currentRoleID = result.getString("role_id");

				attrReq = mapWithRoleIDs.get(currentRoleID);

				if (attrReq != null && Util.nullSafeCaseInsensitiveEq(attrReq.getName(),
						SAPHANAGroupType.CATALOG_ROLES.toString())) {
					if (attrReq.getOperation().equals(Operation.Remove)) {
						isGrantor = getGrantorOfROLE(result.getString("role_name"), attrReq, connection, userName);
					}
					if (!isGrantor) {
						mapWithRoleIDs.remove(currentRoleID);
						roleIDList.remove(currentRoleID);
						continue;
					}
				}

				if (null != roleSchema) {
					StringBuilder roleSchemaName = new StringBuilder();
					roleSchemaName.append("\"");
					roleSchemaName.append(roleSchema);
					roleSchemaName.append("\"");
					roleName = new StringBuilder(resolveRoleName(roleName.toString(), roleSchemaName.toString()));
				}

				mapWithRoleIDs.remove(currentRoleID);
				mapWithRoleIDs.put(roleName.toString(), attrReq);
				roleIDList.remove(currentRoleID);
			}
		} catch (Exception e) {
			log.error(() -> "Exception in getRolesNames for Application : " + this._applicationName, e);
			throw new ConnectorException(e);
		} finally {
			this.closeStatement(stmt);
			this.closeResult(result);
		}
		if (!Util.isEmpty(roleIDList)) {
			log.debug(() -> "Roles that were not found on the database are : " + roleIDList.toString());
		}
		return roleIDList;
	}

	
}

package branobex.connector;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.object.ProvisioningPlan;

/**
 * Builds Oracle user and entitlement DDL as text. Every value placed inside double quotes is first
 * checked by requireNoDoubleQuote.
 */
public class OracleDBConnector extends JDBCConnector {

  private static Log log = LogFactory.getLog(OracleDBConnector.class);

  /**
   * Holds the result-column label read by fetchDefaultTablespaceValue and must be set before that
   * method is called.
   */
  public String DEFAULT_TABLESPACE;

  /**
   * Gates function entry and exit tracing and most exception logging.
   */
  private boolean bLogEnabled;

  /**
   * Read by modifyUser to add ACCOUNT UNLOCK or ACCOUNT LOCK.
   */
  private String _operationName;

  /**
   * Grants and revokes roles and system privileges of a user.
   */
  public void modifyUserEntitlemnet(Connection connection , List<String> roleListProvisioningToAdd , List<String> roleListProvisioningToRemove
    , List<String> sysPrivListProvisioningtoRemove, List<String> sysPrivListProvisioningtoAdd , String objectName) throws ConnectorException {
    if ( bLogEnabled ) {
      enterFunction("modifyUserEntitlement");
    }

    String entitlementsToAdd = null;
    String entitlementsToRemove = null;
    String entitlementsToAddWithAdminOption = null;
    String adminPrevilegesToAdd = null;
    String adminPrevilegesToRemove = null;

    try {
      if ( null != roleListProvisioningToAdd && roleListProvisioningToAdd.size() > 0) {
        // When checkForRoleExist returns false, nothing from that list is applied and no error is
        // raised here.
        if ( checkForRoleExist(connection , roleListProvisioningToAdd , null)) {
          entitlementsToAdd = addRoles(connection, roleListProvisioningToAdd , objectName);
        }
      }

      if ( null != roleListProvisioningToRemove && roleListProvisioningToRemove.size() > 0 ) {
        if ( checkForRoleExist(connection , roleListProvisioningToRemove , null)) {
          entitlementsToRemove = removeRoles(connection , roleListProvisioningToRemove , objectName);
        }
      }

      if ( null != sysPrivListProvisioningtoRemove && sysPrivListProvisioningtoRemove.size() > 0) {
        if ( checkForSysPrivExist(connection , sysPrivListProvisioningtoRemove , null)) {
          adminPrevilegesToRemove = addAdminPrivsNoAdminOptin(sysPrivListProvisioningtoRemove);
          if (null == entitlementsToRemove) {
            entitlementsToRemove= removeSysprivs(connection , sysPrivListProvisioningtoRemove , objectName); 
          } else {
            String tempEntitlement = null;
            tempEntitlement = removeSysprivs(connection , sysPrivListProvisioningtoRemove , objectName);
            if (null != tempEntitlement) {
              entitlementsToRemove = entitlementsToRemove + "," + tempEntitlement;
            }
          }
        }
      }

      if ( null != sysPrivListProvisioningtoAdd && sysPrivListProvisioningtoAdd.size() > 0) {
        if ( checkForSysPrivExist(connection , sysPrivListProvisioningtoAdd , null)) {
          adminPrevilegesToAdd = addAdminPrivsNoAdminOptin(sysPrivListProvisioningtoAdd);
          // A system privilege add can yield up to three grant strings. They are applied later in
          // this order: plain grants, grants with admin option, then adminPrevilegesToAdd without
          // admin option.
          entitlementsToAddWithAdminOption = addSysPrivsAdminOption(connection , sysPrivListProvisioningtoAdd , objectName);
          if (null == entitlementsToAdd) {
            entitlementsToAdd = addSysPrivsNoAdminOptin(connection , sysPrivListProvisioningtoAdd , objectName);
          } else {
            String SysPrivToAdd = addSysPrivsNoAdminOptin(connection , sysPrivListProvisioningtoAdd , objectName);
            if (null != SysPrivToAdd) {
              entitlementsToAdd = entitlementsToAdd + "," + SysPrivToAdd;
            }
          }
        }
      }

      // All revokes run before any grant, so an entitlement named in both the add and the remove
      // lists ends up granted.
      if (null != entitlementsToRemove) {
        removeEntitlements(connection , entitlementsToRemove , objectName);
      }

      if (null != adminPrevilegesToRemove) {
        removeEntitlements(connection , adminPrevilegesToRemove , objectName);
      }

      if (null != entitlementsToAdd) {
        addEntitlementsWithoutAdminOption(connection , entitlementsToAdd , objectName);        
      }

      if (null != entitlementsToAddWithAdminOption) {
        addEntitlementsWithAdminOption(connection , entitlementsToAddWithAdminOption , objectName);        
      }
      if (null != adminPrevilegesToAdd) {
        addEntitlementsWithoutAdminOption(connection , adminPrevilegesToAdd , objectName);        
      }
    } catch (Exception exception) {
      if ( bLogEnabled ) {
        log.debug("User entitlements not modified" , exception);
      }
      // The cause is folded into the message text rather than chained, so callers see only its
      // string form.
      throw new ConnectorException("User entitlements not modified" + exception);
    }

    if ( bLogEnabled ) {
      exitFunction("handleAttributeRequestAccount");
    }
  }

  /**
   * Revokes the given entitlements from the user.
   */
  public void removeEntitlements(Connection connection , String entitlementsToRemove , String objectName) throws ConnectorException {
    if ( bLogEnabled ) {
      enterFunction("removeEntitlements");
    }

    StringBuilder stringBuilder = new StringBuilder();
    PreparedStatement statement = null;

    String errorMsg = null;
    // The check runs before the try, so its failure propagates without being logged here.
    requireNoDoubleQuote(objectName, "user name");
    stringBuilder.append("REVOKE " +  entitlementsToRemove + " from \"" + objectName + "\"");
    try {
      if (stringBuilder != null) {
        if (stringBuilder.length() > 0) {
          statement = getStatement(connection, stringBuilder.toString());
        }
      }
      executeStatement(statement, false);
    } catch (SQLException sqlException) {
      if ( bLogEnabled ) {
        writeExceptionInLog(sqlException);
      }
      throw new ConnectorException(sqlException);
    } catch (ConnectorException connectorException) {
      if ( bLogEnabled ) {
        writeExceptionInLog(connectorException);
      }
      errorMsg = connectorException.getMessage();
      // ORA-01951 and ORA-01952 are Oracle's "role not granted" and "system privilege not granted"
      // errors. Revoking something the user lacks therefore counts as success, so a repeated
      // remove does not fail. Only ConnectorException messages are checked for these codes; a raw
      // SQLException is always rethrown.
      if (errorMsg.contains("ORA-01951") || errorMsg.contains("ORA-01952")) {
        // Nothing to do - not assigned
      } else {
        throw connectorException;
      }
    } catch (Exception exception) {
      if ( bLogEnabled ) {
        writeExceptionInLog(exception);
      }
      throw new ConnectorException(exception);
    } finally {
      closeStatement(statement);
      statement = null;
    }

    if ( bLogEnabled ) {
      exitFunction("removeEntitlements");
    }
  }

  /**
   * Grants the given entitlements to the user with admin option.
   */
  public void addEntitlementsWithAdminOption(Connection connection , String entitlementsToAdd ,String objectName)
    throws ConnectorException {
    if ( bLogEnabled ) {
      enterFunction("addEntitlementsWithAdminOption");
    }

    StringBuilder stringBuilder = new StringBuilder();
    PreparedStatement statement = null;

    requireNoDoubleQuote(objectName, "user name");
    // WITH ADMIN OPTION lets the grantee grant the same entitlements onward.
    stringBuilder.append("GRANT " +  entitlementsToAdd + " TO \"" + objectName + "\" WITH ADMIN OPTION");
    try {
      if (stringBuilder != null) {
        if (stringBuilder.length() > 0) {
          statement = getStatement(connection, stringBuilder.toString());
        }
      }
      executeStatement(statement, false);
    } catch (SQLException sqlException) {
      if ( bLogEnabled ) {
        log.debug("the entitlements " + entitlementsToAdd + " can not be added because " , sqlException);
      }
      throw new ConnectorException("the entitlements "  + entitlementsToAdd + " can not be added because " + sqlException);
    } catch (ConnectorException connectorException) {
      if ( bLogEnabled ) {
        writeExceptionInLog(connectorException);
      }
      throw connectorException;
    } catch (Exception exception) {
      if ( bLogEnabled ) {
        writeExceptionInLog(exception);
      }
      throw new ConnectorException(exception);
    } finally {
      closeStatement(statement);
      statement = null;
    }

    if ( bLogEnabled ) {
      exitFunction("addEntitlementsWithAdminOption");
    }
  }

  /**
   * Grants the given entitlements to the user without admin option.
   */
  public void addEntitlementsWithoutAdminOption(Connection connection , String entitlementsToAdd ,String objectName)
    throws ConnectorException {
    if ( bLogEnabled ) {
      enterFunction("addEntitlementsWithoutAdminOption");
    }

    StringBuilder stringBuilder = new StringBuilder();
    PreparedStatement statement = null;

    requireNoDoubleQuote(objectName, "user name");
    stringBuilder.append("GRANT " +  entitlementsToAdd + " TO \"" + objectName + "\"");
    try {
      if (stringBuilder != null) {
        if (stringBuilder.length() > 0) {
          statement = getStatement(connection, stringBuilder.toString());
        }
      }
      executeStatement(statement, false);
    } catch (SQLException sqlException) {
      if ( bLogEnabled ) {
        log.debug("the entitlements " + entitlementsToAdd + " can not be added because " , sqlException);
      }
      throw new ConnectorException("the entitlements "  + entitlementsToAdd + " can not be added because " + sqlException);
    } catch (ConnectorException connectorException) {
      if ( bLogEnabled ) {
        writeExceptionInLog(connectorException);
      }
      throw connectorException;
    } catch (Exception exception) {
      if ( bLogEnabled ) {
        writeExceptionInLog(exception);
      }
      throw new ConnectorException(exception);
    } finally {
      closeStatement(statement);
      statement = null;
    }

    if ( bLogEnabled ) {
      exitFunction("addEntitlementsWithoutAdminOption");
    }
  }

  /**
   * Method to modify user attributes 
   * @param connection
   * @param password
   * @param passwordOp
   * @param profile
   * @param profileOp
   * @param defTableSpace
   * @param defTableSpaceOp
   * @param tempTableSpace
   * @param tempTableSpaceOp
   * @param authType
   * @param authTypeOp
   * @param objectName
   * @param quota_sizeDefTableSpace
   * @throws ConnectorException
   */
  public void modifyUser(Connection connection , String password , ProvisioningPlan.Operation passwordOp , String profile , ProvisioningPlan.Operation profileOp
    , String defTableSpace , ProvisioningPlan.Operation defTableSpaceOp , String tempTableSpace , ProvisioningPlan.Operation tempTableSpaceOp , String authType
    , ProvisioningPlan.Operation authTypeOp , String objectName, String quota_sizeDefTableSpace) throws ConnectorException {
    if ( bLogEnabled ) {
      enterFunction("modifyUser");
    }

    PreparedStatement statement = null;
    boolean identifiedByPassword = false;
    StringBuffer sql = new StringBuffer();
    requireNoDoubleQuote(objectName, "user name");
    requireNoDoubleQuote(password, "password");
    requireNoDoubleQuote(defTableSpace, "default tablespace");
    requireNoDoubleQuote(tempTableSpace, "temporary tablespace");
    requireNoDoubleQuote(profile, "profile");
    // Double quotes make the user name a case-sensitive quoted identifier. This is why every value
    // placed inside quotes is first checked for '"' and NUL.
    sql.append("ALTER USER \"" + objectName + "\"");
    
    if ( null != _operationName ) {
      // Only "enable" and "disable" change the lock state; any other operation name leaves it
      // untouched.
      if ( _operationName.equals("enable") ) {
        sql.append("  ACCOUNT UNLOCK");
      }
      if ( _operationName.equals("disable") ) {
        sql.append("  ACCOUNT LOCK");
      }
    }

    if ( null != password) {
      sql.append(" IDENTIFIED BY \"" + password + "\"");
      identifiedByPassword = true;
    }

    // A password takes precedence, so authType is ignored whenever one is given. Only EXTERNAL and
    // GLOBAL, in any case, add a clause; other values add none.
    if ( null != authType && !(identifiedByPassword)) {
      if ( authType.equalsIgnoreCase("EXTERNAL")) {
        sql.append(" IDENTIFIED EXTERNALLY");
      }
      if ( authType.equalsIgnoreCase("GLOBAL")) {
        sql.append(" IDENTIFIED GLOBALLY");
      }
    }

    // The operation is only read when the tablespace is non-empty, so it must be non-null in that
    // case. Unless the operation is Add or Set and the tablespace exists, the clause is dropped
    // without error.
    if ( Util.isNotNullOrEmpty(defTableSpace) && ( defTableSpaceOp.name().equalsIgnoreCase("Add") || 
      defTableSpaceOp.name().equalsIgnoreCase("Set")) && checkForTableSpace(defTableSpace , connection) ) {
      sql.append(" DEFAULT TABLESPACE \"" + defTableSpace + "\"");
    }

    //If Default Tablespace is NULL fetch the correct value and then apply
    if ( Util.isNullOrEmpty(defTableSpace) && Util.isNotNullOrEmpty(quota_sizeDefTableSpace) ) {
      defTableSpace = fetchDefaultTablespaceValue(connection , objectName);
    }

    // Checked again because the value may now come from DBA_USERS rather than from the caller.
    requireNoDoubleQuote(defTableSpace, "default tablespace");
    // For example, quota 10M with a current default of USERS appends QUOTA 10M ON "USERS".
    if ( Util.isNotNullOrEmpty(defTableSpace) && Util.isNotNullOrEmpty(quota_sizeDefTableSpace) && checkQuotaSpaceValue(quota_sizeDefTableSpace) ) {
      sql.append(" QUOTA " + quota_sizeDefTableSpace + " ON \"" + defTableSpace + "\"");
    }

    if ( Util.isNotNullOrEmpty(tempTableSpace) && ( tempTableSpaceOp.name().equalsIgnoreCase("Add") || 
      tempTableSpaceOp.name().equalsIgnoreCase("Set")) && checkForTableSpace( tempTableSpace , connection) ) {
      sql.append(" TEMPORARY TABLESPACE \"" + tempTableSpace + "\"");
    }

    if ( Util.isNotNullOrEmpty(profile) && ( profileOp.name().equalsIgnoreCase("Add") || 
      profileOp.name().equalsIgnoreCase("Set")) && checkForProfileExist(profile , connection) ) {
      sql.append(" PROFILE \"" + profile + "\"");
    }

    try {
      if ( null != password) {
        // Every occurrence of the password text is masked before the SQL is stored or logged,
        // including any matching part of the user name.
        String maskedPasswordString = sql.toString().replace(password , "********");
        setMaskedSQL(maskedPasswordString);
        if ( bLogEnabled || log.isDebugEnabled() ) {
          log.debug("The modify user query is" + maskedPasswordString);
        }
      } else {
        setMaskedSQL(sql.toString());
        if ( log.isDebugEnabled() ) {
          log.debug("Procedure is " + sql.toString());
        }
      }

      if (sql != null) {
        if (sql.length() > 0) {
          statement = getStatement(connection, sql.toString());
        }
      }

      executeStatement(statement, false);
    } catch (SQLException sqlException) {
      if ( bLogEnabled ) {
        writeExceptionInLog(sqlException);
      }
      throw new ConnectorException(sqlException);
    } catch (ConnectorException connectorException) {
      if ( bLogEnabled ) {
        writeExceptionInLog(connectorException);
      }
      throw connectorException;
    } catch (Exception exception) {
      if ( bLogEnabled ) {
        writeExceptionInLog(exception);
      }
      throw new ConnectorException(exception);
    } finally {
      closeStatement(statement);
      statement = null;
    }

    if ( bLogEnabled ) {
      exitFunction("modifyUser");
    }
  }

  /**
   * Method to fetch the default tablespace of a user
   * @param connection
   * @param username
   * @return
   * @throws ConnectorException
   */
  public String fetchDefaultTablespaceValue(Connection connection , String username) throws ConnectorException {
    if ( bLogEnabled ) {
      enterFunction("fetchDefaultTablespace");
    }

    String sql = null;
    String defaultTableSpace = null;

    PreparedStatement statement = null;
    ResultSet result = null;

    try {
      sql = "SELECT DEFAULT_TABLESPACE FROM DBA_USERS WHERE USERNAME = ?";

      statement = getStatement(connection, sql);
      statement.setString(1, username);
      result = executeStatement(statement, true);
      if (result.next()) {
        // The column is looked up by the label held in the DEFAULT_TABLESPACE field, not by a
        // literal name, so that field must be set before this runs. Returns null when the user has
        // no row or no default tablespace.
        if (null != result.getObject(DEFAULT_TABLESPACE)) {
          defaultTableSpace = result.getObject(DEFAULT_TABLESPACE).toString();
        }
      }
    } catch (Exception exception) {
      if ( bLogEnabled ) {
        writeExceptionInLog(exception);
      }
      throw new ConnectorException(exception);
    } finally {
      closeResult(result);
      result = null;
      closeStatement(statement);
      statement = null;
    }

    if ( bLogEnabled ) {
      exitFunction("fetchDefaultTablespaceValue");
    }
    return defaultTableSpace;
  }

  /**
   * Oracle quoted identifiers and passwords cannot contain a double quotation mark.
   */
  private static void requireNoDoubleQuote(String value, String description) throws ConnectorException {
    // Null passes, so optional values can be checked without a separate null test. A double quote
    // would end the quoted identifier early; a NUL is rejected as well.
    if ( null != value && (value.indexOf('"') >= 0 || value.indexOf('\0') >= 0) ) {
      throw new ConnectorException("The " + description + " must not contain a double quotation mark or null character");
    }
  }
}

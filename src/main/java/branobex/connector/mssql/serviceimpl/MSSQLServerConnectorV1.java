package branobex.connector.mssql.serviceimpl;

import branobex.connector.JDBCConnector;
import branobex.object.Application;

/**
 * The MSSQL connector that the factory creates when useEnhancedConnector is false: a plain JDBC
 * connector, which reads objects with the SQL configured in the application.
 */
public class MSSQLServerConnectorV1 extends JDBCConnector {

	public MSSQLServerConnectorV1(Application application) {
		super(application);
	}
}

package branobex.connector.saphana.service;

import branobex.connector.ConnectorException;

/**
 * Translates the exceptions of the SAP HANA connector into the connector's exception types.
 */
public interface SAPHANAExceptionHandlerService {

	void handleSAPHANAException(Exception ex, String nativeIdentity, ExceptionOperationTypes opType) throws ConnectorException;

	enum ExceptionOperationTypes {
		GETCONNECTION
	}
}

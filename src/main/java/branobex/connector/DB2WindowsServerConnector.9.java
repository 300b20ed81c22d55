package branobex.connector;

import java.sql.Connection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import branobex.object.ResourceObject;
import branobex.object.Schema;

public class DB2WindowsServerConnector extends JDBCConnector {
	private static Log _log;

	/**
	 * Reads each object's details only when next() is called, one native identifier at a time,
	 * over the connection it is given.
	 */
	protected class DB2ServerObjectIterator extends
			JDBCObjectIterator {

		protected ResourceObject _next;

		protected Schema _schema;
		protected String _objectType;
		Iterator<String> _nativIdIterator  = null;
		
		Connection _connection = null;

		public DB2ServerObjectIterator(final Schema schema,
				Connection connection, final String objectType,
				final Iterator<String> nativIdIterator) {
			// Only the schema goes to the superclass.
			super(schema, null, null, null);
			_schema = schema;
			_objectType = objectType;
			_nativIdIterator = nativIdIterator;
			_connection = connection;
		}

		public boolean hasNext() {
			return _nativIdIterator.hasNext();
		}

		public ResourceObject next() {

			ResourceObject returnRO = null;
			String nativeIdentifier = _nativIdIterator.next();

			// Yields null when the details cannot be read, so callers may get null from next()
			// even after hasNext() returned true.
			returnRO = getNextResourceObject(_schema, nativeIdentifier);

			return returnRO;

		}

		// Returns null when the details of the object cannot be read.
		public ResourceObject getNextResourceObject(final Schema schema,
				final String nativeIdentifier) {
			ResourceObject object = null;
			try {
				object = getObjectDetailsMap(schema, nativeIdentifier, _connection);
			} catch (Exception e) {
				if (_log.isDebugEnabled())
					_log.debug(
							"Error while trying to get Details for object "
									+ nativeIdentifier + " Exception is : ", e);

			}
			return object;
		}

		@Override
		public void close() {
			try {
				if (null != _connection) {
					_connection.close();
					// Clearing the reference makes a second close() do nothing.
					_connection = null;
				}
			} catch (Exception e) {
				if(_log.isDebugEnabled())
				_log.debug("problem in closing connection ");
			}

		}
	}

	enum DBObjectTypes {
		DATABASE, FUNCTION, INDEX, METHOD, PACKAGE, PROCEDURE, SCHEMA, TABLE, TABLESPACE, VIEW, ROLE, SEQUENCE, PRIVILEGE
	}

}

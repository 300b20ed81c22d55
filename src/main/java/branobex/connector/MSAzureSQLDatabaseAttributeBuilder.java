package branobex.connector;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.object.AttributeDefinition;
import branobex.object.Attributes;
import branobex.object.Schema;

public class MSAzureSQLDatabaseAttributeBuilder {

	private final Set<String> attributeToIgnore;
	private	static Log log = LogFactory.getLog(MSAzureSQLDatabaseAttributeBuilder.class);

	public MSAzureSQLDatabaseAttributeBuilder()
	{
		
		// Names in this set are skipped before any read, so their columns need not exist in the
		// ResultSet or map.
		attributeToIgnore = new HashSet<String>(3);
		attributeToIgnore.add("roles");
		attributeToIgnore.add("permissions");
		attributeToIgnore.add("native_identity");
		attributeToIgnore.add("DBUser");
    attributeToIgnore.add("correlatevar");
    attributeToIgnore.add("DBUsers");
    
	}
	
	
	/**
	 * Construct a Map of Attributes (aka IIQAttributes) based on a passed in Schema and a ResultSet
	 * 
	 * @param schema Schema object defining a required attribute set, driven by the application schema
	 * @param result ResultSet from a stored procedure or query
	 * 
	 * @return Attributes containing the mapped and coerced attribute list from the ResultSet
	 * 
	 * @exception ConnectorException
	 */
	@SuppressWarnings("unchecked")
	public Attributes<String, Object> buildAttributes(final Schema schema, final ResultSet result) throws ConnectorException {
		
		Attributes<String, Object> spAttrs = new Attributes<String, Object>();

		final List<AttributeDefinition> defs = schema.getAttributes();
		
		for (AttributeDefinition def : defs) {
			
			String name = def.getInternalOrName();
			
			if (log.isDebugEnabled())
				log.debug("MSAzureSQLDatabaseAttributeBuilder@buildAttributes Building attribute [" + name + "] multi '" + def.isMultiValued() + "'");

			// ignore and skip internal attributes
			if (attributeToIgnore.contains(name)) {
				if (log.isDebugEnabled())
					log.debug("MSAzureSQLDatabaseAttributeBuilder@buildAttributes Filtering internal attribute [" + name + "]");
				continue;
			}
			
			Object value = null;
			// This column is read with getString, so coerceValue receives a String rather than the
			// driver's own object type.
			if (name.equals("is_fixed_role")) {
				value = getStringAttribute(result, name);
			}else {
				value = getAttribute(result, name);
			}
			// A null value leaves the attribute out of the result instead of storing a null entry.
			if (value != null) {
				//Handles coercing a sid from binary into a readable string
				if (name.equals("sid")) {
					value = getSid(value);
				}
				else {
					// coerce any values to the data type requested in the schema object
					value = CollectorServices.coerceValue(def, value);
				}
				
				if (def.isMultiValued()) {
					final List<Object> list;
					// A multi-valued String is split into a list; any other value is passed to
					// buildList.
					if (value instanceof String) {
						// if the definition is multi-valued then build a list for it from a String
						list = CollectorServices.buildStringList((String)value, true);
					}
					else {
						// value here is assumed to be a list
						list = CollectorServices.buildList(value);
					}
					// ensure we create on the attributes once there are values in the associated list
					if (list != null && list.size() > 0)
						spAttrs.put(name, list);
				}
				else
					spAttrs.put(name, value);
			}
		}
		return spAttrs;
	}
	
	/**
	 * Construct a Map of Attributes (aka IIQAttributes) based on a passed in Schema and a result map
	 * 
	 * @param schema Schema object defining a required attribute set, driven by the application schema
	 * @param result ResultMap from the result map
	 * @param sidInObjectForm from the result set
	 * 
	 * @return Attributes containing the mapped and coerced attribute list from the result map
	 * 
	 * @exception ConnectorException
	 */
	@SuppressWarnings("unchecked")
	public Attributes<String, Object> buildAttributesFromResultMap(final Schema schema, 
																																	final Map<String, String> result,
																																	final Object sidInObjectForm) throws ConnectorException {
		
		Attributes<String, Object> spAttrs = new Attributes<String, Object>();

		final List<AttributeDefinition> defs = schema.getAttributes();
		
		for (AttributeDefinition def : defs) {
			
			String name = def.getInternalOrName();
			
			if (log.isDebugEnabled())
				log.debug("MSAzureSQLDatabaseAttributeBuilder@buildAttributesFromResultMap Building attribute [" + name + "] multi '" + def.isMultiValued() + "'");

			// ignore and skip internal attributes
			if (attributeToIgnore.contains(name)) {
				if (log.isDebugEnabled())
					log.debug("Filtering internal attribute [" + name + "]");
				continue;
			}
			
			Object value = null;
			value = result.get(name);
			
			if (value != null) {
				//Handles coercing a sid from binary into a readable string
				if (name.equals("sid")) {
					log.warn("MSAzureSQLDatabaseAttributeBuilder@buildAttributesFromResultMap SID in String form " + value + ", SID in Object form " + sidInObjectForm);
					value = getSid(sidInObjectForm);
				}
				else {
					// coerce any values to the data type requested in the schema object
					value = CollectorServices.coerceValue(def, value);
				}
				
				if (def.isMultiValued()) {
					final List<Object> list;
					if (value instanceof String) {
						// if the definition is multi-valued then build a list for it from a String
						list = CollectorServices.buildStringList((String)value, true);
					}
					else {
						// value here is assumed to be a list
						list = CollectorServices.buildList(value);
					}
					// ensure we create on the attributes once there are values in the associated list
					if (list != null && list.size() > 0)
						spAttrs.put(name, list);
				}
				else
					spAttrs.put(name, value);
			}
		}
		return spAttrs;
	}
	
	/**
	 * convert binary sid to string sid
	 * 
	 * @param value sid in binary form
	 * 
	 * @return sid in string form
	 * 
	 */
	private Object getSid(Object value) {
		Object response = null;
		byte[] temp; //Temporary value to hold byte array
		if(value instanceof String){
			// A String SID is turned into bytes with the platform default charset before
			// conversion.
			temp = ((String)value).getBytes();
		} else{
			temp = (byte[])value;
		}
		// Any failure in the conversion, such as an array shorter than its own sub-ID count
		// implies, ends up here, so the caller gets null.
		try {
			response = SIDToString(temp);
		} catch (Exception ex) {
			//Do nothing, return null value
		} 	
		return response;
	}
	
	/**
	 * get attribute from ResultSet
	 * 
	 * @param result Result set to extract attribute from
	 * @param name Name of attribute to retrieve
	 * 
	 * @return Object contents of attribute retrieved via the supplied name
	 * 
	 * @exception ConnectorException
	 */
	private Object getAttribute(final ResultSet result, final String name) throws ConnectorException {
		final Object response;
		try {
			// A column named in the schema but absent from the ResultSet raises SQLException here,
			// which aborts the whole build.
			response = result.getObject(name);
		}
		catch (final SQLException ex) {
			throw new ConnectorException("Unable to retrieve attribute [ " + name + " ] from result set.", ex);
		}
		return response;
	}
	
	/**
	 * get attribute from ResultSet
	 * 
	 * @param result Result set to extract attribute from
	 * @param name Name of attribute to retrieve
	 * 
	 * @return String contents of attribute retrieved via the supplied name
	 * 
	 * @exception ConnectorException
	 */
	private String getStringAttribute(final ResultSet result, final String name) throws ConnectorException {
		final String response;
		try {
			response = result.getString(name);
		}
		catch (final SQLException ex) {
			throw new ConnectorException("Unable to retrieve attribute [ " + name + " ] from result set.", ex);
		}
		return response;
	}

	/**
	 * convert SID from binary to readable string
	 * 
	 * @param SID in binary form to be converted to string
	 * 
	 * @return SID in string form generated from the supplied SID
	 * 
	 */	
	private String SIDToString( byte[] SID ) {
		String strSID;
		//add SID revision and identifier authority as plain decimal
		strSID = "S";
		// The first part after "S" is byte 0 taken as a signed decimal.
		long version = SID[0];
		strSID = strSID + "-" + Long.toString(version);
		long authority = SID[4];
		for ( int i = 0; i < 4; i++ ) {
		     authority <<= 8;
		     long temp = SID[4+i] & 0xffL;
		     authority += temp;
		}
		strSID = strSID + "-" + Long.toString(authority);
		//iterate all Sub-IDs and add to string
		long count = SID[2];
		count <<= 8;
		count += SID[1] & 0xff;
		for ( int j = 0; j < count; j++ ) {
		    // Each sub-ID is four bytes, least significant first, starting at byte 8; they are
		    // assembled from the high byte down. Bytes 8 to 11 of 01 02 00 00 give 0x201, written
		    // as 513.
		    long rid = SID[11 + (j*4)] & 0xff;
		    for ( int k = 1; k < 4; k++ ) 
		    {
		        rid <<= 8;
		        rid +=  SID[11-k + (j*4)] & 0xff;
		    }
		    strSID = strSID + "-" + Long.toString(rid);
		}
		return strSID;
	}
}

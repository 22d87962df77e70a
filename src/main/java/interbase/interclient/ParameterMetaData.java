/*
 * Answers parameter questions by reading the statement's param arrays each time it is called, so
 * the answers follow the statement's latest prepare. Param numbers are 1-based, so param 1 reads
 * element 0. Type questions go through the same ResultSetMetaData helpers that column metadata
 * uses.
 */
package interbase.interclient;

import java.sql.SQLException;

/**
 * The param descriptors that the statement's prepare read.
 */
public class ParameterMetaData implements java.sql.ParameterMetaData {

	private final PreparedStatement statement;

	ParameterMetaData(PreparedStatement statement) {
		this.statement = statement;
	}

	public int getParameterCount() {
		return statement.paramCount;
	}

	public int isNullable(int param) {
		return statement.paramNullable[param - 1] ? parameterNullable : parameterNoNulls;
	}

	public boolean isSigned(int param) {
		return ResultSetMetaData.signed(statement.paramTypes[param - 1]);
	}

	public int getPrecision(int param) {
		// Precision is the parameter's maximum length as the prepare reported it.
		return statement.paramMaxLengths[param - 1];
	}

	public int getScale(int param) {
		return statement.paramScales[param - 1];
	}

	public int getParameterType(int param) {
		return ResultSetMetaData.sqlType(statement.paramTypes[param - 1]);
	}

	public String getParameterTypeName(int param) {
		return ResultSetMetaData.typeName(statement.paramTypes[param - 1]);
	}

	public String getParameterClassName(int param) {
		return ResultSetMetaData.className(statement.paramTypes[param - 1]);
	}

	public int getParameterMode(int param) {
		// Every param is reported as IN, without any lookup.
		return parameterModeIn;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}
}

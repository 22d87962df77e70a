/*
 * Rebuilds a fruit table through the driver, inserts three rows with bound parameters, then prints
 * them back in id order. The try block closes the connection even when a step throws.
 */
package example;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Creates a table through the driver, inserts rows with parameters and prints them back. The
 * argument is the port of a running stand-in server.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// args[0] must be present and hold the port number; with no argument this line throws
		// ArrayIndexOutOfBoundsException.
		String url = "jdbc:interbase://localhost:" + args[0] + "/example";
		try (Connection connection = DriverManager.getConnection(url, "sa", "secret")) {
			connection.prepareStatement("DROP TABLE IF EXISTS fruit").executeUpdate();
			connection.prepareStatement("CREATE TABLE fruit (id INTEGER NOT NULL, name VARCHAR(20), price DECIMAL(6,2))")
					.executeUpdate();
			PreparedStatement insert = connection.prepareStatement("INSERT INTO fruit VALUES (?, ?, ?)");
			String[] names = { "apple", "pear", "plum" };
			for (int i = 0; i < names.length; i++) {
				insert.setInt(1, i + 1);
				insert.setString(2, names[i]);
				// Each price is 0.75 plus the loop index: apple 0.75, pear 1.75, plum 2.75, under
				// ids 1, 2 and 3.
				insert.setBigDecimal(3, new BigDecimal("0.75").add(BigDecimal.valueOf(i)));
				insert.executeUpdate();
			}
			ResultSet rows = connection.prepareStatement("SELECT id, name, price FROM fruit ORDER BY id").executeQuery();
			while (rows.next()) {
				System.out.println(rows.getInt("id") + " " + rows.getString("name") + " " + rows.getBigDecimal("price"));
			}
		}
	}
}
